package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

/**
 * ImageView is the implementation of a visual element which shows an image
 */
class ImageView : ElementView {
    /**
     * Each constructor inflates custom_image_view into this view. The lookups in the methods below
     * depend on that layout's ids.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_image_view, this, true)
    }

    // Methods
    /**
     * Assign an onLongClickListener event to the view in order to perform an
     * action when pressed more than a second
     * @param longPressEvent longPressEvent event to set
     */
    override fun setLongClickListener(longPressEvent: OnLongClickListener) {
        findViewById<LinearLayout>(R.id.custom_image_ll_container).setOnLongClickListener(
            longPressEvent
        )
    }

    /**
     * Assign an onTouchListener event to the view in order to perform an
     * action when touching the image
     * @param touchListener touchListener event to set
     */
    override fun setTouchListener(touchListener: OnTouchListener) {
        findViewById<LinearLayout>(R.id.custom_image_ll_container).setOnTouchListener(touchListener)
    }

    /**
     * Show the image according to the bitmap received as a parameter
     * @param src Bitmap with the image to set
     */
    fun setImage(src: Bitmap) {
        // The bitmap is shown as passed. This view does not scale or copy it.
        findViewById<android.widget.ImageView>(R.id.custom_image_iv).setImageBitmap(src)
    }

    /**
     * Assign a custom background to the element that will visually distinguish it when you're in
     * edit mode
     * @param isOnEditMode true if it is on edit mode, false if not
     */
    fun imageIsInEditMode(isOnEditMode: Boolean) {
        // The edit-mode drawable is fetched again on each call. Leaving edit mode sets a
        // transparent background instead of restoring an earlier one.
        if (isOnEditMode) {
            findViewById<LinearLayout>(R.id.custom_image_ll_container).setBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.custom_image_view_edit_mode_white_theme
                )
            )
        } else {
            findViewById<LinearLayout>(R.id.custom_image_ll_container).setBackgroundColor(
                Color.TRANSPARENT
            )
        }
    }

    // Not needed for this element
    override fun setColorBar(colorHex: Int) {
    }

    /**
     * The overrides below are deliberately empty, so calls made through ElementView have no effect
     * on an image element.
     */
    override fun setLabelText(labelText: String) {
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
    }

    override fun setValueElementView(value: Int) {
    }

    override fun setBackgroundColorOverlapping(color: Int) {
    }
}

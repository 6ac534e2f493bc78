/*
 * Inflates a label layout into this ElementView and sends the base-class hooks to its two child
 * views: text and text color go to the title TextView, while touch, long-click and background tint
 * go to the container LinearLayout. Every setter looks its child up again by id, so the inflate
 * done in the constructors must run before any of them. The value and live-mode hooks are left
 * empty, so a label holds no value of its own.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

class LabelView : ElementView {

    constructor(context: Context):super(context){
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:
    Int):super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Attaches the inflated layout as children of this view (attachToRoot true), which is what
     * lets the findViewById calls below resolve.
     */
    private fun initView(context: Context){
        LayoutInflater.from(context)
            .inflate(R.layout.custom_label_view, this, true)
    }

    /**
     * Colors the title text, since this layout has no separate bar.
     */
    override fun setColorBar(color: Int){
        findViewById<TextView>(R.id.custom_label_tv_title).setTextColor(color)
    }

    override fun setLabelText(label: String){
        findViewById<TextView>(R.id.custom_label_tv_title).text = label
    }

    override fun setLongClickListener(onLongClickListener: OnLongClickListener){
        findViewById<LinearLayout>(R.id.custom_label_ll_container).setOnLongClickListener(onLongClickListener)
    }


    override fun setTouchListener(onTouchListener: OnTouchListener){
        findViewById<LinearLayout>(R.id.custom_label_ll_container).setOnTouchListener(onTouchListener)
    }


    override fun setBackgroundColorOverlapping(color: Int) {
        val linearLayout = findViewById<LinearLayout>(R.id.custom_label_ll_container)
        // SRC_ATOP paints the color only over pixels the background already has, so its shape and
        // transparency are kept.
        linearLayout.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Swaps the container background between the edit-mode drawable and the normal label drawable,
     * loading a fresh drawable from resources on each call.
     */
    fun labelIsInEditMode(isEditMode: Boolean){
        if(isEditMode){
            val linearLayout = findViewById<LinearLayout>(R.id.custom_label_ll_container)
            linearLayout.background = ContextCompat.getDrawable(context,
                R.drawable.custom_image_view_edit_mode_white_theme)
        }else{
            val linearLayout = findViewById<LinearLayout>(R.id.custom_label_ll_container)
            linearLayout.background = ContextCompat.getDrawable(context,
                R.drawable.custom_label_background_white_theme
            )
        }
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        //not needed
    }

    override fun setValueElementView(newValue: Int) {
        //not used
    }
}

/*
 * Builds a labeled button with a tinted rounded bar on top of the ElementView base. Each
 * constructor inflates the custom_button_view layout into itself and then wires it in initView,
 * which reads label and barColor from the base class only once, so later changes must go through
 * setLabelText and setColorBar. Clicks on the inner container report to the shared listener, and
 * isFlash decides whether a press leaves the button selected. setResourcesElement swaps
 * backgrounds and text colors whenever the base class's live mode is assigned.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

/**
 * Element view shown as a clickable button with a label and a colored bar.
 */
class ButtonView : ElementView {

    /**
     * Defaults to true: in flash mode a click still reports to the listener but never changes the
     * selected state.
     */
    private var isFlash = true
    /**
     * Flips on every click, flash or not, and is reset to false only when live mode is entered
     * with the white theme.
     */
    private var isClicked = false

    constructor(context: Context) : super(context) {
        // Inflation must come before initView, because its findViewById lookups need the inflated
        // children to exist.
        initializeViewLayout(context)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializeViewLayout(context)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initializeViewLayout(context)
        initView()
    }

    /**
     * Function to inflate the "custom_button_view" resource into this custom view container
     * This function was created because the same behaviour is implemented
     * in multiple constructors with different signatures
     *
     */
    private fun initializeViewLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_button_view, this, true)
    }

    private fun initView() {
        // view bar color
        val roundedView = ContextCompat.getDrawable(context, R.drawable.rounded_view)
        // MULTIPLY blends barColor with the drawable's own colors, while setColorBar uses
        // SRC_ATOP, which paints the color over the drawable's opaque pixels.
        roundedView?.colorFilter = PorterDuffColorFilter(barColor, PorterDuff.Mode.MULTIPLY)
        // layout container button
        findViewById<ConstraintLayout>(R.id.custom_btn_view_cl_container).setOnClickListener(object :
            OnClickListener{
            override fun onClick(v: View?) {
                // Reports a value of 0 with this element on each click, before isClicked is
                // toggled; with no listener set, the click still toggles the state.
                listener?.onValueUpdated(0, viewElement)
                // outside flash mode the button keeps its selected state
                if (!isFlash) {
                    // isClicked is toggled just below, so the selected state takes its new value:
                    // the first click in non-flash mode selects the button, the next clears it.
                    v!!.isSelected = !isClicked
                }
                isClicked = !isClicked
            }
        })

        // text view label button
        val labelText = findViewById<TextView>(R.id.custom_btn_view_title)
        // The base class has finished initializing by now, so this shows the default "Label"
        // unless it was changed; assigning label afterwards leaves the text as it is, and
        // setLabelText is what updates it.
        labelText.text = label
        // button view bar with rounded
        val customImageButton = findViewById<ImageView>(R.id.custom_btn_view_bar)
        customImageButton.setImageDrawable(roundedView)
    }

    /**
     * Only the WHITE theme changes anything here; with DARK or a null themeElement, switching live
     * mode leaves the view untouched. Live mode installs a selector background and a color state
     * list so that the selected state shows, and it clears isClicked so the next non-flash click
     * selects the button.
     */
    override fun setResourcesElement(isLiveMode: Boolean) {
        if (isLiveMode){
            if (themeElement == ElementView.ThemeElement.WHITE){
                val clContainer = findViewById<ConstraintLayout>(R.id.custom_btn_view_cl_container)
                clContainer.setBackgroundResource(R.drawable.custom_bg_selector_white_theme)

                val titleTextView = findViewById<TextView>(R.id.custom_btn_view_title)
                titleTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_text_color_white_theme))
                isClicked = false
            }
        }
        else{
            // Outside live mode the text gets a fixed dark_gray color that does not follow the
            // selected state, and isClicked keeps its current value.
            if (themeElement == ElementView.ThemeElement.WHITE){
                val clContainer = findViewById<ConstraintLayout>(R.id.custom_btn_view_cl_container)
                clContainer.setBackgroundResource(R.drawable.custom_bg_white_theme)

                val titleTextView = findViewById<TextView>(R.id.custom_btn_view_title)
                titleTextView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray))
            }
        }
    }



    /**
     * A button holds no value, so a value pushed here leaves it unchanged.
     */
    override fun setValueElementView(newValue: Int) {
    }

    override fun setLabelText(label: String) {
        val labelText = findViewById<TextView>(R.id.custom_btn_view_title)
        labelText.text = label
    }

    override fun setColorBar(color: Int) {
        // Each call fetches and tints a new drawable instead of reusing the one set in initView.
        val roundedView = ContextCompat.getDrawable(context, R.drawable.rounded_view)
        roundedView?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        val customImageButton = findViewById<ImageView>(R.id.custom_btn_view_bar)
        customImageButton.setImageDrawable(roundedView)
    }

    fun setLabelColor(color: Int){
        val labelText = findViewById<TextView>(R.id.custom_btn_view_title)
        labelText.setTextColor(color)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        val clContainer = findViewById<ConstraintLayout>(R.id.custom_btn_view_cl_container)
        // The tint applies only to the current background; a later setResourcesElement call
        // replaces the background and drops it, so this must be called after that.
        clContainer.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }


    override fun setLongClickListener(onLongClickListener: OnLongClickListener) {
        // Long-click and touch listeners go on the inner container, the same view that handles
        // clicks.
        findViewById<ConstraintLayout>(R.id.custom_btn_view_cl_container).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener) {
        findViewById<ConstraintLayout>(R.id.custom_btn_view_cl_container).setOnTouchListener(onTouchListener)
    }

    fun isFlashMode(isFlash: Boolean){
        // Only stores the flag, so a button that is already selected stays selected when flash
        // mode is turned back on.
        this.isFlash = isFlash
    }


}

/*
 * Abstract base for element views. It holds the label, bar color, theme and listener that
 * subclasses read, and it declares the setters each subclass implements. Assigning isLiveMode is
 * the hook that makes a subclass restyle itself.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

abstract class ElementView : FrameLayout {
    var listener: ElementViewListener? = null
    var label: String = "Label"
    /**
     * The bar's color value, bar_gray until a caller assigns another color.
     */
    var barColor: Int = ContextCompat.getColor(context, R.color.bar_gray)
    /**
     * Passed as the element argument of listener callbacks, so the host knows which view fired.
     */
    var viewElement: ElementView = this

    enum class ThemeElement{
        WHITE,
        DARK
    }
    /**
     * Stays null until a caller assigns a theme; each subclass decides what each value, or null,
     * does.
     */
    var themeElement: ThemeElement? = null

    var isLiveMode: Boolean = false
        set(value) {
            field = value
            // Runs on every assignment, even when the value is unchanged.
            setResourcesElement(value)
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    abstract fun setValueElementView(newValue: Int)

    abstract fun setBackgroundColorOverlapping(color: Int)

    abstract fun setColorBar(color: Int)

    abstract fun setLabelText(label: String)

    abstract fun setLongClickListener(onLongClickListener: OnLongClickListener)

    abstract fun setTouchListener(onTouchListener: OnTouchListener)

    protected abstract fun setResourcesElement(isLiveMode: Boolean)

}

/*
 * Wraps a ColorPickerView in an ElementView so that a color wheel can be placed like the other
 * elements. Construction inflates the layout, loads the cursor drawable, makes this element the
 * picker's listener and adds the first selector. That order matters because addSelector needs the
 * drawable. Color selections reported by the picker go through onColorSelected to the element's
 * listener, while incoming values move selector 0.
 */
package com.cysavex.graphicsremotesdk.colorWheel

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.graphicsremotesdk.R

class ColorWheelElement : ElementView, ColorPickerListener {

  /**
   * The setter stores the listener and hands it to the picker in place of this element.
   */
  var colorPickerListener: ColorPickerListener? = null
    set(colorListener) {
      field = colorListener
      findViewById<ColorPickerView>(R.id.custom_color_cpv).setColorListener(colorListener)
    }

  /**
   * Loaded once in initView. Every addSelector call passes this same drawable object to the
   * picker.
   */
  private lateinit var cursorDrawable: LayerDrawable

  /**
   * Fixed at three entries. The getter overwrites them in place and returns the same array object
   * each time, so a reference a caller kept sees later refreshes. Entries without a matching
   * selector keep their last value, which starts at zero.
   */
  var colorSelectors: IntArray = IntArray(3)
    get() {
      // Refresh the stored colors from the current selectors
      findViewById<ColorPickerView>(R.id.custom_color_cpv)?.selectorList?.forEachIndexed { index, selector ->
        field[index] = selector.color
      }
      return field
    }

  constructor(context: Context) : super(context) {
    initView(context)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    Log.i("ColorWheel", "$attrs $context")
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
    LayoutInflater.from(context).inflate(R.layout.custom_color_wheel_view, this, true)
    // The resource must be a layer-list, or this cast throws.
    cursorDrawable = ContextCompat.getDrawable(
      context,
      R.drawable.cursor_color_wheel_white_theme
    ) as LayerDrawable
    // Reads isLiveMode from ElementView once, at construction. Later changes arrive through
    // setResourcesElement.
    findViewById<ColorPickerView>(R.id.custom_color_cpv).isEnabled = isLiveMode
    findViewById<ColorPickerView>(R.id.custom_color_cpv).setColorListener(this)

    // Must run after cursorDrawable is assigned. After construction one selector exists, and
    // setValueElementView relies on it as index 0.
    addSelector()

  }

  fun addSelector() {
    findViewById<ColorPickerView>(R.id.custom_color_cpv).addSelector(cursorDrawable)
  }

  /**
   * The index follows the order in which selectors were added, starting at 0 for the one added in
   * initView.
   */
  fun setPointByColor(indexSelector: Int, color: Int) = findViewById<ColorPickerView>(R.id.custom_color_cpv).selectByHsv(indexSelector, color)

  fun setListener(colorPickerListener: ColorPickerListener) {
    this.colorPickerListener = colorPickerListener
  }

  override fun setValueElementView(newValue: Int) {
    // Only the first selector follows external values.
    setPointByColor(0, newValue)
  }


  override fun setLabelText(label: String) {
    findViewById<TextView>(R.id.custom_color_wheel_view_title).text = label
  }

  override fun setLongClickListener(onLongClickListener: View.OnLongClickListener) {
    findViewById<RelativeLayout>(R.id.color_wheel_rl_container).setOnLongClickListener(
      onLongClickListener
    )
  }

  override fun setTouchListener(onTouchListener: View.OnTouchListener) {
    findViewById<RelativeLayout>(R.id.color_wheel_rl_container).setOnTouchListener(onTouchListener)
  }

  override fun setBackgroundColorOverlapping(color: Int) {
    // SRC_ATOP tints the background only where it is already drawn, so its shape and transparency
    // are kept.
    findViewById<RelativeLayout>(R.id.color_wheel_rl_container).background.setColorFilter(
      color,
      PorterDuff.Mode.SRC_ATOP
    )
  }

  override fun setColorBar(color: Int) {

  }

  override fun setResourcesElement(isLiveMode: Boolean) {
    findViewById<ColorPickerView>(R.id.custom_color_cpv).isEnabled = isLiveMode
  }
  
  // Color Picker Listener
  
  override fun onColorSelected(colorEnvelope: ColorEnvelope, indexSelector: Int) {
    // The selector index is dropped, so a change on any selector reaches the listener the same
    // way.
    listener?.onValueUpdated(colorEnvelope.color, viewElement)
  }
}

/*
 * Edits a color with three vertical seek bars, one each for red, green and blue, and reports the
 * result through the base-class listener. All three bars share one change listener, which rebuilds
 * the whole color from their current progress whenever the user moves any of them. Incoming colors
 * go the other way through setValueElementView, which splits a color across the bars. The
 * isSliding flag, kept by the listener, stops those incoming values from moving the bars while the
 * user is dragging.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat

class RgbView : ElementView {




    private val seekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Color.rgb builds an opaque color from the three progress values; for example, progress
        // 255, 128 and 0 gives 0xFFFF8000. Only user changes are reported, so progress set by
        // setValueElementView does not echo back. viewElement must be non-null by then or the !!
        // throws.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // A programmatic progress change also clears the flag, because fromUser is false then.
            isSliding = fromUser
            if (fromUser) {
                listener?.onValueUpdated(
                    Color.rgb(
                        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).progress,
                        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).progress,
                        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).progress,
                    ), viewElement!!
                )
            }
        }


        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSliding = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSliding = false

        }
    }
    /**
     * True from the start of a drag until it stops, and read by setValueElementView.
     */
    internal var isSliding = false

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

    private fun initView(context: Context){
        LayoutInflater.from(context).inflate(R.layout.custom_rgb_view, this, true)

        // Loaded three times so that each bar receives its own drawable object to tint. MULTIPLY
        // darkens the thumb's pixels by the channel color.
        val thumbR = ContextCompat.getDrawable(context,R.drawable.thumb_seekbar_white_theme)
        val thumbG = ContextCompat.getDrawable(context,R.drawable.thumb_seekbar_white_theme)
        val thumbB = ContextCompat.getDrawable(context,R.drawable.thumb_seekbar_white_theme)
        thumbR?.setColorFilter(ContextCompat.getColor(context,R.color.rgb_view_red), PorterDuff.Mode.MULTIPLY)

        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).setThumb(thumbR)
        thumbG?.setColorFilter(ContextCompat.getColor(context,R.color.rgb_view_green), PorterDuff.Mode.MULTIPLY)
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).setThumb(thumbG)
        thumbB?.setColorFilter(ContextCompat.getColor(context,R.color.rgb_view_blue), PorterDuff.Mode.MULTIPLY)
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).setThumb(thumbB)


        // Enabled state is taken from isLiveMode at construction; setResourcesElement updates it
        // afterwards.
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).isEnabled = isLiveMode
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).isEnabled = isLiveMode
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).isEnabled = isLiveMode
        findViewById<TextView>(R.id.custom_rgb_view_title).text = label
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).onVerticalSeekBarChangeListener = (
            seekBarChangeListener)
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).onVerticalSeekBarChangeListener = (
            seekBarChangeListener)
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).onVerticalSeekBarChangeListener = (
            seekBarChangeListener)
    }

    override fun setLabelText(label: String) {
        findViewById<TextView>(R.id.custom_rgb_view_title).text = label
    }

    override fun setLongClickListener(onLongClickListener: OnLongClickListener){
        findViewById<RelativeLayout>(R.id.custom_rgb_cl_container).setOnLongClickListener(onLongClickListener)
    }


    override fun setTouchListener(onTouchListener: OnTouchListener){
        findViewById<RelativeLayout>(R.id.custom_rgb_cl_container).setOnTouchListener(onTouchListener)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        val relativeLayout = findViewById<RelativeLayout>(R.id.custom_rgb_cl_container)
        // SRC_ATOP tints only where the container background already has pixels, so its shape is
        // kept.
        relativeLayout.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setColorBar(color: Int) {
        //NOT USED
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).isEnabled = isLiveMode
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).isEnabled = isLiveMode
        findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).isEnabled = isLiveMode
    }

    /**
     * Skipped while dragging so that a value arriving mid-drag cannot pull the bars away from the
     * finger. Alpha is dropped, so 0x80336699 sets the bars to 51, 102 and 153.
     */
    override fun setValueElementView(newValue: Int) {
        if(!isSliding) {
            findViewById<VerticalSeekBar>(R.id.custom_rgb_view_r).progress = Color.red(newValue)
            findViewById<VerticalSeekBar>(R.id.custom_rgb_view_g).progress = Color.green(newValue)
            findViewById<VerticalSeekBar>(R.id.custom_rgb_view_b).progress = Color.blue(newValue)
        }
    }

}

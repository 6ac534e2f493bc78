package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The FaderView is the implementation of the slider for the app, it allows a customization
 * taking certain parameters.
 */
class FaderView : ElementView {
    private val colorSeeds = intArrayOf(
        Color.RED,
        Color.MAGENTA,
        -0x7fff01,
        Color.BLUE,
        Color.CYAN,
        Color.GREEN,
        Color.YELLOW,
        -0xa900,
        Color.RED
    )

    /**
     * It establishes which colors will act the bar according to the value of the slider. If
     * you don't adjust this value, the colors will be default
     * @param value Array containing the colors that will be applied to the seek bar according
     * to the value of the knob in progressive mode, from min to max
     * @return the values entered
     */
    var colorGradient = intArrayOf(
        Color.parseColor("#FFC134"),
        Color.parseColor("#FFFFFF"),
        Color.parseColor("#ACE9FF")
    )
        /**
         * I return the array of values declared in "colorGradient"
         *
         * @return the colors defined in the array "colorGradient"
         */
        get() = field
        set(colorGradient) {
            field = colorGradient
            // Rebuilds the bar every time the array is replaced, even if gradientFader is false.
            // Changing elements inside the existing array does not trigger this.
            setSeekBarToGradiantBar()
        }
    private var isSliding = false

    /**
     * Establishes whether the slider will be gradient a gradient bar according to its value
     * @param gradientFader true if you want the slider to be gradient, false if not
     * @return if the slider is gradient bar
     */
    var gradientFader: Boolean = false
        set(gradientFader) {
            field = gradientFader
            // Turning the flag off does not undo the bar, because the previous drawable and
            // listener stay in place.
            if (gradientFader) setSeekBarToGradiantBar()
        }

    /**
     * Establishes whether the slider will be gradient a color bar according to its value
     * @param colorFader true if you want the slider to be gradient matching the color bar,
     * false if not
     * @return if the slider is color bar
     */
    var colorFader: Boolean = false
        set(colorFader) {
            field = colorFader
            if (colorFader) setSeekBarToColorBar()
        }

    /**
     * Set the slider to be vertical and it works with the progressive linear one
     * @param verticalFader true if you want it to be vertical and false if not
     * @return whether the slider is vertical or not
     */
    var verticalFader: Boolean = false
        set(verticalFader) {
            field = verticalFader
            Log.i("verticalFader", verticalFader.toString())
            if (verticalFader) {
                // Inflating the vertical layout replaces the horizontal one. After this, lookups
                // by the horizontal ids return null, and the other setters branch on verticalFader
                // for that reason.
                this.removeAllViews()
                LayoutInflater.from(context)
                    .inflate(R.layout.custom_vertical_seekbar_view, this, true)
                findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).isEnabled =
                    isLiveMode
                // The vertical bar only ever gets the plain listener. The colorFader and
                // gradientFader setters configure only the horizontal bar.
                findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).onVerticalSeekBarChangeListener = (
                    onNormalBarChangeListener
                )
            }
        }

    private val onNormalBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // isSliding follows fromUser, so a change made from code also clears the dragging
            // state.
            isSliding = fromUser
            if (fromUser) {
                listener?.onValueUpdated(progress, viewElement)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            isSliding = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isSliding = false
        }
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
        // Attributes are read after initView, so a vertical attribute replaces the horizontal
        // layout that was just inflated.
        getAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
        getAttrs(attrs)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_seekbar_view, this, true)
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).isEnabled = isLiveMode
        findViewById<TextView>(R.id.custom_fader_view_title).text = label
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).setOnSeekBarChangeListener(
            onNormalBarChangeListener
        )
    }

    private fun getAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaderView)
        try {
            if (typedArray.hasValue(R.styleable.FaderView_vertical)) {
                verticalFader = typedArray.getBoolean(R.styleable.FaderView_vertical, false)
                Log.i("vertical", verticalFader.toString())
            }
        } finally {
            // A TypedArray must be recycled, even if reading an attribute throws.
            typedArray.recycle()
        }
    }

    // Color
    /**
     * Change the color of the background layer of the seek bar of the view
     * according to the parameter received by $param colorHex
     * @param colorHex color to apply
     */
    override fun setColorBar(colorHex: Int) {
        // The bar looked up is the one the current layout holds, vertical or horizontal.
        var layerDraw = findViewById<SeekBar>(if (verticalFader) R.id.custom_fader_view_vertical_seek_bar else R.id.custom_fader_view_seek_bar).progressDrawable as LayerDrawable
        if (verticalFader) layerDraw =
            findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).progressDrawable as LayerDrawable
        var shape = layerDraw.findDrawableByLayerId(android.R.id.background)
        // SRC_ATOP tints only the opaque pixels of the background layer, so its shape and corners
        // are kept.
        shape.setColorFilter(colorHex, PorterDuff.Mode.SRC_ATOP)
        layerDraw.setDrawableByLayerId(android.R.id.background, shape)
        if (verticalFader) {
            findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).progressDrawable =
                layerDraw
        } else {
            findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progressDrawable =
                layerDraw
        }
    }

    // To set title label
    /**
     * Change the title of the view
     * @param labelText name of the label of the slider
     */
    override fun setLabelText(labelText: String) {
        if (verticalFader) {
            findViewById<TextView>(R.id.custom_fader_view_vertical_title).text =
                labelText
        } else {
            findViewById<TextView>(R.id.custom_fader_view_title).text = labelText
        }
    }

    // OnLongClick
    /**
     * Assign an onLongClickListener event to the view in order to perform an
     * action when pressed more than a second
     * @param longPressEvent longPressEvent event to set
     */
    override fun setLongClickListener(longPressEvent: OnLongClickListener) {
        findViewById<LinearLayout>(R.id.custom_fader_view_ll_container).setOnLongClickListener(
            longPressEvent
        )
    }

    // OnTouch
    /**
     * Assign an onTouchListener event to the view in order to perform an
     * action when touching the slider
     * @param touchListener touchListener event to set
     */
    override fun setTouchListener(touchListener: View.OnTouchListener) {
        findViewById<LinearLayout>(R.id.custom_fader_view_ll_container).setOnTouchListener(
            touchListener
        )
    }

    /**
     * Assign a custom background to the element that will visually distinguish it when it has a
     * playlist associated with that element
     * @param color color to set the bar
     */
    override fun setBackgroundColorOverlapping(color: Int) {
        // The filter is applied to the container's shared background drawable. Passing the same
        // color again only reapplies it, with nothing stacked.
        findViewById<LinearLayout>(R.id.custom_fader_view_ll_container).background.setColorFilter(
            color,
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * Method that allows you to assign the visual behavior to the view depending on the activity
     * in which it is
     * @param isLiveMode  true if you're in the live activity, false if not
     */
    override fun setResourcesElement(isLiveMode: Boolean) {
        if (verticalFader) {
            findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).isEnabled =
                isLiveMode
        } else {
            findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).isEnabled = isLiveMode
        }
    }

    /**
     * Show the new value in the slider, unless the user is sliding it
     * @param value value to set
     */
    override fun setValueElementView(value: Int) {
        // Incoming values are dropped while the user drags, so remote updates don't fight the
        // finger. The flag is cleared by onStopTrackingTouch.
        if (!isSliding) {
            if (verticalFader) {
                findViewById<VerticalSeekBar>(R.id.custom_fader_view_vertical_seek_bar).progress =
                    value
            } else {
                if (colorFader) {
                    val thumb =
                        ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
                    val colorHSV = FloatArray(3)
                    Color.RGBToHSV(Color.red(value), Color.green(value), Color.blue(value), colorHSV)
                    // A hue of exactly 0 covers pure red and also every gray, black and white
                    // value, since those have no hue. All of them put the thumb at 0 with a red
                    // tint.
                    if (colorHSV[0].toDouble() == 0.0) {
                        thumb?.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY)
                        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progress = 0
                    } else {
                        thumb?.setColorFilter(value, PorterDuff.Mode.MULTIPLY)
                        // The bar runs from hue 360 on the left down to 0 on the right, so
                        // progress is 360 minus the hue. A pure blue (hue 240) lands at 120.
                        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progress =
                            (360 - colorHSV[0]).toInt()
                    }
                    findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb = thumb
                    return
                }
                // In gradient mode the incoming value is a color rather than a position, so
                // applying it as progress would move the thumb to an unrelated place.
                if (gradientFader) return  // A gradient bar keeps its position.
                findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progress = value
            }
        }
    }

    // Color bar
    /**
     * Call this method every time you want the slider to be a color bar
     */
    private fun setSeekBarToColorBar() {
        val colorBar = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorSeeds)
        val thumbSeekBarColor =
            ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
        thumbSeekBarColor?.setColorFilter(
            Color.HSVToColor(
                floatArrayOf(
                    360f, 1f, 1f
                )
            ), PorterDuff.Mode.MULTIPLY
        )
        colorBar.shape = GradientDrawable.RECTANGLE
        colorBar.setStroke(3, ContextCompat.getColor(context, R.color.fader_gray)) //GRAY
        colorBar.cornerRadius = 8f
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progressDrawable = colorBar
        // The range 0..360 matches hue degrees, so the progress maps directly to a hue in
        // setValueElementView and onProgressChanged.
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).max = 360
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb = thumbSeekBarColor
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The thumb tint and the reported color both come from hue 360 - progress at
                    // full saturation and value. Progress 0 and 360 both give red, matching the
                    // red at each end of colorSeeds.
                    thumbSeekBarColor?.setColorFilter(
                        Color.HSVToColor(
                            floatArrayOf(
                                360 - progress.toFloat(), 1f, 1f
                            )
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb =
                        thumbSeekBarColor
                    // This listener replaces onNormalBarChangeListener, so it must keep isSliding
                    // in step itself. Otherwise setValueElementView could overwrite the thumb
                    // while the user is dragging.
                    isSliding = fromUser
                    if (fromUser) {
                        listener?.onValueUpdated(
                            Color.HSVToColor(
                                floatArrayOf(
                                    360 - progress.toFloat(), 1f, 1f
                                )
                            ), viewElement
                        )
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSliding = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSliding = false
                }
            }
        )
    }

    // Gradient
    /**
     * Call this method every time you want the slider to be a gradient bar according to its value
     */
    private fun setSeekBarToGradiantBar() {
        val colorGradiant = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colorGradient)
        val thumbSeekBarColor =
            ContextCompat.getDrawable(context, R.drawable.thumb_seekbar_white_theme)
        thumbSeekBarColor?.setColorFilter(colorGradient[0], PorterDuff.Mode.MULTIPLY)
        colorGradiant.shape = GradientDrawable.RECTANGLE
        colorGradiant.setStroke(3, ContextCompat.getColor(context, R.color.fader_gray)) //GRAY
        colorGradiant.cornerRadius = 8f
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).progressDrawable =
            colorGradiant
        // This must match the divisor in calculateColorGradiant, or the ends of the bar would not
        // reach the first and last colors.
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).max = 1000
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb = thumbSeekBarColor
        findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    val colorToSend: Int = calculateColorGradiant(progress)
                    // The thumb is recolored on every change, but the listener is told only when
                    // the user moves the bar. This keeps values set from code from being echoed
                    // back.
                    if (fromUser) {
                        listener?.onValueUpdated(colorToSend, viewElement)
                    }
                    thumbSeekBarColor?.setColorFilter(colorToSend, PorterDuff.Mode.MULTIPLY)
                    findViewById<ProtectedSeekBar>(R.id.custom_fader_view_seek_bar).thumb =
                        thumbSeekBarColor
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSliding = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSliding = false
                }
            }
        )
    }

    /**
     * Maps a progress of 0..1000 onto colorGradient by linear interpolation between neighbouring
     * entries. With three colors, 500 gives p = 1.0, so i = 1 and t = 0, which returns the middle
     * color exactly.
     */
    private fun calculateColorGradiant(value: Int): Int {
        val factor = value / 1000f
        // The ends are returned directly because factor 1.0 would give i = size - 1, and reading i
        // + 1 would then run past the array. A one-color gradient only stays in range at these two
        // ends.
        if (factor == 0.0f) {
            return colorGradient[0]
        }
        if (factor == 1.0f) {
            return colorGradient[colorGradient.size - 1]
        }
        val p = factor * (colorGradient.size - 1)
        val i = Math.floor(p.toDouble()).toInt()
        val c0 = colorGradient[i]
        val c1 = colorGradient[i + 1]
        val t = p - i
        return Color.argb(
            avg(Color.alpha(c0), Color.alpha(c1), t).toInt(),
            avg(Color.red(c0), Color.red(c1), t).toInt(),
            avg(Color.green(c0), Color.green(c1), t).toInt(),
            avg(Color.blue(c0), Color.blue(c1), t).toInt()
        )
    }

    /**
     * Moves from start toward end by the rounded fraction of their difference. For example, start
     * 0, end 255 and interpolation 0.5 give 0 + rint(127.5) = 128.
     */
    private fun avg(start: Int, end: Int, interpolation: Float): Float {
        return start + Math.rint((interpolation * (end - start)).toDouble()).toFloat()
    }
}

package com.cysavex.graphicsremotesdk.colorWheel

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.cysavex.graphicsremotesdk.R
import com.cysavex.graphicsremotesdk.utils.Utils

/**
 * Color wheel picker with movable color selectors.
 */
class ColorPickerView : FrameLayout {

    private var mainSelector: Selector? = null

    /**
     * All selectors added to the wheel.
     */
    var selectorList: MutableList<Selector> = mutableListOf()

    /**
     * Listener notified of the selected color.
     */
    private var colorListener: ColorPickerListener? = null

    /**
     * The palette drawable.
     */
    private var paletteDrawable: Drawable? = null

    /**
     * The selector drawable.
     */
    private var selectorDrawable: Drawable? = null

    private var palette: ImageView? = null
    private lateinit var colorWheel: ImageView
    private lateinit var borderWheel: ImageView

    constructor(context: Context) : super(context) {
        init()
        onCreate()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        getAttrs(attrs)
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
        getAttrs(attrs)
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
        getAttrs(attrs)
        onCreate()
    }

    /**
     * Get current selected color. In case of no interaction was found will be black.
     *
     * @return color selected by the user (or black by default).
     */
    private fun getColor(): Int {
        // 0 stands for no selector, and getColorHtml then gives "000000".
        return mainSelector?.color ?: 0
    }

    /**
     * Get current color HTML.
     *
     * @return current color hmtl, 000000 would be eq to O color.
     */
    internal fun getColorHtml(): String {
        // The mask drops alpha and %06X pads to six hex digits, so 0xFFFF8000 gives "FF8000".
        return String.format("%06X", 0xFFFFFF and getColor())
    }

    /**
     * Get the value of colorRGB
     *
     * @return the value of colorRGB
     */
    internal fun getColorRGB(): IntArray {
        val color = IntArray(3)
        val hex = String.format("%06X", 0xFFFFFF and getColor())
        // Parsing the hex back gives the masked color, which is then split into channels. FF8000
        // gives [255, 128, 0].
        val rgb = hex.toLong(16).toInt()
        color[0] = rgb shr 16 and 0xFF
        color[1] = rgb shr 8 and 0xFF
        color[2] = rgb and 0xFF
        return color
    }

    /**
     * Get selector list length.
     *
     * @return the value of selectorList
     */
    val selectorsSize: Int
        get() = selectorList.size

    /**
     * @return a color envelope with selected color and color hex
     */
    val colorEnvelope: ColorEnvelope
        get() = ColorEnvelope(getColor(), getColorHtml(), getColorRGB())

    /**
     * Initializer.
     */
    private fun init() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself so touch handling is attached once, after the first
                // layout, when colorWheel has a real width.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                loadListeners()
            }
        })
    }

    /**
     * Read and apply xml attrs.
     *
     * @param attrs is the attribute set.
     */
    private fun getAttrs(attrs: AttributeSet) {
        // recycle runs in finally so the TypedArray is released even if reading a drawable throws.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView)
        try {
            if (typedArray.hasValue(R.styleable.ColorPickerView_palette)) {
                paletteDrawable = typedArray.getDrawable(R.styleable.ColorPickerView_palette)
            }
            if (typedArray.hasValue(R.styleable.ColorPickerView_selector)) {
                selectorDrawable = typedArray.getDrawable(R.styleable.ColorPickerView_selector)
            }
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * On create, here we create all the view.
     */
    private fun onCreate() {
        var layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        setPadding(0, 0, 0, 0)

        // The border sits 20dp in and the wheel 22dp in, leaving a 2dp ring of border around the
        // wheel. The border is added first so the wheel draws on top.
        layoutParams.setMargins(Utils.convertDpToPX(20.0f, context),
                Utils.convertDpToPX(20.0f, context),
                Utils.convertDpToPX(20.0f, context),
                Utils.convertDpToPX(20.0f, context))

        layoutParams.gravity = Gravity.CENTER

        borderWheel = ImageView(context)
        borderWheel.setImageDrawable(context.let { ContextCompat.getDrawable(it, R.drawable.custom_bg_color_wheel_white_theme) })
        addView(borderWheel, layoutParams)

        colorWheel = ImageView(context)
        if (paletteDrawable != null) colorWheel.setImageDrawable(paletteDrawable)

        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(Utils.convertDpToPX(22.0f, context),
                Utils.convertDpToPX(22.0f, context),
                Utils.convertDpToPX(22.0f, context),
                Utils.convertDpToPX(22.0f, context))
        layoutParams.gravity = Gravity.CENTER
        addView(colorWheel, layoutParams)
        // The selector attribute gives the wheel its first selector; without it none is added.
        addSelector(selectorDrawable)
    }

    /**
     * Load touch listeners.
     */
    private fun loadListeners() {
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                val selector: Selector? = mainSelector

                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (selector != null && selector.selector != null) {
                            selector.selector!!.isPressed = true
                        }
                        // This stops a scrolling parent from taking over the drag.
                        parent.requestDisallowInterceptTouchEvent(true)
                        // Returning true on ACTION_DOWN makes this view receive the later MOVE and
                        // UP events; with no selector to move the press is refused.
                        return selector != null
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (selector != null && selector.selector != null) {
                            selector.selector!!.isPressed = true
                        }
                        parent.requestDisallowInterceptTouchEvent(true)
                        return onTouchReceived(motionEvent)
                    }
                    MotionEvent.ACTION_UP -> {
                        if (selector != null && selector.selector != null) {
                            selector.selector!!.isPressed = false
                        }
                        return onTouchReceived(motionEvent)
                    }
                    else -> {
                        // Other actions, such as a cancel, release the pressed state and leave the
                        // event unconsumed.
                        if (selector != null && selector.selector != null) selector.selector!!.isPressed = false
                    }
                }
                return false
            }
        })
    }

    /**
     * When touch is Received, all our selectors will go there, and
     * See where the selectors goes.
     *
     * @param motionEvent is MotionEvent.
     * @return true always.
     */
    private fun onTouchReceived(motionEvent: MotionEvent): Boolean {
        val centerPoint = getCenterPoint(motionEvent.x.toInt(), motionEvent.y.toInt())
        val radius = colorWheel.width / 2
        // A 2dp inset keeps the selector inside the painted wheel.
        val allowedRadius = radius - Utils.convertDpToPX(2.0f, context)
        // Children are centered, so this view's center is also the wheel's center.
        val xc = (measuredWidth / 2).toDouble()
        val yc = (measuredHeight / 2).toDouble()
        val hypot_precalc = Math.sqrt((motionEvent.x - xc) * (motionEvent.x - xc) + (motionEvent.y - yc) * (motionEvent.y - yc)).toInt()
        // Touches on or past the usable edge are pinned to the edge along the same angle. The
        // color still comes from the raw touch, but getColorFromPoint clamps saturation, so it
        // matches the pinned point.
        if (hypot_precalc >= allowedRadius) {
            val angle = Math.atan2((motionEvent.y - yc), (motionEvent.x - xc))
            val x = (xc + allowedRadius * Math.cos(angle)).toInt()
            // Subtracting half the selector size puts the selector's center, not its corner, on
            // the edge. This needs a selector to have been added, or the !! throws.
            centerPoint.x = x - mainSelector!!.selector!!.measuredWidth / 2
            val y = (yc + allowedRadius * Math.sin(angle)).toInt()
            centerPoint.y = y - mainSelector!!.selector!!.measuredHeight / 2
        }
        mainSelector?.color = getColorFromPoint(motionEvent.x, motionEvent.y)
        mainSelector?.selector?.x = centerPoint.x.toFloat()
        mainSelector?.selector?.y = centerPoint.y.toFloat()
        mainSelector?.setPoint(centerPoint.x, centerPoint.y)
        fireColorListener()
        //Edit thumb color
        setColorThumb()
        return true
    }

    /**
     * Set color Thumb
     */
    private fun setColorThumb() {
        // mutate() gives this thumb its own state, so recoloring it leaves the other thumbs as they
        // are.
        val drawable = context?.let { ContextCompat.getDrawable(it, R.drawable.cursor_color_wheel_white_theme)?.mutate() }
        // The cast needs the cursor drawable to be a LayerDrawable whose cursor_color layer is a
        // GradientDrawable.
        val layerDrawable: LayerDrawable = drawable as LayerDrawable
        val shapeDrawable: GradientDrawable? = layerDrawable.findDrawableByLayerId(R.id.cursor_color) as GradientDrawable

        // A black or transparent color, including 0 when there is no selector, shows a white thumb
        // instead.
        if (getColor() != Color.BLACK && getColor() != Color.TRANSPARENT) {
            shapeDrawable!!.setColor(Color.rgb(colorEnvelope.colorRGB[0],colorEnvelope.colorRGB[1],colorEnvelope.colorRGB[2]))
        }else{
            shapeDrawable!!.setColor(Color.WHITE)
        }

        layerDrawable.setDrawableByLayerId(R.id.cursor_color, shapeDrawable)

        if (
            mainSelector != null) {
            mainSelector!!.selector?.setImageDrawable(layerDrawable)
        }
    }

    /**
     * Get color From Point.
     *
     * @param x is x point.
     * @param y is y point.
     * @return the color.
     */
    fun getColorFromPoint(x: Float, y: Float): Int {
        val radius = colorWheel.width / 2
        val allowedRadius = radius - Utils.convertDpToPX(2.0f, context)
        val xc = (measuredWidth / 2).toDouble()
        val yc = (measuredHeight / 2).toDouble()
        val hypot_precalc = Math.sqrt((x - xc) * (x - xc) + (y - yc) * (y - yc))
        val dx = (x.toDouble() - xc)
        val dy = (y.toDouble() - yc)
        // atan2 returns -π..π, so 180 plus its value in degrees spans 0..360, less a fixed
        // rotation of 25.21014. For a touch directly right of the center, atan2 is 0 and the hue
        // is 180 - 25.21014 = 154.79.
        var hue = (180 + 180.0 * Math.atan2(dy, dx) / Math.PI - 25.21014)
        var saturation = hypot_precalc
        // Saturation is the distance from the center, clamped to allowedRadius and then scaled to
        // 0..1. With allowedRadius 200, a distance of 100 gives 0.5 and a distance of 300 gives
        // 1.0.
        if (saturation > allowedRadius) saturation = allowedRadius.toDouble()
        saturation /= allowedRadius
        // Brightness is fixed at full, so every point on the wheel gives an opaque color that is
        // never black.
        val value = 1
        // The rotation can push the hue below zero, so it is wrapped back into 0..360 for
        // HSVToColor.
        if (hue < 0) hue += 360.0
        return Color.HSVToColor(floatArrayOf(hue.toFloat(), saturation.toFloat(), value.toFloat()))
    }

    /**
     * Fire an selector color to the listener.
     */
    private fun fireColorListener() {
        if (colorListener != null) {
            // The index is -1 when mainSelector is not in selectorList.
            colorListener!!.onColorSelected(colorEnvelope, selectorList.indexOf(mainSelector))
        }
    }

    /**
     * Set a color listener, to listen selected color.
     */
    fun setColorListener(colorListener: ColorPickerListener?) {
        this.colorListener = colorListener
    }

    /**
     * Add a new color selector.
     *
     * @param selectorDrawable is the selector as drawable object.
     */
    fun addSelector(selectorDrawable: Drawable?) {
        if (selectorDrawable == null) return
        val selectorImage = ImageView(context)
        selectorImage.setImageDrawable(selectorDrawable)
        val selector = Selector(selectorImage)
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        selectorImage.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Touching a selector makes it the main one. A synthetic ACTION_DOWN then goes to
                // the picker so the picker's listener claims the gesture.
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    mainSelector = selector
                    if (mainSelector != null && mainSelector!!.selector != null) {
                        mainSelector!!.selector!!.isPressed = true
                    }
                    val inverted = Matrix()
                    palette?.imageMatrix?.invert(inverted)
                    inverted.mapPoints(floatArrayOf(motionEvent.x, motionEvent.y))
                    val newEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, motionEvent.x, motionEvent.y, 0)
                    this@ColorPickerView.dispatchTouchEvent(newEvent) //Send the event to the colorPicker.
                }
                return false
            }
        })
        addView(selector.selector, layoutParams)
        selector.setSelectorListener(selectorListener)
        selectorList.add(selector)
        // The newest selector becomes the main one and its thumb is recolored at once.
        mainSelector = selector
        setColorThumb()
    }

    /**
     * Set the selector position and color.
     *
     * @param selector       is the selector to move.
     * @param x              position of the selector.
     * @param y              position of the selector.
     * @param color          is the color on that selector.
     * @param fireColorEvent whether to notify the color listener.
     */
    private fun setSelectorPoint(selector: Selector?, x: Int, y: Int, color: Int, fireColorEvent: Boolean = true) {
        // Positions set from code are shifted by the same 2dp used as the edge inset.
        selector?.selector?.x = x.toFloat() + Utils.convertDpToPX(2.0f, context)
        selector?.selector?.y = y.toFloat() + Utils.convertDpToPX(2.0f, context)
        selector?.setPoint(x, y)
        selector?.color = color
        if (fireColorEvent) fireColorListener()
        setColorThumb()
    }

    /**
     * Select hsv color position.
     *
     * @param indexSelector index of the selector list.
     * @param color         hsv color into the wheel.
     */
    fun selectByHsv(indexSelector: Int, color: Int) {
        val x: Double
        val y: Double
        val selectorOffSet = 0.44 //The selectors have some offSet.
        var hsv = floatArrayOf(0f, 0f, 0f)

        val radius = colorWheel.measuredWidth / 2 - Utils.convertDpToPX(2.0f, context)
        // indexSelector must be a valid index into selectorList, or this throws. The indexed
        // selector becomes the main one even when it is not moved.
        mainSelector = selectorList[indexSelector]

        Color.colorToHSV(color, hsv)

        // Must stay consistent with the hue offset used in getColorFromPoint.
        val angle = Math.PI * hsv[0] / 180 + selectorOffSet
        // Multiplying by a negative radius mirrors the point through the center. For hue 0,
        // saturation 1 and radius 100, the angle is 0.44 rad, so x ≈ w/2 - 90.5 and y ≈ h/2 -
        // 42.6.
        hsv[1] *= -radius
        x = hsv[1] * Math.cos(angle) + colorWheel.measuredWidth / 2
        y = hsv[1] * Math.sin(angle) + colorWheel.measuredHeight / 2
        // Programmatic updates only move the selector while it is not pressed, so they do not
        // fight a drag in progress.
        if (mainSelector?.selector?.isPressed == false) {//if we are not pressing a selector.
            val colorPoint = PointMapper.getColorPoint(this, Point(x.toInt(), y.toInt()))
            // Passing false keeps a programmatic color change from notifying the listener.
            setSelectorPoint(selectorList[indexSelector],
                    colorPoint.x,
                    colorPoint.y,
                    color,
                    false)
        }
    }

    /**
     * Main listener of whole class, here we listen any motion of any selectors, or move event and notify to the user.
     */
    private val selectorListener = object : SelectorListener {
        override fun onMove(selector: Selector, x: Int, y: Int) {
            selector.selector?.x = x.toFloat()
            selector.selector?.y = y.toFloat()
            selector.setPoint(x, y)
        }

        override fun onMoveCenter(selector: Selector) {
            // Subtracting half the selector's size centers it in the view.
            val x = measuredWidth / 2 - selector.selector!!.width / 2
            val y = measuredHeight / 2 - selector.selector!!.height / 2
            selector.selector!!.x = x.toFloat()
            selector.selector!!.y = y.toFloat()
            selector.setPoint(x, y)
        }

        override fun onSelect(selector: Selector) {
            selector.color = getColorFromPoint(selector.x, selector.y)
            //Notify to the user.
            if (colorListener != null) {
                // The hex and RGB parts come from the main selector via getColor(), while the
                // first argument is this selector's own color.
                colorListener!!.onColorSelected(ColorEnvelope(selector.color, getColorHtml(), getColorRGB()),
                        selectorList.indexOf(selector))
            }
        }

        override fun onSelect(selector: Selector, x: Int, y: Int) {
            selector.selector?.x = x.toFloat()
            selector.selector?.y = y.toFloat()
            selector.setPoint(x, y)
            selector.color = getColorFromPoint(selector.x, selector.y)
            //notify to the user.
            if (colorListener != null) {
                colorListener!!.onColorSelected(ColorEnvelope(selector.color, getColorHtml(), getColorRGB()),
                        selectorList.indexOf(selector))
            }
        }
    }

    /**
     * This returns the top-left corner that puts the main selector's center at (x, y). A selector
     * must exist.
     */
    private fun getCenterPoint(x: Int, y: Int): Point {
        val width = mainSelector!!.selector!!.measuredWidth / 2
        val height = mainSelector!!.selector!!.measuredHeight / 2
        val xPosition = x - width
        val yPosition = y - height
        return Point(xPosition, yPosition)
    }
}

/*
 * Turns the platform SeekBar on its side so it runs from bottom to top. The measure and size
 * callbacks swap width and height, drawing rotates the canvas, and the base touch handling is
 * replaced. A press must land near the thumb to start a drag. Moves and the release then map the
 * touch's y to a progress value, which is clamped, pushed to the base class and reported to
 * onVerticalSeekBarChangeListener. Programmatic setProgress takes the same path with fromUser
 * false.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar
import kotlin.math.abs

class VerticalSeekBar : SeekBar {
    var value = 0
    private var thumbSelected = false

    /**
     * Receives the start, stop and progress events raised by the touch handling below; while it is
     * null those events are dropped.
     */
    var onVerticalSeekBarChangeListener: OnSeekBarChangeListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    // Width and height are swapped because the bar is drawn rotated by 270 degrees.
    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures with the specs swapped, then swaps the result back, so the base class lays out
        // a horizontal bar whose length is this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(c: Canvas) {
        // Rotating by 270 degrees turns the bar's horizontal axis into upward movement, and
        // translating by -height moves the rotated drawing back into view, so the bar's start sits
        // at the bottom edge.
        c.rotate(270f)
        c.translate((-height).toFloat(), 0f)
        super.onDraw(c)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }

        val seekBarThumbRect = thumb.bounds
        val seekBarHeight = height
        var handled = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                thumbIsSelected(event, seekBarThumbRect, seekBarHeight)
                // Only a press near the thumb starts a drag and tracking; otherwise the press is
                // refused and no MOVE or UP follows.
                if (thumbSelected) onVerticalSeekBarChangeListener?.onStartTrackingTouch(this)
                handled = thumbSelected
            }
            MotionEvent.ACTION_MOVE -> {
                handled = changeProgress(event)
            }
            MotionEvent.ACTION_UP -> {
                handled = changeProgress(event)
                onVerticalSeekBarChangeListener?.onStopTrackingTouch(this)
            }
            MotionEvent.ACTION_CANCEL -> {
                onVerticalSeekBarChangeListener?.onStopTrackingTouch(this)
            }
        }

        return handled
    }

    private fun thumbIsSelected(event: MotionEvent, seekBarThumbRect: Rect, seekBarHeight: Int) {
        // This is half the thumb width, added on each side so the hit zone is twice as wide as the
        // thumb; for bounds 100..140 the zone is 80..160.
        val seekBarThumbRectWidth = (seekBarThumbRect.right - seekBarThumbRect.left) / 2
        val left = (seekBarThumbRect.left - seekBarThumbRectWidth).toFloat()
        val right = (seekBarThumbRect.right + seekBarThumbRectWidth).toFloat()

        // The thumb bounds lie along the unrotated axis, which runs up from the bottom, so the
        // touch is measured as its distance from the bottom edge: with height 400, y 280 gives
        // 120, which is inside 80..160.
        thumbSelected = left < abs(seekBarHeight - event.y) && right > abs(seekBarHeight - event.y)
    }

    private fun changeProgress(event: MotionEvent): Boolean {
        if (thumbSelected) {
            // The top of the view maps to max and the bottom to 0: with max 100 and height 400, y
            // 100 gives 100 - 25 = 75. A finger dragged past either end yields a value outside
            // 0..max, which the clamp below brings back into range.
            setProgressInternally(max - (max * event.y / height).toInt(), true)

            return true
        }

        return false
    }

    private fun setProgressInternally(progressValue: Int, fromUser: Boolean) {
        var progress: Int = progressValue
        if (progress < 0) {
            progress = 0
        } else if (progress > max) {
            progress = max
        }

        if (progress in 0..max) {
            super.setProgress(progress)
            onVerticalSeekBarChangeListener?.onProgressChanged(this, progress, fromUser)
        }

        // Calls the size hook with the current width and height, and the override hands them to
        // the base class swapped.
        onSizeChanged(width, height, 0, 0)
    }

    override fun setProgress(progress: Int) {
        // Programmatic changes also reach the listener, marked as not coming from the user.
        setProgressInternally(progress, false)
    }
}

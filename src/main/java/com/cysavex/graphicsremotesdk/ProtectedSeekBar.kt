/*
 * Defines a SeekBar that ignores a gesture unless it starts near the thumb. On ACTION_DOWN the
 * touch must fall within 20 pixels of the thumb's bounds on every side. Otherwise the bar returns
 * false, so the platform sends it no further events of that gesture. Later events of an accepted
 * gesture go straight to SeekBar.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.SeekBar

class ProtectedSeekBar : SeekBar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        Log.i("Fader touch", "TOUCHE" + event.action)
        if (event.action == MotionEvent.ACTION_DOWN) {
            // With a thumb spanning x 100 to 140, a down at x 85 passes this check and one at x 75
            // is rejected.
            if (event.getX() < thumb.bounds.left - 20) {
                return false
            }
            if (event.getX() > thumb.bounds.right + 20) {
                return false
            }
            if (event.getY() > thumb.bounds.bottom+ 20) {
                return false
            }
            if (event.getY() < thumb.bounds.top - 20) {
                return false
            }
        }
        return super.onTouchEvent(event)
    }
}

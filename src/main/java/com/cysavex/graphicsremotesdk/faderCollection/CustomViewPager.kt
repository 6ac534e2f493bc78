/*
 * A ViewPager that ignores touches and scrolling while disabled. It starts disabled, so paging
 * works only after isEnabled is set to true.
 */
package com.cysavex.graphicsremotesdk.faderCollection

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    this.isEnabled = false
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    return if (isEnabled) {
      super.onTouchEvent(event)
    } else false
  }

  /**
   * Returning false still lets child views receive their own touches while paging is off.
   */
  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    return if (isEnabled) {
      super.onInterceptTouchEvent(event)
    } else false
  }

  /**
   * Also drops direct scroll calls, so the page stays put while disabled.
   */
  override fun scrollTo(x: Int, y: Int) {
    if (isEnabled)
      super.scrollTo(x, y)
  }
}

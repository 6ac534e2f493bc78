/*
 * Callbacks for moving or selecting a selector, with or without x and y coordinates.
 */
package com.cysavex.graphicsremotesdk.colorWheel

interface SelectorListener {
  fun onMove(selector: Selector, x: Int, y: Int)

  fun onMoveCenter(selector: Selector)

  fun onSelect(selector: Selector, x: Int, y: Int)

  fun onSelect(selector: Selector)
}

/*
 * Reports a new fader value by the fader's index within the page that sent it.
 */
package com.cysavex.graphicsremotesdk.faderCollection

interface FaderCollectionListener {
  fun onValueChange(indexFader: Int, value: Int)
}

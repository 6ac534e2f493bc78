/*
 * Carries a tapped cell's position from the holder to the adapter, and from the adapter to the
 * view.
 */
package com.cysavex.graphicsremotesdk.colorSwatch

interface ColorsSwatchListener {

    fun onColorClick(position: Int)
}

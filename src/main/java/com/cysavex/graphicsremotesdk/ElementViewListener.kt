/*
 * Callbacks through which element views report new values to their host.
 */
package com.cysavex.graphicsremotesdk

interface ElementViewListener{
    fun onValueUpdated(newValue: Int, element: ElementView)
    fun onValueUpdatedFaderCollection(newValue: Int, indexFader: Int, element: ElementView)
}

/*
 * Contract for a grid of centimetre-sized squares: the current and previous square type, a
 * navigation-bar flag, and the square count, rows, columns, pixel size and padding derived from
 * the screen.
 */
package com.cysavex.graphicsremotesdk.grid

interface GridManager {

    // Current square type
    fun getSquareType() : GridManagerImpl.SquareType
    fun setSquareType(squareType : GridManagerImpl.SquareType)
    fun getPreviousSquareType() : GridManagerImpl.SquareType

    // Has NavBar ?
    fun setNavBarPresent(navBarPresent: Boolean)

    // Calculation
    fun calculateNbSquares(squareType: GridManagerImpl.SquareType, topBarHeight: Int): Int
    fun getCurrentSquareSize() : Int
    fun getPadding() : Int
    fun getNbColumns() : Int
    fun getNbRows() : Int
    fun getNbSquares() : Int

}

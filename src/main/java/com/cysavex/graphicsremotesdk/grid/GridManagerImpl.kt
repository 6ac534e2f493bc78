/*
 * Fits a grid of squares, sized in physical centimetres, to the device screen. calculateNbSquares
 * measures the real display in cm, minus the top bar and, when hasNavBar is set, the navigation
 * bar height. It stores columns × rows and a top padding that centres the grid vertically.
 * getNbSquares, getNbRows and getPadding read those stored results, so they stay zero until that
 * method runs. That method sizes by its argument, not by the current type, while getNbColumns and
 * getCurrentSquareSize use the current type on every call.
 */
package com.cysavex.graphicsremotesdk.grid

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.view.Display
import android.view.WindowManager

import com.cysavex.graphicsremotesdk.utils.Utils

import kotlin.math.roundToInt

class GridManagerImpl(private val application: Application) : GridManager {

    /**
     * sizeCm is the side length in centimetres; getCurrentSquareSize turns it into pixels.
     */
    enum class SquareType(val sizeCm: Float) {
        SMALL(1f),
        MEDIUM(1.5f),
        LARGE(2f)
    }

    // Has NavBar?
    private var hasNavBar = true

    // Current square type
    private var currentSquareType: SquareType = GridManagerImpl.SquareType.MEDIUM
    private var mPreviousSquareType: SquareType = GridManagerImpl.SquareType.MEDIUM

    override fun getSquareType(): SquareType {
        return currentSquareType
    }

    override fun getPreviousSquareType(): SquareType {
        return mPreviousSquareType
    }

    /**
     * Setting the same type twice leaves previous and current equal.
     */
    override fun setSquareType(squareType: SquareType) {
        mPreviousSquareType = currentSquareType
        currentSquareType = squareType
    }

    private var nbSquare = 0
    private var paddingTop = 0
    private var nbMaxSquareWidth = 0
    private var nbMaxSquareHeight = 0

    override fun getCurrentSquareSize()  : Int { return Utils.convertCmToPixel(currentSquareType.sizeCm, application) }
    override fun getPadding()           : Int { return paddingTop }
    override fun getNbSquares()         : Int { return nbSquare }
    /**
     * Divides the stored count by a freshly computed column count, e.g. 24 squares over 4 columns
     * gives 6 rows.
     */
    override fun getNbRows()            : Int { return nbSquare / getNbColumns() }
    /**
     * Only the width matters here, so the top bar is passed as 0. A width of 6.5 cm with MEDIUM
     * (1.6 cm per square) gives 4 columns.
     */
    override fun getNbColumns()         : Int { return (getScreenSizeInCm(0, hasNavBar).first / (currentSquareType.sizeCm + 0.1f)).toInt() }
    override fun setNavBarPresent(navBarPresent: Boolean){ this.hasNavBar = navBarPresent }

    /**
     * Get navigation bar size in pixels.
     */
    private fun getNavigationBarSize(realScreenSize: Point, appUsableSize: Point, display: Display) : Point {
        // Overwrites appUsableSize with the area the app can use. The returned x is that width and
        // y is the height gap; with no gap it returns (0, 0).
        display.getSize(appUsableSize)

        if (appUsableSize.y < realScreenSize.y) {
            val navigationBarSize = Point()
            navigationBarSize.x = appUsableSize.x
            navigationBarSize.y = realScreenSize.y - appUsableSize.y

            return navigationBarSize
        }

        return Point()
    }

    /**
     * Get screen size in cm.
     */
    private fun getScreenSizeInCm(topBarHeight : Int, hasNavBar : Boolean) : Pair<Float, Float> {
        val windowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val realScreenSize = Point()
        display.getRealSize(realScreenSize)
        val context = application.applicationContext
        val resources = context.resources
        // Looks up the platform's own dimension by name; if it is absent, navBarHeight stays 0 and
        // nothing is subtracted.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")

        var navBarHeight =0
        if (resourceId > 0) {
            navBarHeight = resources.getDimensionPixelSize(resourceId)
        }

        val screenWidthCm = Utils.convertPxToCM(realScreenSize.x, application)
        // hasNavBar alone decides whether the navigation bar height is subtracted.
        val screenHeightCm = if (hasNavBar) Utils.convertPxToCM(realScreenSize.y - topBarHeight - navBarHeight, application) else Utils.convertPxToCM(realScreenSize.y - topBarHeight, application)

        return Pair(screenWidthCm, screenHeightCm)
    }

    /**
     * Calculate nb of squares according to the square size
     */
    override fun calculateNbSquares(squareType: SquareType, topBarHeight: Int) : Int {

        val screenSize = getScreenSizeInCm(topBarHeight, hasNavBar)

        // Each square is counted as its size plus 0.1 cm.
        val squareSize = squareType.sizeCm + 0.1f

        val nbSquareWidth = screenSize.first / squareSize
        val nbSquareHeight = screenSize.second / squareSize

        // Either branch gives the whole part of the quotient. For 7.3 cm with MEDIUM, 7.3 / 1.6 ≈
        // 4.56 rounds to 5. 5 × 1.6 = 8.0 is not below 7.3, so toInt gives 4.
        nbMaxSquareWidth = if (nbSquareWidth.roundToInt() * squareSize < screenSize.first) nbSquareWidth.roundToInt() else nbSquareWidth.toInt()

        nbMaxSquareHeight = if (nbSquareHeight.roundToInt() * squareSize < screenSize.second) nbSquareHeight.roundToInt() else nbSquareHeight.toInt()

        // Half the leftover height, in pixels. For 10 cm with MEDIUM there are 6 rows using 9.6
        // cm, so the 0.4 cm left is converted to pixels and halved.
        paddingTop = Utils.convertCmToPixel(screenSize.second - (nbMaxSquareHeight * squareSize), application) / 2

        // Also stored in nbSquare, which getNbSquares and getNbRows read later.
        val nbSquares = nbMaxSquareWidth * nbMaxSquareHeight

        nbSquare = nbSquares

        return nbSquares
    }
}

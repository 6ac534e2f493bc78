/*
 * Callback that receives a chosen color as separate red, green and blue components.
 */
package com.gartaro.lightpad

interface OnColorSelectedListener {
    public fun onColorSelected(red: Int, green: Int, blue: Int)
}

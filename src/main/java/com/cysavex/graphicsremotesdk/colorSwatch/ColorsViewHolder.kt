/*
 * Holds one swatch cell, makes it square based on the grid height in bind, and reports each tap
 * with its adapter position to the listener given there.
 */
package com.cysavex.graphicsremotesdk.colorSwatch

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.cysavex.graphicsremotesdk.R

class ColorsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    internal var colorView: View = itemView.findViewById(R.id.cell_color_view_v)
    internal  var colorViewLl: View = itemView.findViewById(R.id.cell_color_view_ll)

    private var colorSwatchListener: ColorsSwatchListener? = null

    fun bind(heightParentView: Int, colorsSwatchListener: ColorsSwatchListener) {
        val marginSize = itemView.context?.resources?.getDimensionPixelOffset(R.dimen.small_margin) ?: 4
        // Four rows share the grid height, and each cell gives up half a margin: height 400 with
        // margin 8 gives 100 - 4 = 96 px, and 4 is the fallback margin.
        val size = (heightParentView / 4) - marginSize/2

        colorViewLl.layoutParams = LinearLayout.LayoutParams(size, size)
        itemView.setOnClickListener(this)
        this.colorSwatchListener = colorsSwatchListener
    }

    override fun onClick(view: View) {
        // adapterPosition gives the holder's current place in the list.
        colorSwatchListener?.onColorClick(adapterPosition)
    }
}

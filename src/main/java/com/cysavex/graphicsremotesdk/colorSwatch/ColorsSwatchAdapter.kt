/*
 * Binds sixteen colour cells and draws a border around a single selected cell. Holders report taps
 * to this adapter, which acts as their ColorsSwatchListener and updates itemStateArray. When a
 * cell ends up selected, the adapter stores its colour in colorSelected and then tells the owning
 * listener. setValueSelected moves the highlight without that callback, and every change rebinds
 * the whole list.
 */
package com.cysavex.graphicsremotesdk.colorSwatch

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.graphicsremotesdk.R

class ColorsSwatchAdapter(val context: Context, private val colorsSwatchListener: ColorsSwatchListener)
    : RecyclerView.Adapter<ColorsViewHolder>(),ColorsSwatchListener {

    private val colors: List<Int>
    private var heightParentView: Int = 0
    /**
     * Holds one highlight flag per position; the keys must cover every index of colors, because
     * getValue throws for a missing key.
     */
    private val itemStateArray: MutableMap<Int, Boolean> = mutableMapOf(
        0 to false,1 to false,2 to false,3 to false,
        4 to false,5 to false,6 to false,7 to false,
        8 to false,9 to false,10 to false,11 to false,
        12 to false,13 to false,14 to false,15 to false
    )

    /**
     * Index of the last highlighted cell, or -1 before any selection; it is not reset when a
     * highlight is cleared.
     */
    private var prevPosition: Int = -1
    var isEnabled: Boolean = false
    /**
     * Colour of the last accepted tap; it keeps that value when the cell is toggled off.
     */
    var colorSelected:Int = 0
    private var noColor:Boolean = false

    init {
        colors = createColors()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorsViewHolder {
        return ColorsViewHolder(
            LayoutInflater.from(context).inflate(R.layout.cell_color_swatch_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: ColorsViewHolder, position: Int) {
        if (colors[position] != Color.WHITE) {
            // Each bind fetches the rounded drawable and fills it with the cell's colour; white
            // cells use their own drawable instead.
            val shape = ContextCompat.getDrawable(context, R.drawable.rounded_view) as GradientDrawable
            shape.setColor(colors[position])
            holder.colorView.background = shape
        } else {
            holder.colorView.setBackgroundResource(R.drawable.cell_white_color_swatch)
        }

        // The border is drawn on the outer layout, around the colour cell.
        if (itemStateArray.getValue(position)) {
            holder.colorViewLl.setBackgroundResource(R.drawable.rounded_border_view)
        } else {
            holder.colorViewLl.setBackgroundResource(android.R.color.transparent)
        }

        // The adapter passes itself as the listener, so taps arrive here before they reach
        // colorsSwatchListener.
        holder.bind(heightParentView, this)
    }

    override fun onColorClick(position: Int) {
        if (isEnabled){
            // Example: with cell 3 selected, tapping 5 clears 3, sets 5, stores colors[5] and
            // notifies the listener; tapping 5 again clears it, and prevPosition stays 5.
            if (prevPosition != -1 && prevPosition != position){
                itemStateArray[prevPosition] = false
            }
            // Clicking the selected cell again toggles its highlight off and sends nothing.
            itemStateArray[position] = !itemStateArray.getValue(position)
            prevPosition = position
            notifyDataSetChanged()
            if (itemStateArray.getValue(position)) {
                colorSelected = colors[position]
                colorsSwatchListener.onColorClick(position)
            }
        }

    }

    fun setHeigthParentView(height: Int) {
        heightParentView = height
    }

    fun setValueSelected(newValue:Int) {
        // This starts as true and drops to false only when some cell's colour equals newValue
        // exactly; for Color.BLACK that cell is index 15.
        noColor = true
        colors.forEachIndexed { index, color ->
            if (color == newValue){
                noColor = false
                if (prevPosition != -1 && prevPosition != index) {
                    itemStateArray[prevPosition] = false
                }
                prevPosition = index
                itemStateArray[index] = true
            }
        }

        if(noColor){
            // A value with no matching cell removes any highlight but keeps prevPosition.
            if(prevPosition !=- 1)
                itemStateArray[prevPosition] = false
        }

        notifyDataSetChanged()
    }

    private fun createColors(): List<Int> {
        // The list order sets grid positions 0 to 15, four rows of four, and the list must stay
        // the same length as itemStateArray.
        return  listOf(Color.parseColor("#FF1400"),Color.parseColor("#FF6C00"),
                Color.parseColor("#FFD800"),Color.parseColor("#C4FF00"),
                Color.parseColor("#35D62F"),Color.parseColor("#89FF00"),
                Color.parseColor("#00FFE2"),Color.parseColor("#00FF9D"),
                Color.parseColor("#10F6FF"),Color.parseColor("#00A7FF"),
                Color.parseColor("#001DFF"),Color.parseColor("#9300FF"),
                Color.parseColor("#FF00C4"),Color.parseColor("#EB00FF"),
                Color.parseColor("#FFFFFF"),Color.parseColor("#000000"))
    }
}

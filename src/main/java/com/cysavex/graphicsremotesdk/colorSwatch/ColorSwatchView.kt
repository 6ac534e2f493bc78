/*
 * Shows a titled grid of colour cells with four columns, as one element of the ElementView family.
 * A tap goes from the cell's holder to ColorsSwatchAdapter, which tracks the highlight and stores
 * the chosen colour. The adapter then calls back into this view through ColorsSwatchListener, and
 * the view forwards the colour to the element's listener. Incoming values go the other way through
 * setValueElementView and only move the highlight. The adapter is attached after the grid has been
 * laid out, because each cell's size depends on the grid's height.
 */
package com.cysavex.graphicsremotesdk.colorSwatch

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.graphicsremotesdk.R

class ColorSwatchView : ElementView, ColorsSwatchListener {
    private var adapter: ColorsSwatchAdapter? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.custom_color_swatch_view, this, true)

        // Four columns with vertical scrolling disabled, so the cells are sized to fit inside the
        // grid instead of scrolling.
        val gridLayoutManager = object : GridLayoutManager(findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).setHasFixedSize(true)
        // Passing this view as the listener lets the adapter report accepted taps back here.
        adapter = ColorsSwatchAdapter(findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).context, this)

        findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).post {
            // pass the height of the parent view to the adapter;
            // once posted, the view has been laid out and its height is known.
            adapter?.setHeigthParentView(findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).height)
            adapter?.notifyDataSetChanged()

            // Because the adapter is attached only at this point, no cell is bound while the
            // height is still 0.
            findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).adapter = adapter

        }
        // Reads isLiveMode once, at construction; later changes reach the adapter through
        // setResourcesElement.
        findViewById<RecyclerView>(R.id.custom_color_swatch_rv_colors).isEnabled = isLiveMode
    }

    override fun setLabelText(label: String) {
        findViewById<TextView>(R.id.custom_color_swatch_tv_title).text = label
    }

    override fun setLongClickListener(onLongClickListener: View.OnLongClickListener) {
        findViewById<RelativeLayout>(R.id.custom_color_swatch_rl_container).setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: View.OnTouchListener) {
        findViewById<RelativeLayout>(R.id.custom_color_swatch_rl_container).setOnTouchListener(onTouchListener)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        val parentView = findViewById<RelativeLayout>(R.id.custom_color_swatch_rl_container)
        // SRC_ATOP tints the container's existing background while keeping its shape.
        parentView.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        // While this is false the adapter ignores taps, so no value is sent.
        adapter?.isEnabled = isLiveMode
    }

    override fun onColorClick(position: Int) {
        // The position is not used, because the adapter has already stored the colour in
        // colorSelected; 0 is sent only when there is no adapter.
        super.listener?.onValueUpdated(adapter?.colorSelected ?: 0, viewElement)
    }

    override fun setValueElementView(newValue: Int) {
        // Moves the highlight to the matching cell without calling the listener, so a value set
        // from outside is not sent back out.
        adapter?.setValueSelected(newValue)
    }

    override fun setColorBar(color: Int) {
    }
}

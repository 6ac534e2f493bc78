/*
 * ViewPager adapter that shows nbBanks pages, each filled with nbFaders VerticalSeekBars, and
 * keeps every fader's progress in one map keyed by combined index so pages can be rebuilt at any
 * time. A user drag writes the map and reports the in-bank index to the listener. setValueSeekBar
 * writes the map and calls notifyDataSetChanged, which recreates the pages because getItemPosition
 * returns POSITION_NONE. isSliding, set by the bar listeners, makes setValueSeekBar drop outside
 * updates while a finger is on a bar.
 */
package com.cysavex.graphicsremotesdk.faderCollection.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cysavex.graphicsremotesdk.R
import com.cysavex.graphicsremotesdk.VerticalSeekBar
import com.cysavex.graphicsremotesdk.faderCollection.FaderCollectionListener

/**
 * Pages are built in code: instantiateItem inflates a fader layout and adds one seek bar per fader
 * of the bank at that position.
 */
@SuppressLint("ClickableViewAccessibility")
class FaderCollectionPagerAdapter(val context: Context): PagerAdapter() {

    /**
     * Holds one progress per fader of every bank, by combined index (bank * nbFaders + fader);
     * a fader not yet set shows 0.
     */
    var values = mutableMapOf<Int, Int>()

    var listener: FaderCollectionListener? = null
    var nbBanks = 8
    /**
     * -1 means no tint; instantiateItem only colours bars when this holds another value.
     */
    var colorBackgroundFader = -1
    var nbFaders = 8
    /**
     * Cleared and refilled by every instantiateItem, so it holds only the bars of the page
     * instantiated last, not of every live page.
     */
    var faders = mutableListOf<VerticalSeekBar>()
    private var isSliding = false

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    /**
     * POSITION_NONE makes each notifyDataSetChanged destroy and re-instantiate all pages, which is
     * how values set by setValueSeekBar reach the screen.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getCount(): Int {
        return nbBanks
    }

    override fun destroyItem(container: View, position: Int, obj: Any) {
        // Casts the container to ViewPager; any other container type throws ClassCastException.
        container as ViewPager
        val view = obj as View
        container.removeView(view)
    }

    private fun setSeekBarListener(index: Int, verticalSeekbar: VerticalSeekBar) {

        verticalSeekbar.onVerticalSeekBarChangeListener = (object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromuser: Boolean) {
                // Progress set in code, as in addSeekBars, is not written back or sent to the
                // listener.
                if (fromuser) {
                    // index is the combined one; the listener gets the 0-based index in the bank.
                    values[index] = progress
                    // With nbFaders 8, bank 2 fader 3 has index 19, and the listener gets 19 % 8 =
                    // 3.
                    listener?.onValueChange(index % nbFaders, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // While true, setValueSeekBar ignores incoming values, so an outside update cannot
                // move a bar under the user's finger.
                isSliding = true
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSliding = false
            }

        })
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.fragment_fader_collection, container, false) as ViewGroup

        addSeekBars(inflater, layout, position)

        // faders holds exactly this page's bars here, because addSeekBars has just refilled it.
        if (colorBackgroundFader != -1) {
            setColorFader()
        }

        container.addView(layout)
        // Asks the container's parents not to intercept the current touch gesture, so vertical
        // drags stay with the faders.
        container.requestDisallowInterceptTouchEvent(true)
        return layout
    }


    private fun setColorFader() {
        faders.forEach { seekBar ->
            setColorBar(seekBar)
        }
    }

    private fun setColorBar(seekbar: VerticalSeekBar) {
        // Expects the progress drawable to be a LayerDrawable with a background layer; SRC_ATOP
        // tints only that layer and leaves the progress layer as it is.
        val progressLayerDrawable = seekbar.progressDrawable as LayerDrawable
        val backgroundDrawable = progressLayerDrawable.findDrawableByLayerId(android.R.id.background) as Drawable
        backgroundDrawable.setColorFilter(colorBackgroundFader, PorterDuff.Mode.SRC_ATOP)
        progressLayerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable)
        seekbar.progressDrawable = progressLayerDrawable
    }

    private fun addSeekBars(layoutInflater: LayoutInflater, layout: ViewGroup, bank: Int) {
        faders.clear()
        // Each page gets nbFaders bars, seeded from its own bank's entries in values.
        for (i in 1..nbFaders) {

            val verticalSeekbar = layoutInflater.inflate(R.layout.cell_fader_collection_view, layout, false) as VerticalSeekBar
            // With nbFaders 8, page 1's first bar (i = 1) reads key 8.
            verticalSeekbar.progress = values[bank * nbFaders + i - 1] ?: 0
            setSeekBarListener(bank * nbFaders + i - 1, verticalSeekbar)
            layout.addView(verticalSeekbar)
            faders.add(verticalSeekbar)
        }
    }

    /**
     * indexFader is the 0-based combined index over all banks; out-of-range or pre-layout calls
     * are dropped.
     */
    fun setValueSeekBar(indexFader : Int, newValue: Int) {
        // Calls before any page exists, with an index of nbBanks * nbFaders or more (64 with the
        // defaults), or during a drag are dropped, not queued.
        if (faders.isNotEmpty()) {
            if (indexFader < nbBanks * nbFaders) {
                if (!isSliding) {
                    values[indexFader] = newValue
                    notifyDataSetChanged()
                }
            }
        }
    }

}

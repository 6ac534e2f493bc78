/*
 * Shows faders split into banks, one bank per ViewPager page, with a CircleIndicator under the
 * pager. The pager adapter builds the pages and reports fader moves back here. Here the page-local
 * index becomes an index across all banks before it reaches the element's listener. Bank count,
 * faders per bank and bar color are stored in the adapter, and each setter calls
 * notifyDataSetChanged after changing them. Swiping follows live mode through the pager's
 * isEnabled.
 */
package com.cysavex.graphicsremotesdk.faderCollection

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cysavex.graphicsremotesdk.ElementView
import com.cysavex.graphicsremotesdk.R
import com.cysavex.graphicsremotesdk.faderCollection.adapter.FaderCollectionPagerAdapter

import me.relex.circleindicator.CircleIndicator

class FaderCollectionView : ElementView, FaderCollectionListener {

  /**
   * Created in initView, which every constructor calls, so every other member can use it once
   * construction finishes.
   */
  private lateinit var faderCollectionPagerAdapter: FaderCollectionPagerAdapter

  constructor(context: Context) : super(context) {
    initView(context)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    initView(context)
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    initView(context)
  }

  private fun initView(context: Context) {
    LayoutInflater.from(context).inflate(R.layout.custom_fader_collection_view, this, true)


    faderCollectionPagerAdapter = FaderCollectionPagerAdapter(context)

    faderCollectionPagerAdapter.apply {
      // This view receives each fader change so it can add the page offset.
      listener = this@FaderCollectionView
    }


    // Keeps up to seven pages on each side of the current one alive instead of destroying them
    // when they go off screen.
    findViewById<CustomViewPager>(R.id.custom_fader_collection_vp).offscreenPageLimit = 7
    findViewById<CustomViewPager>(R.id.custom_fader_collection_vp).adapter =
      faderCollectionPagerAdapter
    findViewById<CircleIndicator>(R.id.custom_fader_collection_indicator).setViewPager(
      findViewById(
        R.id.custom_fader_collection_vp
      )
    )
    // Attaches after setViewPager, so later notifyDataSetChanged calls from the setters also
    // update the indicator's dots.
    faderCollectionPagerAdapter.registerDataSetObserver(
      findViewById<CircleIndicator>(R.id.custom_fader_collection_indicator).dataSetObserver
    )

    // Reads isLiveMode from ElementView once, at construction. setResourcesElement applies later
    // changes.
    findViewById<CustomViewPager>(R.id.custom_fader_collection_vp).isEnabled = isLiveMode

    // Shows whatever label ElementView holds at construction. setLabelText replaces it afterwards.
    findViewById<TextView>(R.id.custom_fader_collection_tv_title).text = label
  }

  override fun setLabelText(label: String) {
    findViewById<TextView>(R.id.custom_fader_collection_tv_title).text = label
  }

  override fun setColorBar(color: Int) {
    // Stored in the adapter so that pages built later use it too.
    faderCollectionPagerAdapter.colorBackgroundFader = color
    faderCollectionPagerAdapter.notifyDataSetChanged()
  }

  override fun setLongClickListener(onLongClickListener: View.OnLongClickListener) {
    findViewById<LinearLayout>(R.id.custom_fader_collection_ll_container).setOnLongClickListener(
      onLongClickListener
    )
  }

  override fun setTouchListener(onTouchListener: View.OnTouchListener) {
    findViewById<LinearLayout>(R.id.custom_fader_collection_ll_container).setOnTouchListener(
      onTouchListener
    )
  }

  override fun setBackgroundColorOverlapping(color: Int) {
    // SRC_ATOP tints the background only where it is already drawn, keeping its shape.
    findViewById<LinearLayout>(R.id.custom_fader_collection_ll_container).background.setColorFilter(
      color,
      PorterDuff.Mode.SRC_ATOP
    )
  }

  override fun setResourcesElement(isLiveMode: Boolean) {
    findViewById<CustomViewPager>(R.id.custom_fader_collection_vp).isEnabled = isLiveMode
  }

  fun setNbBanks(nbBanks: Int) {
    // The adapter is refreshed right away, so the pager and indicator reflect the new count.
    faderCollectionPagerAdapter.nbBanks = nbBanks
    faderCollectionPagerAdapter.notifyDataSetChanged()
  }

  fun setNbFaderPerBank(nbFaders: Int) {
    faderCollectionPagerAdapter.nbFaders = nbFaders
    faderCollectionPagerAdapter.notifyDataSetChanged()
  }

  fun setValueFaderCollection(indexFader: Int, newValue: Int) {
    faderCollectionPagerAdapter.setValueSeekBar(indexFader, newValue)
  }

  override fun setValueElementView(newValue: Int) {

  }

  override fun onValueChange(indexFader: Int, value: Int) {
    // Adds the faders of the banks before the current one, e.g. fader 3 on page 2 with eight faders
    // per bank gives 3 + 2 * 8 = 19.
    val realIndex = indexFader + findViewById<CustomViewPager>(R.id.custom_fader_collection_vp).currentItem * faderCollectionPagerAdapter.nbFaders
    // Passes the absolute index, and this view as the source element.
    listener?.onValueUpdatedFaderCollection(value, realIndex, this)
  }
}

/*
 * Shows a spinner of values from min to max, as numbers or as letters, and reports the chosen
 * value through the base-class listener when the send image is tapped. initSpinner builds the list
 * valuesSpinner once and hands it to a single ArrayAdapter. Later, updateValues clears and refills
 * that same list in place and notifies the adapter, so min, max and showLetter can change after
 * construction. Both list forms encode the same integer i, so the value sent on a click and the
 * value accepted by setValueElementView are on the min..max scale, not list positions.
 */
package com.cysavex.graphicsremotesdk

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

class NumberSelectorView : ElementView {

    /**
     * Inclusive bounds of the list; with the defaults the spinner holds 101 entries, 0 to 100, and
     * if min exceeds max the list is empty.
     */
    private var min = 0
    private var max = 100
    /**
     * Setting this rebuilds the list at once, so the items already shown switch form.
     */
    var showLetter : Boolean = false
        set(value) {
            field = value
            Log.i("selector", value.toString())
            updateValues()
        }
    private val valuesSpinner = mutableListOf<String>()
    private var adapter: ArrayAdapter<String>? = null

    constructor(context: Context): super(context){
        initView(context)
    }

   constructor(context: Context,attrs: AttributeSet):super(context, attrs) {
       initView(context)
   }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr:
        Int):super(context, attrs, defStyleAttr) {
        initView(context)
    }

    override fun setColorBar(color: Int) {
        // NOT USED
    }



    private fun initView(context: Context){
        LayoutInflater.from(context)
            .inflate(R.layout.custom_number_selector_view, this, true)
        findViewById<TextView>(R.id.custom_number_selector_tv_title).text = this.label
        initSpinner()
        findViewById<ImageView>(R.id.custom_number_selector_iv_send).setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                // In letter mode the first character's code minus 65 undoes the +65 used to build
                // it, so "C" gives 2. In number mode the text is parsed back, so "7" gives 7.
                // viewElement must be non-null by the time of a click or the !! throws.
                val value = if (showLetter) {
                    valuesSpinner[findViewById<Spinner>(R.id.custom_number_selector_sp_scene).selectedItemPosition].first().code - 65
                }else{
                    valuesSpinner[findViewById<Spinner>(R.id.custom_number_selector_sp_scene).selectedItemPosition].toInt()
                }
                listener?.onValueUpdated(value, viewElement!!)
            }

        })
    }

    private fun initSpinner() {
        // Each i becomes (i + 65) as a Char in letter mode, so 0 gives "A" and 25 gives "Z", or
        // its decimal text otherwise. showLetter is still false during construction, so the first
        // list is always numeric.
        for(i in min..max){
            if(showLetter) {
                valuesSpinner.add((i + 65).toChar().toString())
            }else{
                valuesSpinner.add(i.toString())
            }
        }
        // The adapter keeps a reference to valuesSpinner itself, which is why updateValues edits
        // that list instead of replacing it.
        adapter = ArrayAdapter<String>(context, R.layout.spinner_item_selector, valuesSpinner)
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.custom_number_selector_sp_scene).adapter = adapter
        // Enabled state follows isLiveMode as read at construction; setResourcesElement changes it
        // later.
        findViewById<Spinner>(R.id.custom_number_selector_sp_scene).isEnabled = this.isLiveMode
        findViewById<ImageView>(R.id.custom_number_selector_iv_send).isEnabled = this.isLiveMode
    }


    override fun setLabelText(label: String) {
        findViewById<TextView>(R.id.custom_number_selector_tv_title).text = label
    }

    override fun setLongClickListener(onLongClickListener: OnLongClickListener){
        findViewById<LinearLayout>(R.id.custom_number_selector_ll_container).
        setOnLongClickListener(onLongClickListener)
    }

    override fun setTouchListener(onTouchListener: OnTouchListener){
        findViewById<LinearLayout>(R.id.custom_number_selector_ll_container).
        setOnTouchListener(onTouchListener)
    }

    override fun setBackgroundColorOverlapping(color: Int) {
        val linearLayout = findViewById<LinearLayout>(R.id.custom_number_selector_ll_container)
        linearLayout.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setResourcesElement(isLiveMode: Boolean) {
        findViewById<Spinner>(R.id.custom_number_selector_sp_scene).isEnabled = isLiveMode
        findViewById<ImageView>(R.id.custom_number_selector_iv_send).isEnabled = isLiveMode
    }

    /**
     * Each setter rebuilds at once, so setting min and then max passes through an in-between
     * range; for example, min 10 with the old max 100 briefly lists 91 items.
     */
    fun setMinNumber(newMin: Int) {
        min = newMin
        updateValues()
    }

    fun setMaxNumber(newMax: Int) {
        max = newMax
        updateValues()
    }

    private fun updateValues() {
        this.valuesSpinner.clear()
        Log.i("selector", showLetter.toString())
        for (i in min..max) {
            if (showLetter) {
                valuesSpinner.add((i + 65).toChar().toString())
            } else {
                valuesSpinner.add(i.toString())
            }
        }
        // The adapter is null until initSpinner has run, and in that case only the list is
        // rebuilt.
        adapter?.notifyDataSetChanged()
    }

    /**
     * setSelection takes a list position, so newValue is shifted by min into one.
     */
    override fun setValueElementView(newValue: Int) {
        // Only values from min to max are applied; anything else leaves the current selection.
        if(min <= newValue && max >= newValue) {
            findViewById<Spinner>(R.id.custom_number_selector_sp_scene).setSelection(newValue - min)
        }
    }


}

/*
 * Slide-down panel that lists frequencies in a RecyclerView, lets a search box filter them, and
 * reports picks and close requests to registered listeners. showFrequencies installs a new
 * AdapterFrequencies and an observer that swaps between the list and an empty-state label, then
 * animates the panel in from above. Tapping a frequency runs hideFrequencies and then notifies
 * onFrequencySelected. Because hideFrequencies sends onFrequencyListCloseRequested from a posted
 * block, listeners get the selection first and the close request afterwards.
 */
package com.zalvidor.wave512.feed

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.adapters.AdapterFrequencies
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency
import java.util.ArrayList
import java.util.Collections

@Suppress("UNUSED_PARAMETER")
class FrequencySelectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set true by showFrequencies and false by hideFrequencies as soon as they are called, before
     * the posted animation runs, so it tracks the requested state rather than what is on screen.
     */
    var isVisible: Boolean = false
        private set

    private val listeners = Collections.synchronizedList( ArrayList<OnFrequencySelectedListener>() )

    /**
     * Interface used to notify others of frequency selection and list close requests
     */
    interface OnFrequencySelectedListener {
        fun onFrequencySelected(frequency: Frequency)
        fun onFrequencyListCloseRequested()
    }

    /**
     * init
     */
    init {
        // Inflate the layout in the view and keep a reference
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate( R.layout.custom_frequency_list_view, this, true )
        // The same RecyclerView is captured here for the search watcher, and looked up again by id
        // in the other methods.
        val frequencyView = findViewById<RecyclerView>(R.id.frequency_list)
        frequencyView.setHasFixedSize(true)

        findViewById<ImageButton>(R.id.frequency_search_cancel).setOnClickListener {
            // Clearing the text fires the watcher below with an empty editable, so the adapter is
            // filtered with an empty string.
            findViewById<EditText>(R.id.frequency_search).text.clear()
        }

        findViewById<EditText>(R.id.frequency_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Each edit passes the search text to the adapter; before showFrequencies or
                // updateFrequencies has set an adapter it is null and the edit is ignored.
                frequencyView.adapter?.let { (it as AdapterFrequencies).filter(p0?.toString()) }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

        })

        // The clear button is shown only while the search field has focus and is removed from
        // layout otherwise.
        findViewById<EditText>(R.id.frequency_search).setOnFocusChangeListener { _, focus ->
            findViewById<ImageButton>(R.id.frequency_search_cancel).visibility = if (focus) View.VISIBLE else View.GONE
        }

    }

    /**
     * Updates the frequencies list with new frequencies without showing it, since it should already be showing
     */
    fun updateFrequencies(frequencies: List<Frequency>, selectedFrequency: Frequency?) {
        val frequencyView = findViewById<RecyclerView>(R.id.frequency_list)
        // Replaces the adapter but registers no data observer, and leaves isVisible and the
        // panel's visibility unchanged.
        frequencyView.adapter = AdapterFrequencies(frequencies, selectedFrequency, context, {
            hideFrequencies()
            // hideFrequencies only posts its work, so this selection reaches listeners before the
            // close request.
            informListenersOfClick(it)
        })
    }

    /**
     * Shows the Frequency View
     */
    fun showFrequencies(frequencies: List<Frequency>, selectedFrequency: Frequency?) {

        isVisible = true

        val frequencyView = findViewById<RecyclerView>(R.id.frequency_list)

        frequencyView.adapter = AdapterFrequencies(frequencies, selectedFrequency, context, {
            hideFrequencies()
            informListenersOfClick(it)
        })
        (frequencyView.adapter as AdapterFrequencies).registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Runs whenever the adapter reports a full change, for example after a search
                // filter; zero items shows the empty label in place of the list.
                if(frequencyView.adapter?.itemCount!! > 0) {
                    frequencyView.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.frequency_list_empty).visibility = View.GONE
                } else {
                    frequencyView.visibility = View.GONE
                    findViewById<TextView>(R.id.frequency_list_empty).visibility = View.VISIBLE
                }
            }
        })
        // Now show the view with the proper position using an animation to move it
        post {
            // Bring it in front
            rootView.findViewById<View>(R.id.channel_pin)?.bringToFront()

            // Set it off screen and make it visible
            this@FrequencySelectView.translationY = -height.toFloat()
            visibility = View.VISIBLE

            // Animate its visibility
            animate().translationY( 0f ).start()
        }
    }

    fun hideFrequencies() {

        isVisible = false

        post {
            // Bring it in front
            rootView.findViewById<View>(R.id.channel_pin)?.bringToFront()

            // Slides up by the root view's height, not the panel's, and only sets GONE once the
            // animation ends so the motion stays visible.
            animate().translationYBy(-rootView.height.toFloat()).withEndAction {
                this@FrequencySelectView.visibility = View.GONE
            }.start()

            // Sent at the start of the hide animation, not when it finishes.
            informListenersOfListCloseRequest()
        }
    }

    fun setSelectedFrequency(frequency: Frequency?) {
        // Does nothing when no adapter has been set yet.
        findViewById<RecyclerView>(R.id.frequency_list).adapter?.let { (it as AdapterFrequencies).setSelectedFrequency(frequency) }
    }

    private fun informListenersOfClick(frequency: Frequency) {
        for (l in listeners) {
            l.onFrequencySelected(frequency)
        }
    }

    private fun informListenersOfListCloseRequest() {
        for (l in listeners) {
            l.onFrequencyListCloseRequested()
        }
    }

    // Listener methods
    fun addOnFrequencySelectedListener(listener: OnFrequencySelectedListener) { listeners.add(listener) }
    /**
     * Removes one matching entry, compared by equals.
     */
    fun removeOnFrequencySelectedListener(listener: OnFrequencySelectedListener) { listeners.remove(listener) }

}

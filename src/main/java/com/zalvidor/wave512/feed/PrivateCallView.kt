/*
 * Call panel that shows the other party's name and a timer string and tells registered listeners
 * when the hangup button is pressed. The host fills in the texts, toggles the panel with show and
 * hide, and can enable or disable the button; a press reaches listeners through
 * informListenersOfClick, which routes by view id.
 */
package com.zalvidor.wave512.feed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalvidor.wave512.R
import java.util.ArrayList
import java.util.Collections

@Suppress("UNUSED_PARAMETER")
class PrivateCallView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val listeners = Collections.synchronizedList( ArrayList<OnPrivateCallViewClickListener>() )

    /**
     * Interface used to notify others of hangup presses
     */
    interface OnPrivateCallViewClickListener {
        fun onHangupPressed()
    }

    /**
     * Initialization block
     */
    init {
        // Inflate this view
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate( R.layout.custom_private_call_view, this, true )

        // Button callbacks
        findViewById<ImageButton>(R.id.private_call_hangup).setOnClickListener {
            // The button's own id is passed so informListenersOfClick can pick the matching
            // callback.
            informListenersOfClick(R.id.private_call_hangup)
        }

    }
    /**
     * Set the text telling who is on the call
     *
     * @param who     - Name of the other party
     */
    fun setWhoText(who: String ) {
        findViewById<TextView>(R.id.private_call_who).text = who
    }

    /**
     * Shows the string as given; any formatting of the elapsed time is up to the caller.
     */
    fun setTimerText(text: String) {
        findViewById<TextView>(R.id.private_call_timer).text = text
    }

    /**
     * Hides the view
     */
    fun hide() {
        // GONE also removes the panel from layout, so neighbouring views can take its space.
        visibility = View.GONE
    }

    /**
     * Shows the view
     */
    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * Disables the hangup button
     */
    fun disableButtons() {
        // A disabled button ignores clicks, so no hangup reaches listeners until enableButtons is
        // called.
        findViewById<ImageButton>(R.id.private_call_hangup).isEnabled = false
    }

    /**
     * Enables the hangup button
     */
    fun enableButtons() {
        findViewById<ImageButton>(R.id.private_call_hangup).isEnabled = true
    }

    /**
     * Each listener is checked: a null id skips all of them, and only the hangup id triggers a
     * callback, so any other id notifies nobody.
     */
    private fun informListenersOfClick(id: Int?) {
        for (l in listeners) {
            if (id == null) continue
            when (id) {
                R.id.private_call_hangup -> {
                    l.onHangupPressed()
                }
            }
        }
    }

    // Listener methods
    fun addPrivateCallViewClickListener(listener: OnPrivateCallViewClickListener) { listeners.add(listener) }
    fun removePrivateCallViewClickListener(listener: OnPrivateCallViewClickListener) { listeners.remove(listener) }

}

/*
 * Drives the push-to-talk control bar: it inflates the PTT layout into itself and switches between
 * PTT, text-entry and listen-only arrangements by applying ConstraintSets cloned from three
 * layouts to ptt_text_layout. Button clicks and text edits fan out to two listener collections.
 * The send button passes non-empty text on and then clears the field. The keyboard open and close
 * clicks post a delayed callback so listeners run after the keyboard animation. isKeyboardVisible
 * is never assigned in this class, so it must be kept current by callers, and it decides both the
 * delay and whether hideKeyboard does anything.
 */
package com.zalvidor.wave512.feed

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Disposition
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType
import com.zalvidor.wave512.thinclient.util.isRadioOrUnknown
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.hideKeyboard
import kotlinx.android.synthetic.main.custom_lower_event_ptt_view.view.*
import java.util.Collections

/**
 * The view is its own TextWatcher and registers itself on the text field in init, so every edit
 * reaches onTextChanged below.
 */
class PttTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), TextWatcher {

    private val enabledAlpha = context.resources.getInteger(R.integer.active_alpha)
    private val disabledAlpha = context.resources.getInteger(R.integer.inactive_alpha)
    /**
     * Used only in the counter label; nothing in this class limits how much text can be entered.
     */
    private val maxTextSize = 500
    /**
     * The counter appears from this length on: 474 characters hide it, and 480 show "480 / 500".
     */
    private val textCountDisplayThreshold = 475
    /**
     * Milliseconds to wait when the keyboard actually has to slide in or out; otherwise the delay
     * is 0.
     */
    internal val keyboardAnimDelay: Long = 300
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     */
    internal val keyboardHandler = Handler()

    /**
     * Each set is filled in init from its own layout; only the PTT layout is inflated, and the
     * other two serve purely as constraint templates.
     */
    private val pttConstraintSet = ConstraintSet()
    private val textConstraintSet = ConstraintSet()
    private val listenOnlyConstraintSet = ConstraintSet()

    private var isEmergencyFeatureAvailable: Boolean = false

    /**
     * LinkedHashSet keeps registration order and ignores adding the same listener twice.
     */
    internal val onTextPTTClickListeners: MutableSet<OnTextPTTClickListener> = Collections.synchronizedSet(LinkedHashSet())
    /**
     * A list, unlike the set above, lets the same listener be added twice; it is then notified
     * twice, and one remove call drops one entry.
     */
    private val onTextChangedListeners: MutableList<OnTextChangedListener> = Collections.synchronizedList(ArrayList())

    var isKeyboardVisible = false

    init {
        // clone(context, layout) reads the constraints from the layout file, so all three sets are
        // ready before any show call uses them.
        pttConstraintSet.clone(context, R.layout.custom_lower_event_ptt_view)
        textConstraintSet.clone(context, R.layout.custom_lower_event_text_view)
        listenOnlyConstraintSet.clone(context, R.layout.custom_lower_event_listen_only_view)

        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated views become children of this view, and the
        // synthetic event_control_* accessors resolve against them.
        inflater.inflate(R.layout.custom_lower_event_ptt_view, this, true)

        event_control_text_field.addTextChangedListener(this)

        event_control_text_field.onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        // Gaining focus notifies text listeners even though the text has not
                        // changed; losing focus does nothing.
                        this@PttTextView.onTextChangedListeners.forEach { listener -> listener.onTextChanged() }
                    }
                }
            }

        event_control_ptt_emergency.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    this@PttTextView.onTextPTTClickListeners.forEach { listener ->
                        listener.onEmergencyClick()
                    }
                }
            }
        )

        event_control_text_send.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The emptiness check sits inside the loop, so with no listeners nothing is
                    // sent, and with empty text no listener is called.
                    this@PttTextView.onTextPTTClickListeners.forEach { listener ->
                        if (event_control_text_field.text.toString().isNotEmpty()) {
                            listener.onTextSendRequest(event_control_text_field.text.toString())
                        }
                    }
                    // The field is cleared in every case, which runs onTextChanged with empty text
                    // and hides the counter.
                    event_control_text_field.setText("")
                }
            }
        )

        event_control_ptt_text_open.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    Utils.showSoftInput(context, event_control_text_field)

                    // If the keyboard is already up, the callback is still posted but runs with no
                    // delay.
                    val delay = if (!isKeyboardVisible) keyboardAnimDelay else 0L

                    // Give the keyboard a few hundred milliseconds to slide in
                    keyboardHandler.postDelayed(
                        object : Runnable {
                            override fun run() {
                                this@PttTextView.onTextPTTClickListeners.forEach { listener ->
                                    listener.onKeyboardClicked()
                                }
                            }
                        },
                        delay
                    )
                }
            }
        )

        event_control_text_close.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    hideKeyboard()

                    val delay = if (isKeyboardVisible) keyboardAnimDelay else 0L

                    // Give the keyboard a few hundred milliseconds to slide out
                    keyboardHandler.postDelayed(
                        object : Runnable {
                            override fun run() {
                                // The layout switches back to PTT before listeners are told, so
                                // they see the PTT arrangement; they also receive the text field
                                // itself.
                                showPTT()

                                this@PttTextView.onTextPTTClickListeners.forEach { listener ->
                                    listener.onCloseTextingClicked(event_control_text_field)
                                }
                            }
                        },
                        delay
                    )
                }
            }
        )
    }

    /**
     * A null text, or one shorter than the threshold, hides the counter group.
     */
    private fun processTextChanged(s: CharSequence?) {
        if (s != null && s.length >= textCountDisplayThreshold) {
            event_control_text_count_group.visibility = View.VISIBLE
            event_control_text_count.text = "${s.length} / $maxTextSize"
        } else {
            event_control_text_count_group.visibility = View.GONE
        }
    }

    fun isEmergencyFeatureAvailable(): Boolean { return isEmergencyFeatureAvailable }

    fun setEmergencyFeatureAvailable(isEmergencyFeatureAvailable: Boolean) {
        this.isEmergencyFeatureAvailable = isEmergencyFeatureAvailable
        // The flag is stored for later layout switches and also applied at once to the current
        // layout.
        event_control_ptt_emergency.visibility = if (isEmergencyFeatureAvailable) View.VISIBLE else View.GONE
    }

    fun hideKeyboard() {
        // Does nothing unless isKeyboardVisible is true, so a stale flag leaves the keyboard up.
        if (isKeyboardVisible) {
            context.hideKeyboard(event_control_text_field)
        }
    }

    fun showPTT() {
        // Applying a ConstraintSet also applies the visibility it stores, so the emergency
        // button's visibility is written into the set first; otherwise the template's value would
        // win.
        pttConstraintSet.setVisibility(R.id.event_control_ptt_emergency, if (isEmergencyFeatureAvailable) View.VISIBLE else View.GONE)
        pttConstraintSet.applyTo(ptt_text_layout)
    }

    fun showText() {
        textConstraintSet.setVisibility(R.id.event_control_ptt_emergency, if (isEmergencyFeatureAvailable) View.VISIBLE else View.GONE)
        textConstraintSet.applyTo(ptt_text_layout)

        // Text may remain in the field from an earlier session, so the counter is recomputed when
        // the text layout comes back.
        processTextChanged(event_control_text_field.text)
    }

    fun showListenOnly() {
        listenOnlyConstraintSet.setVisibility(R.id.event_control_ptt_emergency, if (isEmergencyFeatureAvailable) View.VISIBLE else View.GONE)
        listenOnlyConstraintSet.applyTo(ptt_text_layout)
    }

    /**
     * Enabling and alpha change together, so a disabled toggle also looks dimmed.
     */
    private fun setTextMessageToggleEnabled(isEnabled: Boolean) {
        when {
            // Enable text toggle button
            isEnabled -> {
                event_control_ptt_text_open.isEnabled = true
                event_control_ptt_text_open.imageAlpha = enabledAlpha
            }
            // Disable text toggle button
            !isEnabled -> {
                event_control_ptt_text_open.isEnabled = false
                event_control_ptt_text_open.imageAlpha = disabledAlpha
            }
        }
    }

    fun activateEmergency() {
        // The button is marked active but disabled, so it cannot be pressed again until
        // deactivateEmergency runs.
        event_control_ptt_emergency.isActivated = true
        event_control_ptt_emergency.isEnabled = false
    }

    fun deactivateEmergency() {
        event_control_ptt_emergency.isActivated = false
        event_control_ptt_emergency.isEnabled = true
    }

    fun hideTexting() {
        event_control_ptt_text_open.visibility = View.GONE
    }

    fun disableButtons() {
        setTextMessageToggleEnabled(false)
        hideKeyboard()
    }

    fun enableButtons() {
        setTextMessageToggleEnabled(true)
    }

    fun disableEmergencyButton() {
        event_control_ptt_emergency.isEnabled = false
    }

    fun enableEmergencyButton() {
        event_control_ptt_emergency.isEnabled = true
    }

    fun updateForEndpointUserType(type: UserType, disposition: Disposition?) {
        // A radio or unknown endpoint disables texting whatever its disposition; otherwise only
        // GONE disables it, and a null disposition falls through to enabled.
        if (type.isRadioOrUnknown()) {
            setTextMessageToggleEnabled(false)
        } else {
            when (disposition) {
                Disposition.ONLINE -> setTextMessageToggleEnabled(true)
                Disposition.GONE -> setTextMessageToggleEnabled(false)
                else -> setTextMessageToggleEnabled(true)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The counter is updated before text listeners are notified.
        processTextChanged(s)

        onTextChangedListeners.forEach { listener -> listener.onTextChanged() }
    }

    fun addOnTextPTTClickListener(listener: OnTextPTTClickListener) {
        onTextPTTClickListeners.add(listener)
    }

    fun removeOnTextPTTClickListener(listener: OnTextPTTClickListener) {
        onTextPTTClickListeners.remove(listener)
    }

    fun addOnTextChangedListener(listener: OnTextChangedListener) {
        onTextChangedListeners.add(listener)
    }

    fun removeOnTextChangedListener(listener: OnTextChangedListener) {
        onTextChangedListeners.remove(listener)
    }

    interface OnTextPTTClickListener {
        fun onKeyboardClicked()
        fun onCloseTextingClicked(view: View)
        fun onTextSendRequest(msg: String)
        fun onEmergencyClick()
    }

    interface OnTextChangedListener {
        fun onTextChanged()
    }
}

/*
 * Shows a seek bar preference for the stored opus gain and reports the chosen value through one
 * registered callback. Binding loads the stored value without reporting it. After that, a user
 * drag is reported once on release, while progress set from code is reported right away.
 */
package com.zalvidor.wave512.settings

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import javax.inject.Inject

class AdditionalAudioGainSeekBarPreference(context: Context, attrs: AttributeSet? = null) : Preference(context, attrs), SeekBar.OnSeekBarChangeListener {
    @Inject
    lateinit var preferences: WSDKPreferences
    /**
     * False while binding, so the progress loaded from preferences does not reach the callback.
     */
    private var viewBound = false
    /**
     * A no-op until onGainChanged replaces it; only one callback is kept, and a later registration
     * overwrites the earlier one.
     */
    private var callback: (Int) -> Unit = { }

    override fun onBindView(view: View) {
        super.onBindView(view)
        viewBound = false
        // Injection happens here, so preferences cannot be read before the view is first bound.
        ApplicationWave.instance.component.inject(this)
        view.findViewById<SeekBar>(R.id.fragment_gain_settings_seekbar).setOnSeekBarChangeListener(this)
        view.findViewById<SeekBar>(R.id.fragment_gain_settings_seekbar).max = MAX_PROGRESS_VALUE
        view.findViewById<SeekBar>(R.id.fragment_gain_settings_seekbar).progress = preferences.opusGain
        viewBound = true
        Log.d("Seek bar bound with gain value: ${preferences.opusGain}")
    }

    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)
        return LayoutInflater.from(context).inflate(R.layout.preference_seek_bar_additional_audio_gain, parent, false)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // User moves are skipped here and reported once by onStopTrackingTouch, so a drag calls
        // back once rather than at every step.
        if (!fromUser && viewBound) {
            callback(progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // no-op
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        callback(seekBar.progress)
    }

    fun onGainChanged(callback: (Int) -> Unit) {
        this.callback = callback
    }
}

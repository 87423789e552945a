package com.zalvidor.wave512.settings

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.zalvidor.wave512.R

/**
 * 60000 ms is one minute.
 */
private const val DEFAULT_MILLISECONDS: Long = 60000
private const val DEFAULT_MAX_VALUE = 119
private const val DEFAULT_INTERVAL_VALUE = 58

/**
 * Seconds of seek bar position 0: position DEFAULT_INTERVAL_VALUE stands for DEFAULT_MILLISECONDS,
 * one second a step, so the bar runs from 2 s to 121 s.
 */
private const val FIRST_POSITION_SECONDS = DEFAULT_MILLISECONDS / 1000 - DEFAULT_INTERVAL_VALUE

/**
 * The location sharing interval as a seek bar. [milliseconds] is the interval shown; a drag that
 * ends sets it and then asks the change listener (which reads [milliseconds]).
 */
class SeekBarLocationPreference(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs), SeekBar.OnSeekBarChangeListener {

    private var intervalMs: Long = DEFAULT_MILLISECONDS

    val milliseconds: Long
        get() = intervalMs

    fun setMilliseconds(milliseconds: Long) {
        intervalMs = milliseconds
        summary = context.getString(R.string.settings_location_interval_seconds, milliseconds / 1000)
        notifyChanged()
    }

    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)
        return LayoutInflater.from(context).inflate(R.layout.preference_seek_bar_location, parent, false)
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        val seekBar = view.findViewById<SeekBar>(R.id.location_interval_seekbar)
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.max = DEFAULT_MAX_VALUE
        seekBar.progress = (intervalMs / 1000 - FIRST_POSITION_SECONDS).toInt().coerceIn(0, DEFAULT_MAX_VALUE)
        seekBar.isEnabled = isEnabled
        seekBar.setOnSeekBarChangeListener(this)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Reported once, when the drag ends.
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val newMs = (seekBar.progress + FIRST_POSITION_SECONDS) * 1000
        val oldMs = intervalMs
        intervalMs = newMs
        if (!callChangeListener(newMs)) {
            intervalMs = oldMs
            seekBar.progress = (oldMs / 1000 - FIRST_POSITION_SECONDS).toInt().coerceIn(0, DEFAULT_MAX_VALUE)
        }
    }
}

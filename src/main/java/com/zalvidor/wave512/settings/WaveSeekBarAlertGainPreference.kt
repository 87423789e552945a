/*
 * Binds a seek bar, found in the bound view by an id the caller supplies, showing value as its
 * position and reporting the position to the change listener when a drag ends. The three ids must
 * be set before the view is bound, since onBindView looks up the views with them.
 */
package com.zalvidor.wave512.settings

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

class WaveSeekBarAlertGainPreference(context: Context, attrs: AttributeSet? = null) : Preference(context, attrs) {

    private var seekBar: SeekBar? = null
    /**
     * Position shown on each bind, updated from the bar after each finished drag so the next bind
     * shows it.
     */
    var value: Int = 0
    private var seekBarId: Int = 0
    private var seekBarMuteId: Int = 0
    private var seekBarUnMuteId: Int = 0
    private var muteImage: ImageView? = null
    private var unMuteImage: ImageView? = null

    fun setSeekBarId(id: Int) {
        seekBarId = id
    }

    fun setSeekBarMuteId(id: Int) {
        seekBarMuteId = id
    }

    fun setSeekBarUnMuteId(id: Int) {
        seekBarUnMuteId = id
    }

    override fun onBindView(view: View) {
        super.onBindView(view)

        seekBar = view.findViewById(seekBarId)
        muteImage = view.findViewById(seekBarUnMuteId)
        unMuteImage = view.findViewById(seekBarMuteId)
        // If no view has seekBarId, nothing is set here and initSeekBar attaches no listener.
        seekBar?.progress = value
        initSeekBar()
    }

    private fun initSeekBar() {
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                callChangeListener(seekBar.progress)
                value = seekBar.progress
            }
        })
    }
}

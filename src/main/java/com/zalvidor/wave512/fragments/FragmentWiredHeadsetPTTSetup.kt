/*
 * Walks the user through registering a wired headset's push-to-talk button inside a dialog that
 * cannot be cancelled. After Dagger fills preferences and wiredHeadsetPTTListener in onCreate, the
 * first onResume installs a WiredHeadsetPTTEventCollector as the dialog's key listener. The
 * collector calls onEventsCollecting, which switches to a waiting view, then onEventsCollected,
 * which classifies the keys, saves the result and enables the listener. Cancel instead saves the
 * feature as disabled, and either exit passes the dismissal on to the host activity.
 */
package com.zalvidor.wave512.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.ptt.WiredHeadsetPTTDetector
import com.zalvidor.wave512.ptt.WiredHeadsetPTTEventCollector
import com.zalvidor.wave512.ptt.WiredHeadsetPTTListener
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import javax.inject.Inject

/**
 * This fragment facilitates the intercept and collection of key events that should match the
 * profile of a wired headset's PTT button.
 */
class FragmentWiredHeadsetPTTSetup : DialogFragment(), WiredHeadsetPTTEventCollector.OnEventsCollectedListener {

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var wiredHeadsetPTTListener: WiredHeadsetPTTListener

    /**
     * Set at construction so back presses and outside touches cannot close the dialog; the user
     * leaves through Cancel or a finished collection.
     */
    init {
        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity().application as ApplicationWave)
            .component
            .inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog
            .Builder(requireContext())
            .setTitle(R.string.wired_headset_title)
            .setView(R.layout.dialog_wired_headset)
            .setNegativeButton(R.string.cancel) { _, _ ->
                preferences.setWiredHeadsetEnabled(false)
                wiredHeadsetPTTListener.disable()
                dismiss()
            }
            .setCancelable(false)
            .create()
    }

    override fun onResume() {
        super.onResume()
        // The guard runs step one once per instance, but currentStep is not written to saved
        // state, so a recreated fragment starts again at STEP_NONE.
        if (currentStep == STEP_NONE) {
            setStep(STEP_ONE)
        }
    }

    private fun setStep(step: Int) {
        currentStep = step
        when (step) {
            // The dialog exists here because onCreateDialog runs before onResume; key presses on
            // it now reach the collector, which reports back through this fragment's listener
            // methods.
            STEP_ONE -> dialog?.setOnKeyListener(WiredHeadsetPTTEventCollector(this))

            STEP_TWO -> {
                dialog?.run {
                    findViewById<TextView?>(R.id.wired_headset_message)?.setText(R.string.please_wait)
                    findViewById<View?>(R.id.wired_headset_progress)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onEventsCollecting() {
        setStep(STEP_TWO)
    }

    override fun onEventsCollected(keyEvents: List<KeyEvent>) {
        // The collector can report after the fragment has left its activity, and returning then
        // skips saving and dismissing; dismissAllowingStateLoss below allows for a callback that
        // arrives after state was saved.
        if (!isAdded || isRemoving) return

        val type = WiredHeadsetPTTDetector.getHeadsetType(keyEvents)
        preferences.setWiredHeadsetEnabled(true)
        preferences.setWiredHeadsetType(type.id)
        wiredHeadsetPTTListener
            .apply {
                setPttType(type)
                enable()
            }
        dismissAllowingStateLoss()
    }

    private var currentStep: Int = STEP_NONE

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        when (val host = activity) {
            is DialogInterface.OnDismissListener -> host.onDismiss(dialog)
            else -> Log.e("FragmentWiredHeadsetPTTSetup can only be attached to DialogInterface.OnDismissListener")
        }
    }

    companion object {
        private const val STEP_NONE = 0
        private const val STEP_ONE = 1
        private const val STEP_TWO = 2
    }
}

/*
 * Shows the wired headset PTT setup dialog over an otherwise empty activity and finishes with
 * RESULT_OK in its onDismiss callback. onCreate injects dependencies and stops early when
 * checkSessionState returns true. Otherwise it shows the dialog, sets the orientation and attaches
 * the session lifecycle observer with the weak-reference handler. Handler messages can dismiss the
 * dialog from code.
 */
package com.zalvidor.wave512.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Message
import androidx.fragment.app.DialogFragment
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.activities.WAVEParentActivity
import com.zalvidor.wave512.fragments.FragmentWiredHeadsetPTTSetup
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.WaveSessionControllerAttacher

/**
 * Used both to show the dialog and to find it again in dismiss.
 */
private const val TAG_FRAGMENT_DIALOG = "wired_headset_setup"

class ActivityWiredHeadset : WAVEParentActivity(),
    DialogInterface.OnDismissListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget {
    private val handler = WtcWeakReferenceHandler(this, ActivityWiredHeadset::class.java.simpleName)

    override fun onCreate(savedInstanceState: Bundle?) {
        // WAVEParentActivity's fields (session, preferences...) are injected through the
        // component's inject(WAVEParentActivity), as the other screens inject theirs.
        (application as ApplicationWave).component.inject(this)
        super.onCreate(savedInstanceState)
        if (checkSessionState()) {
            return
        }

        val dialog = FragmentWiredHeadsetPTTSetup()
        dialog.show(supportFragmentManager, TAG_FRAGMENT_DIALOG)

        // On API 26 the orientation is left unspecified instead of applying the tablet orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            (application as ApplicationWave).setOrientationForTablets(this, preferences.screenOrientation)
        }

        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))
    }

    override fun onDismiss(dialog: DialogInterface) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Message 400 dismisses only when arg1 is 77. Message 121 first marks wired headset PTT
     * learning as interrupted on the application, then dismisses.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            400 -> {
                if (msg.arg1 == 77) {
                    this.dismiss()
                }
            }
            121 -> {
                (application as ApplicationWave).isWiredHeadsetPttLearnInterrupted = true
                this.dismiss()
            }
        }
    }

    /**
     * Does nothing when no fragment carries the tag, for example after onCreate returned before
     * showing the dialog.
     */
    private fun dismiss() {
        val dialog = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_DIALOG)
        if (dialog != null) {
            (dialog as DialogFragment).dismiss()
        }
    }
}

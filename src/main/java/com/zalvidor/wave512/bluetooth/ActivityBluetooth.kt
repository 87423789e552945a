/*
 * Hosts the Bluetooth scan screen and shows the scan fragment in a container. A session handler
 * attached in onResume sends messages to handleMessage, where code 121 stops scanning and closes
 * the activity. A lifecycle observer keeps a session listener registered only between onStart and
 * onStop, so a session restore calls checkSessionState only while the activity is started.
 * Emergency button presses arrive through the press manager listener and go to the dialog manager.
 */
package com.zalvidor.wave512.bluetooth

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.WAVEParentActivity
import com.zalvidor.wave512.bluetooth.fragments.scan.FragmentBluetoothScanView
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.views.EmergencyDialogManager
import javax.inject.Inject

class ActivityBluetooth : WAVEParentActivity(),
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    EmergencyButtonPressManager.EmergencyButtonProcessedListener {

    @Inject
    lateinit var emergencyManager: EmergencyManager
    @Inject
    lateinit var emergencyDialogManager: EmergencyDialogManager
    @Inject
    lateinit var emergencyButtonPressManager: EmergencyButtonPressManager

    private val fragmentScan =
        FragmentBluetoothScanView()

    /**
     * Wraps this activity as the message target; it is attached to the session in onResume and
     * detached in onDestroy.
     */
    private val handler = WtcWeakReferenceHandler(this, javaClass.name)

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // Scanning is stopped before finish() so the scan fragment is not left scanning once
            // the activity closes.
            121 -> {
                fragmentScan.stopScanning()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as ApplicationWave).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth)
        ApplicationWave.instance.setOrientationForTablets(this, preferences.screenOrientation)
        // Replaces the container content without a back-stack entry, so Back does not pop the scan
        // fragment.
        launchFragment(fragmentScan, "FRAGMENT_BLUETOOTH_SCAN")

        sessionManager.let {
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                // Only the restore callback acts; the other session events are ignored here.
                val listener = object: SessionManager.SessionManagerListener {
                    override fun onSignedOut(signOutReason: SignOutReason, administrativeContact: String?, deviceId: String?) {

                    }

                    override fun onSigningOut() {
                    }

                    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
                    }

                    override fun onSigningIn() {
                    }

                    override fun onRestoringSession() {
                        checkSessionState()
                    }
                }


                // Adding in onStart and removing in onStop pairs each add with a remove, so the
                // listener is not held while the activity is stopped.
                override fun onStart(owner: LifecycleOwner) {
                    Log.d("On Start")
                    it.addListener(listener)
                }

                override fun onStop(owner: LifecycleOwner) {
                    it.removeListener(listener)
                    Log.d("OnStop")
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.toolbar_bluetooth_debug).visibility =
            if (preferences.debugEnabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
        checkSessionState()
        session.attach(handler)
        emergencyDialogManager.init(this)
        emergencyButtonPressManager.addEmergencyPressListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        session.detach(handler)
        emergencyButtonPressManager.removeEmergencyPressListener(this)
        emergencyDialogManager.clear(this)
    }

    /**
     * Swaps the fragment shown in the Bluetooth container; when addToBackStack is true, the tag
     * also names the back-stack entry.
     */
    fun launchFragment(fragment: Fragment, tag: String, addToBackStack: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.bluetooth_fragment_container, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        // Unlike commit(), this does not throw when called after the activity state is saved, but
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Uses the dialog manager that was initialized with this activity in onResume.
     */
    override fun onEmergencyButtonPressed() {
        emergencyDialogManager.onEmergencyButtonPressed()
    }
}

/*
 * Hosts the settings screen. onCreate injects dependencies and stops early when checkSessionState
 * returns true; otherwise it shows either the about fragment or the application settings fragment,
 * chosen from the launching intent's extras. While started, a session listener re-runs
 * checkSessionState on session restore or sign-out. While resumed, the activity listens for
 * default emergency channel changes, drives the banner, and holds a proximity wake lock when audio
 * routing is 1. The application fragment reports profile choices and audio routing changes back
 * through listener interfaces, and a profile change reaches the caller as RESULT_PROFILE_CHANGE
 * with the new id and name.
 */
package com.zalvidor.wave512.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.PowerManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.WAVEParentActivity
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ProfileInfo
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler
import com.zalvidor.wave512.util.Utils
import com.zalvidor.wave512.util.WaveSessionControllerAttacher
import com.zalvidor.wave512.views.BannerManager
import com.zalvidor.wave512.views.EmergencyDialogManager
import javax.inject.Inject

/**
 * Implements four callback interfaces, so FragmentSettingsApplication, EmergencyManager and the
 * weak-reference handler can all call back into this activity.
 */
class ActivitySettings : WAVEParentActivity(),
    FragmentSettingsApplication.ProfileSelectedListener,
    WtcWeakReferenceHandler.WeakReferenceHandlerTarget,
    EmergencyManager.EmergencyChannelListener,
    FragmentSettingsApplication.AudioRoutingChangedListener {
    /**
     * Passed to WaveSessionControllerAttacher in onCreate, with this activity as its target;
     * messages for the target arrive in handleMessage.
     */
    private val handler = WtcWeakReferenceHandler(this, ActivitySettings::class.java.simpleName)

    /**
     * Lets back presses, emergency selection and channel changes reach the application fragment.
     * It stays null when the about fragment is shown and is cleared in onDestroy.
     */
    private var fragmentSettingsApp: FragmentSettingsApplication? = null

    @Inject
    lateinit var emergencyManager: EmergencyManager

    @Inject
    lateinit var emergencyDialogManager: EmergencyDialogManager

    @Inject
    lateinit var bannerManager: BannerManager

    /**
     * Message 121 closes the screen, and 449 and 450 both make the banner manager handle its state
     * again; any other message is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            121 -> finish()
            449,
            450 -> bannerManager.handle()
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and injection come before super.onCreate, so the base class's onCreate already
        // runs with the settings theme and with the injected fields set.
        setTheme(R.style.ParentActivityTheme_Settings)
        (application as ApplicationWave).component.inject(this)
        Log.i("+onCreate(savedInstanceState = $savedInstanceState)")
        super.onCreate(savedInstanceState)

        // A true result ends onCreate here, with no layout set and no lifecycle observers added.
        if (checkSessionState()) {
            return
        }

        setContentView(R.layout.activity_settings)

        setUpActivity()

        // With no extras, or with a missing or unknown fragment key, nothing is added and the
        // container stays empty.
        showFragmentFromIntent()

        // Hands the session and the handler to an observer that follows this activity's lifecycle.
        lifecycle.addObserver(WaveSessionControllerAttacher(session, handler))

        // re-check the session state whenever it is restored or signed out
        val sessionListener = object : SessionManager.SessionManagerListener {
            override fun onRestoringSession() {
                checkSessionState()
            }

            override fun onSignedOut(
                signOutReason: SignOutReason,
                administrativeContact: String?,
                deviceId: String?
            ) {
                checkSessionState()
            }

            override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {}

            override fun onSigningIn() {}

            override fun onSigningOut() {}
        }
        // Captured once, so onStart and onStop add and remove the listener on the same manager
        // instance.
        val manager = sessionManager
        // the listener is only registered while the activity is started
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Log.d("On Start")
                manager.addListener(sessionListener)
            }

            override fun onStop(owner: LifecycleOwner) {
                manager.removeListener(sessionListener)
                Log.d("OnStop")
            }
        })
        Log.i("-onCreate")
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-checks the session, binds the banner to this layout's holder and
        // registers the emergency listener again. onPause removes the listener, so it is
        // registered only while the activity is resumed.
        checkSessionState()
        val banner = findViewById<LinearLayout>(R.id.banner_holder)
        bannerManager.setTargetView(banner)
        bannerManager.handle()
        emergencyDialogManager.init(this)
        emergencyManager.addEmergencyChannelListener(this)
        // The lock object exists only after an earlier acquire with routing 1. On the first resume
        // it is null and nothing is acquired; after an audio-routing change it is re-taken on
        // every resume.
        if (proximityWakeLock != null) {
            acquireProximityWakeLockIfNeeded()
        }
        with(session) {
            if (phoneCallManager?.isCallInProgressOrConnected() == true) {
                // dismiss the settings activity while a call is in progress
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume: the listener is dropped and the lock released. The lock object is
        // kept, so the next onResume acquires it again.
        emergencyManager.removeEmergencyChannelListener(this)
        releaseProximityWakeLock()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the fragment reference and detaches the banner and emergency dialog managers from
        // this activity's views.
        fragmentSettingsApp = null
        bannerManager.clear(findViewById<LinearLayout>(R.id.banner_holder))
        emergencyDialogManager.clear(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 116 returning result 37 opens emergency group selection; every other result
        // goes to super alone.
        if (requestCode == 116 &&
            resultCode == 37
        ) {
            showEmergencySelect()
        }
    }

    override fun onBackPressed() {
        // While the application fragment has a sub-preference open, back goes to the fragment and
        // the activity stays open. Otherwise the gains are reported and the screen closes. The
        // toolbar back arrow also comes through here.
        if (fragmentSettingsApp != null && fragmentSettingsApp!!.areAnySubPreferencesShowing()) {
            fragmentSettingsApp?.processBackPressed()
        } else {
            // send AdditionalGain value
            sendAnalytics()
            finish()
        }
    }

    /**
     * Binds the shared toolbar: the back arrow calls onBackPressed, the title comes from the
     * string id, the debug label shows only when debugEnabled, and the end text is hidden. Each
     * view is looked up as nullable, so a layout without one is simply skipped.
     */
    fun setupToolbar(titleStringId: Int) {
        val backButton = findViewById(R.id.toolbar_back) as ImageView?
        if (backButton != null) {
            backButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            })
        }

        val titleTextView = findViewById(R.id.toolbar_title) as TextView?
        if (titleTextView != null) {
            titleTextView.text = resources.getString(titleStringId)
        }

        val debugTextView = findViewById(R.id.toolbar_debug) as TextView?
        if (debugTextView != null) {
            val visibility = if (preferences.debugEnabled) View.VISIBLE else View.GONE
            debugTextView.visibility = visibility
        }

        val endTextView = findViewById(R.id.toolbar_end_text) as TextView?
        if (endTextView != null) {
            endTextView.visibility = View.GONE
        }
    }

    /**
     * Builds the same toolbar and then shows a count in the end text. For example, endText 3 shows
     * "3" and uses plural quantity 3 for both the content description and the toast shown on tap.
     */
    fun setupToolbar(titleStringId: Int, endText: Int) {
        setupToolbar(titleStringId)

        val endTextView = findViewById(R.id.toolbar_end_text) as TextView?
        if (endTextView != null) {
            endTextView.visibility = View.VISIBLE
            endTextView.text = Integer.toString(endText)
            val contentDescription =
                endTextView.resources.getQuantityString(
                    R.plurals.settings_channels_activated, endText,
                    endText
                )
            endTextView.contentDescription = contentDescription

            endTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Toast.makeText(
                        this@ActivitySettings, contentDescription,
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
        }
    }

    private fun sendAnalytics() {
        // The chosen opus gain is reported only when additional gain is enabled; the four gain
        // events after it are sent in every case.
        if (preferences.additionalAudioGainEnabled) {
            analyticsManager.onAdditionalAudioGainSelected(preferences.opusGain)
        }
        analyticsManager.sendAdditionalGrantGain()
        analyticsManager.sendAdditionalIncomingGroupCallGain()
        analyticsManager.sendAdditionalPrivateCallGain()
        analyticsManager.sendAdditionalErrorGain()
    }

    private fun setUpActivity() {
        // Lets the device menu key open the overflow menu, then applies the saved orientation
        // through the application's tablet helper.
        Utils.enableDeviceMenuButtonToShowOverflowMenu(this)
        ApplicationWave.getInstance().setOrientationForTablets(
            this,
            preferences.screenOrientation
        )
    }

    private fun launchFragmentSettings(showEmergencySelect: Boolean) {
        // Each call creates a new fragment, which replaces both the container's content and the
        // stored reference; the tag names it in the fragment manager.
        fragmentSettingsApp = FragmentSettingsApplication()
        fragmentSettingsApp!!.setShowEmergencySelect(showEmergencySelect)
        fragmentManager.beginTransaction()
            .replace(R.id.activitysettings_container_view, fragmentSettingsApp,
                "FRAGMENT_SETTINGS_APP"
            )
            .commit()
    }

    private fun launchFragmentAbout() {
        // The about fragment is not stored in fragmentSettingsApp.
        fragmentManager.beginTransaction()
            .replace(R.id.activitysettings_container_view, FragmentSettingsAbout(),
                "FRAGMENT_SETTINGS_ABOUT"
            )
            .commit()
    }

    private fun showFragmentFromIntent() {
        val intent = intent
        val extras = intent.extras ?: return
        extras.getString("settings_fragment_key")?.let { key ->
            when (key) {
                "fragment_settings_about" -> launchFragmentAbout()
                "fragment_settings_application" -> {
                    // The emergency_select extra, false when absent, decides whether the fragment
                    // opens on emergency selection.
                    val showEmergencySelect =
                        intent.getBooleanExtra("emergency_select", false)
                    fragmentSettingsApp = FragmentSettingsApplication().also {
                        it.setShowEmergencySelect(showEmergencySelect)
                    }
                    launchFragmentSettings(showEmergencySelect)
                }
            }
        }
    }

    private fun showEmergencySelect() {
        // Reuses the tracked application fragment when there is one; otherwise it launches a new
        // one that opens on emergency selection.
        if (fragmentSettingsApp != null) {
            fragmentSettingsApp?.showEmergencyGroupSelection()
        } else {
            launchFragmentSettings(true)
        }
    }

    /**
     * Finishes in every case. For example, with stored id "A", choosing "B" returns
     * RESULT_PROFILE_CHANGE with B's id and name, while choosing "A" again finishes with no result
     * set.
     */
    override fun onProfileSelected(selectedProfile: ProfileInfo) {
        val currentProfileIdSelection: String = preferences.selectedProfileId
        val returnIntent = Intent()
        // a result is only returned when a different profile was chosen
        if (selectedProfile?.profileId() != null &&
            selectedProfile.profileId() != currentProfileIdSelection
        ) {
            returnIntent.putExtra(
                "selected new profile id", selectedProfile.profileId()
            )
            returnIntent.putExtra(
                "selected new profile name",
                selectedProfile.profileName()
            )
            setResult(RESULT_PROFILE_CHANGE, returnIntent)
        }
        finish()
    }

    override fun onDefaultEmergencyChannelChanged(
        oldChannelId: ChannelId?,
        newChannelId: ChannelId
    ) {
        // The field is read once into a local. The update is posted through runOnUiThread, so it
        // runs on the main thread whichever thread calls this.
        val fragment = fragmentSettingsApp
        if (fragment != null) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    fragment.setDefaultEmergencyChannel()
                }
            })
        }
    }

    override fun onAudioRoutingChanged() {
        // Release the proximity sensor lock first. Then try to acquire if needed.
        releaseProximityWakeLock()
        acquireProximityWakeLockIfNeeded()
    }

    /**
     * Created only by acquireProximityWakeLockIfNeeded and kept after release; onResume uses a
     * non-null value to decide whether to acquire again.
     */
    private var proximityWakeLock: PowerManager.WakeLock? = null

    /**
     * Earpiece routing (audio routing 1) takes the proximity lock, which turns the screen off near
     * the ear (ported from the old ActivityHome's startProximityWakeLockIfNeeded).
     */
    private fun acquireProximityWakeLockIfNeeded() {
        if (preferences.audioRouting == 1) {
            // Any held lock is released before the reference is replaced, so switching routing
            // repeatedly never leaves an earlier lock held and unreachable.
            releaseProximityWakeLock()
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            proximityWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, ActivitySettings::class.java.simpleName)
            proximityWakeLock?.acquire()
        }
    }

    private fun releaseProximityWakeLock() {
        // A reference-counted wake lock throws when released while not held.
        if (proximityWakeLock?.isHeld == true) {
            proximityWakeLock?.release()
        }
    }

    /**
     * Result code and extra key for callers that start this activity for a result.
     */
    companion object {
        const val RESULT_PROFILE_CHANGE = 301
        const val RESULT_SCREEN_ORIENTATION_CHANGE = 401
        const val RESULT_SCREEN_ORIENTATION_VALUE = "orientation_value"
    }
}

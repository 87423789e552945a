/*
 * Runs the screen shown while the app connects: it shows a connecting label, a dismiss button and
 * a logs button, and hands lifecycle events, back presses and cancel clicks to a presenter built
 * from an injected component. It listens to both the data connection manager and the session
 * manager; the first drives an airplane mode warning dialog and a delayed sign-in request, and the
 * second dismisses the authorized use dialog once sign-in begins. The ignoreAirplaneMode flag and
 * airplaneModeDialog field are shared by these paths, and a single handler and runnable let
 * repeated sign-in requests collapse into one. Listeners registered in onCreate are removed in
 * onDestroy.
 */
package com.zalvidor.wave512.connecting

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.microsoft.appcenter.crashes.Crashes
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.activities.WAVEParentActivity
import com.zalvidor.wave512.fragments.FragmentAirplaneModeWarningDialog
import com.zalvidor.wave512.login.AuthorizedUseDialog
import com.zalvidor.wave512.login.AuthorizedUseDialogListener
import com.zalvidor.wave512.login.LoginFlow
import com.zalvidor.wave512.settings.ActivityDebug
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignOutReason
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager
import javax.inject.Inject

/**
 * Implementation of the [ActivityConnectingContract.View].
 */
class ActivityConnectingView : WAVEParentActivity(), ActivityConnectingContract.View,
    WaveConnectionCallback, AuthorizedUseDialogListener, SessionManager.SessionManagerListener {
    companion object {
        /**
         * Sign-in delay, in milliseconds, that attemptSignInWithConnectingSpinner waits after its
         * latest call before requesting sign-in.
         */
        private const val DELAY_FOR_NON_WIFI_DATA_CONNECTION_MS = 1000
        /**
         * The same tag is used to add the dialog in showAuthorizedUseDialog and to find it again
         * in onSigningIn and in the duplicate check.
         */
        private const val FRAGMENT_AUTHORIZED_USE_TAG = "FRAGMENT_AUTHORIZED_USE_TAG"
    }

    /**
     * Kept as one instance because removeCallbacks only cancels a post of this same object; a new
     * lambda on each post could not be cancelled.
     */
    private val signInRunnable = Runnable { session.requestSignin() }

    /**
     * Bound to the main looper, so the delayed sign-in runs on the UI thread whichever thread
     * posted it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set by the inject call in onCreate; reading it before that throws, because it is lateinit.
     */
    @Inject
    lateinit var waveDataConnectionManager: WaveDataConnectionManager

    @Inject
    lateinit var loginFlow: LoginFlow

    /**
     * Created in onCreate from the built component, before setView and before any button can
     * forward a click.
     */
    private lateinit var presenter: ActivityConnectingContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to run before the listener registration below, which reads the injected
        // manager.
        DaggerActivityConnectingComponent.builder()
            .applicationComponent((application as ApplicationWave).component)
            .build().apply {
                inject(this@ActivityConnectingView)
                // Inside apply, this is the built component, so the presenter receives the
                // component rather than the activity.
                presenter = ActivityConnectingPresenter(this)
            }

        presenter.setView(this)
        // Paired with removeListener in onDestroy, so callbacks stop once the activity is gone.
        waveDataConnectionManager.addListener(this)

        setContentView(R.layout.activity_connecting)
        // Stretches the window to fill the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        findViewById<TextView>(R.id.connecting_text).run{
            text = getString(R.string.login_overlay_connecting_label)
        }

        // The presenter decides what cancelling means; the activity only forwards the click.
        findViewById<Button>(R.id.connecting_dismiss).run{
            setOnClickListener {
                presenter.onCancelClicked()
            }
        }

        // The presenter can hide this button through setLogsVisibility.
        findViewById<Button>(R.id.connecting_logs).run{
            setOnClickListener {
                startActivity(Intent(this@ActivityConnectingView, ActivityDebug::class.java))
            }
        }

        findViewById<Button>(R.id.connecting_crash).run{
            setOnClickListener{
                Crashes.generateTestCrash()
            }
            visibility = if (!"release".equals("release", true) && preferences.debugEnabled) View.VISIBLE else View.GONE
        }

        // First check of airplane mode; onResume repeats it.
        updateAirplaneWarningDialogVisibility()

        waveNotificationManager.postConnectionStateNotification()

        // Removed again in onDestroy.
        sessionManager.addListener(this)
    }

    /**
     * These session callbacks, together with onRestoringSession, onSignedOut and onSigningOut,
     * only defer to the parent class.
     */
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        super.onSignedIn(setCredentialsResponse)
    }

    /**
     * In the shown code only showAuthorizedUseDialog adds a fragment under this tag, so the cast
     * holds; dismissing with state loss allowed lets it work after state has been saved.
     */
    override fun onSigningIn() {
        // Dismiss the authorized use dialog if it is showing.
        supportFragmentManager.findFragmentByTag(FRAGMENT_AUTHORIZED_USE_TAG)?.run{
            (this as AuthorizedUseDialog).dismissAllowingStateLoss()
        }
    }

    override fun onRestoringSession() {
        super.onRestoringSession()
    }

    override fun onSignedOut(signOutReason: SignOutReason, message: String?, details: String?) {
        super.onSignedOut(signOutReason, message, details)
    }

    override fun onSigningOut() {
        super.onSigningOut()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Intentionally does not call super, so no instance state is saved.
    }

    /**
     * Airplane mode or WiFi may have changed while paused, so the dialog state is checked again
     * here.
     */
    public override fun onResume() {
        super.onResume()

        presenter.onResume()
        updateAirplaneWarningDialogVisibility()
    }

    /**
     * The dialog is closed on pause; onResume shows it again if the conditions still hold.
     */
    override fun onPause() {
        super.onPause()

        presenter.onPause()
        closeAirplaneWarningDialog()
    }

    /**
     * Removing the pending runnable keeps a queued sign-in from firing after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        sessionManager.removeListener(this)
        waveDataConnectionManager.removeListener(this)
        presenter.onDestroy()
        handler.removeCallbacks(signInRunnable)
    }

    /**
     * Super is not called, so the activity does not finish itself on back; the presenter decides
     * what happens.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun closeConnectingActivity() {
        // Zero animation ids remove the transition for this finish.
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * The lookup keeps repeated calls from stacking a second dialog.
     */
    override fun showAuthorizedUseDialog() {
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_AUTHORIZED_USE_TAG) == null) {
            Log.d("Showing authorized use dialog")
            AuthorizedUseDialog.newInstance(preferences.authorizedUseMessage).show(supportFragmentManager, FRAGMENT_AUTHORIZED_USE_TAG)
        } else {
            Log.d("Authorized use dialog already displayed")
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    override fun setLogsVisibility(visibility: Int) {
        findViewById<Button>(R.id.connecting_logs).run{
            setVisibility(visibility)
        }
    }

    /**
     * Null until the first dialog is shown; closing the dialog does not clear it.
     */
    internal var airplaneModeDialog: FragmentAirplaneModeWarningDialog? = null
    // This is set true when the user clicks the auto re-connect button on the airplane warning dialog.
    // Mainly used to prevent the dialog from showing again once the user has clicked auto reconnect.
    internal var ignoreAirplaneMode = false

    /**
     * All three conditions must hold to show the dialog; for example, with airplane mode on but
     * WiFi connected, the dialog is closed instead.
     */
    private fun updateAirplaneWarningDialogVisibility() {
        when {
            WaveDataConnectionManager.isAirplaneModeOn(this)
                    && !waveDataConnectionManager.isWiFiConnected()
                    && !ignoreAirplaneMode ->
                showAirplaneWarningDialog()
            else -> closeAirplaneWarningDialog()
        }
    }

    /**
     * The body waits until the activity is resumed, so a call made while paused runs on the next
     * resume. Each show resets ignoreAirplaneMode to false.
     */
    internal fun showAirplaneWarningDialog() {
        lifecycleScope.launchWhenResumed {
            ignoreAirplaneMode = false
            if (airplaneModeDialog == null) {
                airplaneModeDialog = FragmentAirplaneModeWarningDialog().apply {
                    setCancelable(false)
                    setActionListener(object : FragmentAirplaneModeWarningDialog.AirplaneModeWarningActionListener {
                        override fun autoReconnectClicked() {
                            ignoreAirplaneMode = true
                            updateConnectingTextAndSpinner()
                        }
                    })
                    show(supportFragmentManager, FragmentAirplaneModeWarningDialog.FRAGMENT_TAG)
                }
            } else if (airplaneModeDialog?.isVisible == false) {
                airplaneModeDialog?.dismissAllowingStateLoss()
                airplaneModeDialog = null
                showAirplaneWarningDialog()
            }
            // The label is reset to the plain connecting text whenever the dialog is shown.
            findViewById<TextView>(R.id.connecting_text).run{
                text = getString(R.string.login_overlay_connecting_label)
            }
        }
    }

    /**
     * Skipped once the activity is destroyed; runOnUiThread lets callbacks from other threads
     * close the dialog.
     */
    private fun closeAirplaneWarningDialog() {
        if (!isDestroyed) {
            runOnUiThread {
                airplaneModeDialog?.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Run when auto reconnect is clicked; the label depends on ignoreAirplaneMode.
     */
    internal fun updateConnectingTextAndSpinner() {
        findViewById<TextView>(R.id.connecting_text).run{
            text = if (ignoreAirplaneMode) {
                getString(R.string.connecting_airplane_mode_will_autoconnect_when_available)
            } else {
                getString(R.string.login_overlay_connecting_label)
            }
        }
    }

    // When WiFi is off and no connection is in progress, either shows the airplane
    // warning dialog or sets up sign in.
    private fun handleWifiStateChanged() {
        // Acts only when the WiFi state is off and the session is not already connecting;
        // otherwise nothing happens.
        if (!WaveDataConnectionManager.isWiFiStateOn(this)) {
            if (!session.isConnecting()) {
                if (WaveDataConnectionManager.isAirplaneModeOn(this)
                    && !ignoreAirplaneMode) {
                    runOnUiThread{
                        showAirplaneWarningDialog()
                    }
                } else {
                    attemptSignInWithConnectingSpinner()
                }
            }
        }
    }

    // This can get called back-to-back, so the sign in attempt is delayed and only the last one runs.
    // Also resets the connecting text.
    private fun attemptSignInWithConnectingSpinner() {
        // Debounced: calls at 0 ms and 400 ms leave only the second post, so requestSignin runs
        // once, at 1400 ms.
        handler.removeCallbacks(signInRunnable)
        handler.postDelayed(signInRunnable, DELAY_FOR_NON_WIFI_DATA_CONNECTION_MS.toLong())
        runOnUiThread {
            findViewById<TextView>(R.id.connecting_text).run{
                text = getString(R.string.login_overlay_connecting_label)
            }
        }
    }

    /**
     * Only callback types 3, 5 and 6 are handled; any other value is ignored.
     */
    override fun onConnectionCallback(callbackType: Int) {
        when (callbackType) {
            // Schedules the delayed sign-in and closes any airplane dialog.
            3 -> {
                attemptSignInWithConnectingSpinner()
                closeAirplaneWarningDialog()
            }
            5 -> {
                // If we come in, and no WiFi connection, but in airplane mode and restoring session,
                // then put up the airplane dialog prompt.
                if (WaveDataConnectionManager.isAirplaneModeOn(this)
                    && !waveDataConnectionManager.isWiFiConnected()
                    && sessionManager.getState() is RestoringSession
                    && !ignoreAirplaneMode
                ) {
                    showAirplaneWarningDialog()
                } else {
                    // This path is taken when any of the four conditions fails; sign-in is
                    // scheduled only if the session is not already connecting.
                    closeAirplaneWarningDialog()
                    if (!session.isConnecting()) {
                        // Not connecting, so set up the connection spinner and retry sign in.
                        attemptSignInWithConnectingSpinner()
                    }
                }
            }
            6 -> {
                // Branches further on WiFi state, connection progress and airplane mode.
                handleWifiStateChanged()
            }
        }
    }

    override fun channelChangeRequest() {
        // Not supported while connecting; only logged.
        Log.i("channelChangeRequest() not supported while connecting activity is displayed")
    }

    override fun channelOpenRequest(channelId: ChannelId) {
        // Not supported while connecting; only logged.
        Log.i("channelOpenRequest() not supported while connecting activity is displayed")
    }

    /**
     * Records acceptance, then lets loginFlow continue; the activity stays open.
     */
    override fun onAuthorizedUseAccepted() {
        analyticsManager.sendAuthorizedUse(true)
        loginFlow.onAuthorizedUseAccepted()
    }

    /**
     * Unlike acceptance, declining also closes this activity, after loginFlow is told.
     */
    override fun onAuthorizedUseDeclined() {
        analyticsManager.sendAuthorizedUse(false)
        loginFlow.onAuthorizedUseDeclined()
        closeConnectingActivity()
    }
}

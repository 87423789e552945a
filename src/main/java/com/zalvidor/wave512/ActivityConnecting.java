/*
 * Keeps a connecting screen open while the session signs in, and closes it with a result code for
 * the caller. Session messages arrive through mHandler, which is attached in onResume, and the
 * sign-in, disconnect and channels-ready results are passed to the injected presenter, which
 * drives this view back through ActivityConnectingView. When launched from the login screen, a
 * timeout runnable posted on the same handler signs out and finishes unless proxy-progress
 * messages restart it. Data-connection callbacks and the Wi-Fi policy and airplane-mode dialogs
 * share the flags waitingForNonWifiConnection and ignoreAirplaneMode, which decide when sign-in is
 * retried after a one-second delay. Dialog and UI work is posted to the main thread through
 * ThreadPoolManager.
 */
package com.zalvidor.wave512;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvidor.wave512.settings.ActivityDebug;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback;
import com.zalvidor.wave512.thinclient.session.WaveDataConnectionManager;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.thinclient.threading.ThreadPoolManager;

import javax.inject.Inject;

public class ActivityConnecting extends WaveParentActivity implements ActivityConnectingView, WaveConnectionCallback {

    private static final String TAG = WtcLog.TAG(ActivityConnecting.class);

    //delay to sign back in when wifi or datanet is discovered by android
    private static final int DELAY_FOR_NON_WIFI_DATA_CONNECTION_MS = 1000;

    /**
     * Injected in onCreate before setView, so neither it nor the other injected fields may be used
     * before that call.
     */
    @Inject ActivityConnectingPresenter activityConnectingPresenter;
    private TextView mConnectingText;
    private Button mDismiss;
    private Button mLogs;
    private ProgressBar progressBarSpinner;

    /**
     * True once the user picks auto-reconnect in the airplane dialog. While it is set,
     * closeConnectingActivity(3) is ignored during airplane mode and the airplane warning is not
     * shown again by updateAirplaneWarningDialogVisibility or handleWifiStateChanged. Every run of
     * showAirplaneWarningDialog resets it to false.
     */
    private boolean ignoreAirplaneMode = false;

    /* Sign-in failures with code 28 are skipped until a profile has been set */
    public boolean profileWasSet = false;

    @Inject WSDKPreferences mPreferences;
    @Inject WaveSessionController mSession;

    /**
     * Posted delayed on mHandler by restartSignOutTimeoutWithInterval. If nothing removes it
     * first, it requests sign-out and finishes with result 9, which is the code its log line
     * names.
     */
    protected Runnable connectionTimerRunnable = new Runnable() {
        @Override
        public void run() {
            mSession.requestSignout();
            WtcLog.info(TAG, "connectionTimerRunnable: onDismiss(EXCEPTION_HANDLER_PROXY_UNREACHABLE)", WtcLog.LOG_CATEGORIES.CONNECTING);
            closeConnectingActivity(9);
        }
    };

    private WifiConnectionWarningDialog mConnectionWarningDialog;

    private AirplaneModeWarningDialog mAirplaneWarningDialog;

    /**
     * True while sign-in is held back because Wi-Fi use is not allowed. It is set when the Wi-Fi
     * dialog is created and cleared when the user allows Wi-Fi. showAirplaneWarningDialog sets it
     * to the opposite of the Wi-Fi preference. onConnectionCallback reads it for types 3 and 4.
     */
    boolean waitingForNonWifiConnection = false;
    /**
     * Reuses getLastStartConnectInfo, so a retried sign-in uses the same parameters as the
     * previous attempt.
     */
    private Runnable signInRunnable = new Runnable() {
        @Override
        public void run() {
            mSession.requestSignin(mSession.getLastStartConnectInfo());
        }
    };

    /**
     * Passes each message to handleMessage with the activity it was built with. It also queues
     * both runnables, so removeCallbacks on it cancels pending timeouts and sign-ins.
     */
    protected final WtcWeakReferenceHandler<ActivityConnecting> mHandler = new WtcWeakReferenceHandler<ActivityConnecting>(this) {
        @Override
        protected void handleMessage(ActivityConnecting reference, Message msg) {
            reference.handleMessage(msg);
        }
    };

    /**
     * Codes 103 and 104 mark the profile as set. For 109, if Wi-Fi is connected but not allowed,
     * the session signs out and the Wi-Fi dialog is shown instead of telling the presenter that
     * channels are ready. Other unknown codes are ignored.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 103:
            case 104:
            {
                profileWasSet = true;
            }
            break;

            case 917:
                processProxyLocating(msg);
                break;

            case 920:
                processProxyConnected(msg);
                break;

            case 109:
                if(mSession.getDataConnectionManager().isWiFiConnected()
                        && !mPreferences.getUseWifiWhenAvailable()) {
                    mSession.requestSignout();
                    showAllowWifiDialog();
                } else {
                    activityConnectingPresenter.processChannelsAndEndpointsReady();
                }
                break;

            case 911:
                // Example: a sign-in response with arg1 28 that arrives before any 103 or 104 is
                // dropped. Any other arg1 always reaches the presenter.
                if (msg.arg1 != 28 || profileWasSet) {
                    activityConnectingPresenter.processResponseSignIn(msg);
                }
                break;

            case 912:
                activityConnectingPresenter.processResponseDisconnect(msg);
                break;

            default:
                break;
        }
    }

    /**
     * Restarts the connection timeout with the connecting interval when launched from the login screen.
     */
    public void processProxyLocating(Message msg) {
        // Because msg is non-null, the pending timer is removed before the new one is posted, so
        // each locate message pushes the deadline out again.
        if (launchedFromActivityLogin()) {
            restartSignOutTimeoutWithInterval(msg, getResources().getInteger(R.integer.connecting_timeout));
        }
    }

    /**
     * Restarts the connection timeout with the connected interval when launched from the login screen.
     */
    public void processProxyConnected(Message msg) {
        if (launchedFromActivityLogin()) {
            restartSignOutTimeoutWithInterval(msg, getResources().getInteger(R.integer.connected_timeout));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Inject dependencies
        ((ApplicationWave)getApplication()).getComponent().inject(this);
        activityConnectingPresenter.setView(this);

        mSession.getDataConnectionManager().addListener(this);


        //Start the connection timeout when launched from the login screen.
        if (launchedFromActivityLogin()) {
            // With a null msg the old timer is not removed, which is harmless here because no
            // timer has been posted yet at creation.
            restartSignOutTimeoutWithInterval(null, getResources().getInteger(R.integer.connecting_timeout));
        }

        setContentView(R.layout.activity_connecting);

        //Make the window fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //clear any tint from the progress spinner
        progressBarSpinner = (ProgressBar) findViewById(R.id.connecting_progressbar);
        // Setting a null filter and then clearing it leaves the spinner drawable with no tint.
        progressBarSpinner.getIndeterminateDrawable().setColorFilter(null);
        progressBarSpinner.getIndeterminateDrawable().clearColorFilter();

        mConnectingText = (TextView) findViewById(R.id.connecting);
        mConnectingText.setText(getString(R.string.login_overlay_connecting_label));

        mDismiss = (Button) findViewById(R.id.dismiss);
        mDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityConnectingPresenter.onCancelClicked();
            }
        });

        mLogs = (Button) findViewById(R.id.logs);
        mLogs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityConnecting.this, ActivityDebug.class);
                startActivity(intent);
            }
        });

        // Only instances not launched from login check airplane mode at creation. The same check
        // runs again in onResume.
        if (! launchedFromActivityLogin()) {
            updateAirplaneWarningDialogVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detached only in onDestroy or closeConnectingActivity, so session messages still arrive
        // while the activity is paused.
        mSession.attach(mHandler);
        activityConnectingPresenter.onResume();

        // Sets the current activity reference.
        ApplicationWave app = ApplicationWave.getInstance();
        app.setCurrentActivity(this);


        // There is not guarantee that the user clicked on the allow/ignore button (may have
        // clicked on Home button) so we should re-show the dialog here (if needed)
        if (!mPreferences.getUseWifiWhenAvailable() && mSession.getDataConnectionManager().isWiFiConnected()
                && (profileWasSet || mSession.wereChannelsAndEndpointsEverReady())) {
            showAllowWifiDialog(); //the check inside this method will prevent the user from seeing multiple dialogs.
        }


        if (! launchedFromActivityLogin()) {
            updateAirplaneWarningDialogVisibility();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses both dialogs but keeps their references. The show methods then find a
        // non-visible dialog, drop it and build a new one when onResume needs it again.
        closeAirplaneWarningDialog();
        closeAllowWifiDialog();

        ApplicationWave app = ApplicationWave.getInstance();
        app.clearActivityReference(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSession.detach(mHandler);
        mSession.getDataConnectionManager().removeListener(this);
        activityConnectingPresenter.onDestroy();

        ApplicationWave app = ApplicationWave.getInstance();
        app.clearActivityReference(this);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish, so leaving the screen goes through the presenter.
        activityConnectingPresenter.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Remove all timers and finish activity.
     * @param result Error code to send to parent Activity for processing
     */
    @Override
    public void closeConnectingActivity(int result) {
        // Example: for result 3 with auto-reconnect chosen and airplane mode on, the method
        // returns and the screen stays open. If airplane mode is off, or the result is any other
        // code, the activity finishes.
        if (result == 3
                && ignoreAirplaneMode
                && WaveDataConnectionManager.isAirplaneModeOn(this)) {
            /* Stay open while waiting to reconnect after airplane mode */
            return;
        }
        // Removing both runnables stops a delayed sign-out or sign-in from firing after finish.
        // Detaching stops further messages from reaching this instance.
        mHandler.removeCallbacks(connectionTimerRunnable);
        mHandler.removeCallbacks(signInRunnable);
        if(mSession != null) {
            mSession.detach(mHandler);
        }
        // A zero enter and exit animation closes the screen without a transition.
        overridePendingTransition(0, 0);
        setResult(result);
        finish();
    }


    /** @param msg Message to display in log; null for no message */
    @Override
    public void restartSignOutTimeoutWithInterval(Message msg, int interval) {
        // A non-null msg removes any pending timer, so only one timer runs. A null msg does not,
        // so callers that may have a pending timer remove it first, as
        // attemptSignInWithConnectingSpinner does.
        if (msg != null) {
            WtcLog.info(TAG, WaveSessionController.Messages.getName(msg.what) + ": restarting connection timeout (" + interval + "ms)", WtcLog.LOG_CATEGORIES.CONNECTING);
            mHandler.removeCallbacks(connectionTimerRunnable);
        } else {
            WtcLog.info(TAG, "Re/starting connection timeout (" + interval + "ms)", WtcLog.LOG_CATEGORIES.CONNECTING);
        }
        /* connectionTimerRunnable signs out and closes this activity */
        mHandler.postDelayed(connectionTimerRunnable, interval);
    }


    /**
     * Set Visibility of Logs Button.
     * @param visibility constants {@link View#VISIBLE}, {@link View#GONE}
     */
    @Override
    public void setLogsVisibility(int visibility) {
        mLogs.setVisibility(visibility);
    }


    /**
     * Check if this activity was launched from the Login screen.
     * @return true if launched from ActivityLogin
     */
    @Override
    public boolean launchedFromActivityLogin() {
        // The login screen sets a boolean extra keyed by ActivityLogin.TAG. A missing extra counts
        // as false.
        return getIntent().getBooleanExtra(ActivityLogin.TAG, false);
    }


    /**
     * @return true if this activity was launched from an automatic reconnection attempt
     */
    @Override
    public boolean getIsReconnect() {
        // Reads the "reconnect" extra. A missing extra counts as false.
        return getIntent().getBooleanExtra("reconnect", false);
    }

    @Override
    public void showAllowWifiDialog() {
        ThreadPoolManager.getInstance().forMainThreadTasks().execute(new Runnable() {
            public void run() {
                // Cancels the timeout while the dialog waits for the user, so the timer cannot
                // sign out in the middle of the choice.
                mHandler.removeCallbacks(connectionTimerRunnable);
                // Only one dialog is kept. A dialog that exists but is not visible, such as one
                // dismissed in onPause, is dropped and rebuilt by one recursive call. A visible
                // dialog is left as it is.
                if (mConnectionWarningDialog == null) {
                    waitingForNonWifiConnection = true;
                    mConnectionWarningDialog = new WifiConnectionWarningDialog();
                    mConnectionWarningDialog.setMessage(getResources().getString(R.string.settings_wave_over_wifi_connection_not_allowed));
                    mConnectionWarningDialog.setCancelable(false);

                    //the sign-out button is only shown once channels and endpoints have been ready
                    Bundle args = new Bundle();
                    args.putBoolean("SHOW_CANCEL_BUTTON", false);
                    args.putBoolean("SHOW_USE_WIFI_BUTTON", true);
                    // The sign-out button appears only if channels and endpoints were ready at
                    // least once.
                    args.putBoolean("SHOW_SIGN_OUT_BUTTON", mSession.wereChannelsAndEndpointsEverReady());
                    mConnectionWarningDialog.setArguments(args);

                    mConnectionWarningDialog.setActionListener(new WifiConnectionWarningDialog.ActionListener() {

                        @Override
                        public void willTurnOffWifi() {
                        }

                        @Override
                        public void didTurnOffWifi() {
                            // Turning Wi-Fi off while airplane mode is on leaves no data path, so
                            // the airplane warning follows.
                            if(WaveDataConnectionManager.isAirplaneModeOn(ActivityConnecting.this)) {
                                showAirplaneWarningDialog();
                            }
                        }

                        @Override
                        public void willSignOut() {
                        }

                        @Override
                        public void willAllowWifiPreference() {
                            // Allowing Wi-Fi ends the wait for a non-Wi-Fi connection, and the
                            // airplane dialog is checked again.
                            waitingForNonWifiConnection = false;
                            updateAirplaneWarningDialogVisibility();
                        }
                    });

                    mConnectionWarningDialog.show(getFragmentManager(), WifiConnectionWarningDialog.FRAGMENT_TAG);
                } else if (!mConnectionWarningDialog.isVisible()) {
                    mConnectionWarningDialog.dismiss();
                    mConnectionWarningDialog = null;
                    showAllowWifiDialog();
                }
            }
        });

    }

    private void updateAirplaneWarningDialogVisibility() {
        // Shown only when airplane mode is on, Wi-Fi is not connected and auto-reconnect was not
        // chosen. Any other state dismisses the dialog.
        if (WaveDataConnectionManager.isAirplaneModeOn(this)
                && !mSession.getDataConnectionManager().isWiFiConnected()
                && !ignoreAirplaneMode) {
            showAirplaneWarningDialog();
        } else {
            closeAirplaneWarningDialog();
        }
    }

    private void closeAllowWifiDialog() {
        // Null is checked both before posting and inside the task. The reference is kept after
        // dismiss so the show method can detect a stale dialog.
        if (mConnectionWarningDialog != null) {
            ThreadPoolManager.getInstance().forMainThreadTasks().execute(new Runnable() {
                public void run() {
                    if (mConnectionWarningDialog != null) {
                        mConnectionWarningDialog.dismiss();
                    }
                }
            });
        }
    }

    private void showAirplaneWarningDialog() {
        ThreadPoolManager.getInstance().forMainThreadTasks().execute(new Runnable() {
            public void run() {
                // Reset on every show, so each new warning needs its own auto-reconnect choice.
                ignoreAirplaneMode = false;
                if (mAirplaneWarningDialog == null) {
                    mAirplaneWarningDialog = new AirplaneModeWarningDialog();
                    mAirplaneWarningDialog.setCancelable(false);

                    mAirplaneWarningDialog.setActionListener(new AirplaneModeWarningDialog.AirplaneModeWarningActionListener() {

                        @Override
                        public void autoReconnectClicked() {
                            // After this, closeConnectingActivity(3) keeps the screen open while
                            // airplane mode lasts, and the label switches to the auto-connect
                            // text.
                            ignoreAirplaneMode = true;
                            updateConnectingTextAndSpinner();
                        }


                    });

                    mAirplaneWarningDialog.show(getFragmentManager(), WifiConnectionWarningDialog.FRAGMENT_TAG);
                    // When Wi-Fi is not allowed, sign-in must wait for a non-Wi-Fi connection,
                    // which type 4 callbacks then retry.
                    waitingForNonWifiConnection = !mPreferences.getUseWifiWhenAvailable();
                } else if (!mAirplaneWarningDialog.isVisible()) {
                    mAirplaneWarningDialog.dismiss();
                    mAirplaneWarningDialog = null;
                    showAirplaneWarningDialog();
                }
                mConnectingText.setText(getString(R.string.login_overlay_connecting_label));
                // The spinner stays hidden while the warning is up. updateConnectingTextAndSpinner
                // or attemptSignInWithConnectingSpinner shows it again.
                setShowProgressBarSpinner(false);
            }
        });
    }

    private void closeAirplaneWarningDialog() {
        if (mAirplaneWarningDialog != null) {
            ThreadPoolManager.getInstance().forMainThreadTasks().execute(new Runnable() {
                public void run() {
                    if (mAirplaneWarningDialog != null) {
                        mAirplaneWarningDialog.dismiss();
                    }
                }
            });
        }
    }

    private void setShowProgressBarSpinner(final boolean show) {
        // Posting to the main thread lets connection callbacks call this from other threads.
        ThreadPoolManager.getInstance().forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                progressBarSpinner.setVisibility(show ? View.VISIBLE : View.GONE);

            }
        });
    }

    private void updateConnectingTextAndSpinner() {
        // When auto-reconnect is chosen, the spinner keeps whatever state it had;
        // showAirplaneWarningDialog has hidden it.
        if (ignoreAirplaneMode) {
            mConnectingText.setText(getString(R.string.connecting_airplane_mode_will_autoconnect_when_available));
        } else {
            setShowProgressBarSpinner(true);
            mConnectingText.setText(getString(R.string.login_overlay_connecting_label));
        }
    }

    private void handleWifiStateChanged() {
        // Acts only when the Wi-Fi state is off. It closes the Wi-Fi dialog and, if no sign-in is
        // already in progress, either warns about airplane mode or retries sign-in.
        if (!WaveDataConnectionManager.isWiFiStateOn(this)) {
            closeAllowWifiDialog();

            if (!mSession.isConnecting()) {

                if(WaveDataConnectionManager.isAirplaneModeOn(this) && !ignoreAirplaneMode) {
                    ThreadPoolManager.getInstance().forMainThreadTasks().execute(new Runnable() {
                        public void run() {
                            showAirplaneWarningDialog();
                        }
                    });
                } else {
                    attemptSignInWithConnectingSpinner();
                }
            }
        }
    }

    private void attemptSignInWithConnectingSpinner() {
        // The timeout is restarted only for login launches. Replacing the pending signInRunnable
        // means several calls within one second give a single sign-in.
        if (launchedFromActivityLogin()) {
            mHandler.removeCallbacks(connectionTimerRunnable);
            restartSignOutTimeoutWithInterval(null, getResources().getInteger(R.integer.connecting_timeout));
        }
        mHandler.removeCallbacks(signInRunnable);
        mHandler.postDelayed(signInRunnable, DELAY_FOR_NON_WIFI_DATA_CONNECTION_MS);

        ThreadPoolManager.getInstance().forMainThreadTasks().execute(new Runnable() {
            public void run() {
                setShowProgressBarSpinner(true);
                mConnectingText.setText(getString(R.string.login_overlay_connecting_label));
            }
        });
    }

    @Override
    public void onConnectionCallback(int type) {
        // Type 3 shows the Wi-Fi dialog again when still waiting and Wi-Fi is not allowed, or
        // retries sign-in when Wi-Fi is allowed. In both cases the airplane warning is closed.
        // Type 4 retries only while waiting for a non-Wi-Fi connection. Type 6 handles a Wi-Fi
        // state change.
        switch (type) {
            case 3:
            {
                if (waitingForNonWifiConnection && !mPreferences.getUseWifiWhenAvailable()) {
                    showAllowWifiDialog();
                } else if (mPreferences.getUseWifiWhenAvailable()) {
                    attemptSignInWithConnectingSpinner();
                }
                closeAirplaneWarningDialog();
            }
            break;

            case 4:
            {
                if (waitingForNonWifiConnection) {
                    attemptSignInWithConnectingSpinner();
                }
            }
            break;

            case 5:
            {
                // Example: airplane mode on, no Wi-Fi and channels ready once gives true, and the
                // warning is shown. If channels were never ready, the result is false, so the
                // warning is closed and sign-in is retried unless one is already in progress.
                boolean wifiDisconnected = WaveDataConnectionManager.isAirplaneModeOn(this)
                        && !mSession.getDataConnectionManager().isWiFiConnected()
                        && mSession.wereChannelsAndEndpointsEverReady();
                if (wifiDisconnected) {
                    showAirplaneWarningDialog();
                } else {
                    closeAirplaneWarningDialog();
                    if (!mSession.isConnecting()) {
                        attemptSignInWithConnectingSpinner();
                    }
                }
            }
            break;
            case 6:
                    handleWifiStateChanged();
            break;
            default:
            break;
        }
    }
}

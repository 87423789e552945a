/*
 * Turns session outcomes into one close request for the connecting screen. Sign-in responses,
 * disconnect messages, the channels-ready signal, cancel and back presses, and the connected check
 * in onResume all lead into one of two onDismiss overloads. The model overload maps a sign-in
 * error code to a result code. The int overload decides, code by code, whether to close the
 * screen, show the Wi-Fi dialog or only log. Every close goes through
 * informViewToCloseConnectingActivity, which sets processingHandledMessage. setView must be called
 * before onResume or any other path that reaches the view.
 */
package com.zalvidor.wave512;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModel;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModelSignin;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

public class ActivityConnectingPresenterImpl implements ActivityConnectingPresenter {
    private static final String TAG = WtcLog.TAG(ActivityConnectingPresenterImpl.class);

    private Context                 mContext;
    protected ActivityConnectingView       view;
    /**
     * Starts false and is set to true only in informViewToCloseConnectingActivity, never cleared
     * here. Only processResponseSignIn and processResponseDisconnect check it. The channels-ready,
     * cancel, back and onResume paths can still request a close after it is set.
     */
    protected boolean               processingHandledMessage;
    private WaveSessionController   mSession;        // object containing information about the current session
    private WSDKPreferences mPreferences;  // shared preferences

    public ActivityConnectingPresenterImpl(
            Context context,
            WaveSessionController session,
            WSDKPreferences preferences
    ) {
        mContext = context;
        mSession = session;
        mPreferences = preferences;
    }

    @Override
    public void processResponseSignIn(Message msg) {    // connected & ready to talk or failure with reason
        // Once a result has gone to the view, a late sign-in response is dropped without even
        // being logged.
        if (!processingHandledMessage) {
            WtcLog.info(TAG, "RESPONSE_SIGNIN: onDismiss(msg.obj)", WtcLog.LOG_CATEGORIES.CONNECTING, WtcLog.LOG_CATEGORIES.DATA);

            // An arg1 of 0 means obj holds a WSDKResponseModelSignin to map by its error code. Any
            // other arg1 is taken directly as a result code. For example, arg1 9 goes to the int
            // overload and closes the screen with 9.
            if (msg != null && msg.arg1 == 0) {
                onDismiss((WSDKResponseModelSignin) msg.obj);
            } else {
                onDismiss(msg.arg1);
            }
        }
    }

    @Override
    public void processChannelsAndEndpointsReady() {
        WtcLog.info(TAG, "CHANNELS_AND_ENDPOINTS_READY: onDismiss(SUCCESS)", WtcLog.LOG_CATEGORIES.CONNECTING, WtcLog.LOG_CATEGORIES.DATA);
        // 100 is the code the int overload logs as SUCCESS. It closes the screen whether or not
        // processingHandledMessage is already set.
        onDismiss(100);
    }

    @Override
    public void processResponseDisconnect(Message msg) { // report reason of failure
        // Uses the same guard as processResponseSignIn. Unlike that method, it never reads
        // msg.obj, only the code in arg1.
        if (!processingHandledMessage) {
            if (msg.arg1 > 0)      // non-positive results are ignored
            {
                onDismiss(msg.arg1);
            }
        }
    }

    @Override
    public void setView(ActivityConnectingView view) {
        this.view = view;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getStringResource(int resID) {
        // Returns null rather than throwing when no Context was supplied, so callers must handle
        // null.
        return (getContext() != null) ? getContext().getResources().getString(resID) : null;
    }

    protected Integer getIntegerResource(int resID) {
        // Returns a boxed Integer so it can return null when there is no Context; unboxing that
        // result into an int would throw.
        return (getContext() != null) ? getContext().getResources().getInteger(resID) : null;
    }


    protected WaveSessionController getSession() {
        return mSession;
    }


    @Override
    public void onCancelClicked() {
        // 7 is logged as CANCEL_ONCONNECTING and closes the screen. onBackPressed sends the same
        // code, so cancel and back behave the same.
        onDismiss(7);
    }

    @Override
    public void onBackPressed() {
        onDismiss(7);
    }

    @Override
    public void onCreate() {}

    @Override
    public void onResume() {
        // The debug preference can only show the log area here; nothing in this class hides it
        // again.
        if (mPreferences.getDebugEnabled()) {
            view.setLogsVisibility(View.VISIBLE);
        }

        if (view.getIsReconnect()) {
            mSession.getAnalytics().sendConnecetingVisible();
        }

        if (mSession != null) {
            WtcLog.info(TAG, "onResume: mSession.attach(mHandler)", WtcLog.LOG_CATEGORIES.CONNECTING);
            // If the session is already connected on resume, the screen closes at once with
            // success instead of waiting for the channels-ready signal.
            if(mSession.isConnected()){
                WtcLog.info(TAG, "onResume: mSession.isConnected()=true: onDismiss(WtcpConstants.ActivityResultCode.SUCCESS)", WtcLog.LOG_CATEGORIES.CONNECTING);
                onDismiss(100);
            } else if (!mSession.isConnected() && !view.launchedFromActivityLogin()){
                if (mSession.isStopRequired()){
                    // The reason goes through the int overload's filter. A stored reason such as 2
                    // or 10 is only logged and leaves the screen open; 9 would close it.
                    onDismiss(mSession.getMostRecentNoReconnectReason());
                }
            }

        }
    }

    @Override
    public void onPause() {}

    @Override
    public void onDestroy(){
        if (mSession != null) {
            WtcLog.info(TAG, "onDestroy: mSession.detach(mHandler)", WtcLog.LOG_CATEGORIES.CONNECTING);
        }
    }

    // Maps a sign-in error code to an activity result code and closes the connecting screen
    private void onDismiss(WSDKResponseModelSignin responseModel) {
        // A null model does nothing: no log, no close, and processingHandledMessage stays false.
        if (responseModel != null) {
            WSDKResponseModel.ResponseErrorCode responseErrorCode = responseModel.getResponseErrorCode();
            int result;
            // The mapped code is handed straight to informViewToCloseConnectingActivity, skipping
            // the int overload's filter. So on this path, codes 2, 3 and 4 and the -1 fallback do
            // close the screen, even though the same values arriving as a disconnect would only be
            // logged. For example, LOCATOR_NOT_FOUND gives 2 here and closes the screen.
            switch (responseErrorCode) {
                case FAIL_CREDENTIALS:
                    WtcLog.info(TAG, "onDismiss: processFailCredentials", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 1;
                    break;

                case LOCATOR_NOT_FOUND: {
                    WtcLog.info(TAG, "onDismiss: processFailServer", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 2;
                    break;
                }
                case FAIL_DATA: {
                    WtcLog.info(TAG, "onDismiss: processFailData", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 3;
                    break;
                }
                case UNSOLICITED_SESSION_CLOSE: {
                    WtcLog.info(TAG, "onDismiss: processUnsolicitedSessionClose (signOut)", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 5;
                    break;
                }
                case CELL_CALL: {
                    WtcLog.info(TAG, "onDismiss: processCellCall", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 4;
                    break;
                }
                case NO_USER_PROFILES: {
                    WtcLog.info(TAG, "onDismiss: processNoProfiles", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 6;
                    break;
                }
                case PROXY_UNREACHABLE: {
                    WtcLog.info(TAG, "onDismiss: processServerUnreachable", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 9;
                    break;
                }
                case SIGN_IN_LIMIT_TOO_MANY: {
                    WtcLog.info(TAG, "onDismiss: processLoginLimitReached", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 14;
                    break;
                }
                case STACK_REMOTE_SESSION_CLOSE:
                case REMOTE_CONNECTION_CLOSED: {
                    WtcLog.info(TAG, "onDismiss: processRemoteDisconnect", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 15;
                    break;
                }
                case NO_CHANNELS_OR_NO_PHONE_LINE: {
                    WtcLog.info(TAG, "onDismiss: processNoTalkGroupOrPhoneNumber", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 16;
                    break;
                }
                case LOCATOR_ERROR_EXCEPTION: {
                    WtcLog.info(TAG, "onDismiss: processServerLocationError", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 17;
                    break;
                }
                case LICENSE_EXPIRED: {
                    WtcLog.info(TAG, "onDismiss: processServerLocationError", WtcLog.LOG_CATEGORIES.CONNECTING);
                    result = 20;
                    break;
                }
                default: {
                    // Any error code not listed above becomes -1, which is still sent to the view
                    // as a close.
                    result = -1;
                    break;
                }
            }
            informViewToCloseConnectingActivity(result);
        }
    }

    // Logs the result code and closes the connecting screen, shows the Wi-Fi dialog or ignores it
    private void onDismiss(int result){

        // Each code has one of three outcomes. It closes the screen (100, 1, 5, 6, 7, 9, 14 to 18,
        // 20, 21, 23 to 27, 29), shows the allow-Wi-Fi dialog without closing (28, 30), or is
        // logged only while the screen stays open (2, 3, 4, 8, 10 to 13, and any unlisted value
        // such as 19 or 22).
        switch (result) {
            case 100: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=SUCCESS("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 1: {
                WtcLog.info(TAG,"RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_CREDENTIALS("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 2: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_SERVER("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }
            case 3: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_DATA("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }

            case 4: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=CELL_CALL("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }

            case 6: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_NO_PROFILES("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 7: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=CANCEL_ONCONNECTING("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 8: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=PROFILE_CHANGE("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }

            case 9: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=SERVER_UNREACHABLE("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 10: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=CLIENT_DISCONNECTED("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }
            case 11: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=PERSON_GONE("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }
            case 12: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=CLIENT_HANGUP("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }
            case 5: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=SIGN_OUT("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 13: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=REMOTE_HANGUP("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }
            case 14: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_LIMIT_REACHED("+result+") - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 15:{
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=REMOTE_DISCONNECT("+result+")");
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 16: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=NO_TALKGROUP_OR_PHONENUMBER("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 17: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_LOCATOR("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }
            case 18: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=CONNECTION_TIMEOUT("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 20: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_LICENSE_EXPIRED("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 21: {

                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=SSL_HANDSHAKE_EXCEPTION("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;

            }
            // These codes do not set processingHandledMessage, so sign-in and disconnect messages
            // are still handled after the dialog appears.
            case 28:
            case 30: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=WIFI_NOT_ALLOWED("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                view.showAllowWifiDialog();
                break;
            }
            case 23: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_CLOUD_LOCATOR_CREDENTIALS("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 29: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_CLOUD_LOCATOR_INVALID_SCOPES("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 24: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 25: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 26: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_CLOUD_LOCATOR_TIMEOUT("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            case 27: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: ActivityResultCode=FAIL_CLOUD_LOCATOR_ACCOUNT_EXPIRED("+result+")", WtcLog.LOG_CATEGORIES.CONNECTING);
                informViewToCloseConnectingActivity(result);
                break;
            }

            // Unlisted codes leave processingHandledMessage unchanged, so the presenter keeps
            // reacting to later messages.
            default: {
                WtcLog.info(TAG, "RESPONSE_DISCONNECT: onDismiss: UNHANDLED RESPONSE_DISCONNECT error: ActivityResultCode="+result+" - do nothing", WtcLog.LOG_CATEGORIES.CONNECTING);
                break;
            }
        }
    }

    private void informViewToCloseConnectingActivity(int result) {
        // Set before the view is called. Once set, sign-in and disconnect messages no longer reach
        // the view for this presenter instance.
        processingHandledMessage = true;
        // mSession is checked only for the log line; the close happens even without a session.
        if (mSession != null) {
            WtcLog.info(TAG, "informViewToCloseConnectingActivity: mSession.detach(mHandler)", WtcLog.LOG_CATEGORIES.CONNECTING);
        }

        // The view receives the raw result code, for example 1 after FAIL_CREDENTIALS or 100 for
        // success.
        view.closeConnectingActivity(result);
    }

}

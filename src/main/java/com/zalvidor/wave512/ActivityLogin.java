/*
 * Runs the sign-in screen as the view half of a view/presenter pair: it builds the welcome and
 * sign-in views, forwards every click, text edit, touch and activity result to
 * ActivityLoginPresenter, and exposes setters, focus requests, dialogs and navigation that the
 * presenter calls back. Dependencies are injected at the start of onCreate and the presenter gets
 * this view before any other presenter call. Sign-in failures come from WaveSessionController as
 * handler messages, with the handler attached in onResume and detached in onDestroy; each error
 * code becomes an integer result code for the presenter. showFailureDialogWithResultCode maps
 * result codes to messages. A locked mode hides all editable fields, and an unlock dialog brings
 * them back.
 */
package com.zalvidor.wave512;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvidor.wave512.settings.ActivityDebug;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModel;
import com.zalvidor.wave512.thinclient.model.WSDKResponseModelSignin;
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.util.Utils;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ActivityLogin extends AppCompatActivity implements TextWatcher, ActivityLoginView, WaveConnectionCallback {
    /**
     * Used both as the log tag and as the key of a boolean extra in startActivityConnecting.
     */
    public static final String TAG = WtcLog.TAG(ActivityLogin.class);

    /**
     * The last dialog shown by the failure, account-expired, no-network and doze dialog methods;
     * each checks isShowing so that only one of these dialogs is on screen at a time.
     */
    private AlertDialog mAlertDialog;

    /**
     * showUnlockDialog compares the typed text to this value with equals, so the match is exact
     * and case-sensitive and the input is not trimmed.
     */
    public static final String SETTINGS_LOCKED_KEY = "LockM3";
    /**
     * Opened by openWebViewToWaveOnCloud with JavaScript enabled.
     */
    public static final String WEB_VIEW_CLOUD_URL = "https://signup.example/Signup/Customer";

    /**
     * The three text fields share this activity as their TextWatcher, so afterTextChanged fires
     * for edits in any of them.
     */
    private EditText mUsernameView;
    private EditText mPasswordView;
    private EditText mServerView;
    private Button mSignInButton;
    private CheckBox mRememberMe;

    private View mChangeServerAddress;
    private View mChangeUserType;
    private TextView mBuildVersion;
    private TextView mWaveTitleText;
    private Button mNextWelcomeButton;

    private TextView trialCreation;
    private TextView trialCreationWelcome;

    //Welcome View
    private ScrollView mWelcomeContainerView;
    private View mActivityLoginFormView;
    private RadioButton onCloudRadioButton;
    private RadioButton enterpriseRadioButton;
    private TextView changeUserType;

    /**
     * Field injection in onCreate fills these three fields; they are null before that call, so
     * nothing may use them earlier.
     */
    @Inject
    WaveSessionController mSession;

    @Inject
    WSDKPreferences mPreferences;

    @Inject
    ActivityLoginPresenter activityLoginPresenter;

    /**
     * Read when the activity object is constructed, before onCreate runs.
     */
    private ApplicationWave mApplicationWave = ApplicationWave.getInstance();

    /**
     * Created in onCreate. Most dialogs here are built on it so they take the
     * R.style.AlertDialogBG theme, so it must exist before any dialog method runs.
     */
    private ContextThemeWrapper mContextThemeWrapper;

    /**
     * Returning true consumes every touch, so the view's own touch handling, including its default
     * toggle and click dispatch, never runs for touches; selection happens only here, once, on
     * ACTION_UP.
     */
    private View.OnTouchListener onCloudTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                processOnCloudSelection();
            }
            return true;
        }
    };
    /**
     * Same touch handling as the on-cloud listener, but for the enterprise choice.
     */
    private View.OnTouchListener enterpriseTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                processEnterpriseSelection();
            }
            return true;
        }
    };

    /**
     * Forwards every message to the activity's handleMessage. onResume attaches it to the session
     * and onDestroy detaches it.
     */
    private final WtcWeakReferenceHandler<ActivityLogin> mHandler = new WtcWeakReferenceHandler<ActivityLogin>(this) {
        @Override
        protected void handleMessage(ActivityLogin reference, Message msg) {
            reference.handleMessage(msg);
        }
    };

    /**
     * Handles only messages whose what is 911 and that carry a failed sign-in response; successes
     * and other messages are ignored. Each failure's error code becomes a result code for the
     * presenter, e.g. FAIL_CREDENTIALS_SERVER goes to 1, which showFailureDialogWithResultCode
     * turns into the bad username/password message.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {

            case 911:
                // The cast throws ClassCastException if msg.obj is a non-null object of another
                // type.
                final WSDKResponseModelSignin responseModelSignin = (WSDKResponseModelSignin) msg.obj;
                if(responseModelSignin != null) {
                    // Casts the same object again, so this tests responseModelSignin's action
                    // code.
                    if (((WSDKResponseModelSignin) msg.obj).getActionCode() == WSDKResponseModel.Code.Fail) {
                        WSDKResponseModel.ResponseErrorCode responseErrorCode = responseModelSignin.getResponseErrorCode();
                        switch (responseErrorCode) {
                            case CELL_CALL:
                                activityLoginPresenter.processResponseSignIn(4);
                                break;
                            case FAIL_DATA:
                                activityLoginPresenter.processResponseSignIn(3);
                                break;
                            case FAIL_CREDENTIALS:
                            case FAIL_CREDENTIALS_SERVER:
                                activityLoginPresenter.processResponseSignIn(1);
                                break;
                            case FAIL_CLOUD_LOCATOR_TIMEOUT:
                                activityLoginPresenter.processResponseSignIn(26);
                                break;
                            case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS:
                                activityLoginPresenter.processResponseSignIn(24);
                                break;
                            case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED:
                                activityLoginPresenter.processResponseSignIn(25);
                                break;
                            case SIGN_IN_LIMIT_TOO_MANY:
                                activityLoginPresenter.processResponseSignIn(14);
                                break;
                            case NO_USER_PROFILES:
                                activityLoginPresenter.processResponseSignIn(6);
                                break;
                            case LOCATOR_RESPONSE_INVALID:
                                activityLoginPresenter.processResponseSignIn(17);
                                break;
                            case NO_CHANNELS_OR_NO_PHONE_LINE:
                                activityLoginPresenter.processResponseSignIn(16);
                                break;
                            case LICENSE_EXPIRED:
                                activityLoginPresenter.processResponseSignIn(20);
                                break;
                            case SSL_HANDSHAKE_EXCEPTION:
                                activityLoginPresenter.processResponseSignIn(21);
                                break;
                            // Unmapped codes are logged, and -1 is reported unless the code is
                            // SUCCESS or CONNECTING, so those two reach the presenter as nothing
                            // at all.
                            default:
                                WtcLog.info(TAG, "RESPONSE_SIGN_IN - received unhandled ResponseErrorCode: " + responseErrorCode.name());
                                if (responseErrorCode != WSDKResponseModel.ResponseErrorCode.SUCCESS && responseErrorCode != WSDKResponseModel.ResponseErrorCode.CONNECTING) {
                                    activityLoginPresenter.processResponseSignIn(-1);
                                }
                                break;
                        }
                        // Runs for every failed response, even one that reported no code, so a
                        // failure always ends the connection notification.
                        ApplicationWave.getInstance().getNotificationManager().stopConnectionNotificationService();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ApplicationWave) getApplication()).getComponent().inject(this);
        // Registers for connection callbacks that reach onConnectionCallback; onDestroy removes
        // it.
        mSession.getDataConnectionManager().addListener(this);

        // The presenter calls back into this view, so it needs the view before onLoginDataLoaded,
        // checkExtras and onCreate below.
        activityLoginPresenter.setView(this);

        // The layout must be inflated before the initialize methods look up views with
        // findViewById.
        setContentView(R.layout.activity_login);

        mContextThemeWrapper = new ContextThemeWrapper(this, R.style.AlertDialogBG);
        mApplicationWave.setOrientationForTablets(ActivityLogin.this,  mPreferences.getScreenOrientation());
        ActivityHome.setNotificationBarColor(this);

        // The welcome screen goes first because it sets mWaveTitleText and mChangeUserType, which
        // setWaveIconLogoDebugModeListener and the locked/unlocked screens use later.
        initializeWelcomeScreen();
        initializeSigninScreen();

        // Comes after both screens are built, so presenter calls to setUsername and the other
        // setters find their views.
        loadSignInScreenData(getIntent().getExtras());
        detectOldWaveAppRunning();
        setWaveIconLogoDebugModeListener();
        activityLoginPresenter.checkExtras(getIntent().getExtras());
        activityLoginPresenter.onCreate();

        // Runs last so the locked or unlocked layout overrides any visibility the presenter set
        // during setup.
        if (mPreferences.getSettingsLocked()) {
            showLockedScreen();
        } else {
            showUnlockedScreen();
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Attached on every resume but detached only in onDestroy, so sign-in messages still
        // arrive while the activity is paused.
        mSession.attach(mHandler);
        // A zero/zero transition turns off the enter animation when returning to this screen.
        overridePendingTransition(0, 0);
        activityLoginPresenter.onResume();
        // Registers as the current activity; onPause and onDestroy clear the reference again.
        ApplicationWave.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        activityLoginPresenter.onPause();
        ApplicationWave.getInstance().clearActivityReference(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityLoginPresenter.onDestroy();

        // Detaching here balances the attach in onResume and the listener added in onCreate.
        if(mSession != null) {
            mSession.detach(mHandler);
            mSession.getDataConnectionManager().removeListener(this);
        }

        ApplicationWave.getInstance().clearActivityReference(this);
    }

    @Override
    public void showUnlockDialog(){

        final EditText input = new EditText(this);
        // Tints the field's underline drawable with SRC_ATOP so it uses the dialog's light
        // background colour.
        input.getBackground().setColorFilter(getResources().getColor(R.color.background_material_light), PorterDuff.Mode.SRC_ATOP);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTextColor(getResources().getColor(R.color.activitylogin_settings_lock_edittext));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContextThemeWrapper);

        input.setHint(R.string.settings_lock_hint);
        builder.setTitle(R.string.menu_unlock_settings)
                .setView(input)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String key = input.getText().toString();

                        if (SETTINGS_LOCKED_KEY.equals(key)) {
                            showUnlockedScreen();
                            activityLoginPresenter.onUnlock();
                        }

                    }
                })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Utils.hideSoftInput(ActivityLogin.this);

            }
        });

        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard before the dialog is shown, so it opens with the dialog.
        Utils.showSoftInput(dialog);
        dialog.show();

    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public void doRecreation() {
        recreate();
    }

    @Override
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public String getUsername() {
        // Returns the trimmed text, or null if the view is not yet initialized; e.g. "  bob "
        // gives "bob". The password and server getters trim the same way, so spaces at either end
        // of a password are dropped.
        return (mUsernameView != null) && (mUsernameView.getText() != null) ? mUsernameView.getText().toString().trim() : null;
    }

    @Override
    public String getPassword() {
        return (mPasswordView != null) && (mPasswordView.getText() != null) ? mPasswordView.getText().toString().trim() : null;
    }

    @Override
    public String getServerAddress() {
        return (mServerView != null) && (mServerView.getText() != null) ? mServerView.getText().toString().trim() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // All request codes, including 111 from startActivityConnecting, go straight to the
        // presenter.
        activityLoginPresenter.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Back pressed handler - if showing Welcome/Type screen then let back press handle naturally,
     * else if showing SignIn screen, then switch to Welcome screen
     */
    @Override
    public void onBackPressed() {
        // Back resets the logged-out flag every time. Before the first successful sign-in,
        // pressing back on the sign-in form returns to the welcome screen. In every other case the
        // default handling runs, which finishes the activity.
        WtcLog.debug(TAG, "onBackPressed()", WtcLog.LOG_CATEGORIES.DATA);

        mPreferences.setLogOutCompleted(false);

        if ((!mPreferences.getHasSignedInSuccessfully()) && mWelcomeContainerView != null && mWelcomeContainerView.getVisibility() != View.VISIBLE) {
            WtcLog.debug(TAG, "onBackPressed(): showWelcomeScreen()", WtcLog.LOG_CATEGORIES.DATA);

            showWelcomeScreen();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Forwards text changes of the sign in fields to the presenter.
     *
     * @param s - CharSequence that was changed.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // A manually edited server address is no longer collapsed
        if (mServerView.isFocused()) {
            mPreferences.setCollapseServerAddress(false);
        }

        // Runs for every change to any of the three fields, including changes made by the
        // setText-based setters.
        activityLoginPresenter.onAfterTextChanged();

    }

    @Override
    public void setupWAVESplash() {


        // setupWAVESplash and initDebugDeveloperOptionsMenu each look this label up by id; no
        // field stores it.
        TextView debugText = (TextView) findViewById(R.id.activitylogin_debug_text);

        if (mPreferences.getDebugEnabled()) {
            debugText.setVisibility(View.VISIBLE);
            initDebugDeveloperOptionsMenu();

        } else {
            if(debugText!=null){
                debugText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void requestUsernameViewFocus() {
        mUsernameView.requestFocus();
    }

    @Override
    public void requestPasswordViewFocus() {
        mPasswordView.requestFocus();
    }

    @Override
    public void requestServerAddressViewFocus() {
        mServerView.requestFocus();
    }

    @Override
    public void setUsername(String value) {

        if (mUsernameView != null) {
            mUsernameView.setText(value);
        }

    }

    @Override
    public void setPassword(String value) {

        if (mPasswordView != null) {
            mPasswordView.setText(value);
        }

    }

    @Override
    public void setServerAddress(String value) {

        if (mServerView != null) {
            mServerView.setText(value);
        }

    }

    @Override
    public void runShakeSignInButtonAnimation() {
        // The view is looked up by id each time, so this works even before mSignInButton is
        // assigned.
        Utils.runAnimation(ActivityLogin.this, findViewById(R.id.activitylogin_button_sign_in), R.anim.small_shake);
    }

    @Override
    public void runShakeWelcomeNextButtonAnimation() {
        Utils.runAnimation(this, findViewById(R.id.activitylogin_welcome_button_next), R.anim.small_shake);
    }

    @Override
    public void hideKeyboard(){

        WtcLog.debug(TAG, "hideKeyboard()", WtcLog.LOG_CATEGORIES.DATA);
        // The sign-in button supplies the window token used to close the keyboard.
        Utils.hideKeyboard(ActivityLogin.this, mSignInButton);

    }

    @Override
    public void setRememberMeCheckedState(boolean isChecked) {

        if (mRememberMe != null) {
            mRememberMe.setChecked(isChecked);
        }

    }

    /**
     * Show error dialogs based on a login result code.
     */
    @Override
    public void showFailureDialogWithResultCode(int activityResultCode) {

        WtcLog.debug(TAG, String.format(Locale.ENGLISH, "showFailureDialogWithResultCode(activityResultCode=%d)", activityResultCode), WtcLog.LOG_CATEGORIES.DATA);

        String message = null;

        switch (activityResultCode) {
            case 1:
            case 23:
                message = getResources().getString(R.string.login_error_bad_username_password);
                break;

            case 2:
                message = getResources().getString(R.string.login_error_server_not_found);
                break;

            case 3:
                message = getResources().getString(R.string.login_error_no_network);
                break;

            case 4:
                message = getResources().getString(R.string.login_error_cell);
                break;

            case 6:
                message = getResources().getString(R.string.login_error_no_profile);
                break;

            case 9:
                message = getResources().getString(R.string.login_error_no_servers);
                break;

            case 14:
                message = getResources().getString(R.string.login_error_limit_reached);
                break;

            case 15:
                message = getResources().getString(R.string.error_remote_disconnect);
                break;

            case 16:
                message = getResources().getString(R.string.login_error_no_talkgroups);
                break;

            case 17:
                message = getResources().getString(R.string.login_error_server_not_found);
                break;

            case 18:
                message = getResources().getString(R.string.login_error_connection_timeout);
                break;

            case 20:
                message = getResources().getString(R.string.login_error_invalid_license);
                break;

            case 21:
                message = getResources().getString(R.string.login_insecure_server_address_warning);
                break;

            case 27:
                // message stays null, so the generic failure dialog below is skipped for this
                // code.
                showAccountExpiredDialog(getResources().getString(R.string.login_error_account_expired));
                break;

            case 26:
                message = getResources().getString(R.string.login_error_no_servers);
                break;

            case 24:
                message = getResources().getString(R.string.login_error_no_voicestack_access);
                break;

            case 25:
                message = getResources().getString(R.string.login_error_no_voicestack_defined);
                break;

            case 29:
                message = getResources().getString(R.string.login_error_no_voicestack_defined);
                break;

            default:
                break;
        }

        if (message != null) {
            showFailureDialogWithString(message);
        }
    }

    @Override
    public void showFailureDialogWithString(String message) {

        WtcLog.debug(TAG, String.format(Locale.ENGLISH, "showFailureDialogWithString(message=%s)", message), WtcLog.LOG_CATEGORIES.DATA);

        // If a tracked dialog is already showing, the new message is dropped, not queued.
        if ((message != null) && ((mAlertDialog == null) || !mAlertDialog.isShowing())) {

            // Show AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mContextThemeWrapper);

            builder.setTitle(R.string.login_error_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, null);

            mAlertDialog = builder.create();
            mAlertDialog.show();

        }

    }

    /**
     * Offers to proceed, which opens the sign-up web view, or to close. Like the other tracked
     * dialogs, it is skipped while one is showing.
     */
    public void showAccountExpiredDialog(String message) {

        WtcLog.debug(TAG, String.format(Locale.ENGLISH, "showAccountExpiredDialog(message=%s)", message), WtcLog.LOG_CATEGORIES.DATA);

        if ((message != null) && ((mAlertDialog == null) || !mAlertDialog.isShowing())) {

            // Show AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mContextThemeWrapper);

            builder.setTitle(R.string.login_error_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.login_error_proceed, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openWebViewToWaveOnCloud();
                                }
                            }
                    )
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

            mAlertDialog = builder.create();
            mAlertDialog.show();

        }
    }

    @Override
    public void showFailureDialogForNoNetwork() {

        if ((mAlertDialog == null) || !mAlertDialog.isShowing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContextThemeWrapper);

            builder.setTitle(getResources().getString(R.string.login_error_no_network_title))
                    .setMessage(	getResources().getString(R.string.login_error_no_network))
                    .setPositiveButton(R.string.login_no_network_try_again, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            activityLoginPresenter.onSignInClicked();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            mAlertDialog = builder.create();
            mAlertDialog.show();

        }

    }

    @Override
    public void setSignInButtonColor(boolean isValidOrLocked) {
        if (mSignInButton != null) {
            if (isValidOrLocked) {
                mSignInButton.setTextColor(getResources().getColor(R.color.activitylogin_signin_text_primary));
            } else {
                mSignInButton.setTextColor(getResources().getColor(R.color.activitylogin_signin_text_secondary));
            }
        }
    }

    /**
     * Tapping the title sends the trimmed password text to the presenter, or an empty string if
     * the password view does not exist. onCreate calls this after initializeSigninScreen, so the
     * view is normally present.
     */
    private void setWaveIconLogoDebugModeListener() {
        if (mWaveTitleText != null) {
            mWaveTitleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(mPasswordView != null) {
                        activityLoginPresenter.onWAVEClick(mPasswordView.getText().toString().trim());
                    } else {
                        activityLoginPresenter.onWAVEClick("");
                    }
                }

            });

        }
    }

    @Override
    public void startActivityHome() {

        WtcLog.debug(TAG, "startActivityHome()", WtcLog.LOG_CATEGORIES.DATA);

        Intent intent = new Intent(ActivityLogin.this, ActivityHome.class);

        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }

    @Override
    public void startActivityConnecting() {

        WtcLog.debug(TAG, "startActivityConnecting()", WtcLog.LOG_CATEGORIES.DATA);

        Intent intent = new Intent(ActivityLogin.this, ActivityConnecting.class);
        intent.putExtra(TAG, true);
        intent.putExtra("reconnect", false);
        startActivityForResult (intent, 111);

    }

    /**
     * Sets up the views of the sign in form.
     */
    @Override
    public void initializeSigninScreen() {

        initializeSignInBoxes();

        //Overflow menu via the device menu button
        Utils.enableDeviceMenuButtonToShowOverflowMenu(this);

        setupWAVESplash();
        setupTakeATour();
        setupTrial();
        setupBuildVersion();
    }

    private void setupTrial() {

        // Found only once; setTrialVisibility depends on this field and dereferences it without a
        // check.
        if(trialCreation == null){
            trialCreation = (TextView) findViewById(R.id.activitylogin_trial_creation);
        }

        if(trialCreation != null) {
            trialCreation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebViewToWaveOnCloud();
                }
            });

            // The trial link is visible only when settings are unlocked and the user type is 1,
            // the type that gives the on-cloud title; every other case hides it.
            if(!mPreferences.getSettingsLocked()) {
                if (mPreferences.getUserType() == 1) {
                    trialCreation.setVisibility(View.VISIBLE);
                } else {
                    trialCreation.setVisibility(View.GONE);
                }
            } else {
                trialCreation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the launch extras to the presenter; the bundle is null when the intent carries no
     * extras.
     */
    private void loadSignInScreenData(Bundle extras) {
        Bundle bundle = extras;
        if(extras != null){
            bundle = getIntent().getExtras();
        }

        activityLoginPresenter.onLoginDataLoaded(bundle);
    }

    private void initializeSignInBoxes() {
        mUsernameView = (EditText) findViewById(R.id.activitylogin_edit_username);
        mUsernameView.addTextChangedListener(this);

        mPasswordView = (EditText) findViewById(R.id.activitylogin_edit_password);
        mPasswordView.addTextChangedListener(this);

        mServerView = (EditText) findViewById(R.id.activitylogin_edit_server);
        mServerView.addTextChangedListener(this);
        // The action is consumed only when its id is signin_server or IME_NULL and the presenter
        // returns true; otherwise it returns false and the keyboard's default handling runs.
        mServerView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                return ((id == R.id.signin_server
                        || id == EditorInfo.IME_NULL)
                        && activityLoginPresenter.onServerAddressEdited());
            }
        });

        mChangeServerAddress = findViewById(R.id.activitylogin_change_server_address);
        mChangeServerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityLoginPresenter.onChangeServerAddressViewClick();
            }
        });

        mRememberMe = (CheckBox) findViewById(R.id.activitylogin_remember_me);
        // onClick runs after the CheckBox has toggled, so isChecked is already the new state.
        mRememberMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityLoginPresenter.onRememberMeCheckClick(((CheckBox)v).isChecked());
            }
        });

        mSignInButton = (Button) findViewById(R.id.activitylogin_button_sign_in);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityLoginPresenter.onSignInClicked();
            }
        });
    }

    /**
     * Records the tour choice in analytics, then opens the web view with the tour URL and title.
     * The view is used without a null check.
     */
    private void setupTakeATour()
    {
        TextView take_a_tour = (TextView) findViewById(R.id.activitylogin_take_a_tour);

        take_a_tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Report tour selection to analytics
                mSession.getAnalytics().sendTourSelected();

                Intent tourIntent = new Intent(ActivityLogin.this, ActivityWebView.class);
                tourIntent.putExtra("com.zalvidor.wave512.web_view_url", WaveTourURLManager.getURL(getResources()));
                tourIntent.putExtra("com.zalvidor.wave512.web_view_title", getString(R.string.tour_title_screen));
                startActivity(tourIntent);

            }

        });

    }


    /**
     * Shows the version label resource, then ": ", then a fixed version string.
     */
    private void setupBuildVersion() {

        TextView buildVersion = (TextView)findViewById(R.id.activitylogin_build_version);

        if(buildVersion != null) {

            String versionNumber = new StringBuilder(getResources().getString(R.string.login_screen_version)).append(": ")
                    .append("4.0.10.69010").toString();
            buildVersion.setText(versionNumber);
        }
    }

    @Override
    public void setLineColors(boolean incorrectUsername, boolean incorrectPassword, boolean incorrectServerAddress) {

        int incorrectColorId = getResources().getColor(R.color.activitylogin_text_field_entry_line_error);
        int correctColorId = getResources().getColor(R.color.activitylogin_text_field_entry_line);

        int underlineColorIdForUsername;
        int underlineColorIdForPassword;
        int serverLineColorId;

        underlineColorIdForPassword = incorrectPassword ? incorrectColorId : correctColorId;
        underlineColorIdForUsername = incorrectUsername ? incorrectColorId : correctColorId;
        serverLineColorId = incorrectServerAddress ? incorrectColorId : correctColorId;

        findViewById(R.id.activitylogin_username_divider).setBackgroundColor(underlineColorIdForUsername);
        findViewById(R.id.activitylogin_password_divider).setBackgroundColor(underlineColorIdForPassword);
        findViewById(R.id.activitylogin_server_divider).setBackgroundColor(serverLineColorId);


    }


    /**
     * Runs only when the intent came from the launcher. It scans the installed apps for one fixed
     * package name, and on the first match it reports to analytics, shows an untracked
     * default-themed dialog and stops scanning. It returns whether a match was found.
     */
    private boolean detectOldWaveAppRunning() {
        boolean found = false;

        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            PackageManager pm = this.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("com.twistpair.wavecommunicator")) {
                    mSession.getAnalytics().sendMultipleVersionsError();
                    new AlertDialog.Builder(ActivityLogin.this)
                            .setMessage(R.string.login_other_wave_app_message)
                            .setPositiveButton(R.string.OK, null).create().show();
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    @Override
    public void showDozeErrorDialog() {

        WtcLog.debug(TAG, "showDozeErrorDialog()", WtcLog.LOG_CATEGORIES.DATA);

        final String message = this.getString(R.string.login_error_doze_enabled);

        if ((mAlertDialog == null) || !mAlertDialog.isShowing()) {

            // Show AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mContextThemeWrapper);

            builder.setTitle(R.string.login_error_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                turnOffBatterySaver();
                            } catch (ActivityNotFoundException e) {
                                WtcLog.info(TAG, "showDozeErrorDialog(): no activity handles the battery optimization settings action");
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            mAlertDialog = builder.create();
            mAlertDialog.show();

        }
    }

    /**
     * Sets both buttons explicitly so exactly one is checked, then reports the choice. The
     * on-cloud method mirrors this.
     */
    private void processEnterpriseSelection(){
        onCloudRadioButton.setChecked(false);
        enterpriseRadioButton.setChecked(true);
        activityLoginPresenter.onWelcomeEnterpriseSelected();
    }

    private void processOnCloudSelection(){
        onCloudRadioButton.setChecked(true);
        enterpriseRadioButton.setChecked(false);
        activityLoginPresenter.onWelcomeOnCloudSelected();
    }

    /**
     * Looks up the welcome views and wires the two choice rows, the next button, the
     * change-user-type link and the trial link. On-cloud starts checked. It tells the presenter
     * only after everything is wired.
     */
    private void initializeWelcomeScreen() {
        mWelcomeContainerView = (ScrollView) findViewById(R.id.activiylogin_welcome_container);
        mActivityLoginFormView = findViewById(R.id.activitylogin_form);
        mWaveTitleText = (TextView) findViewById(R.id.activitylogin_WAVE_text);
        mNextWelcomeButton = (Button) findViewById(R.id.activitylogin_welcome_button_next);
        mChangeUserType = findViewById(R.id.activitylogin_change_user_type);
        trialCreationWelcome = (TextView) findViewById(R.id.activitylogin_welcome_trial_creation);

        onCloudRadioButton = (RadioButton) findViewById(R.id.activitylogin_welcome_radio_oncloud);
        TextView onCloudRadioDescription = (TextView) findViewById(R.id.activitylogin_welcome_custom_radio_description_oncloud);
        TextView onCloudRadioTitle = (TextView) findViewById(R.id.activitylogin_welcome_custom_radio_title_oncloud);

        onCloudRadioButton.setOnTouchListener(onCloudTouchListener);
        // The touch listener consumes touches, so this click listener runs only for clicks that
        // don't come from a touch, such as performClick.
        onCloudRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnCloudSelection();
            }
        });

        // The title and description share the touch listener, so tapping the text also selects
        // that option.
        onCloudRadioDescription.setOnTouchListener(onCloudTouchListener);
        onCloudRadioTitle.setOnTouchListener(onCloudTouchListener);
        onCloudRadioButton.setButtonTintList(ContextCompat.getColorStateList(this, R.color.row_item_welcome_radio_button_states));

        enterpriseRadioButton = (RadioButton) findViewById(R.id.activitylogin_welcome_radio_enterprise);
        TextView enterpriseRadioDescription = (TextView) findViewById(R.id.activitylogin_welcome_custom_radio_description_enterprise);
        TextView enterpriseRadioTitle = (TextView) findViewById(R.id.activitylogin_welcome_custom_radio_title_enterprise);

        enterpriseRadioButton.setOnTouchListener(enterpriseTouchListener);
        enterpriseRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processEnterpriseSelection();
            }
        });

        enterpriseRadioDescription.setOnTouchListener(enterpriseTouchListener);
        enterpriseRadioTitle.setOnTouchListener(enterpriseTouchListener);
        enterpriseRadioButton.setButtonTintList(ContextCompat.getColorStateList(this, R.color.row_item_welcome_radio_button_states));

        // The default choice is on-cloud; the presenter is not told about it until a selection or
        // onWelcomeScreenInitialized.
        onCloudRadioButton.setChecked(true);
        enterpriseRadioButton.setChecked(false);

        mNextWelcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityLoginPresenter.onNextWelcomeButtonClick();

            }
        });

        // The link is wired only while unlocked. It becomes visible in debug mode or before the
        // first successful sign-in; otherwise its visibility is left as the layout and other calls
        // set it. It is the same view as mChangeUserType.
        if (!mPreferences.getSettingsLocked()) {
            if (changeUserType == null) {
                changeUserType = (TextView) findViewById(R.id.activitylogin_change_user_type);
            }

            if (changeUserType != null) {
                changeUserType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activityLoginPresenter.onChangeUserTypeViewClick();
                    }
                });

                if (mPreferences.getDebugEnabled() || !mPreferences.getHasSignedInSuccessfully()) {
                    changeUserType.setVisibility(View.VISIBLE);
                }
            }

        }

        trialCreationWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebViewToWaveOnCloud();
            }
        });

        activityLoginPresenter.onWelcomeScreenInitialized();
      }

      /**
       * The trial links and the account-expired dialog's proceed button all open this web view.
       */
      private void openWebViewToWaveOnCloud() {
          Intent waveOnCloudWebView = new Intent(this, ActivityWebView.class);
          waveOnCloudWebView.putExtra("com.zalvidor.wave512.web_view_url", WEB_VIEW_CLOUD_URL);
          waveOnCloudWebView.putExtra("com.zalvidor.wave512.enable_javascript",true);
          startActivity(waveOnCloudWebView);
      }

    @Override
    public void setChangeUserTypeVisibility(int visibility) {
        if (mChangeUserType != null) {
            mChangeUserType.setVisibility(visibility);
        }
    }

    /**
     * Set the visibility of the elements related to the Server Address
     */
    @Override
    public void setServerViewLayoutVisibility(int visibility) {

        final View serverText = findViewById(R.id.activitylogin_server_text);
        if(serverText != null) {
            serverText.setVisibility(visibility);
        }

        final View serverDivider = findViewById(R.id.activitylogin_server_divider);
        if(serverDivider != null) {
            serverDivider.setVisibility(visibility);
        }

        final View serverEdit = findViewById(R.id.activitylogin_edit_server);
        if (serverEdit != null) {
            serverEdit.setVisibility(visibility);
        }

        if (mChangeServerAddress != null) {
            if (visibility == View.GONE && !mPreferences.getSettingsLocked() && (mPreferences.getUserType() != 1 || mPreferences.getDebugEnabled())) {
                mChangeServerAddress.setVisibility(View.VISIBLE);

            } else {
                mChangeServerAddress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTrialVisibility(int visibility) {
        // No null check; setupTrial must have found the view first.
        trialCreation.setVisibility(visibility);
    }

    /**
     * Each view is looked up by id and skipped if it is missing from the layout.
     */
    private void setUsernameAndPasswordLayoutVisibility(int visibility) {
        final View usernameText = findViewById(R.id.activitylogin_username_text);
        if(usernameText != null) {
            usernameText.setVisibility(visibility);
        }

        final View usernameEdit = findViewById(R.id.activitylogin_edit_username);
        if(usernameEdit != null) {
            usernameEdit.setVisibility(visibility);
        }

        final View usernameDivider = findViewById(R.id.activitylogin_username_divider);
        if(usernameDivider != null) {
            usernameDivider.setVisibility(visibility);
        }

        final View passwordText = findViewById(R.id.activitylogin_password_text);
        if(passwordText != null) {
            passwordText.setVisibility(visibility);
        }

        final View passwordEdit = findViewById(R.id.activitylogin_edit_password);
        if(passwordEdit != null) {
            passwordEdit.setVisibility(visibility);
        }

        final View passwordDivider = findViewById(R.id.activitylogin_password_divider);
        if(passwordDivider != null) {
            passwordDivider.setVisibility(visibility);
        }


    }

    //Shows the editable sign in fields.
    public void showUnlockedScreen() {
        setUsernameAndPasswordLayoutVisibility(View.VISIBLE);
        if (!mPreferences.getHasSignedInSuccessfully() && !mPreferences.getSettingsLocked()) {
            setServerViewLayoutVisibility(View.VISIBLE);

        } else {
            setServerViewLayoutVisibility(View.GONE);
        }

        if (mSignInButton != null) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)mSignInButton.getLayoutParams();
            int bottom = (int)Utils.convertDpToPixel(getResources().getDimension(R.dimen.activitylogin_signin_btn_margin), ActivityLogin.this) / 2;

            marginParams.setMargins(0,0,0,bottom);
        }

        // The change-user-type link is forced visible for any user who is not on-cloud; this
        // method never hides it.
        if (mChangeUserType != null && !mPreferences.isOnCloudUser()) {
            mChangeUserType.setVisibility(View.VISIBLE);
        }

        if (mRememberMe != null) {
            mRememberMe.setVisibility(View.VISIBLE);
        }
    }

    //Prevent the users from modifying any field.
    public void showLockedScreen() {
        setUsernameAndPasswordLayoutVisibility(View.GONE);
        // Locked settings make setServerViewLayoutVisibility hide the change-server link too.
        setServerViewLayoutVisibility(View.GONE);

        if (mSignInButton != null) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)mSignInButton.getLayoutParams();
            int top = (int)Utils.convertDpToPixel(getResources().getDimension(R.dimen.activitylogin_username_margin_top), ActivityLogin.this) / 2;
            int bottom = (int)Utils.convertDpToPixel(getResources().getDimension(R.dimen.activitylogin_signin_btn_margin), ActivityLogin.this) /2;

            marginParams.setMargins(0, top, 0, bottom);
        }

        if (mRememberMe != null) {
            mRememberMe.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserTypeTitleTextView(int userType) {
        if (userType == 1) {
            mWaveTitleText.setText(String.format(getResources().getString(R.string.app_full_name_param), getResources().getString(R.string.login_subtitle_oncloud)));
        } else if (userType == 2){
            mWaveTitleText.setText(String.format(getResources().getString(R.string.app_full_name_param), getResources().getString(R.string.login_subtitle_enterprise)));
        }
    }

    @Override
    public void showWelcomeScreen() {
        mWelcomeContainerView.setVisibility(View.VISIBLE);
        mActivityLoginFormView.setVisibility(View.GONE);
    }

    @Override
    public void showSignInScreen() {
        mWelcomeContainerView.setVisibility(View.GONE);
        mActivityLoginFormView.setVisibility(View.VISIBLE);
    }

    /**
     * Will display a developer options popup menu once the debug label is long pressed.
     */
    private void initDebugDeveloperOptionsMenu() {

        TextView debugText = (TextView) findViewById(R.id.activitylogin_debug_text);
        debugText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu devOptionsPopupMenu = new PopupMenu(ActivityLogin.this, view);
                devOptionsPopupMenu.getMenuInflater().inflate(R.menu.activitylogin_developer_option_menu, devOptionsPopupMenu.getMenu());

                MenuItem cloudConnect = devOptionsPopupMenu.getMenu().getItem(1);

                cloudConnect.setTitle("CloudConnect(" + mPreferences.getCloudConnectDomain() + ")");

                if(mPreferences.getUserType() == 2) {
                    cloudConnect.setVisible(false);
                }

                devOptionsPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        if (menuItem.getItemId() == R.id.reset_user_type) {
                            activityLoginPresenter.onResetUserType();

                        } else if (menuItem.getItemId() == R.id.cloud_connect) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this);
                            builder.setTitle("CloudConnect Domain");
                            // which is the index of the chosen entry in
                            // WSDKPreferences.CLOUDCONNECT, passed unchanged to the presenter.
                            builder.setItems(WSDKPreferences.CLOUDCONNECT, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activityLoginPresenter.onCloudConnectDomainSelected(which);
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else if (menuItem.getItemId() == R.id.disable_debug){
                            // The flag is saved before recreate so the rebuilt screen starts with
                            // debug off.
                            mPreferences.setDebugEnabled(false);
                            recreate();
                        }
                        else if (menuItem.getItemId() == R.id.force_crash){
                            // Throws from the menu listener, so the app crashes with this
                            // exception.
                            throw new RuntimeException("Force a crash? Sure! let's do it. ^_^");
                        } else if(menuItem.getItemId() == R.id.debug_logs){
                            Intent intent = new Intent(ActivityLogin.this, ActivityDebug.class);
                            startActivity(intent);

                        }
                        // Every item, including ids not matched above, counts as handled.
                        return true;
                    }

                });

                devOptionsPopupMenu.show();
                return true;
            }
        });
    }

    /**
     * Asks the system to exempt this package from battery optimization. startActivity throws
     * ActivityNotFoundException if nothing handles the request, and showDozeErrorDialog catches
     * it.
     */
    public void turnOffBatterySaver() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onConnectionCallback(int type) {
        if((type == 4 || type == 3) &&
                activityLoginPresenter != null){
            activityLoginPresenter.attemptAutoLogin();
        }
    }

}

/*
 * Drives the login screen: it reacts to activity lifecycle calls and view events, copies field
 * text into the shared WaveConnectInfo, stores it in WSDKPreferences, validates it, and asks the
 * WaveSessionController to sign in. Sign-in outcomes come back as integer result codes through
 * processResponseSignIn or onActivityResult and are handled by onSignin. onSignin updates the
 * login flags, shows a dialog and field highlights, signs out again, or opens the home screen.
 * setView must be called before any lifecycle or event method, because most of them call the view.
 * isConnecting stops the connecting screen from opening twice. mLockedStatus holds a pending
 * settings lock that is written to preferences only on a successful sign-in or an unlock.
 */
package com.zalvidor.wave512;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import com.zalvidor.wave512.hockeyapp.HockeyAppRegistrant;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.session.WaveConnectInfo;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.util.WtcString;

import java.net.URI;
import java.util.Locale;

public class ActivityLoginPresenterImpl implements ActivityLoginPresenter {

    /**
     * Log tag passed to every WtcLog call in this class.
     */
    public static final String TAG = WtcLog.TAG(ActivityLoginPresenterImpl.class);

    // index of items in welcome screen radio list to determine user type
    private static final int ONCLOUD_USER_TYPE_SELECTION = 0;
    /**
     * Values of selectedIndex, matched by onNextWelcomeButtonClick against the radio choice
     * recorded by the two welcome selection callbacks.
     */
    private static final int ENTERPRISE_USER_TYPE_SELECTION = 1;

    /**
     * Positions in the array returned by WaveConnectInfo.validate(); a position counts as invalid
     * only when it holds the matching upper-case field name.
     */
    private static final int USERNAME_VALIDATION_INDEX = 1;
    private static final int PASSWORD_VALIDATION_INDEX = 2;
    private static final int SERVER_VALIDATION_INDEX = 0;

    private static final String NO_TALKGROUP_OR_PHONENUMBER = "16 no talk group or phone number";
    private static final String REMOTE_DISCONNET = "15 remotely disconnected";
    private static final String NO_PROFILE = "6 no profiles";
    private static final String FAIL_LOCATOR = "17 fail finding locator";
    private static final String DOZE_ERROR = "22 doze enabled";
    private static final String SERVER_ERROR = "2 bad server address";
    private static final String CREDENTIAL_ERROR = "1 invalid credentials";

    /**
     * Preferences are read in the constructor, so they must be non-null when the presenter is
     * built.
     */
    private WSDKPreferences mPreferences;
    /**
     * Shared holder of username, password, server and profile id; onLoginDataLoaded replaces it
     * with a new instance, after which the object passed to the constructor is no longer used
     * here.
     */
    private WaveConnectInfo mConnectInfo;
    private WaveSessionController mSession;

    /**
     * Set in onPause and cleared in onResume; startActivityHome uses it to block the
     * connecting/disconnected route to the home screen while paused.
     */
    private boolean isPaused = false;
    /**
     * Guards startActivityConnecting so the connecting screen opens once per attempt; cleared when
     * a sign-in activity result arrives.
     */
    private boolean isConnecting = false;
    /**
     * Counts password-field submissions while settings are locked; the fifth one opens the unlock
     * dialog.
     */
    private int mUnlockCounter = 0;
    private int selectedIndex = 0;
    /**
     * Pending lock state: set by the lock key, cleared by onUnlock, written to preferences only on
     * result 100. When true, onSignInClicked skips field validation.
     */
    private boolean mLockedStatus = false;

    /**
     * Compared in onWAVEClick against the text typed in the password field.
     */
    private static final String DEBUG_KEY = "debug"; // Enter this password to enable debug mode
    private static final String SETTINGS_LOCKED_KEY = "LockM3"; // Enter this password to lock the settings
    private ActivityLoginView view;
    private Context mContext;


    /**
     * Seeds mLockedStatus from the stored lock so that a locked client stays locked after its next
     * successful sign-in.
     */
    public ActivityLoginPresenterImpl(Context context, WaveSessionController session, WaveConnectInfo connectInfo, WSDKPreferences preferences) {
        mContext = context;
        mSession = session;
        mConnectInfo = connectInfo;
        mPreferences = preferences;
        mLockedStatus = mPreferences.getSettingsLocked();

    }
	
	
	/*---------------------------------------------------
	 * INITIALIZATION
	 *---------------------------------------------------*/
	
	/* (non-Javadoc)
	 * @see com.zalvidor.wave512.ActivityLoginPresenter#setView(com.zalvidor.wave512.ActivityLoginView)
	 */
	@Override
	public void setView(ActivityLoginView view) {
		// Must run before any other callback; nearly every method dereferences view without a null
		// check.
		this.view = view;
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.wave512.ActivityLoginPresenter#onCreate()
	 */
	@Override
	public void onCreate() {
		// Initialize login screen elements based on user preferences

		//resets the bluetooth preferences if disconnected
		if (mSession.isDisconnected()) {
			mPreferences.resetBluetoothPreferences();
		}
		// Applies the server-field visibility for the stored user type before the screen is shown.
		setupServerAddressViewVisibility();

		mSession.getAnalytics().sendLoginVisible();
	}

    @Override
    public void processResponseSignIn(int actvityResultCode) {
	  	  // Routes the code through the same onSignin handling used for activity results.
	  	  WtcLog.debug(TAG, String.format(Locale.ENGLISH, "processResponseSignIn(activityResultCode=%d)",actvityResultCode),WtcLog.LOG_CATEGORIES.DATA);
	  	  onSignin(actvityResultCode);
    }
	
	/* (non-Javadoc)
	 * @see com.zalvidor.wave512.ActivityLoginPresenter#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Do nothing.
	}

	/*---------------------------------------------------
	 * ACTIVITY LIFECYCLE
	 *---------------------------------------------------*/
	
	
	@Override
	public void onResume() {
		
		// Goes home when the session is connected, or when it is connecting or disconnected but
		// its channels and endpoints were ready at some point.
		if (mSession != null && (((mSession.isConnecting() || mSession.isDisconnected()) && mSession.wereChannelsAndEndpointsEverReady()) || mSession.isConnected())) {
            WtcLog.debug(TAG, "onResume(): startActivityHome()",WtcLog.LOG_CATEGORIES.DATA);
			// isPaused is still true here after an onPause, so within this call only the
			// isConnected branch of startActivityHome can open the home screen.
			startActivityHome();
		}

		// Cleared only after the home check above, so later callbacks can use the
		// connecting/disconnected route.
		isPaused = false;
		
		// A new registrant is created and registration is requested on every resume.
		HockeyAppRegistrant hockeyAppRegistrant = new HockeyAppRegistrant(mPreferences,mContext);
		hockeyAppRegistrant.registerHockeyAppIfReleaseBuild();

		// On-cloud users get no server field unless debug is on; showServerAddressViews still
		// hides it when settings are locked.
		if (mPreferences.isOnCloudUser()) {
			view.setServerViewLayoutVisibility(View.GONE);
			if (mPreferences.getDebugEnabled()) {
				showServerAddressViews(true);
			}
		}

		// The change-user-type link appears only before the first successful sign-in and only when
		// settings are unlocked.
		if (!mPreferences.getHasSignedInSuccessfully() && !mPreferences.getSettingsLocked()) {
			view.setChangeUserTypeVisibility(View.VISIBLE);
		}
		else {
			view.setChangeUserTypeVisibility(View.GONE);
		}
		
		// attempt to autologin if startstate is 2 or 3
		boolean attemptAutoLogin = (mPreferences.getStartState() == 2 || mPreferences.getStartState() == 3) ? true : false;
		
		// Start states 2 and 3 start connection polling; attemptAutoLogin later sets the state to
		// 1, so this happens once per stored state.
		if (attemptAutoLogin){
			mSession.getDataConnectionManager().startPollingForConnection();
		}	
		
		// Runs on every resume, whatever the session state.
		mPreferences.resetBluetoothPreferences();
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.wave512.ActivityLoginPresenter#onPause()
	 */
	@Override
	public void onPause() {
		// Copies the fields first so persistCredentials saves what is on screen; skipped while
		// locked so locked credentials are not overwritten.
		setConnectInfo();
		isPaused = true;
		
		if (mSession != null && !mPreferences.getSettingsLocked()) {			
			persistCredentials();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zalvidor.wave512.ActivityLoginPresenter#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Unlike onPause, this saves credentials even when settings are locked.
		setConnectInfo();
		if (mSession != null) {
			persistCredentials();
		}
	}
	
	/**
	 * An empty field keeps the previous value. Example: username field "" with stored "user1"
	 * leaves "user1", so clearing a field never erases saved data through this path.
	 */
	private void setConnectInfo() {
		WtcLog.info(TAG, "setConnectInfo()", WtcLog.LOG_CATEGORIES.DATA);
        mConnectInfo.setUsername((WtcString.isNullOrEmpty(view.getUsername()) ? mConnectInfo.getUsername() : view.getUsername()));
		mConnectInfo.setPassword((WtcString.isNullOrEmpty(view.getPassword()) ? mConnectInfo.getPassword() : view.getPassword()));
		mConnectInfo.setServer((WtcString.isNullOrEmpty(view.getServerAddress()) ? mConnectInfo.getServer() : view.getServerAddress()));	
	}

	/**
	 * Writes the password as it is, whatever the remember-me setting; doNotPersistCredentials is
	 * the variant that can blank it.
	 */
	private void persistCredentials() {
		WtcLog.info(TAG, "persistCredentials()", WtcLog.LOG_CATEGORIES.DATA);
		mPreferences.setUsername(mConnectInfo.getUsername());
		mPreferences.setPassword(mConnectInfo.getPassword());
		mPreferences.setServer(mConnectInfo.getServer());
	}
	
	private void setDebugEnabled(boolean debugEnabled) {
		WtcLog.info(TAG, "setDebugEnabled()", WtcLog.LOG_CATEGORIES.DATA);
		mPreferences.setDebugEnabled(debugEnabled);
	}
	
	/**
	 * Changes only the in-memory flag; preferences get it on result 100 in onSignin or through
	 * onUnlock.
	 */
	private void setSettingsLocked(boolean locked) {
		WtcLog.info(TAG, "setSettingsLocked()", WtcLog.LOG_CATEGORIES.DATA);
		mLockedStatus = locked;
	}
	
	private boolean isConnectInfoValidated() {
		WtcLog.info(TAG, "isConnectInfoValidated()", WtcLog.LOG_CATEGORIES.DATA);
		// The array must have at least three entries, because positions 0 to 2 are read
		// unconditionally.
		String[] validationResults = mConnectInfo.validate();
		boolean usernameInvalid = false, passwordInvalid = false, serverInvalid = false;

		// Set the focus on the first invalid field
		if (validationResults[USERNAME_VALIDATION_INDEX] != null && validationResults[USERNAME_VALIDATION_INDEX].equals("USERNAME")) {
			WtcLog.info(TAG, "isConnectInfoValidated(): view.requestUsernameViewFocus()", WtcLog.LOG_CATEGORIES.DATA);
			view.requestUsernameViewFocus();
		} else if (validationResults[PASSWORD_VALIDATION_INDEX] != null && validationResults[PASSWORD_VALIDATION_INDEX].equals("PASSWORD")) {
			WtcLog.info(TAG, "isConnectInfoValidated(): view.requestPasswordViewFocus()", WtcLog.LOG_CATEGORIES.DATA);
			view.requestPasswordViewFocus();
		} else {
			WtcLog.info(TAG, "isConnectInfoValidated(): view.requestServerAddressViewFocus()", WtcLog.LOG_CATEGORIES.DATA);
			view.requestServerAddressViewFocus();
		}
			
		// Determine if any of the fields are invalid and set the flags for the validations
		if (!mPreferences.isOnCloudUser() 
				&& validationResults[SERVER_VALIDATION_INDEX] != null 
				&& validationResults[SERVER_VALIDATION_INDEX].equals("SERVER")) {
			serverInvalid = true;
		}

		if (validationResults[USERNAME_VALIDATION_INDEX] != null 
				&& validationResults[USERNAME_VALIDATION_INDEX].equals("USERNAME")) {
			usernameInvalid = true;
		}

		if (validationResults[PASSWORD_VALIDATION_INDEX] != null 
				&& validationResults[PASSWORD_VALIDATION_INDEX].equals("PASSWORD")) {
			passwordInvalid = true;
		}
		
		// Set the line colors for each of the validations
        view.setLineColors(usernameInvalid, passwordInvalid, serverInvalid);
		
		// Valid only when none of the three flags is set; the result decides between attemptSignin
		// and the shake animation.
		boolean connectInfoValid = ((!usernameInvalid) && (!passwordInvalid) && (!serverInvalid)) ? true : false;
		WtcLog.info(TAG,String.format(Locale.ENGLISH, "isConnectInfoValidated(): return %b" ,connectInfoValid), WtcLog.LOG_CATEGORIES.DATA);
		return connectInfoValid;
	}

	/**
	 * Uses stored credentials instead of the screen fields, then takes the normal attemptSignin
	 * path, including its doze and session-state checks.
	 */
	@Override
	public void attemptAutoLogin(){
		
		WtcLog.info(TAG, "attemptAutoLogin()", WtcLog.LOG_CATEGORIES.CONNECTING);
		// If autologin is initiated, set the startState to 1
		mPreferences.setStartState(1);

		mConnectInfo.setUsername(mPreferences.getUsername());
		mConnectInfo.setPassword(mPreferences.getPassword());
		mConnectInfo.setServer(mPreferences.getServer());
		attemptSignin();
	}

	private void attemptSignin() {
		// Doze blocks the signin; otherwise sign in only if not signed out and disconnected
		if (WaveEnforcePowerSaveDisabledService.checkIfDozeAndShouldPreventSignIn(((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE)), mSession)) 
		{
			WtcLog.debug(TAG, "attemptSignin(): view.showDozeErrorDialog()", WtcLog.LOG_CATEGORIES.DATA);
            view.showDozeErrorDialog();
		}
		else if (!mPreferences.getLogOutCompleted()
				&& mSession.isDisconnected()) {
			// Saves the credentials before the request, so they remain stored even if the sign-in
			// fails.
			persistCredentials();
			
			/** Sign in if is On-Cloud User or if server address is valid **/
			if (!mConnectInfo.isSameUserAndServer(mSession.getLastStartConnectInfo())) {
				mConnectInfo.setProfileId(""); // unset profile id only if user is signing in with different credentials
			}
			
			if (mPreferences.isOnCloudUser()) {
                WtcLog.debug(TAG, "attemptSignin(): isOnCloudUser(): mSession.requestSignin(..)",WtcLog.LOG_CATEGORIES.DATA);
				// The connecting screen opens before the request, so any result arrives after it
				// is shown.
				startActivityConnecting();
                mSession.requestSignin(mConnectInfo);
			} else {
				try {
					// Check for valid server address
					String serverIp = mConnectInfo.getServer();
					if (!serverIp.startsWith("http") && !serverIp.startsWith("wtcp")) {
						serverIp = "http://" + serverIp;
					}
					URI serverAddressURI = new URI(serverIp);

					// If the server address appears invalid, request server address be re-entered
					if (serverAddressURI.getHost() != null && 
							serverAddressURI.getScheme() != null && serverAddressURI.getPath() != null) {
						WtcLog.debug(TAG, "attemptSignin(): mSession.requestSignin(..)",WtcLog.LOG_CATEGORIES.DATA);
						startActivityConnecting(); 
                        mSession.requestSignin(mConnectInfo);
					} else {
						WtcLog.debug(TAG, "attemptSignin(): view.showFailureDialogWithString(server not found)",WtcLog.LOG_CATEGORIES.DATA);
                        // Code 2 is the result that onSignin handles as a bad server address.
                        view.showFailureDialogWithResultCode(2);
					}	
				} catch (Exception e) {
				    // A NullPointerException thrown while showing this dialog is swallowed, so
				    // sign-in failure handling does not crash.
				    try {
                        WtcLog.debug(TAG, "attemptSignin(): EXCEPTION: view.showFailureDialogWithString(server not found)",WtcLog.LOG_CATEGORIES.DATA);
                        view.showFailureDialogWithResultCode(2);
                    }
                    catch (NullPointerException nex) {
                	   // ignored
                    }
				}
			}
		}
	}
	

	
	/*---------------------------------------------------
	 * ACTIONABLE EVENTS
	 *---------------------------------------------------*/
	

	/** Opens the home screen when the session is connected or its channels and endpoints were ready */
	private void startActivityHome() {
		WtcLog.debug(TAG, "startActivityHome()",WtcLog.LOG_CATEGORIES.DATA);
		// Because of the grouping, a connected session opens home even while paused; the
		// connecting/disconnected route needs isPaused false.
		if ((!isPaused && ((mSession.isConnecting() || mSession.isDisconnected()) 
				&& mSession.wereChannelsAndEndpointsEverReady()) || mSession.isConnected())) {
			// Cleared so the next attemptSignin is not blocked by a stale log-out flag.
			mPreferences.setLogOutCompleted(false);
			WtcLog.debug(TAG, "startActivityHome(): view.startActivityHome()",WtcLog.LOG_CATEGORIES.DATA);
			view.startActivityHome();
		}
	}

	@Override
	public void onUnlock() {
		WtcLog.debug(TAG, "onUnlock()",WtcLog.LOG_CATEGORIES.DATA);
		setSettingsLocked(false);
		mPreferences.setCollapseServerAddress(false);
		// Unlocking also resets the client to a fresh state (disabling locked settings,
		// clearing the password and recreating the screen).
        mPreferences.setSettingsLocked(false);
		
		// Set the options menu
		view.invalidateOptionsMenu();


		// Unlock screen
		view.hideKeyboard();
        setConnectInfo();
		persistCredentials();
        view.setPassword("");
        view.doRecreation();
		
		mLockedStatus = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WtcLog.debug(TAG, String.format(Locale.ENGLISH, "onActivityResult(requestCode=%d, resultCode=%d, ..)",requestCode,resultCode), WtcLog.LOG_CATEGORIES.DATA);
		// Only result 5 of request 113 is handled; any other result of that request is ignored.
		if (requestCode == 113) {
			if (resultCode == 5) {
				mPreferences.setLogOutCompleted(true);
				mPreferences.setValidLogin(false);
				// The stored password survives only when settings are locked or remember-me is on.
				if (!mPreferences.getSettingsLocked() && !mPreferences.getRememberMe()) {
					mPreferences.setPassword("");
				}
                view.initializeSigninScreen();
			}
		} else if (requestCode == 111) {
		// Failure codes are reported to analytics before any branch runs, so every branch below is
		// counted.
		if (WtcpConstants.ActivityResultCode.isFailureResultCode(resultCode)) {
			mSession.getAnalytics().sendLoginFailure(WtcpConstants.ActivityResultCode.getStringValue(resultCode));
		}

        switch (resultCode) {
			// Marks a log-out and signs out without calling onSignin, so no dialog is shown.
			case 7: 
				mPreferences.setLogOutCompleted(true);
				mPreferences.setValidLogin(false);	
				isConnecting = false;	
				resetConnect();
				break;
			// Signs out, shows the connecting screen again if the session still reports
			// connecting, then lets onSignin show the dialog for the code.
			case 18:
				mPreferences.setValidLogin(false);
				isConnecting = false;	
				resetConnect();
                onSignin(resultCode);
				break;
			case 20:
				mPreferences.setValidLogin(false);
				isConnecting = false;	
				resetConnect();
				onSignin(resultCode);
				break;
			case 21:
				mPreferences.setValidLogin(false);
				isConnecting = false;	
				resetConnect();
				onSignin(resultCode);
				// FALL THROUGH...
			default:
				isConnecting = false;	
				onSignin(resultCode);
				break;
			}
		}
	}
	/**
	 * After requesting sign-out, the connecting screen is opened only if the session still reports
	 * connecting, and only when isConnecting is false.
	 */
	private void resetConnect(){
        mSession.requestSignout();
		if (mSession.isConnecting()) {
			WtcLog.debug(TAG, "resetConnect(): view.startActivityConnecting()",WtcLog.LOG_CATEGORIES.DATA);
            startActivityConnecting(); 
		}
	}
	
	/**
	 * The guard is reset only by onActivityResult, so later calls do nothing until a sign-in
	 * result arrives.
	 */
	private void startActivityConnecting() { 
		if (!isConnecting) {
			isConnecting = true;
			WtcLog.debug(TAG, "startActivityConnecting(): view.startActivityConnecting()",WtcLog.LOG_CATEGORIES.DATA);
			view.startActivityConnecting();
		}
	}

	@Override
	public void onWAVEClick(String password) {		
		if (DEBUG_KEY.equals(password)) {
			setDebugEnabled(true);		
			
            view.setupWAVESplash();

			if (mPreferences.isOnCloudUser() && mPreferences.getDebugEnabled()) {
				showServerAddressViews(true);
			}
			this.view.setPassword("");
			mUnlockCounter = 0;
		} else if (SETTINGS_LOCKED_KEY.equals(password)) {
			// Only the in-memory lock is set here; the stored lock follows after the next
			// successful sign-in.
			setSettingsLocked(true);
			this.view.setPassword("");
			mUnlockCounter = 0;
		} else if (mPreferences.getSettingsLocked()) {
			mUnlockCounter++;

			// Greater than 4 means the fifth counted submission. Example: counts 1 to 4 do
			// nothing, count 5 opens the dialog and resets to 0.
			if (mUnlockCounter > 4) {
				// Show unlock dialog
				this.view.showUnlockDialog();

				// Reset counter
				mUnlockCounter = 0;
			}
		}
	}
	
	@Override
	public void onWelcomeScreenInitialized() {
		// User type 0 shows the welcome screen; 1 is written for the on-cloud choice and 2 for the
		// enterprise choice. Any other value leaves the screen unchanged.
		switch (mPreferences.getUserType()) {
			case 0:
				view.showWelcomeScreen();
				break;
			case 1:
				// Set user type title label
				view.setUserTypeTitleTextView(1);
				// The change-user-type link stays visible in debug mode or while the server field
				// is not collapsed.
				if (mPreferences.getDebugEnabled() || !mPreferences.getCollapseServerAddress()) {
					view.setChangeUserTypeVisibility(View.VISIBLE);
				} else {
					view.setChangeUserTypeVisibility(View.GONE);
				}
				view.showSignInScreen();
				break;
			case 2:
				// Set user type title label
				view.setUserTypeTitleTextView(2);
				if (mPreferences.getDebugEnabled() || !mPreferences.getCollapseServerAddress()) {
					view.setChangeUserTypeVisibility(View.VISIBLE);
				} else {
					view.setChangeUserTypeVisibility(View.GONE);
				}
				view.showSignInScreen();
				break;
		}
	}

	@Override
	public void onWelcomeOnCloudSelected() {
		// Only records the choice; onNextWelcomeButtonClick applies it.
		selectedIndex = 0;
	}

	@Override
	public void onWelcomeEnterpriseSelected() {
		selectedIndex = 1;
	}

	@Override
	public void onNextWelcomeButtonClick() {
		switch (selectedIndex) {
			/* User selects on-cloud */
			case ONCLOUD_USER_TYPE_SELECTION:
				WtcLog.debug(TAG, "onNextWelcomeButtonClick(resID=R.id.activitylogin_welcome_oncloud_radio_button)", WtcLog.LOG_CATEGORIES.DATA);
				mPreferences.setUserType(1);
				// Set user type title label
				view.setUserTypeTitleTextView(1);
				view.setChangeUserTypeVisibility(View.VISIBLE);

				// The trial option is shown only on the on-cloud path and hidden on the enterprise
				// path.
				view.setTrialVisibility(View.VISIBLE);

				// Show/hide server address
				if (mPreferences.getDebugEnabled() && !mPreferences.getSettingsLocked()) {
					view.setServerViewLayoutVisibility(View.VISIBLE);
				} else {
					view.setServerViewLayoutVisibility(View.GONE);
				}

				view.showSignInScreen();

				// Set button color
				invalidateSignInButton();

				break;
			/* User selects enterprise */
			case ENTERPRISE_USER_TYPE_SELECTION: 
				WtcLog.debug(TAG, "onNextWelcomeButtonClick(resID=R.id.activitylogin_welcome_enterprise_radio_button)", WtcLog.LOG_CATEGORIES.DATA);
				mPreferences.setUserType(2);
				// Set user type title label
				view.setUserTypeTitleTextView(2);
				view.setChangeUserTypeVisibility(View.VISIBLE);

				view.setTrialVisibility(View.GONE);

				// Show/hide
				setupServerAddressViewVisibility();

				view.showSignInScreen();

				// Set button color
				invalidateSignInButton();

				break;
		}
	}

    @Override
    public void onSignInClicked() {
    	// Cleared first so attemptSignin's log-out check does not block this user-started attempt.
    	mPreferences.setLogOutCompleted(false);
    	mPreferences.setValidLogin(false);

        /* Save server address prior to attempting signin */
		view.hideKeyboard();
		// Only the server is copied here; username and password come from earlier
		// onAfterTextChanged calls through invalidateSignInButton.
		String serverViewTextValue = this.view.getServerAddress();
        
        // On-cloud keeps the current server if none was entered, enterprise always takes the entered one.
        if (mPreferences.isOnCloudUser()) {
        	if (serverViewTextValue.length() > 0) {
        		mConnectInfo.setServer(serverViewTextValue);	
        	}
        } else {
        	mConnectInfo.setServer(serverViewTextValue);	
        }

        // A pending or stored lock skips validation entirely and goes straight to attemptSignin.
        if (mLockedStatus || isConnectInfoValidated()) {
            attemptSignin();
        } else {
            view.runShakeSignInButtonAnimation();
        }
    }

	@Override
	public boolean onServerAddressEdited() {
		boolean signinAttempted = false;
		view.hideKeyboard();
		mPreferences.setLogOutCompleted(false);
		mPreferences.setValidLogin(false);

        if (isConnectInfoValidated()) {
            attemptSignin();
            signinAttempted = true;
        } else {
            view.runShakeSignInButtonAnimation();
        }
        return signinAttempted;
	}

	@Override
	public void onChangeServerAddressViewClick() {
		// showServerAddressViews still hides the field if settings are locked.
		showServerAddressViews(true);
	}

	@Override
	public void onChangeUserTypeViewClick() {
		WtcLog.debug(TAG, "onChangeUserTypeViewClick()",WtcLog.LOG_CATEGORIES.DATA);
		// Returns to the welcome screen with the server cleared. Username and password are also
		// cleared unless debug mode is on.
		mPreferences.setUserType(0);
		mPreferences.setHasSignedInSuccessfully(false);
		mPreferences.setCollapseServerAddress(false);
		view.hideKeyboard();

		// Clear server address
		mConnectInfo.setServer("");
		view.setServerAddress("");

		// Allow user to re-populate username/password
		if (!mPreferences.getDebugEnabled()) {
			mConnectInfo.setUsername("");
			mConnectInfo.setPassword("");
			view.setUsername("");
			view.setPassword("");
		}
		view.showWelcomeScreen();
	}

	@Override
	public void onLoginDataLoaded(Bundle bundle) {
		WtcLog.debug(TAG, "onLoginDataLoaded(..)",WtcLog.LOG_CATEGORIES.DATA);
		// Populate the connect info from the preferences and extras
		mConnectInfo = new WaveConnectInfo(mPreferences, bundle);
		String username = mConnectInfo.getUsername();
		String password = mConnectInfo.getPassword();
		String server = mConnectInfo.getServer();

        // A valid stored login opens home immediately, but the fields below are still filled in.
        if (mPreferences.getValidLogin()) {
        	WtcLog.debug(TAG, "onLoginDataLoaded(..): mPreferences.getValidLogin()==true",WtcLog.LOG_CATEGORIES.DATA);
			startActivityHome();
		}

		// Set username and password
		view.setUsername(username);
		// The stored password is shown only when settings are locked or remember-me is on;
		// otherwise the field is blanked.
		if (mPreferences.getSettingsLocked()) {
			WtcLog.debug(TAG, "onLoginDataLoaded(..): mPreferences.getSettingsLocked()==true",WtcLog.LOG_CATEGORIES.DATA);
			view.setPassword(password); // Always set password if settings are locked
		}
		else if (mPreferences.getRememberMe()) {
			WtcLog.debug(TAG, "onLoginDataLoaded(..): mPreferences.getRememberMe()==true",WtcLog.LOG_CATEGORIES.DATA);
			view.setPassword(password);
		}
		else {
			WtcLog.debug(TAG, "onLoginDataLoaded(..): view.setPassword(\"\")",WtcLog.LOG_CATEGORIES.DATA);
			view.setPassword("");
		}

		view.setServerAddress(server);
		view.setRememberMeCheckedState(mPreferences.getRememberMe());

		// When locked, the sign-in button is refreshed, and invalidateSignInButton always shows it
		// as enabled in that case.
		if (mPreferences.getSettingsLocked()) {
			// Update the sign in button if locked
			invalidateSignInButton();
		}
	}

	@Override
	public void onRememberMeCheckClick(boolean isChecked) {
		mPreferences.setRememberMe(isChecked);
	}

	private void setupServerAddressViewVisibility() {
		if (!mPreferences.isOnCloudUser()) {
			// Enterprise users see the server field unless it is collapsed. On-cloud users get it
			// only in debug mode; otherwise visibility is left as it is.
			showServerAddressViews(!mPreferences.getCollapseServerAddress());
		}
		else {
			if (mPreferences.getDebugEnabled()) {
				showServerAddressViews(true);
			}
		}
	}
	
	private void showServerAddressViews(boolean doShow) {
		// A stored lock hides the server field and the change-user-type link, whatever doShow
		// says.
		if (doShow && !mPreferences.getSettingsLocked()) {
			view.setServerViewLayoutVisibility(View.VISIBLE);
		}
		else {
			view.setServerViewLayoutVisibility(View.GONE);
		}

		if (mPreferences.getSettingsLocked()) {
			view.setChangeUserTypeVisibility(View.GONE);
		}
		else if (doShow && !mPreferences.getDebugEnabled() && mPreferences.getCollapseServerAddress()) {
			view.setChangeUserTypeVisibility(View.GONE);
		}
		else {
			view.setChangeUserTypeVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAfterTextChanged() {
		invalidateSignInButton();
	}

	
	private void invalidateSignInButton() {
		// Refreshes mConnectInfo from all three fields so the validation and a later sign-in use
		// the current text.
		mConnectInfo.setUsername(view.getUsername());
		mConnectInfo.setPassword(view.getPassword());
		mConnectInfo.setServer(view.getServerAddress());

		// Run through the validations
		String[] keyInvalidField = mConnectInfo.validate();

		boolean updateLogin = true;
		// Any non-null entry marks the fields invalid, except position 0 for on-cloud users.
		// Example: on-cloud with {"SERVER", null, null} stays valid; enterprise with the same
		// array is invalid.
		for (int arrIndex = 0; arrIndex < keyInvalidField.length; arrIndex++) {
			String keyCheck = keyInvalidField[arrIndex];
			boolean keyIsValid = (keyCheck != null) ? true : false;
			boolean correctServerEnterpriseOnCloud = (!mPreferences.isOnCloudUser()) ? true : false;
			// On-cloud users do not need a server address
			boolean ignoreKey = (!correctServerEnterpriseOnCloud && arrIndex == SERVER_VALIDATION_INDEX) ? true : false;
			

			if (keyIsValid && (correctServerEnterpriseOnCloud || !ignoreKey)) {
				updateLogin = false;
				break;
			}
		}

		// If invalid, disable the sign in button unless settings are locked.
		if (!updateLogin && !mPreferences.getSettingsLocked()) {
			view.setSignInButtonColor(false);
		} else {
			view.setSignInButtonColor(true);
		}
	}
	
	@Override
	public void onResetUserType() {
		WtcLog.debug(TAG, "onResetUserType()",WtcLog.LOG_CATEGORIES.DATA);
		// reset user preferences
		mPreferences.setUserType(0);
		mPreferences.setHasSignedInSuccessfully(false);
		mPreferences.setCollapseServerAddress(false);

		// Reset connect info
		mConnectInfo.setServer("");

		view.showWelcomeScreen();

		view.hideKeyboard();
	}

	@Override
	public void onCloudConnectDomainSelected(int which) {
        WtcLog.debug(TAG, "onCloudConnectDomainSelected()",WtcLog.LOG_CATEGORIES.DATA);
		view.setServerAddress("");
		mConnectInfo.setServer("");
		// which indexes CLOUDCONNECT directly, so an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		mPreferences.setCloudConnect(WSDKPreferences.CLOUDCONNECT[which]);
	}

	/**
	 * Maps a result code to login flags, a dialog, field focus and line colors, and normally a
	 * sign-out request. Codes 1 and 23 are invalid credentials, 2 a bad server address, 6 no
	 * profiles, 15 a remote disconnect, 16 no talk group or phone number, 17 a failure to find the
	 * locator, and 100 success. Codes 18 and 20 show a dialog without requesting sign-out; code 5
	 * goes through resetConnect.
	 */
	protected void onSignin(int result) {
		WtcLog.debug(TAG, String.format(Locale.ENGLISH, "onSignin(result=%d)",result), WtcLog.LOG_CATEGORIES.DATA);
		switch (result) {
			case 1:
			case 23: {
			    // Invalid credentials
				setCurrentLoginStates(false, true, true);
                view.showFailureDialogWithResultCode(1);
                view.requestUsernameViewFocus();
                view.setLineColors(true, true, false);
				mSession.requestSignout();
				break;
			}
			case 2: {
			    // Bad server address
				setCurrentLoginStates(false, true, false);
                view.showFailureDialogWithResultCode(2);
                view.requestServerAddressViewFocus();
                view.setLineColors(false, false, true);
				mSession.requestSignout();
				break;
			}
			case 3: {
			    // No network
				setCurrentLoginStates(false, false, true);
                view.showFailureDialogForNoNetwork();
				mSession.requestSignout();
				break;
			}
			case 4: {
                setCurrentLoginStates(false, false, true);
                view.showFailureDialogWithResultCode(4);
				mSession.requestSignout();
				break;
			}
			case 5: {
				setCurrentLoginStates(false, true, false);
				resetConnect();
				break;
			}
			case 6: {
				// No profiles
				setCurrentLoginStates(false, true, false);
                view.showFailureDialogWithResultCode(6);
				mSession.requestSignout();
				break;
			}
			case 9: {
				setCurrentLoginStates(false, false, true);
                view.showFailureDialogWithResultCode(9);
				mSession.requestSignout();
				break;
			}
			case 14: {
				setCurrentLoginStates(false, true, false);
		        view.showFailureDialogWithResultCode(14);
		        view.requestUsernameViewFocus();
				mSession.requestSignout();
				break;
			}
			case 15: {
			    // Remotely disconnected
				setCurrentLoginStates(false, false, false);
                view.showFailureDialogWithResultCode(15);
				mSession.requestSignout();
				break;
			}
			case 16: {
				// No talk group or phone number
				setCurrentLoginStates(false, true, false);
                view.showFailureDialogWithResultCode(16);
				mSession.requestSignout();
				break;
			}
			case 17: {
				// Failed finding locator
				setCurrentLoginStates(false, true, false);
                view.showFailureDialogWithResultCode(17);
                view.requestServerAddressViewFocus();
                view.setLineColors(false, false, true);
				mSession.requestSignout();
				break;
			}
			case 18: {
				setCurrentLoginStates(false, false, true);
		        view.showFailureDialogWithResultCode(18);
				break;
			}
			case 20: {
				setCurrentLoginStates(false, false, false);
		        view.showFailureDialogWithResultCode(20);
				break;
			}
			case 21: {
				setCurrentLoginStates(false, true, false);
                view.showFailureDialogWithResultCode(21);
                view.requestServerAddressViewFocus();
                view.setLineColors(false, false, true);
				mSession.requestSignout();
				break;
			}
			case 24: {
				setCurrentLoginStates(false, true, false);
		        view.showFailureDialogWithResultCode(24);
		        view.requestUsernameViewFocus();
				mSession.requestSignout();
				break;
			}
			case 25: {
				setCurrentLoginStates(false, true, false);
		        view.showFailureDialogWithResultCode(25);
		        view.requestUsernameViewFocus();
				mSession.requestSignout();
				break;
			}
			case 26: {
				setCurrentLoginStates(false, false, true);
                view.showFailureDialogWithResultCode(26);
				mSession.requestSignout();
				break;
			}
			case 27: {
				setCurrentLoginStates(false, true, true);
                view.showFailureDialogWithResultCode(27);
                view.requestUsernameViewFocus();
                view.setLineColors(true, true, false);
                mSession.requestSignout();
				break;
			}
			case 29: {
				setCurrentLoginStates(false, false, true);
                view.showFailureDialogWithResultCode(29);
                view.requestUsernameViewFocus();
                view.setLineColors(false, false, false);
                mSession.requestSignout();
				break;
			}
			case 100: {
			    // Signed in successfully
				setCurrentLoginStates(true, false, true);
				mPreferences.setUseBluetoothPttEnabled(false);
				mPreferences.setLogOutCompleted(false);
				mPreferences.setValidLogin(true);
				mPreferences.setSettingsLocked(mLockedStatus);
				persistCredentials();
				startActivityHome();
				break;
			}
			
			default: {
				// Unknown codes reuse the code 9 dialog and clear the field highlights.
				setCurrentLoginStates(false, true, false);
                view.setLineColors(false, false, false);
                view.showFailureDialogWithResultCode(9);
                mSession.requestSignout();
			}
		}
	}
	
	/**
	 * The third flag chooses the storage path: true saves the password as it is, false blanks it
	 * unless remember-me is on.
	 */
	private void setCurrentLoginStates(boolean isValidLogin, boolean didLogout, boolean wtcConnectLastUsed) {
		WtcLog.debug(TAG, String.format(Locale.ENGLISH, "setCurrentLoginStates(validLogin=%b, didLogOut=%b, persistCredentials=%b)",isValidLogin,didLogout,wtcConnectLastUsed),WtcLog.LOG_CATEGORIES.DATA);
		mPreferences.setValidLogin(isValidLogin);
		mPreferences.setLogOutCompleted(didLogout);
		if (wtcConnectLastUsed) {
			persistCredentials();
		} else {
			doNotPersistCredentials();
		}
	}
	
	/**
	 * Username and server are saved in either case; only the password depends on remember-me.
	 */
	protected void doNotPersistCredentials() {
		WtcLog.debug(TAG, "doNotPersistCredentials()",WtcLog.LOG_CATEGORIES.DATA);
		mPreferences.setUsername(mConnectInfo.getUsername());
		if (!mPreferences.getRememberMe()) {
			mPreferences.setPassword("");
		}
		mPreferences.setServer(mConnectInfo.getServer());
	}
	/**
	 * Initializes the activity with extras provided in the startIntent 
	 **/
	@Override
	public void checkExtras(Bundle extras) {
		// Keys are result codes written as decimal strings, and only the first key that is true in
		// this order is shown. Example: with "2" and "6" both true, only the code 2 dialog
		// appears. Key 22 shows the doze dialog instead of a result-code dialog.
		if (extras != null) {
            WtcLog.info(TAG,"checkExtras(): bundle != null",WtcLog.LOG_CATEGORIES.DATA);

			if (extras.getBoolean(Integer.toString(1))) {
				view.showFailureDialogWithResultCode(1); 
			} 
			else if (extras.getBoolean(Integer.toString(2))) { 
				view.showFailureDialogWithResultCode(2);
			}
			else if (extras.getBoolean(Integer.toString(6))) {
				view.showFailureDialogWithResultCode(6);
			}
			else if (extras.getBoolean(Integer.toString(15))) {
				view.showFailureDialogWithResultCode(15);
			}
			else if (extras.getBoolean(Integer.toString(16))) {
				view.showFailureDialogWithResultCode(16);
			}
			else if (extras.getBoolean(Integer.toString(17))) {
				view.showFailureDialogWithResultCode(17);
			}
			else if (extras.getBoolean(Integer.toString(9))) {
				view.showFailureDialogWithResultCode(9);
			}
			else if (extras.getBoolean(Integer.toString(22))) {
				view.showDozeErrorDialog();
			}
			else if (extras.getBoolean(Integer.toString(20))) {
				view.showFailureDialogWithResultCode(20);
			}
			else if (extras.getBoolean(Integer.toString(21))) {
				view.showFailureDialogWithResultCode(21);
			}
		}
	}

}

package com.zalvidor.wave512.thinclient.session;

import android.os.Bundle;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfo;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpProfileInfoList;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * WaveConnectInfo maintains the server, username, password and profile used for a connection.
 * Can be used to "Validate" that class data is complete to enable CONNECTING before
 * launching a session.
 */
public class WaveConnectInfo {
	private static final int SERVER_VALIDATION_INDEX = 0;
	private static final int USERNAME_VALIDATION_INDEX = 1;
	private static final int PASSWORD_VALIDATION_INDEX = 2;
	private static final String TAG = WtcLog.TAG(WaveConnectInfo.class);
	
	private String mServer;
	private String mUsername;
	private String mPassword;
	private String mProfileId;

	private WSDKPreferences mPreferences;	
	/**
	 * This list is final and only its contents change, so references returned by
	 * getProfilesSorted() stay valid across resets.
	 */
	private final WtcpProfileInfoList mProfilesSorted;

	/**
	 * @param preferences preferences used to store server,username,password entry
	 * @param loginData optional login data; read from preferences when absent
	 */
	public WaveConnectInfo(WSDKPreferences preferences, Bundle loginData) {
	
		// Preferences are required because several getters and the fallback path read from them.
		if (preferences == null) {
			throw new IllegalArgumentException("preferences cannot be null");
		}
		
		mPreferences = preferences;
		
		//if loginData acquired, use it, otherwise, read from preferences
		if (loginData != null && loginData.containsKey("USERNAME") && loginData.containsKey("SERVER")){
			// The bundle is used only when it has both USERNAME and SERVER. A missing PASSWORD
			// leaves mPassword null.
			mServer = loginData.getString("SERVER");
			mUsername = loginData.getString("USERNAME");
			mPassword = loginData.getString("PASSWORD");
						
			boolean userServerIsSame;
			
			String lastUserName = mPreferences.getUsername();
			String lastServer = mPreferences.getServer();
			
			// Only a stored value that is non-empty and differs counts as a change. With empty
			// preferences, such as on a first login, the bundle is accepted as the same user and
			// its PROFILE_ID is kept.
			if (((!WtcString.isNullOrEmpty(lastUserName)) && !lastUserName.equals(mUsername)) ||
				((!WtcString.isNullOrEmpty(lastServer)) && !lastServer.equals(mServer))) {
				userServerIsSame = false;	
			} else {
				userServerIsSame = true;
			}
			
			if (!userServerIsSame) {
				WtcLog.warn(TAG, "username or server changed; resetting user preferences and clearing last profileId",
						WtcLog.LOG_CATEGORIES.DATA);
				// The bundle's PROFILE_ID is dropped here, so mProfileId stays null for a
				// different user or server.
				mPreferences.resetUser();
			} else {
				mProfileId = loginData.getString("PROFILE_ID");
			}
			
		} else {
			mServer = mPreferences.getServer();			
			mUsername = mPreferences.getUsername();
			mPassword = mPreferences.getPassword();
			
			//use settings, not saved value
			mProfileId = mPreferences.getSelectedProfileId();
		}
		
		mProfilesSorted = new WtcpProfileInfoList();
	}
	
	
	//for copying data into already-instantiated object
	public void initialize(WaveConnectInfo obj) {
		// The profile list is copied element by element and is not shared with obj.
		mPreferences = obj.mPreferences;
		mServer = obj.mServer;
		mUsername = obj.mUsername;
		mPassword = obj.mPassword;
		mProfileId = obj.mProfileId;
		setProfilesSorted(obj.mProfilesSorted);
	}

	//doesn't compare profile selections or profile lists since those are transitory state 
	public boolean isSameUserAndServer(WaveConnectInfo obj) {
		
		// Both fields are compared null-safely, and two nulls count as equal. The username is
		// compared only when the servers match.
		boolean serversSame = (mServer != null) ? mServer.equals(obj.mServer) : obj.mServer == null;
		if (serversSame) {
			return (mUsername != null) ? mUsername.equals(obj.mUsername) : obj.mUsername == null;	
		}
		return false;
		
	}
	
	@Override
	public String toString() {
		String server = WtcString.quote(mServer);
		String username = WtcString.quote(mUsername);
		String profileId = ", mProfileId=" + WtcString.quote(mProfileId);
		// This reads preferences, and the password is never printed.
		String selectedProfileId = ", getSelectedProfileId()=" + WtcString.quote(getSelectedProfileId());
		return "{" + 
				"mServer=" + server + 
				", mUsername=" + username +
				", mPassword=" + "*CENSORED*" +
				profileId +
				selectedProfileId +
				"}";
	}
	
	public Bundle toBundle() {
		Bundle retVal = new Bundle();
	
		retVal.putString("SERVER", mServer);
		retVal.putString("USERNAME", mUsername);
		retVal.putString("PASSWORD", mPassword);
		retVal.putString("PROFILE_ID", mProfileId);		
		
		return retVal;
	}
	
	
	public String getServer() {
		return mServer;
	}
	
	public void setServer(String value) {
		mServer = value;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public void setUsername(String value) {
		mUsername = value;
	}

	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String value) {
		mPassword = value;
	}

	public String getProfileId() {
		return mProfileId;
	}
	
	public void setProfileId(String value) {
		mProfileId = value;
	}

	public String getSelectedProfileId() {
		return mPreferences.getSelectedProfileId();
	}

	public void setSelectedProfile(WtcpProfileInfo profile) {
		mPreferences.setSelectedProfile(profile.id);
		mProfileId = profile.id;
	}

	public byte getSessionTimeout() {
		return mPreferences.getSessionTimeout();
	}

	public byte getAudioScale() {
		return mPreferences.getAudioScale();
	}

	// Returns an array of strings with the keys for any of the "this" that are
	// null or empty
	public String[] validate() {
		// Each slot is fixed by its index constant. A slot left null means that field is
		// non-empty.
		String[] retValue = {null,null,null};
		if (WtcString.isNullOrEmpty(mServer)) {
			WtcLog.error(TAG, "null/empty server found", WtcLog.LOG_CATEGORIES.CONNECTING);
			retValue[SERVER_VALIDATION_INDEX] = "SERVER";
		}
		if (WtcString.isNullOrEmpty(mUsername)) {
			WtcLog.error(TAG,"null/empty username found", WtcLog.LOG_CATEGORIES.CONNECTING);
			retValue[USERNAME_VALIDATION_INDEX] = "USERNAME";
		}
		if (WtcString.isNullOrEmpty(mPassword)) {
			WtcLog.error(TAG,"null/empty password found", WtcLog.LOG_CATEGORIES.CONNECTING);
			retValue[PASSWORD_VALIDATION_INDEX] = "PASSWORD";
		}		
		return retValue;
	}

	/**
	 * This is true only when server, username and password are all non-empty.
	 */
	public Boolean isComplete() {
		
		String[] retVal = validate();
		//all fields non-null, so they are all complete
		return retVal[SERVER_VALIDATION_INDEX]   == null && //server
			   retVal[USERNAME_VALIDATION_INDEX] == null && //username
			   retVal[PASSWORD_VALIDATION_INDEX] == null;   //password
			   
	}

	protected WtcpProfileInfo onProfileListReceived(byte selectedProfileIndex, WtcpProfileInfoList profilesSorted) {
		// inject new data into Preferences.
	
		mPreferences.setUsername(mUsername);
		mPreferences.setServer(mServer);
		// The password is persisted only when remember-password is set. Otherwise any stored
		// password is blanked.
		if (mPreferences.getRememberPassword()) {
			mPreferences.setPassword(mPassword);
		} else {
			mPreferences.setPassword("");
		}
	
		// use the saved selection if present, otherwise the last login's;
		// fall back to the first profile
	
		if (selectedProfileIndex == -1) {
			// An index of -1 means no selection was supplied. The saved selection is tried first,
			// then this object's mProfileId, and index 0 is used when neither matches.
			String lastLogin = getSelectedProfileId();
			if (WtcString.isNullOrEmpty(lastLogin)) {
				lastLogin = mProfileId;
			}
			selectedProfileIndex = 0;

			if (!WtcString.isNullOrEmpty(lastLogin))
				for (byte i = 0; i < profilesSorted.size(); i++) {
					WtcpProfileInfo profile = (WtcpProfileInfo) profilesSorted.elementAt(i);
					if (profile.id.equals(lastLogin)) {
						selectedProfileIndex = i;
						break;
					}
				}
		}	
		
		// update selected profile index and profileNames list with new data
		WtcpProfileInfo selectedProfile = (WtcpProfileInfo) profilesSorted.elementAt(selectedProfileIndex);
		// This writes the chosen id to preferences and mProfileId before the list is copied in, so
		// getSelectedProfileId() matches it.
		setSelectedProfile(selectedProfile);
		setProfilesSorted(profilesSorted);
		
		return selectedProfile;

	}


	// Reset any transient data after invalid connection is found.
	protected void reset(boolean fullReset) {

		WtcLog.info(TAG, "+reset()");

		// The password is cleared only on a full reset without remember-password. The profile list
		// is always emptied.
		if (fullReset && !mPreferences.getRememberPassword()) { 
			mPreferences.setPassword(null);
			mPassword = null;
		}
		
		setProfilesSorted(null);
		
		WtcLog.info(TAG, "-reset()");
	}
	

	public WtcpProfileInfoList getProfilesSorted() {
		return mProfilesSorted;
	}
	
	public void setProfilesSorted(WtcpProfileInfoList profilesSorted) {
		// Clearing happens before copying, so passing this object's own list leaves it empty.
		mProfilesSorted.removeAllElements();
		if (profilesSorted != null) {
			mProfilesSorted.addElements(profilesSorted);
		}
	}

	//only updates profiles sorted entry for currently selected profile in displayed list
	public void updateProfileNameInProfilesSorted(String profileName) {
		
		
		String updateProfileId = mPreferences.getSelectedProfileId();
		if (profileName != null) {	
			WtcpProfileInfoList list = getProfilesSorted();
			// A list with a single entry is never renamed or re-sorted.
			if (list.size() > 1) { //special bail-out for one record list
				for (int i=0; i<list.size(); ++i) {
					WtcpProfileInfo profileInfo = (WtcpProfileInfo) list.elementAt(i);
					if (profileInfo.id.equals(updateProfileId)) {
						profileInfo.name = profileName;
						list.sort();
						// The selected id is stored again after re-sorting the list.
						mPreferences.setSelectedProfile(updateProfileId);
					}
				}
			}
		}
	}	
	

}

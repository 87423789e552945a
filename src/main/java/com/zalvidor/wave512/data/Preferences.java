package com.zalvidor.wave512.data;

import android.content.Context;

import com.google.android.gms.maps.model.CameraPosition;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.util.Utils;

import org.json.JSONObject;

/**
 * This class provides an interface to managed persistent preferences for the
 * application.
 * 
 * It expands on the Preferences in the ThinClient library by adding preference
 * getters and setters specific to the Wave application.
 */
public class Preferences extends WSDKPreferences
{
	/**
	 * Valid stored start states are 1 to 3. getStartState() reads anything else, e.g. 0 or 4, as 1
	 * (awaiting login).
	 */
	public final static int DEFAULT_START_STATE = 1;
	
	public final static int START_STATE_AWAITING_LOGIN = 1;
	
	public final static int START_STATE_AUTOLOGIN_BACKGROUNDED = 2;
	
	public final static int START_STATE_AUTOLOGIN_FOREGROUNDED = 3;
	
	public final static boolean DEFAULT_APPISBACKGROUNDED = false;
    
	/**
	 * Shared by the channel and endpoint maps, so both start with the self and world buttons
	 * unchecked.
	 */
	private static final boolean DEFAULT_MAP_WORLD_BUTTON_SELECTED = false;
	
	private static final boolean DEFAULT_MAP_SELF_BUTTON_SELECTED = false;
	
	/**
	 * Text-notification defaults: in the background both sound and vibration are on, while in the
	 * foreground only vibration is on.
	 */
	public final static boolean DEFAULT_TEXT_NOTIFICATION_FOREGROUND_SOUND = false;
	public final static boolean DEFAULT_TEXT_NOTIFICATION_BACKGROUND_SOUND = true;
	public final static boolean DEFAULT_TEXT_NOTIFICATION_FOREGROUND_VIBRATE = true;
	public final static boolean DEFAULT_TEXT_NOTIFICATION_BACKGROUND_VIBRATE = true;
	
	/**
	 * These key strings name stored values; renaming one drops whatever was saved under the old
	 * name.
	 */
	private static final String KEY_CHANNEL_SELF_BUTTON_CHECKED = "pref_channel_self_button_checked";
	
	private static final String KEY_CHANNEL_WORLD_BUTTON_CHECKED = "pref_channel_world_button_checked";
	
	private static final String KEY_ENDPOINT_SELF_BUTTON_CHECKED = "pref_endpoint_self_button_checked";
	
	private static final String KEY_ENDPOINT_WORLD_BUTTON_CHECKED = "pref_endpoint_world_button_checked";
	
	private static final String KEY_LAST_CHANNEL_MAP_CAMERA_LOCATION = "pref_last_channel_map_camera_location";
	
	private static final String KEY_LAST_ENDPOINT_MAP_CAMERA_LOCATION = "pref_last_endpoint_map_camera_location";

  private static final String KEY_TEXT_NOTIFICATION_FOREGROUND_SOUND = "pref_textnotificationforegroundsound";

  private static final String KEY_TEXT_NOTIFICATION_FOREGROUND_VIBRATE = "pref_textnotificationforegroundvibrate";

  private static final String KEY_TEXT_NOTIFICATION_BACKGROUND_SOUND = "pref_textnotificationbackgroundsound";

  private static final String KEY_TEXT_NOTIFICATION_BACKGROUND_VIBRATE = "pref_textnotificationbackgroundvibrate";
	
	private static final String KEY_USER_HEADSET_EXCLUSIVE = "pref_user_headset_exclusive";
	
	private static final String KEY_APPISBACKGROUNDED = "pref_appisbackgrounded";
	
	private static final String KEY_START_STATE = "pref_ldesiredstartstate";
	
	public enum AnalyticsMode  { None, Anonymous, Normal };
	
	private final static String TAG = WtcLog.TAG(Preferences.class);
	
	public Preferences(Context context)
	{
		super(context);
	}
	
	/**
	 * Sets the last endpoint map camera location.
	 * 
	 * @param position
	 *            the last endpoint map camera location
	 */
	public void setLastEndpointMapCameraLocation(CameraPosition position)
	{
		// A null position, or one Utils cannot convert to JSON, clears the stored location by
		// writing null. getLastEndpointMapCameraLocation() then returns null.
		if (position != null)
		{
			JSONObject jsoncameralocation = Utils.createJSONCameraPositionObject(position);
			if (jsoncameralocation != null)
			{
				putString(mContext, "pref_file_user", KEY_LAST_ENDPOINT_MAP_CAMERA_LOCATION, jsoncameralocation.toString());
				return;
			}
		}
		putString(mContext, "pref_file_user", KEY_LAST_ENDPOINT_MAP_CAMERA_LOCATION, null);
	}
	
	/**
	 * Gets the app indicator of if the application is in the background or not.
	 * 
	 * @return the app indicator of if the application is in the background or not
	 */
	public boolean getAppIsBackgrounded()
	{
		// App-state values are kept in "pref_file_app" and map settings in "pref_file_user".
		// Reading a key from the other file returns the default.
		return getBoolean(mContext, "pref_file_app", KEY_APPISBACKGROUNDED, DEFAULT_APPISBACKGROUNDED);
	}
	
	/**
	 * Sets the app indicator of if the application is in the background or not.
	 * 
	 * @param backgrounded
	 *            the app indicator of if the application is in the background or not
	 */
	public void setAppIsBackgrounded(boolean backgrounded)
	{
		putBoolean(mContext, "pref_file_app", KEY_APPISBACKGROUNDED, backgrounded);
	}
	
	/**
	 * Gets the desired start state of the application.
	 * 
	 * @return the desired start state of the application
	 */
	public int getStartState()
	{
		int startstate = getInt(mContext, "pref_file_app", KEY_START_STATE, DEFAULT_START_STATE);
		// setStartState() accepts any int, so out-of-range stored values are replaced by the
		// default here rather than returned.
		if ((startstate != START_STATE_AWAITING_LOGIN) && (startstate != START_STATE_AUTOLOGIN_BACKGROUNDED)
				&& (startstate != START_STATE_AUTOLOGIN_FOREGROUNDED))
		{
			startstate = DEFAULT_START_STATE;
		}
		WtcLog.debug(TAG, "getStartState() = " + startstate, WtcLog.LOG_CATEGORIES.DATA);
		return startstate;
	}
	
	/**
	 * Sets the desired start state of the application.
	 * 
	 * @param startstate
	 *            the desired start state of the application
	 */
	public void setStartState(int startstate)
	{
		WtcLog.debug(TAG, "setStartState(" + startstate + ")", WtcLog.LOG_CATEGORIES.DATA);
		// There is no range check here; invalid values are persisted and only corrected when read
		// back.
		putInt(mContext, "pref_file_app", KEY_START_STATE, startstate);
	}
	
	/**
	 * Gets the endpoint map self button checked state.
	 * 
	 * @return the endpoint map self button checked state
	 */
	public boolean getEndpointSelfButtonChecked()
	{
		return getBoolean(mContext, "pref_file_user", KEY_ENDPOINT_SELF_BUTTON_CHECKED, DEFAULT_MAP_SELF_BUTTON_SELECTED);
	}
	
	/**
	 * Sets the endpoint map self button checked state.
	 * 
	 * @param checked
	 *            the endpoint map self button checked
	 */
	public void setEndpointSelfButtonChecked(boolean checked)
	{
		putBoolean(mContext, "pref_file_user", KEY_ENDPOINT_SELF_BUTTON_CHECKED, checked);
	}
	
	/**
	 * Gets the endpoint map world button checked state.
	 * 
	 * @return the endpoint map world button checked state
	 */
	public boolean getEndpointWorldButtonChecked()
	{
		return getBoolean(mContext, "pref_file_user", KEY_ENDPOINT_WORLD_BUTTON_CHECKED, DEFAULT_MAP_WORLD_BUTTON_SELECTED);
	}
	
	/**
	 * Sets the endpoint map world button checked state.
	 * 
	 * @param checked
	 *            the endpoint map world button checked
	 */
	public void setEndpointWorldButtonChecked(boolean checked)
	{
		putBoolean(mContext, "pref_file_user", KEY_ENDPOINT_WORLD_BUTTON_CHECKED, checked);
	}
	
	/**
	 * Gets the channel map self button checked state.
	 * 
	 * @return the channel map self button checked state
	 */
	public boolean getChannelSelfButtonChecked()
	{
		return getBoolean(mContext, "pref_file_user", KEY_CHANNEL_SELF_BUTTON_CHECKED, DEFAULT_MAP_SELF_BUTTON_SELECTED);
	}
	
	/**
	 * Sets the channel map self button checked state.
	 * 
	 * @param checked
	 *            the channel map self button checked
	 */
	public void setChannelSelfButtonChecked(boolean checked)
	{
		putBoolean(mContext, "pref_file_user", KEY_CHANNEL_SELF_BUTTON_CHECKED, checked);
	}
	
	/**
	 * Gets the channel map world button checked state.
	 * 
	 * @return the channel map world button checked state
	 */
	public boolean getChannelWorldButtonChecked()
	{
		return getBoolean(mContext, "pref_file_user", KEY_CHANNEL_WORLD_BUTTON_CHECKED, DEFAULT_MAP_WORLD_BUTTON_SELECTED);
	}
	
	/**
	 * Sets the channel map world button checked state.
	 * 
	 * @param checked
	 *            the channel map world button checked state
	 */
	public void setChannelWorldButtonChecked(boolean checked)
	{
		putBoolean(mContext, "pref_file_user", KEY_CHANNEL_WORLD_BUTTON_CHECKED, checked);
	}
	
	/**
	 * Gets the last channel map camera location.
	 * 
	 * @return the last channel map camera location
	 */
	public CameraPosition getLastChannelMapCameraLocation()
	{
		CameraPosition lastcameralocation = null;
		// Null is returned when nothing was saved or the last save cleared the value. Otherwise
		// the result is whatever Utils parses from the stored JSON.
		String jsoncameralocation = getString(mContext, "pref_file_user", KEY_LAST_CHANNEL_MAP_CAMERA_LOCATION, null);
		if (jsoncameralocation != null)
		{
			lastcameralocation = Utils.parseJSONCameraPositionString(jsoncameralocation);
		}
		return lastcameralocation;
	}

	/**
	 * Sets the last channel map camera location.
	 * 
	 * @param cameraPosition
	 *            the last channel map camera location
	 */
	public void setLastChannelMapCameraLocation(CameraPosition cameraPosition)
	{
		// Follows the same clear-on-null rule as the endpoint setter.
		if (cameraPosition != null)
		{
			JSONObject jsoncameralocation = Utils.createJSONCameraPositionObject(cameraPosition);
			if (jsoncameralocation != null)
			{
				putString(mContext, "pref_file_user", KEY_LAST_CHANNEL_MAP_CAMERA_LOCATION, jsoncameralocation.toString());
				return;
			}
		}
		putString(mContext, "pref_file_user", KEY_LAST_CHANNEL_MAP_CAMERA_LOCATION, null);
	}
	
	/**
	 * Gets the last endpoint map camera location.
	 * 
	 * @return the last endpoint map camera location
	 */
	public CameraPosition getLastEndpointMapCameraLocation()
	{
		CameraPosition lastcameralocation = null;
		String jsoncameralocation = getString(mContext, "pref_file_user", KEY_LAST_ENDPOINT_MAP_CAMERA_LOCATION, null);
		if (jsoncameralocation != null)
		{
			lastcameralocation = Utils.parseJSONCameraPositionString(jsoncameralocation);
		}
		return lastcameralocation;
	}
}

/*
 * Stores and reads the app's settings in Android SharedPreferences across three families of files:
 * app-wide, user and channel-list. Many user and some app entries go to files whose names are
 * prefixed with a persistence ID built from the cached username, profile and server, so each
 * account and profile keeps its own values. Username, password and server are encrypted on write
 * and decrypted on read by a Crypto that a background task builds, and reads and writes of those
 * keys block on that future. Changing user, server or profile recomputes the prefix and moves
 * registered change listeners to the new files, replaying every existing key to them. The put
 * helpers and deleteKey notify a shared BackupManager that is created the first time any
 * preference file is opened.
 */
package com.zalvidor.wave512.thinclient.data;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalvidor.wave512.thinclient.WaveStartStates;
import com.zalvidor.wave512.thinclient.channel.Channel;
import com.zalvidor.wave512.thinclient.channel.ChannelManager;
import com.zalvidor.wave512.thinclient.data.crypto.Crypto;
import com.zalvidor.wave512.thinclient.data.crypto.CryptoFactory;
import com.zalvidor.wave512.thinclient.data.crypto.WSDKCrypto;
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelProperties;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency;
import com.zalvidor.wave512.thinclient.util.WtcUtilsPlatform;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance caches mPersistID, mUserId, mProfileId and mServerId, and the scoped getters and
 * setters use these caches to choose their files. A caller that changes account identity must go
 * through setUsername, setServer, setSelectedProfile or migrateOldPreferences, or scoped reads and
 * writes will keep using the old files.
 */
public class WSDKPreferences {

    /**
     * These are the base names of the three preference files. Per-account variants put mPersistID
     * in front of them; for example, persist id P gives the user file P + "pref_file_user". The
     * bare names hold values shared by all accounts, and they are the files that clearAll and the
     * channel-version check clear.
     */
    public static final String FILE_NAME_APP = "pref_file_app";
    public static final String FILE_NAME_USER = "pref_file_user";
    public static final String FILE_NAME_USER_CHANNELS = "pref_file_user_channels";

    private static final String KEY_WAS_LOGGED_IN_PREVIOUSLY = "pref_was_logged_in_previously";
    private static final String KEY_START_STATE = "pref_ldesiredstartstate";
    private static final String KEY_PLATFORM_STRING = "pref_platform_string";
    private static final String KEY_AUTHORIZED_USE = "pref_authorized_use";
    private static final String KEY_AUTHORIZED_USE_MESSAGE = "pref_authorized_use_message";
    private static final String KEY_ENABLE_WIRED_HEADSET = "pref_enable_media_button_interface";
    private static final String KEY_WIRED_HEADSET_TYPE = "pref_wired_headset_type";
    private static final String KEY_REMOVE_PTTV = "pref_remove_pttv";
    private static final String KEY_SIGN_IN_FIELDS_SECURE = "pref_sign_in_obfuscated";
    private static final String KEY_APP_DEBUG_ENABLED = "pref_app_debug_enabled";

    private static final String KEY_USER_TYPE = "pref_user_type";
    private static final String KEY_USER_SETTINGS_LOCKED = "pref_user_settings_locked";

    private static final String KEY_WTC_PREFERENCES_VERSION = "pref_version";
    /**
     * The constructor passes this name to WtcUtilsPlatform.getMetaDataInt. It is also the key
     * under which the last-seen channel-preferences version is stored in the bare app file.
     */
    private static final String APP_META_DATA_PREFERENCES_VERSION_CHANNELS = "preferencesVersionChannels";
    private static final String KEY_USER_SELECTED_PROFILE = "pref_user_selected_profile";
    private static final String KEY_ACTIVATED_CHANNELS = "pref_activated_channels";
    private static final String KEY_DEACTIVATED_CHANNELS = "pref_deactivated_channels";
    private static final String KEY_MUTED_CHANNELS = "pref_muted_channels";
    /**
     * Prefix of the per-key encryption flags kept in the bare app file; the sensitive key name is
     * appended, so KEY_USER_PASSWORD gives "pref_user_password_encrypted-pref_user_password".
     */
    static final String KEY_USER_PASSWORD_ENCRYPTED = "pref_user_password_encrypted-";
    protected static final String KEY_USER_SERVER = "pref_user_server";
    private static final String KEY_USER_REMEMBER_ME = "pref_user_remember_me";
    private static final String KEY_BIOMETRICS_ASKED = "pref_biometrics_asked";
    private static final String KEY_USER_REMEMBER_ME_ENABLED = "pref_user_remember_me_enabled";
    private static final String KEY_USER_REMEMBER_PASSWORD = "pref_user_remember_password";
    private static final String KEY_COLLAPSE_SERVER_ADDRESS = "pref_collapse_server_address";
    private static final String KEY_SHOW_PIN_DETAILS = "pref_show_pin_details";
    private static final String KEY_MAP_TYPE = "pref_map_type";
    private static final String KEY_AUDIO_ROUTING = "pref_audio_routing";
    private static final String KEY_SUPPORTED_BLUETOOTH_DEVICES = "pref_supported_bluetooth_devices";
    private static final String KEY_GROUP_CALL_INCOMING_GAIN = "pref_group_call_incoming_gain";
    private static final String KEY_ADDITIONAL_AUDIO_GAIN_ENABLED = "pref_additional_audio_gain";
    private static final String KEY_ADDITIONAL_AUDIO_GAIN = "pref_debug_gain";
    private static final String KEY_GRANT_SOUND_GAIN = "pref_grant_sound_gain";
    private static final String KEY_GROUP_MESSAGES_SOUND_GAIN = "pref_group_messages_sound_gain";
    private static final String KEY_PRIVATE_MESSAGES_SOUND_GAIN = "pref_private_messages_sound_gain";
    private static final String KEY_EMERGENCY_INITIATED_SOUND_GAIN = "pref_emergency_initiated_sound_gain";
    private static final String KEY_EMERGENCY_DURATION_SOUND_GAIN  = "pref_emergency_duration_sound_gain";
    private static final String KEY_EMERGENCY_CALL_SOUND_GAIN = "pref_emergency_call_sound_gain";
    private static final String KEY_EMERGENCY_CLEARED_SOUND_GAIN = "pref_emergency_cleared_sound_gain";
    private static final String KEY_CHANNEL_SELECTED_SOUND_GAIN = "pref_channel_selected_sound_gain";
    private static final String KEY_CHANNEL_SELECTED_TTS_GAIN = "pref_channel_selected_tts_gain";
    private static final String KEY_SERVER_CONNECTED_GAIN = "pref_server_connected_gain";
    private static final String KEY_SERVER_DISCONNECTED_GAIN = "pref_server_disconnected_gain";
    private static final String KEY_EMERGENCY_SELECTED_CHANNEL_ID = "pref_emergency_selected_group_id";
    private static final String KEY_SCREEN_ORIENTATION = "pref_screen_orientation";
    private static final String KEY_TEXT_MESSAGE_NOTIFICATION_ENABLED = "pref_text_message_notification_enabled";
    private static final String KEY_GROUP_CALL_NOTIFICATION_ENABLED = "pref_group_call_notification_enabled";
    static final String KEY_TRAFFIC_OVERLAY = "pref_traffic_overlay_enabled";
    private static final String KEY_PRIVATE_CALL_NOTIFICATION_ENABLED = "pref_private_call_notification_enabled";
    private static final String KEY_PRIVATE_CALL_RING_GAIN = "private_call_ring_gain";
    private static final String KEY_ERROR_SOUND_GAIN = "error_sound_gain";
    private static final String KEY_INCOMING_GROUP_CALL_VIBRATE = "pref_application_incoming_group_vibrate";
    private static final String KEY_GROUP_MESSAGES_VIBRATE = "pref_group_messages_vibrate";
    private static final String KEY_PRIVATE_MESSAGES_VIBRATE = "pref_private_messages_vibrate";
    private static final String KEY_EMERGENCY_INITIATED_VIBRATE = "pref_emergency_initiated_vibrate";
    private static final String KEY_EMERGENCY_DURATION_VIBRATE = "pref_emergency_duration_vibrate";
    private static final String KEY_EMERGENCY_CALL_VIBRATE = "pref_emergency_call_vibrate";
    private static final String KEY_EMERGENCY_CLEARED_VIBRATE = "pref_emergency_cleared_vibrate";
    private static final String KEY_CHANNEL_SELECTED_VIBRATE = "pref_channel_selected_vibrate";
    private static final String KEY_CHANNEL_SELECT_ENABLED = "pref_channel_select_enabled";
    private static final String KEY_PRIVATE_CALL_VIBRATE = "pref_application_private_call_ring_vibrate";
    private static final String KEY_ERROR_VIBRATE = "pref_application_error_vibrate";
    private static final String KEY_APPISBACKGROUNDED = "pref_appisbackgrounded";

    private static final String KEY_USER_CELLULAR_ON_HOOK =  "cellularkey";
    private static final String KEY_SHOW_LOCATION_PERMISSION_DISCLOSURE = "pref_user_show_location_permission_disclosure";
    protected static final String KEY_USER_LOCATION_SHARING_ENABLED = "pref_user_location_sharing_enabled";
    private static final String KEY_SERVER_CONFIG_LOCATION_SHARING_ENABLED = "pref_server_config_location_sharing_enabled";
    protected static final String KEY_USER_LOCATION_SHARING_INTERVAL_MS = "pref_user_location_sharing_interval_ms";
    private static final String KEY_USE_BIOMETRICS = "pref_use_biometrics";
    private static final String KEY_SKIP_BIOMETRICS = "pref_skip_biometrics";

    private static final String KEY_ENDPOINT_SELF_BUTTON_CHECKED="pref_endpoint_self_button_checked";
    private static final String KEY_ENDPOINT_WORLD_BUTTON_CHECKED="pref_endpoint_world_button_checked";
    private static final String KEY_CHANNEL_SELF_BUTTON_CHECKED="pref_channel_self_button_checked";
    private static final String KEY_CHANNEL_WORLD_BUTTON_CHECKED="pref_channel_world_button_checked";
    private static final String KEY_LAST_CHANNEL_MAP_CAMERA_LOCATION = "pref_last_channel_map_camera_location";
    private static final String KEY_LAST_ENDPOINT_MAP_CAMERA_LOCATION = "pref_last_endpoint_map_camera_location";
    private static final String KEY_ESRI_PORTAL_ITEM_MODIFIED_DATE = "pref_esri_portal_item_modified_date";
    private static final String KEY_RECORD_AUDIO_PERMISSION_DENIED = "record_audio_permission_denied";
    private static final String KEY_RECORD_ACCESS_FINE_LOCATION = "access_fine_location_permission_denied";
    private static final String KEY_RECORD_ACCESS_FINE_LOCATION_BLUETOOTH = "access_fine_location_bluetooth_permission_denied";
    private static final String KEY_ACCESS_FINE_LOCATION_MAPS = "access_fine_location_permission_for_maps_requested";
    /**
     * Prefix for per-channel frequency keys in the bare user file. clearFrequencies deletes every
     * key that starts with it.
     */
    private static final String KEY_SELECTED_FREQUENCY_FOR_CHANNEL = "pref_selected_frequency_for_channel_";

    private static final String KEY_USER_BLUETOOTH_PTT_DEVICE = "pref_user_bluetooth_ptt_device";
    private static final String KEY_USER_BLUETOOTH_PTT_ENABLED = "pref_user_bluetooth_ptt_enabled";
    private static final String KEY_USER_BLUETOOTH_PTT_DEVICE_ADDRESS = "pref_user_bluetooth_ptt_device_address";
    private static final String KEY_AUTO_PAIR_BT_DEVICE_ADDRESS = "auto_pair_bt_device_address";
    /**
     * Suffixes appended to a Bluetooth device model name to form keys in the bare app file; for
     * example, model "M" and the press suffix give "M_PRESS_VALUE".
     */
    private static final String KEY_BLUETOOTH_PRESS_VALUE="_PRESS_VALUE";
    private static final String KEY_BLUETOOTH_RELEASE_VALUE="_RELEASE_VALUE";
    private static final String KEY_BLUETOOTH_CHANNEL_NEXT_VALUE="_CHANNEL_NEXT_VALUE";
    private static final String KEY_BLUETOOTH_CHANNEL_PREVIOUS_VALUE="_CHANNEL_PREVIOUS_VALUE";
    private static final String KEY_BLUETOOTH_EMERGENCY_VALUE="_EMERGENCY_VALUE";

    private static final String APP_META_DATA_CHANNELS_TO_ACTIVATE_MAX = "channelsToActivateMax";
    /**
     * Username, password and server are the only keys isKeySensitive recognises, so they are the
     * only values stored encrypted.
     */
    static final String KEY_USER_PASSWORD = "pref_user_password";
    static final String KEY_USER_USERNAME = "pref_user_username";

    public static final int AUDIO_ROUTING_SPEAKERPHONE = 0;
    public static final int AUDIO_ROUTING_EARPIECE = 1;
    static final int DEFAULT_AUDIO_ROUTING = AUDIO_ROUTING_SPEAKERPHONE;

    static final boolean DEFAULT_REMEMBER_ME = false;
    static final boolean DEFAULT_REMEMBER_PASSWORD = true;
    static final boolean DEFAULT_COLLAPSE_SERVER_ADDRESS = false;
    static final boolean DEFAULT_SHOW_PIN_DETAILS = false;
    static final boolean DEFAULT_TRAFFIC_OVERLAY = false;
    static final boolean DEFAULT_DEBUG_ENABLED = false;
    static final boolean DEFAULT_USE_BLUETOOTH_PTT_ENABLED = false;
    private static final boolean DEFAULT_GROUP_CALL_NOTIFICATION_ENABLED = true;
    static final boolean DEFAULT_TEXT_MESSAGE_NOTIFICATION_ENABLED = true;
    private static final boolean DEFAULT_PRIVATE_CALL_NOTIFICATION_ENABLED = true;
    private static final boolean DEFAULT_APPISBACKGROUNDED = false;
    static final int DEFAULT_GROUP_CALL_INCOMING_GAIN = 50;
    private static final boolean DEFAULT_ADDITIONAL_AUDIO_GAIN_ENABLED = false;
    private static final boolean DEFAULT_USER_SETTINGS_LOCKED = false;
    private static final boolean DEFAULT_SIGN_IN_FIELDS_SECURE = false;
    private static final boolean DEFAULT_PASSWORD_ENCRYPTED = false;
    private static final boolean DEFAULT_SKIP_BIOMETRICS = false;
    private static final boolean DEFAULT_USE_BIOMETRICS = false;
    private static final boolean DEFAULT_CHANNEL_SELECT_ENABLED = true;
    private static final boolean DEFAULT_CELLULAR_ON_HOOK = false;
    private static final boolean DEFAULT_MAP_SELF_BUTTON_SELECTED = false;
    private static final boolean DEFAULT_MAP_WORLD_BUTTON_SELECTED = false;

    private static final boolean DEFAULT_INCOMING_GROUP_CALL_VIBRATE = false;
    private static final boolean DEFAULT_PRIVATE_CALL_VIBRATE = false;
    private static final boolean DEFAULT_ERROR_VIBRATE = false;
    private static final boolean DEFAULT_GROUP_MESSAGES_VIBRATE = false;
    private static final boolean DEFAULT_PRIVATE_MESSAGES_VIBRATE = false;
    private static final boolean DEFAULT_EMERGENCY_INITIATED_VIBRATE = true;
    private static final boolean DEFAULT_EMERGENCY_DURATION_VIBRATE = true;
    private static final boolean DEFAULT_EMERGENCY_CALL_VIBRATE = true;
    private static final boolean DEFAULT_EMERGENCY_CLEARED_VIBRATE = true;
    private static final boolean DEFAULT_CHANNEL_SELECTED_VIBRATE = true;
    private static final String DEFAULT_BLUETOOTH_PTT_DEVICE = null;
    private static final String DEFAULT_BLUETOOTH_PTT_DEVICE_ADDRESS = null;

    private static final boolean DEFAULT_SERVER_CONFIG_LOCATION_SHARING_ENABLED = true;
    private static final int DEFAULT_PRIVATE_CALL_RING_GAIN = 50;
    private static final int DEFAULT_GRANT_SOUND_GAIN = 50;
    private static final int DEFAULT_GROUP_MESSAGES_SOUND_GAIN = 0;
    private static final int DEFAULT_PRIVATE_MESSAGES_SOUND_GAIN = 0;
    private static final int DEFAULT_EMERGENCY_INITIATED_SOUND_GAIN = 100;
    private static final int DEFAULT_EMERGENCY_DURATION_SOUND_GAIN = 100;
    private static final int DEFAULT_EMERGENCY_CALL_SOUND_GAIN = 100;
    private static final int DEFAULT_EMERGENCY_CLEARED_SOUND_GAIN = 100;
    private static final int DEFAULT_CHANNEL_SELECTED_SOUND_GAIN = 100;
    private static final int DEFAULT_CHANNEL_SELECTED_TTS_GAIN = 100;
    private static final int DEFAULT_SERVER_CONNECTED_GAIN = 100;
    private static final int DEFAULT_SERVER_DISCONNECTED_GAIN = 100;
    private static final int DEFAULT_ERROR_SOUND_GAIN = 50;
    private static final int DEFAULT_WTC_PREFERENCES_VERSION = 0;
    static final int DEFAULT_PREFERENCES_VERSION_CHANNELS = 0;
    /**
     * Default returned by getLearnedBluetoothDevices when nothing is stored. It is a single static
     * instance, so a caller that adds to the returned set changes the default that every later
     * call sees.
     */
    private static final Set<String> DEFAULT_SUPPORTED_BLUETOOTH_DEVICES = new HashSet<>();
    /**
     * Fallback for the nullable getInt. It is passed only after contains(key) succeeded, so it is
     * not what a missing key produces; a missing key gives null.
     */
    private static final int DEFAULT_INVALID_INT = Integer.MIN_VALUE;
    private static final int DEFAULT_WIRED_HEADSET_TYPE = -1;

    private static final String DEFAULT_PASSWORD = "";
    private static final String DEFAULT_USERNAME = "";
    private static final String DEFAULT_PLATFORM_STRING = null;
    /**
     * getPrivatePreferences creates this on the first file access, and all instances share it. The
     * put helpers and deleteKey call dataChanged on it and depend on that earlier access having
     * set it.
     */
    protected static BackupManager sBackupManager = null;

    /**
     * Literal JSON fragments that the channel setters concatenate by hand. The getters parse the
     * result with org.json, reading the named arrays and the channel_id and channel_name fields of
     * each object.
     */
    private static final String ACTIVATED_CHANNELS_JSON_KEY = "{\"activated_channels\":[";
    private static final String DEACTIVATED_CHANNELS_JSON_KEY = "{\"deactivated_channels\":[";
    private static final String MUTED_CHANNELS_JSON_KEY = "{\"muted_channels\":[";
    private static final String JSON_CHANNEL_ID_KEY = "channel_id";
    private static final String JSON_CHANNEL_NAME_KEY = "channel_name";
    private static final String ACTIVATED_CHANNELS_JSON_ID = "{\"channel_id\":";
    private static final String DEACTIVATED_CHANNELS_JSON_ID =  "{\"channel_id\":";
    private static final String MUTED_CHANNELS_JSON_ID =  "{\"channel_id\":";
    private static final String ACTIVATED_CHANNELS_JSON_NAME = ",\"channel_name\":";
    private static final String DEACTIVATED_CHANNELS_JSON_NAME = ",\"channel_name\":";
    private static final String JSON_CHANNEL_CLOSE_JSON = "]}";

    public static final long PORTAL_ITEM_DATE_DEFAULT = 0L;

    static final int MAP_TYPE_NORMAL = 1;
    static final int MAP_TYPE_SATELLITE = 2;
    static final int MAP_TYPE_HYBRID = 3;
    static final int DEFAULT_MAP_TYPE = MAP_TYPE_NORMAL;

    static final boolean DEFAULT_ENABLE_WIRED_HEADSET = false;
    static final boolean DEFAULT_HAS_SIGNED_IN_SUCCESSFULLY = false;
    static final boolean DEFAULT_SHOW_LOCATION_PERMISSION_DISCLOSURE = true;

    /**
     * Key in the bare app file that holds the string from CryptoFactory.generateKey. If it is
     * absent when the constructor runs, upgradeEncryptedData is triggered.
     */
    static final String KEY_CRYPTO_KEY = "KEY_CRYPTO_KEY";
    static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    static final String DEFAULT_SELECTED_PROFILE_ID = "";
    private static final int DEFAULT_GAIN = 0;
    protected final Context mContext;
    private final Future<Crypto> cryptoFuture;
    /**
     * Values stored under KEY_USER_TYPE. isOnCloudUser compares against USER_TYPE_ONCLOUD, and
     * clearUserType writes USER_TYPE_NONE.
     */
    private static final int USER_TYPE_NONE = 0;
    private static final int USER_TYPE_ONCLOUD = 1;
    /**
     * Schema version kept in the bare app file. The constructor records it only when the stored
     * value is 0; any other mismatch is logged and left unmigrated.
     */
    private static final int WTC_PREFERENCES_VERSION = 1;
    /**
     * Prefix for per-account file names. It starts empty, so until updatePersistID or
     * migrateOldPreferences runs, scoped settings read and write the bare files.
     */
    String mPersistID = "";
    boolean mActivateMaxChannels;
    /**
     * Holds every listener passed to registerPreferencesListener, so persistIdChanged can move
     * them between files. SharedPreferences holds listeners only weakly, so this list is also what
     * keeps them reachable. Because it is copy-on-write, adding a listener does not disturb an
     * iteration already running in registerPreferenceListeners.
     */
    private final List<SharedPreferences.OnSharedPreferenceChangeListener> onSharedPreferenceChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Cached identity parts passed to PersistenceIDGenerator. Each identity setter updates its
     * field before mPersistID is recomputed.
     */
    private String mUserId;
    private String mProfileId;
    String mServerId;

    /**
     * The constructor works in a fixed order: schema version check, crypto setup, legacy
     * credential upgrade, channel-version check, identity caching, then the on-cloud reset.
     * Several of these steps call setters that go through putString, which blocks on cryptoFuture
     * for sensitive keys, so the future must exist before upgradeEncryptedData and the on-cloud
     * reset run.
     */
    public WSDKPreferences(Context context, CryptoFactory cryptoFactory) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        // Uses the context argument because mContext is not assigned yet. This first
        // getPrivatePreferences call also creates sBackupManager, which the putInt below depends
        // on.
        int oldWTCVersion = getInt(context, FILE_NAME_APP, KEY_WTC_PREFERENCES_VERSION, DEFAULT_WTC_PREFERENCES_VERSION);
        if (oldWTCVersion != WTC_PREFERENCES_VERSION) {
            // A stored 0 means the key was never written, so the current version is recorded. Any
            // other stored value is left as it is.
            if (oldWTCVersion == DEFAULT_WTC_PREFERENCES_VERSION) {
                // This may be a fresh install.
                putInt(context, FILE_NAME_APP, KEY_WTC_PREFERENCES_VERSION, WTC_PREFERENCES_VERSION);
            } else {
                Log.w("Unhandled update to preferences. Restoration may fail.");
            }
        }

        mContext = context;

        // This check runs before initializeCryptoAsync is submitted because the background task
        // writes a new KEY_CRYPTO_KEY when none exists. Reading the key afterwards could see that
        // new key and skip the upgrade.
        boolean needsEncryptedDataUpgrade = context
                .getSharedPreferences(FILE_NAME_APP, Context.MODE_PRIVATE).getString(KEY_CRYPTO_KEY, null) == null;
        this.cryptoFuture = initializeCryptoAsync(context, cryptoFactory);
        // upgradeEncryptedData re-saves the three credentials through the setters. Those encrypt
        // with the new Crypto and so wait for the background initialisation to finish before the
        // constructor continues.
        if (needsEncryptedDataUpgrade) {
            upgradeEncryptedData();
        }

        // Clears the channel data of all users when the app meta data declares
        // a newer channel preferences version.

        int priorChannelPrefsVersion = getPreferencesVersionChannels();
        // The lookup is given 0 as its fallback, so when nothing is declared and the stored
        // version is 0, nothing is cleared.
        int currentChannelPrefsVersion = WtcUtilsPlatform.getMetaDataInt(
                context,
                APP_META_DATA_PREFERENCES_VERSION_CHANNELS,
                0
        );
        // Example: stored 2 and current 3 clears the channel file and then stores 3; stored 3 and
        // current 3 leaves the file alone. The file passed to clear here is the unprefixed
        // FILE_NAME_USER_CHANNELS.
        if (priorChannelPrefsVersion < currentChannelPrefsVersion) {
            clear(context, FILE_NAME_USER_CHANNELS);
        }
        // Written unconditionally, so a lower current version also overwrites the stored one, and
        // a later raise is compared against that lower value.
        putInt(context, FILE_NAME_APP, APP_META_DATA_PREFERENCES_VERSION_CHANNELS, currentChannelPrefsVersion);
        mActivateMaxChannels = true;

        //Cache the username, profile, and server that when switching one of these attributes PersistenceIDGenerator
        // uses the new value.
        mUserId = getUsername();
        // getSelectedProfileId builds its file name from mUserId and mServerId. At this point
        // mServerId is still whatever upgradeEncryptedData left in it, which is null if that step
        // did not run setServer.
        mProfileId = getSelectedProfileId();
        mServerId = getServer();
        // getServer returns null when nothing is stored. Substituting the empty string keeps later
        // persistence-ID computations from receiving null for the server.
        if (mServerId == null) {
            mServerId = "";
        }

        // For on-cloud users, every construction wipes the saved credentials, remember-me, the
        // login flag and the server, and writes start state 1. setUsername and setServer also
        // recompute mPersistID from the emptied values, which moves the listeners.
        if (isOnCloudUser()) {
            setPassword("");
            setUsername("");
            setRememberMe(false);
            setServer("");
            setWasLoggedInPreviously(false);
            setStartState(1);
        }
    }

    /**
     * Returns a Crypto for the stored key, generating and saving a key first if none exists. If
     * the stored key cannot be loaded, the credentials and key are wiped and one fresh key is
     * tried. The method returns null when that retry fails or when the first key generation
     * failed.
     */
    private Crypto initializeCrypto(Context context, CryptoFactory cryptoFactory) {
        SharedPreferences appPreferences = context
                .getSharedPreferences(FILE_NAME_APP, Context.MODE_PRIVATE);
        String encryptionKey = appPreferences.getString(KEY_CRYPTO_KEY, null);
        Crypto crypto = null;

        if (encryptionKey == null) {
            try {
                // On failure, encryptionKey stays null, the branch below is skipped, and the
                // method returns null.
                encryptionKey = generateNewEncryptionKey(context, cryptoFactory);
            } catch (GeneralSecurityException | IOException e) {
                Log.e("Can't load or generate encryption keys", e);
            }
        }

        // If we have a key then use it
        if (encryptionKey != null) {
            try {
                crypto = cryptoFactory.getCrypto(context, encryptionKey);
            } catch (GeneralSecurityException | IOException e) {
                Log.e("Can't initialize WSDKCrypto with the given key. Trying a new key.", e);
                // We may not be able to initialize crypto but try to fix it
                // by clearing stored sensitive data and generating a new key.
                clearEncryptedData(context);

                try {
                    encryptionKey = generateNewEncryptionKey(context, cryptoFactory);
                    crypto = cryptoFactory.getCrypto(context, encryptionKey);
                } catch (GeneralSecurityException | IOException error) {
                    Log.e("Could not initialize crypto with a fresh key. Giving up", e);
                    // Can't do anything here. So return null
                    return null;
                }
            }
        }

        return crypto;
    }

    /**
     * Runs initializeCrypto on a new single-thread executor for each instance. A null result is
     * turned into a RuntimeException, so callers of cryptoFuture.get() get an ExecutionException
     * rather than a null Crypto.
     */
    private Future<Crypto> initializeCryptoAsync(Context context, CryptoFactory cryptoFactory) {
        return Executors.newSingleThreadExecutor().submit(() -> {
            Crypto crypto = initializeCrypto(context, cryptoFactory);
            if (crypto == null) {
                throw new RuntimeException("Crypto was not initialized");
            }
            return crypto;
        });
    }

    /**
     * Removes the key from the bare app file and the three sensitive values from the bare user
     * file only. Prefixed user files and the per-key encrypted flags are left in place.
     */
    private void clearEncryptedData(Context context) {
        context
                .getSharedPreferences(FILE_NAME_APP, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_CRYPTO_KEY)
                .apply();
        context
                .getSharedPreferences(FILE_NAME_USER, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_USER_USERNAME)
                .remove(KEY_USER_PASSWORD)
                .remove(KEY_USER_SERVER)
                .apply();
    }

    /**
     * Saves the key with apply, so memory is updated at once and disk asynchronously.
     * initializeCrypto passes the returned key straight to getCrypto.
     */
    private String generateNewEncryptionKey(Context context, CryptoFactory cryptoFactory)
            throws GeneralSecurityException, IOException {
        String encryptionKey;
        encryptionKey = cryptoFactory.generateKey(context);
        SharedPreferences appPreferences = context
                .getSharedPreferences(FILE_NAME_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = appPreferences.edit();
        edit.putString(KEY_CRYPTO_KEY, encryptionKey);
        edit.apply();
        return encryptionKey;
    }

    /**
     * Reads the raw stored credentials and runs any flagged as encrypted through
     * WSDKCrypto.decryptLegacy; unflagged values pass through unchanged. Each value is written
     * back through its setter, so putString encrypts it with the new Crypto and sets its flag.
     * Setting username and server this way also updates the cached ids and mPersistID.
     */
    private void upgradeEncryptedData() {

        // These reads bypass getNullableString, which would try to decrypt flagged values with the
        // new Crypto instead of decryptLegacy.
        SharedPreferences userPreferences = mContext.getSharedPreferences(FILE_NAME_USER, Context.MODE_PRIVATE);

        String username = userPreferences.getString(KEY_USER_USERNAME, null);
        String password = userPreferences.getString(KEY_USER_PASSWORD, null);
        String server = userPreferences.getString(KEY_USER_SERVER, null);

        // A null here means the credential was never stored, and nothing is written for it.
        if (username != null) {
            setUsername(getPasswordEncrypted(mContext, KEY_USER_USERNAME)
                    ? WSDKCrypto.decryptLegacy(username) : username);
        }

        if (password != null) {
            setPassword(getPasswordEncrypted(mContext, KEY_USER_PASSWORD)
                    ? WSDKCrypto.decryptLegacy(password) : password);
        }

        if (server != null) {
            setServer(getPasswordEncrypted(mContext, KEY_USER_SERVER)
                    ? WSDKCrypto.decryptLegacy(server) : server);
        }
    }

    /**
     * Kept in the bare app file, so the flag is device-wide rather than per account. The on-cloud
     * reset in the constructor writes false.
     */
    public void setWasLoggedInPreviously(boolean wasLoggedInPreviously) {
        putBoolean(mContext, FILE_NAME_APP, KEY_WAS_LOGGED_IN_PREVIOUSLY, wasLoggedInPreviously);
    }

    /**
     * Returns whether or not the end-user was actually logged into WSDK
     */
    public boolean getWasLoggedInPreviously() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_WAS_LOGGED_IN_PREVIOUSLY, DEFAULT_HAS_SIGNED_IN_SUCCESSFULLY);
    }

    /**
     * With no stored value, the getter below returns "" rather than null, because getString maps a
     * null read to the empty string.
     */
    public void setPlatformString(String platformString) {
        putString(mContext, FILE_NAME_APP, KEY_PLATFORM_STRING, platformString);
    }

    public String getPlatformString() {
        return getString(mContext, FILE_NAME_APP, KEY_PLATFORM_STRING, DEFAULT_PLATFORM_STRING);
    }

    public void setAuthorizedUseMessage(String authorizedUseMessage) {
        putString(mContext, FILE_NAME_APP, KEY_AUTHORIZED_USE_MESSAGE, authorizedUseMessage);
    }

    public String getAuthorizedUseMessage() {
        // Unset reads as "", and authorized-use display defaults to disabled below.
        return getString(mContext, FILE_NAME_APP, KEY_AUTHORIZED_USE_MESSAGE, "");
    }

    public void setIsAuthorizedUseEnabled(boolean enabled) {
        putBoolean(mContext, FILE_NAME_APP, KEY_AUTHORIZED_USE, enabled);
    }

    public boolean getIsAuthorizedUseEnabled() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_AUTHORIZED_USE, false);
    }

    /**
     * Stored under the key "cellularkey" in the bare app file and read back with default false.
     */
    public void setCellularOffHook (boolean enabled) {
        putBoolean(mContext, FILE_NAME_APP, KEY_USER_CELLULAR_ON_HOOK, enabled);
    }

    public boolean getCellularOffHook() {
       return getBoolean(mContext, FILE_NAME_APP, KEY_USER_CELLULAR_ON_HOOK, DEFAULT_CELLULAR_ON_HOOK);
    }

    /**
     * Unset reads as false, through DEFAULT_SHOW_PIN_DETAILS.
     */
    public boolean getRemovePTTV() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_REMOVE_PTTV, DEFAULT_SHOW_PIN_DETAILS);
    }

    public void setRemovePTTV(boolean shouldRemovePTTV) {
        putBoolean(mContext, FILE_NAME_APP, KEY_REMOVE_PTTV, shouldRemovePTTV);
    }

    public boolean getShouldSignInFieldsBeSecure() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_SIGN_IN_FIELDS_SECURE,
                DEFAULT_SIGN_IN_FIELDS_SECURE);
    }

    public void setShouldSignInFieldsBeSecure(boolean shouldBeSecure) {
        putBoolean(mContext, FILE_NAME_APP, KEY_SIGN_IN_FIELDS_SECURE, shouldBeSecure);
    }

    /**
     * Returns "" rather than null when no device is stored, because getString maps a null read to
     * the empty string.
     */
    public String getBluetoothPttDevice() {
        return getString(
                mContext, FILE_NAME_APP, KEY_USER_BLUETOOTH_PTT_DEVICE, DEFAULT_BLUETOOTH_PTT_DEVICE);
    }

    /**
     * An empty name becomes null, and putString with null removes the key in SharedPreferences.
     * Clearing the device therefore leaves no entry, and the getter then yields "".
     */
    public void setBluetoothPttDevice(String bluetoothPttDevice) {
        if(TextUtils.isEmpty(bluetoothPttDevice)){
            bluetoothPttDevice = null;
        }
        putString(mContext, FILE_NAME_APP, KEY_USER_BLUETOOTH_PTT_DEVICE, bluetoothPttDevice);
    }

    public String getBluetoothPttDeviceAddress() {
        return getString(
                mContext, FILE_NAME_APP, KEY_USER_BLUETOOTH_PTT_DEVICE_ADDRESS,
                DEFAULT_BLUETOOTH_PTT_DEVICE_ADDRESS);
    }

    /**
     * Unlike setBluetoothPttDevice, this stores an empty address as "" instead of removing it;
     * null still removes the key.
     */
    public void setBluetoothPttDeviceAddress(String bluetoothPttDevice) {

        putString(mContext, FILE_NAME_APP, KEY_USER_BLUETOOTH_PTT_DEVICE_ADDRESS, bluetoothPttDevice);
    }

    /**
     * The device and address live in the bare app file, but the enabled flag is in the
     * mPersistID-prefixed app file, so only the current account's flag is cleared.
     */
    public void resetBluetoothPreferences() {
        setBluetoothPttDevice(null);
        setBluetoothPttDeviceAddress(null);
        setUseBluetoothPttEnabled(false);
    }

    /**
     * Gains are stored exactly as passed, with no range check here. The scoped sound settings that
     * follow read their class defaults for each account until that account writes its own value.
     */
    public void setGroupCallIncomingGain(int groupCallIncomingGain) {
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_CALL_INCOMING_GAIN, groupCallIncomingGain);
    }

    public int getGroupCallIncomingGain() {
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_CALL_INCOMING_GAIN, DEFAULT_GROUP_CALL_INCOMING_GAIN);
    }

    public void setAdditionalAudioGainEnabled(boolean additionalGain){
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_ADDITIONAL_AUDIO_GAIN_ENABLED, additionalGain);
    }

    public boolean getAdditionalAudioGainEnabled(){
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_ADDITIONAL_AUDIO_GAIN_ENABLED,
                DEFAULT_ADDITIONAL_AUDIO_GAIN_ENABLED);
    }

    public void setGrantSoundGain(int grantSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_GRANT_SOUND_GAIN, grantSoundGain);
    }

    public int getGrantSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_GRANT_SOUND_GAIN, DEFAULT_GRANT_SOUND_GAIN);
    }

    public void setGroupMessagesSoundGain(int groupMessagesSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_MESSAGES_SOUND_GAIN, groupMessagesSoundGain);
    }

    public int getGroupMessagesSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_MESSAGES_SOUND_GAIN, DEFAULT_GROUP_MESSAGES_SOUND_GAIN);
    }

    public void setPrivateMessagesSoundGain(int privateMessagesSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_MESSAGES_SOUND_GAIN, privateMessagesSoundGain);
    }

    public int getPrivateMessagesSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_MESSAGES_SOUND_GAIN, DEFAULT_PRIVATE_MESSAGES_SOUND_GAIN);
    }

    /**
     * The emergency, channel-selected and server-connection gains default to 100, while group and
     * private message gains default to 0.
     */
    public void setEmergencyInitiatedSoundGain(int emergencyInitiatedSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_INITIATED_SOUND_GAIN, emergencyInitiatedSoundGain);
    }

    public int getEmergencyInitiatedSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_INITIATED_SOUND_GAIN, DEFAULT_EMERGENCY_INITIATED_SOUND_GAIN);
    }

    public void setEmergencyDurationSoundGain(int emergencyDurationSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_DURATION_SOUND_GAIN, emergencyDurationSoundGain);
    }

    public int getEmergencyDurationSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_DURATION_SOUND_GAIN, DEFAULT_EMERGENCY_DURATION_SOUND_GAIN);
    }


    public void setEmergencyCallSoundGain(int emergencyCallSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CALL_SOUND_GAIN, emergencyCallSoundGain);
    }

    public int getEmergencyCallSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CALL_SOUND_GAIN, DEFAULT_EMERGENCY_CALL_SOUND_GAIN);
    }

    public void setEmergencyClearedSoundGain(int emergencyClearedSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CLEARED_SOUND_GAIN, emergencyClearedSoundGain);
    }

    public int getEmergencyClearedSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CLEARED_SOUND_GAIN, DEFAULT_EMERGENCY_CLEARED_SOUND_GAIN);
    }

    /**
     * Only channelId.value() is persisted, and a null channelId throws NullPointerException.
     */
    public void setDefaultEmergencyChannel(ChannelId channelId) {
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_SELECTED_CHANNEL_ID, channelId.value());
    }

    public void setChannelSelectedSoundGain(int channelSelectedSoundGain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECTED_SOUND_GAIN, channelSelectedSoundGain);
    }

    public int getChannelSelectedSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECTED_SOUND_GAIN, DEFAULT_CHANNEL_SELECTED_SOUND_GAIN);
    }

    public void setChannelSelectedTTSGain(int gain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECTED_TTS_GAIN, gain);
    }

    public int getChannelSelectedTTSGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECTED_TTS_GAIN, DEFAULT_CHANNEL_SELECTED_TTS_GAIN);
    }
    public void setServerConnectedSoundGain(int gain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_SERVER_CONNECTED_GAIN, gain);
    }

    public int getServerConnectedSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_SERVER_CONNECTED_GAIN, DEFAULT_SERVER_CONNECTED_GAIN);
    }

    public void setServerDisconnectedSoundGain(int gain){
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_SERVER_DISCONNECTED_GAIN, gain);
    }

    public int getServerDisconnectedSoundGain(){
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_SERVER_DISCONNECTED_GAIN, DEFAULT_SERVER_DISCONNECTED_GAIN);
    }

    /**
     * An unset entry yields a ChannelId built from EmergencyManager.EMERGENCY_NEVER_SET's value,
     * so callers can compare against that value to detect that no channel was chosen.
     */
    public ChannelId getDefaultEmergencyChannel() {
        return ChannelId.create(getInt(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_SELECTED_CHANNEL_ID, EmergencyManager.EMERGENCY_NEVER_SET.value()));
    }

    /**
     * Two files are involved: the enable flag comes from the prefixed user file and the gain from
     * the prefixed app file. Example: flag false returns 0 even if 6 is stored; flag true with
     * nothing stored also returns 0.
     */
    public int getOPUSGain() {
        if (!getAdditionalAudioGainEnabled()) {
            return DEFAULT_GAIN;
        }
        return getInt(mContext, mPersistID + FILE_NAME_APP, KEY_ADDITIONAL_AUDIO_GAIN, DEFAULT_GAIN);
    }

    public void setOPUSGain(int value) {
        putInt(mContext, mPersistID + FILE_NAME_APP, KEY_ADDITIONAL_AUDIO_GAIN, value);
    }

    /**
     * The returned set comes straight from SharedPreferences and must not be modified in place. To
     * change it, build a new set and pass it to setLearnedBluetoothDevices.
     */
    public Set<String> getLearnedBluetoothDevices() {
        return getPrivatePreferences(mContext, FILE_NAME_APP).getStringSet(KEY_SUPPORTED_BLUETOOTH_DEVICES,
                DEFAULT_SUPPORTED_BLUETOOTH_DEVICES);
    }

    /**
     * Writes through the editor directly rather than a put helper, so sBackupManager is not
     * notified for this key.
     */
    public void setLearnedBluetoothDevices(Set<String> supportedBluetoothDevices) {
        SharedPreferences userPreferences = getPrivatePreferences(mContext, FILE_NAME_APP);
        SharedPreferences.Editor prefsEditor = userPreferences.edit();
        prefsEditor.putStringSet(KEY_SUPPORTED_BLUETOOTH_DEVICES, supportedBluetoothDevices).apply();
    }

    public boolean isWiredHeadsetEnabled() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_ENABLE_WIRED_HEADSET, DEFAULT_ENABLE_WIRED_HEADSET);
    }

    public void setWiredHeadsetEnabled(boolean enabled) {
        putBoolean(mContext, FILE_NAME_APP, KEY_ENABLE_WIRED_HEADSET, enabled);
    }

    /**
     * Returns -1 when no type has been stored.
     */
    public int getWiredHeadsetType() {
        return getInt(mContext, FILE_NAME_APP, KEY_WIRED_HEADSET_TYPE, DEFAULT_WIRED_HEADSET_TYPE);
    }

    public void setWiredHeadsetType(int type) {
        putInt(mContext, FILE_NAME_APP, KEY_WIRED_HEADSET_TYPE, type);
    }

    /**
     * Will return DEFAULT_PREFERENCES_VERSION_CHANNELS if not set
     */
    int getPreferencesVersionChannels() {
        // Reads the bare app file under the same name the constructor uses for the metadata
        // lookup, and returns 0 on a fresh install.
        return getInt(mContext, FILE_NAME_APP, APP_META_DATA_PREFERENCES_VERSION_CHANNELS, DEFAULT_PREFERENCES_VERSION_CHANNELS);
    }

    /**
     * Clears all WSDKPreferences
     */
    public void clearAll() {
        // Only the bare file names are cleared; files prefixed with a persistence ID keep their
        // contents. clear uses apply and does not notify sBackupManager.
        clear(mContext, FILE_NAME_APP);
        clear(mContext, FILE_NAME_USER);
        clear(mContext, FILE_NAME_USER_CHANNELS);
    }

    /**
     * Scoped by mPersistID, unlike the device name and address in the bare app file, so each
     * account has its own enable flag.
     */
    public boolean getUseBluetoothPttEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_APP, KEY_USER_BLUETOOTH_PTT_ENABLED, DEFAULT_USE_BLUETOOTH_PTT_ENABLED);
    }

    public void setUseBluetoothPttEnabled(boolean useBluetoothPttDeviceEnabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_APP, KEY_USER_BLUETOOTH_PTT_ENABLED, useBluetoothPttDeviceEnabled);
    }

    public boolean getDebugEnabled() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_APP_DEBUG_ENABLED, DEFAULT_DEBUG_ENABLED);
    }

    public void setDebugEnabled(boolean enabled) {
        putBoolean(mContext, FILE_NAME_APP, KEY_APP_DEBUG_ENABLED, enabled);
    }

    /**
     * Any stored type other than 1, including a missing one, counts as not on-cloud.
     */
    public boolean isOnCloudUser() {
        return (getInt(mContext, FILE_NAME_APP, KEY_USER_TYPE, USER_TYPE_NONE) == USER_TYPE_ONCLOUD);
    }

    public void clearUserType() {
        // Writing 0 stops the constructor's on-cloud credential wipe on later constructions.
        putInt(mContext, FILE_NAME_APP, KEY_USER_TYPE, USER_TYPE_NONE);
    }

    public boolean getSettingsLocked() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_USER_SETTINGS_LOCKED, DEFAULT_USER_SETTINGS_LOCKED);
    }

    public void setSettingsLocked(boolean settingsLocked) {
        putBoolean(mContext, FILE_NAME_APP, KEY_USER_SETTINGS_LOCKED, settingsLocked);
    }

    /**
     * The remember-password, collapse-server and remember-me flags use the bare user file, so all
     * accounts on the device share them.
     */
    public boolean getRememberPassword() {
        return getBoolean(mContext, FILE_NAME_USER, KEY_USER_REMEMBER_PASSWORD, DEFAULT_REMEMBER_PASSWORD);
    }

    public void setRememberPassword(boolean enabled) {
        putBoolean(mContext, FILE_NAME_USER, KEY_USER_REMEMBER_PASSWORD, enabled);
    }

    public boolean getCollapseServerAddress() {
        return getBoolean(mContext, FILE_NAME_USER, KEY_COLLAPSE_SERVER_ADDRESS, DEFAULT_COLLAPSE_SERVER_ADDRESS);
    }

    public void setCollapseServerAddress(boolean enabled) {
        putBoolean(mContext, FILE_NAME_USER, KEY_COLLAPSE_SERVER_ADDRESS, enabled);
    }

    /**
     * Tri-state: returns null when the key is absent, otherwise the stored flag. Passing null to
     * setLocationSharingEnabled removes the key and restores the unset state.
     */
    protected Boolean getLocationSharingEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_USER_LOCATION_SHARING_ENABLED);
    }

    protected void setLocationSharingEnabled(Boolean enabled) {
        putOrRemoveBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_USER_LOCATION_SHARING_ENABLED, enabled);
    }

    /**
     * Scoped by mPersistID on the app file and defaulting to true, so each new account starts with
     * the disclosure shown.
     */
    public boolean getShowLocationPermissionDeclaration() {
        return getBoolean(mContext, mPersistID + FILE_NAME_APP, KEY_SHOW_LOCATION_PERMISSION_DISCLOSURE,
                DEFAULT_SHOW_LOCATION_PERMISSION_DISCLOSURE);
    }

    public void setShowLocationPermissionDeclaration(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_APP, KEY_SHOW_LOCATION_PERMISSION_DISCLOSURE, enabled);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean getServerConfigLocationSharingEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_SERVER_CONFIG_LOCATION_SHARING_ENABLED,
                          DEFAULT_SERVER_CONFIG_LOCATION_SHARING_ENABLED);
    }

    public void setServerConfigLocationSharingEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_SERVER_CONFIG_LOCATION_SHARING_ENABLED, enabled);
    }

    /**
     * Likewise returns null when unset, and setLocationSharingIntervalMs(null) removes the key.
     */
    protected Integer getLocationSharingIntervalMs() {
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_USER_LOCATION_SHARING_INTERVAL_MS);
    }

    protected void setLocationSharingIntervalMs(Integer value) {
        putOrRemoveInt(mContext, mPersistID + FILE_NAME_USER, KEY_USER_LOCATION_SHARING_INTERVAL_MS, value);
    }

    /**
     * Decrypted through getNullableString, and returns "" when nothing is stored.
     */
    public String getUsername() {
        return getString(mContext, FILE_NAME_USER, KEY_USER_USERNAME, DEFAULT_USERNAME);
    }

    /**
     * The cached id and persistence ID are updated before the write. Listeners move and scoped
     * settings switch to the new account even if putString then fails to encrypt and writes
     * nothing.
     */
    public void setUsername(String username) {
        mUserId = username;
        updatePersistID();
        putString(mContext, FILE_NAME_USER, KEY_USER_USERNAME, username);
    }

    public String getPassword() {
        return getString(mContext, FILE_NAME_USER, KEY_USER_PASSWORD, DEFAULT_PASSWORD);
    }

    /**
     * Goes through putString, so a non-empty password is encrypted and flagged. An empty password
     * is stored as "" with no encryption and no flag change.
     */
    public void setPassword(String password) {
        putString(mContext, FILE_NAME_USER, KEY_USER_PASSWORD, password);
    }

    /**
     * Returns null rather than "" when no server is stored, because it calls getNullableString
     * directly.
     */
    protected String getServer() {
        return getNullableString(mContext, FILE_NAME_USER, KEY_USER_SERVER, null);
    }

    /**
     * Same order as setUsername: update the cache, recompute the persistence ID, then write the
     * encrypted value.
     */
    protected void setServer(String server) {
        mServerId = server;
        updatePersistID();
        putString(mContext, FILE_NAME_USER, KEY_USER_SERVER, server);
    }

    public Boolean getRememberMe() {
        return getBoolean(mContext, FILE_NAME_USER, KEY_USER_REMEMBER_ME, DEFAULT_REMEMBER_ME);
    }

    public void setRememberMe(boolean rememberMe) {
        putBoolean(mContext, FILE_NAME_USER, KEY_USER_REMEMBER_ME, rememberMe);
    }

    public Boolean getIsRememberMeEnabled() {
        // Defaults to true when unset, unlike remember-me itself, which defaults to false.
        return getBoolean(mContext, FILE_NAME_USER, KEY_USER_REMEMBER_ME_ENABLED, true);
    }

    public void setIsRememberMeEnabled(boolean enabled) {
        putBoolean(mContext, FILE_NAME_USER, KEY_USER_REMEMBER_ME_ENABLED, enabled);
    }

    /**
     * persistIdChanged needs the old prefix to unregister listeners from the old files, so it is
     * called before mPersistID is replaced. It also replays every key of the new files to the
     * listeners.
     */
    private void updatePersistID() {
        String generatedPerisistID = PersistenceIDGenerator.getPersistID(mUserId, mProfileId, mServerId);
        persistIdChanged(mPersistID, generatedPerisistID);
        mPersistID = generatedPerisistID;
    }

    /**
     * The selected profile is stored in a file named by a persistence ID built from user and
     * server only. It can therefore be read before any profile is known.
     */
    public String getSelectedProfileId() {
        return getString(mContext, PersistenceIDGenerator.getPersistID(mUserId,  mServerId) + FILE_NAME_USER, KEY_USER_SELECTED_PROFILE, DEFAULT_SELECTED_PROFILE_ID);
    }

    /**
     * Order matters: after mPersistID is recomputed, the new profile's scoped user file is checked
     * for emptiness. Only then is the chosen profile written to the user-and-server file.
     */
    public void setSelectedProfile(String profileId) {
        mProfileId = profileId;
        updatePersistID();
        updateDefaultGroupCallNotificationPreference();
        putString(mContext, PersistenceIDGenerator.getPersistID(mUserId,  mServerId) + FILE_NAME_USER, KEY_USER_SELECTED_PROFILE, profileId);
    }

    /*
    Disables group call notifications when the current profile has no stored preferences yet
     */
    private void updateDefaultGroupCallNotificationPreference() {
        // Writing false below makes this file non-empty, so the override happens only the first
        // time a profile's file is seen. After that, the stored value wins over the getter's
        // default of true.
        Map<String, ?> allPrefs = getUserSharedPreferences(mPersistID).getAll();
        //True if there is NO preference data for this profile
        boolean firstTimeForProfile = allPrefs == null || allPrefs.isEmpty();

        if(firstTimeForProfile){
            setGroupCallNotificationEnabled(false);
        }
    }

    /**
     * Returns a List of Channels representing the Channels the End-User has activated
     * Will return null if there is nothing cached.
     * An end-user may de-activate all Channels if desired.
     * If nothing is cached, the application should be querying for the full channel list
     * and sending the resulting List to {@link #setActivatedChannels(List)}.
     * See {@link #setActivatedChannels(List)}
     */
    public List<Channel> getActivatedChannels() {
        // A missing key yields null, which callers read as nothing cached. A stored empty array
        // yields an empty list instead.
        String channelsList = getNullableString(mContext, mPersistID + FILE_NAME_USER_CHANNELS, KEY_ACTIVATED_CHANNELS, null);
        List<Channel> channels = null;
        if (channelsList != null) {
            // We do have a cached list of Channels, pull them out of the stored JSON string
            channels = new ArrayList<>();
            try {
                // Loaded once per call, so each channel's muted flag is a lookup in this list.
                List<ChannelId> mutedChannels = getMutedChannels();
                JSONObject activatedChannelListJSON = new JSONObject(channelsList);
                // channel_id is stored as a JSON string, so it is read with getString and parsed
                // as an int. A JSONException stops parsing, and the channels read so far are
                // returned.
                JSONArray arr = (JSONArray) activatedChannelListJSON.get("activated_channels");
                for(int i=0; i< arr.length();i++){
                    JSONObject channelJSON=arr.getJSONObject(i);
                    if(channelJSON != null){
                        Channel channel = new Channel(
                                ChannelProperties.builder()
                                        .name(channelJSON.getString(JSON_CHANNEL_NAME_KEY))
                                        .channelId(ChannelId.create(Integer.parseInt(channelJSON.getString(JSON_CHANNEL_ID_KEY))))
                                        .build(),
                                0,
                                Channel.ActivationState.ACTIVATED,
                                mutedChannels.contains(ChannelId.create(Integer.parseInt(channelJSON.getString(JSON_CHANNEL_ID_KEY)))),
                                false);
                        channels.add(channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    public List<Channel> getDeactivatedChannels() {
        // Mirrors getActivatedChannels for the deactivated_channels array, with the same
        // null-versus-empty meaning.
        String channelsList = getNullableString(mContext, mPersistID + FILE_NAME_USER_CHANNELS, KEY_DEACTIVATED_CHANNELS, null);
        List<Channel> channels = null;
        if (channelsList != null) {
            // We do have a cached list of Channels, pull them out of the stored JSON string
            channels = new ArrayList<>();
            try {
                List<ChannelId> mutedChannels = getMutedChannels();
                JSONObject deactivatedChannelListJSON = new JSONObject(channelsList);
                JSONArray arr = (JSONArray) deactivatedChannelListJSON.get("deactivated_channels");
                for(int i=0; i< arr.length();i++){
                    JSONObject channelJSON=arr.getJSONObject(i);
                    if(channelJSON != null){
                        Channel channel = new Channel(
                                ChannelProperties.builder()
                                        .name(channelJSON.getString(JSON_CHANNEL_NAME_KEY))
                                        .channelId(ChannelId.create(Integer.parseInt(channelJSON.getString(JSON_CHANNEL_ID_KEY))))
                                        .build(),
                                0,
                                Channel.ActivationState.DEACTIVATED,
                                mutedChannels.contains(ChannelId.create(Integer.parseInt(channelJSON.getString(JSON_CHANNEL_ID_KEY)))),
                                false);
                        channels.add(channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Persists a List of Channels representing the Channels currently activated.
     * All deactivated Channels should be persisted separately through {@link #setDeactivatedChannels(List)}.
     */
    public void setActivatedChannels(List<Channel> channels) {
        // Example: channels 5 named A and 7 named B produce
        // {"activated_channels":[{"channel_id":"5","channel_name":"A"},{"channel_id":"7","channel_name":"B"}]}.
        // Each name is appended verbatim between double quotes.
        StringBuilder channelsListBuilder = new StringBuilder(ACTIVATED_CHANNELS_JSON_KEY);
        // A null list stores an empty array, which the getter reads back as an empty list rather
        // than the null that means nothing cached.
        if (channels != null) {
            for (int channelIndex = 0; channelIndex < channels.size(); channelIndex++) {
                channelsListBuilder.append(
                        ACTIVATED_CHANNELS_JSON_ID).append("\"").append(channels.get(channelIndex).channelId()
                        .value()).append("\"").append(ACTIVATED_CHANNELS_JSON_NAME).append("\"").append(channels.get(channelIndex).name()).append("\"}");

                // A comma is added only when another entry follows, so the last object is followed
                // directly by the closing ]}.
                if ((channelIndex + 1) < channels.size()) {
                    channelsListBuilder.append(",");
                }
            }
        }
        channelsListBuilder.append(JSON_CHANNEL_CLOSE_JSON);
        putString(mContext, mPersistID + FILE_NAME_USER_CHANNELS, KEY_ACTIVATED_CHANNELS, channelsListBuilder.toString());
    }

    public void setDeactivatedChannels(List<Channel> channels) {
        // Same format as setActivatedChannels, under the deactivated_channels name.
        StringBuilder channelsListBuilder = new StringBuilder(DEACTIVATED_CHANNELS_JSON_KEY);
        if (channels != null) {
            for (int channelIndex = 0; channelIndex < channels.size(); channelIndex++) {
                channelsListBuilder.append(
                        DEACTIVATED_CHANNELS_JSON_ID).append("\"").append(channels.get(channelIndex).channelId()
                        .value()).append("\"").append(DEACTIVATED_CHANNELS_JSON_NAME).append("\"").append(channels.get(channelIndex).name()).append("\"}");

                if ((channelIndex + 1) < channels.size()) {
                    channelsListBuilder.append(",");
                }
            }
        }
        channelsListBuilder.append(JSON_CHANNEL_CLOSE_JSON);
        putString(mContext, mPersistID + FILE_NAME_USER_CHANNELS, KEY_DEACTIVATED_CHANNELS, channelsListBuilder.toString());
    }


    public List<ChannelId> getMutedChannels() {
        List<ChannelId> channels = new ArrayList<>();
        // Returns a list and not null. A missing key reads as this sentinel text
        // (INVALID_CHANNEL_ID's value) and gives an empty list. A parse failure returns whatever
        // ids were read before it.
        String cachedValueWhenNull = Integer.toString(ChannelManager.INVALID_CHANNEL_ID.value());
        String channelsList = getString(mContext, mPersistID + FILE_NAME_USER_CHANNELS, KEY_MUTED_CHANNELS, cachedValueWhenNull);
        if (!cachedValueWhenNull.equals(channelsList)){
            try {
                JSONObject mutedChannelsListJSON = new JSONObject(channelsList);
                JSONArray arr = (JSONArray) mutedChannelsListJSON.get("muted_channels");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject channelJSON=arr.getJSONObject(i);
                    if(channelJSON != null){
                        channels.add(ChannelId.create(Integer.parseInt(channelJSON.getString(JSON_CHANNEL_ID_KEY))));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }
    public void setMutedChannels(List<ChannelId> channels) {
        // channels must not be null, because channels.size() is called without a check. Example:
        // ids 3 and 9 give {"muted_channels":[{"channel_id":"3"},{"channel_id":"9"}]}, and an
        // empty list gives {"muted_channels":[]}.
        StringBuilder mutedChannelsListBuilder = new StringBuilder(MUTED_CHANNELS_JSON_KEY);
        int channelIndex = 0;
        while (channelIndex < channels.size()) {
            mutedChannelsListBuilder.append(MUTED_CHANNELS_JSON_ID).append("\"").append(channels.get(channelIndex).value()).append("\"}");

            // The pre-increment both advances the loop and tests whether another entry follows, so
            // commas fall only between entries.
            if (++channelIndex < channels.size()) {
                mutedChannelsListBuilder.append(",");
            }
        }
        mutedChannelsListBuilder.append(JSON_CHANNEL_CLOSE_JSON);
        putString(mContext, mPersistID + FILE_NAME_USER_CHANNELS, KEY_MUTED_CHANNELS, mutedChannelsListBuilder.toString());
    }

    public boolean getTrafficOverlay() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_TRAFFIC_OVERLAY, DEFAULT_TRAFFIC_OVERLAY);
    }

    public void setTrafficOverlay(boolean showTraffic) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_TRAFFIC_OVERLAY, showTraffic);
    }

    /**
     * Package-private and stored in the bare user file, so all accounts share it.
     */
    boolean getShowPinDetails() {
        return getBoolean(mContext, FILE_NAME_USER, KEY_SHOW_PIN_DETAILS, DEFAULT_SHOW_PIN_DETAILS);
    }

    void setShowPinDetails(boolean showPinDetails) {
        putBoolean(mContext, FILE_NAME_USER, KEY_SHOW_PIN_DETAILS, showPinDetails);
    }

    /**
     * MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE and MAP_TYPE_HYBRID are 1 to 3. Any int is accepted by
     * the setter and returned as stored.
     */
    public int getMapType() {
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_MAP_TYPE, DEFAULT_MAP_TYPE);
    }

    public void setMapType(int mapType) {
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_MAP_TYPE, mapType);
    }

    /**
     * 0 means speakerphone and 1 earpiece; unset reads as speakerphone, stored per account.
     */
    public int getAudioRouting() {
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_AUDIO_ROUTING, DEFAULT_AUDIO_ROUTING);
    }

    public void setAudioRouting(int audioRouting) {
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_AUDIO_ROUTING, audioRouting);
    }

    public void setScreenOrientation(int screenOrientationValue) {
        putInt(mContext, FILE_NAME_APP, KEY_SCREEN_ORIENTATION, screenOrientationValue);
    }

    /**
     * Returns ActivityInfo.SCREEN_ORIENTATION_*
     */
    public int getScreenOrientation() {
        // Defaults to portrait when nothing is stored, and the value is kept in the bare app file.
        return getInt(mContext, FILE_NAME_APP, KEY_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setTextMessageNotificationEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_TEXT_MESSAGE_NOTIFICATION_ENABLED, enabled);
    }

    public boolean getTextMessageNotificationEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_TEXT_MESSAGE_NOTIFICATION_ENABLED, DEFAULT_TEXT_MESSAGE_NOTIFICATION_ENABLED);
    }

    /**
     * updateDefaultGroupCallNotificationPreference also writes false here for a profile whose file
     * was empty, so the default of true applies only before that first write.
     */
    public void setGroupCallNotificationEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_CALL_NOTIFICATION_ENABLED, enabled);
    }

    public boolean getGroupCallNotificationEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_CALL_NOTIFICATION_ENABLED, DEFAULT_GROUP_CALL_NOTIFICATION_ENABLED);
    }

    public void setPrivateCallNotificationEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_CALL_NOTIFICATION_ENABLED, enabled);
    }

    public boolean getPrivateCallNotificationEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_CALL_NOTIFICATION_ENABLED, DEFAULT_PRIVATE_CALL_NOTIFICATION_ENABLED);
    }

    public void setPrivateCallRingGain(int gain) {
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_CALL_RING_GAIN, gain);
    }

    public int getPrivateCallRingGain() {
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_CALL_RING_GAIN, DEFAULT_PRIVATE_CALL_RING_GAIN);
    }

    public void setErrorSoundGain(int gain) {
        putInt(mContext, mPersistID + FILE_NAME_USER, KEY_ERROR_SOUND_GAIN, gain);
    }

    public int getErrorSoundGain() {
        return getInt(mContext, mPersistID + FILE_NAME_USER, KEY_ERROR_SOUND_GAIN, DEFAULT_ERROR_SOUND_GAIN);
    }

    /**
     * Vibration defaults differ by event: incoming calls, messages, private call and error start
     * off, while emergency and channel-selected events start on.
     */
    public boolean getGroupIncomingVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_INCOMING_GROUP_CALL_VIBRATE, DEFAULT_INCOMING_GROUP_CALL_VIBRATE);
    }

    public void setGroupIncomingVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_INCOMING_GROUP_CALL_VIBRATE, enabled);
    }

    public boolean getGroupMessagesVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_MESSAGES_VIBRATE, DEFAULT_GROUP_MESSAGES_VIBRATE);
    }

    public void setGroupMessagesVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_GROUP_MESSAGES_VIBRATE, enabled);
    }

    public boolean getPrivateMessagesVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_MESSAGES_VIBRATE, DEFAULT_PRIVATE_MESSAGES_VIBRATE);
    }

    public void setPrivateMessagesVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_MESSAGES_VIBRATE, enabled);
    }

    public boolean getEmergencyInitiatedVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_INITIATED_VIBRATE, DEFAULT_EMERGENCY_INITIATED_VIBRATE);
    }

    public void setEmergencyInitiatedVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_INITIATED_VIBRATE, enabled);
    }

    public boolean getEmergencyDurationVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_DURATION_VIBRATE, DEFAULT_EMERGENCY_DURATION_VIBRATE);
    }

    public void setEmergencyDurationVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_DURATION_VIBRATE, enabled);
    }

    public boolean getEmergencyCallVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CALL_VIBRATE, DEFAULT_EMERGENCY_CALL_VIBRATE);
    }

    public void setEmergencyCallVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CALL_VIBRATE, enabled);
    }

    public boolean getEmergencyClearedVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CLEARED_VIBRATE, DEFAULT_EMERGENCY_CLEARED_VIBRATE);
    }

    public void setEmergencyClearedVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_EMERGENCY_CLEARED_VIBRATE, enabled);
    }

    public boolean getChannelSelectedVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECTED_VIBRATE, DEFAULT_CHANNEL_SELECTED_VIBRATE);
    }

    public void setChannelSelectedVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECTED_VIBRATE, enabled);
    }

    public void setChannelSelectEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECT_ENABLED, enabled);
    }

    public boolean isChannelSelectEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_CHANNEL_SELECT_ENABLED, DEFAULT_CHANNEL_SELECT_ENABLED);
    }

    public boolean getPrivateCallVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_CALL_VIBRATE, DEFAULT_PRIVATE_CALL_VIBRATE);
    }

    public void setPrivateCallVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_PRIVATE_CALL_VIBRATE, enabled);
    }

    public boolean getErrorVibrateEnabled() {
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_ERROR_VIBRATE, DEFAULT_ERROR_VIBRATE);
    }

    public void setErrorVibrateEnabled(boolean enabled) {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_ERROR_VIBRATE, enabled);
    }

    /**
     * Kept in the bare app file, so every account shares one value.
     */
    public boolean getAppIsBackgrounded() {
        return getBoolean(mContext, FILE_NAME_APP, KEY_APPISBACKGROUNDED, DEFAULT_APPISBACKGROUNDED);
    }

    public void setAppIsBackgrounded(boolean backgrounded) {
        putBoolean(mContext, FILE_NAME_APP, KEY_APPISBACKGROUNDED, backgrounded);
    }

    public int getStartState() {
        // Unset reads as 1, the same value the on-cloud reset writes. The raw value is mapped
        // through WaveStartStates.getWaveStartStateValue, and the mapped result is logged and
        // returned.
        int origVal = getInt(mContext, FILE_NAME_APP, KEY_START_STATE, 1);
        int val = WaveStartStates.getWaveStartStateValue(origVal);
        Log.d("getStartState() = " + val);
        return val;
    }

    /**
     * Stores the raw value without mapping; getStartState applies the mapping on read.
     */
    public void setStartState(int state) {
        Log.d("setStartState(" + state + ")");
        putInt(mContext, FILE_NAME_APP, KEY_START_STATE, state);
    }

    /**
     * The four map-button flags are in the bare user file, so all accounts share them.
     */
    public boolean isEndpointFindMeMapButtonChecked(){
        return getBoolean( mContext,FILE_NAME_USER, KEY_ENDPOINT_SELF_BUTTON_CHECKED,
                DEFAULT_MAP_SELF_BUTTON_SELECTED);
    }

    public void setEndpointFindMeMapButtonChecked(boolean selected){
        putBoolean( mContext,FILE_NAME_USER, KEY_ENDPOINT_SELF_BUTTON_CHECKED,selected);
    }
    public boolean isEndpointFindTeamMapButtonChecked(){
        return getBoolean(mContext,FILE_NAME_USER,KEY_ENDPOINT_WORLD_BUTTON_CHECKED,
                DEFAULT_MAP_WORLD_BUTTON_SELECTED);
    }
    public void setEndpointFindTeamMapButtonChecked(boolean selected){
        putBoolean(mContext,FILE_NAME_USER,KEY_ENDPOINT_WORLD_BUTTON_CHECKED,selected);
    }

    public boolean isChannelFindMeMapButtonChecked(){
        return getBoolean(mContext, FILE_NAME_USER, KEY_CHANNEL_SELF_BUTTON_CHECKED,
                DEFAULT_MAP_SELF_BUTTON_SELECTED);
    }

    public void setChannelFindMeMapButtonChecked(boolean selected){
        putBoolean(mContext, FILE_NAME_USER, KEY_CHANNEL_SELF_BUTTON_CHECKED,selected);
    }

    public boolean isChannelFindTeamMapButtonChecked(){
        return getBoolean(mContext, FILE_NAME_USER, KEY_CHANNEL_WORLD_BUTTON_CHECKED,
                DEFAULT_MAP_WORLD_BUTTON_SELECTED);
    }

    public void setChannelFindTeamMapButtonChecked(boolean selected){
        putBoolean(mContext, FILE_NAME_USER, KEY_CHANNEL_WORLD_BUTTON_CHECKED,selected);
    }

    /**
     * A null JSON passes null to putString, which removes the key; otherwise the JSON's text form
     * is stored.
     */
    public void setLastChannelMapCameraLocation(JSONObject json){
        putString(mContext, FILE_NAME_USER, KEY_LAST_CHANNEL_MAP_CAMERA_LOCATION,
                (json==null)?null:json.toString());
    }

    /**
     * Returns "" rather than null when absent, because getString maps a null read to the empty
     * string.
     */
    public String getLastChannelMapCameraLocation(){
        return getString(mContext, FILE_NAME_USER, KEY_LAST_CHANNEL_MAP_CAMERA_LOCATION,
                null);
    }

    public void setLastEndpointMapCameraLocation(JSONObject json){
        putString(mContext, FILE_NAME_USER, KEY_LAST_ENDPOINT_MAP_CAMERA_LOCATION,
                (json==null)?null:json.toString());
    }

    public String getLastEndpointMapCameraLocation(){
        return getString(mContext, FILE_NAME_USER, KEY_LAST_ENDPOINT_MAP_CAMERA_LOCATION,
                null);
    }

    public void setESRIPortalItemModifiedDate(long modifiedTimeMS) {
        // Stored as a long in the bare app file; unset reads as PORTAL_ITEM_DATE_DEFAULT, which is
        // 0.
        putLong(mContext, FILE_NAME_APP, KEY_ESRI_PORTAL_ITEM_MODIFIED_DATE, modifiedTimeMS);

    }

    public long getESRIPortalItemModifiedDate(){
        return getLong(mContext, FILE_NAME_APP, KEY_ESRI_PORTAL_ITEM_MODIFIED_DATE, PORTAL_ITEM_DATE_DEFAULT);
    }

    /**
     * Stores users preference for using biometrics.
     */
    public void setAreBiometricsAllowed(boolean areAllowed){
        // The biometrics-allowed and skip flags are in the bare app file, so all accounts share
        // them.
        putBoolean(mContext, FILE_NAME_APP, KEY_USE_BIOMETRICS, areAllowed);
    }

    /**
     * Retrieves users preference for using biometrics.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean getAreBiometricsAllowed(){
        return getBoolean(mContext, FILE_NAME_APP, KEY_USE_BIOMETRICS,
                DEFAULT_USE_BIOMETRICS );
    }

    /**
     * Indicates biometric login should be skipped once.
     * @param skipBiometricsOnce if true skip biometrics once
     */
    public void setSkipBiometricsOnce(boolean skipBiometricsOnce){
        // Only stores the flag; nothing here resets it after use, so whoever consumes it writes
        // false to return to normal.
        putBoolean(mContext, FILE_NAME_APP, KEY_SKIP_BIOMETRICS, skipBiometricsOnce);
    }

    /**
     * Checks flag to see if biometric login should be skipped one time.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean getSkipBiometricsOnce(){
        return getBoolean(mContext, FILE_NAME_APP, KEY_SKIP_BIOMETRICS,
                DEFAULT_SKIP_BIOMETRICS);
    }

    /**
     * Store flag to indicate audio permission was denied so we won't keep asking.
     */
    public void setRecordAudioPermissionDenied(){
        // This method writes only true. Each account's scoped file starts without the key, so the
        // getter returns false for a new account.
        putBoolean(mContext, mPersistID+FILE_NAME_USER, KEY_RECORD_AUDIO_PERMISSION_DENIED, true);
    }

    /**
     * Check flag that indicates audio permission was denied and we shouldn't keep asking.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isRecordAudioPermissionDenied(){
        return getBoolean( mContext, mPersistID+FILE_NAME_USER, KEY_RECORD_AUDIO_PERMISSION_DENIED, false);
    }

    /**
     * Store flag to indicate fine location was denied so we won't keep asking.
     */
    public void setAccessFineLocationPermissionDenied(){
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_RECORD_ACCESS_FINE_LOCATION, true);
    }

    /**
     * Check flag that indicates fine location permission was denied and we shouldn't keep asking.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isAccessFineLocationPermissionDenied(){
        return getBoolean( mContext, mPersistID + FILE_NAME_USER, KEY_RECORD_ACCESS_FINE_LOCATION, false);
    }

    /**
     * Clear any previously stored selected frequencies
     */
    public void clearFrequencies(){
        // Scans the bare user file and deletes each matching key with its own apply and backup
        // notification.
        Map<String, ?> allPrefs = getPrivatePreferences(mContext, FILE_NAME_USER).getAll();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
            if (entry.getKey().startsWith(KEY_SELECTED_FREQUENCY_FOR_CHANNEL)) {
                deleteKey(mContext, FILE_NAME_USER, entry.getKey());
            }
        }
    }

    /**
     * Store frequency label for give channel
     */
    public void setChannelFrequency(ChannelId channelId, Frequency frequency){
        // The key is the prefix followed by channelId's string form, and getChannelFrequencyId
        // builds the same key, so both depend on that form staying the same. An empty id is stored
        // as ""; a null id removes the key.
        String key = KEY_SELECTED_FREQUENCY_FOR_CHANNEL + channelId;
        putString(mContext, FILE_NAME_USER, key, frequency.id());
    }

    /**
     * Get stored frequency label for give channel
     * @return null if no value is set
     */
    public String getChannelFrequencyId(ChannelId channelId) {
        String key = KEY_SELECTED_FREQUENCY_FOR_CHANNEL + channelId;
        // Uses getNullableString so a missing entry stays null instead of becoming "".
        return getNullableString(mContext, FILE_NAME_USER, key, null);
    }

    /**
     * Store flag to indicate fine location was requested for Maps
     */
    public void setAccessFineLocationPermissionForMapsRequested(){
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_ACCESS_FINE_LOCATION_MAPS, true);
    }

    /**
     * Check flag that indicates fine location permission was requested for Maps
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isAccessFineLocationPermissionForMapsRequested() {
        // Like the permission-denied flags, this is scoped by mPersistID and reads false until its
        // setter runs.
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_ACCESS_FINE_LOCATION_MAPS, false);
    }

    /**
     * Store flag to indicate fine location was denied so we won't keep asking for Bluetooth.
     */
    public void setAccessFineLocationForBluetoothPermissionDenied() {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_RECORD_ACCESS_FINE_LOCATION_BLUETOOTH, true);
    }

    /**
     * Check flag that indicates fine location permission was denied and we shouldn't keep asking for
     *  Bluetooth.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isAccessFineLocationForBluetoothPermissionDenied(){
        return getBoolean( mContext, mPersistID + FILE_NAME_USER, KEY_RECORD_ACCESS_FINE_LOCATION_BLUETOOTH, false);
    }

    /**
     * Stores that the user has already been asked about biometrics
     */
    public void setBiometricsAsked() {
        putBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_BIOMETRICS_ASKED, true);
    }

    public boolean areBiometricsAsked() {
        // Scoped by mPersistID, unlike the biometrics-allowed flag in the bare app file, so each
        // account is asked separately.
        return getBoolean(mContext, mPersistID + FILE_NAME_USER, KEY_BIOMETRICS_ASKED, false);
    }

    public String getBTEmergencyValue(String bluetoothDeviceModelName) {
        // Bluetooth button values live in the bare app file under model name plus suffix, and
        // return null when unset. Their setters write through the editor directly, bypassing
        // putString, so there is no encryption and no backup notification.
        return getPrivatePreferences(mContext, FILE_NAME_APP).getString(bluetoothDeviceModelName + KEY_BLUETOOTH_EMERGENCY_VALUE, null);
    }

    public String getBTPressValue(String bluetoothDeviceModelName) {
        return getPrivatePreferences(mContext, FILE_NAME_APP).getString(bluetoothDeviceModelName + KEY_BLUETOOTH_PRESS_VALUE, null);
    }

    public String getBTReleaseValue(String bluetoothDeviceModelName) {
        return getPrivatePreferences(mContext, FILE_NAME_APP).getString(bluetoothDeviceModelName + KEY_BLUETOOTH_RELEASE_VALUE, null);
    }

    public String getChannelNextValue(String bluetoothDeviceModelName) {
        return getPrivatePreferences(mContext, FILE_NAME_APP).getString(bluetoothDeviceModelName + KEY_BLUETOOTH_CHANNEL_NEXT_VALUE, null);
    }

    public String getChannelPreviousValue(String bluetoothDeviceModelName) {
        return getPrivatePreferences(mContext, FILE_NAME_APP).getString(bluetoothDeviceModelName + KEY_BLUETOOTH_CHANNEL_PREVIOUS_VALUE, null);
    }

    public void setBTEmergencyValue(String bluetoothDeviceModelName, String emergencyValue) {
        SharedPreferences userPreferences = getPrivatePreferences(mContext, FILE_NAME_APP);
        SharedPreferences.Editor prefsEditor = userPreferences.edit();
        prefsEditor.putString(bluetoothDeviceModelName + KEY_BLUETOOTH_EMERGENCY_VALUE, emergencyValue).apply();
    }

    public void setBTPressValue(String bluetoothDeviceModelName, String pressValue) {
        SharedPreferences userPreferences = getPrivatePreferences(mContext, FILE_NAME_APP);
        SharedPreferences.Editor prefsEditor = userPreferences.edit();
        prefsEditor.putString(bluetoothDeviceModelName + KEY_BLUETOOTH_PRESS_VALUE, pressValue).apply();
    }

    public void setBTReleaseValue(String bluetoothDeviceModelName, String releaseValue) {
        SharedPreferences userPreferences = getPrivatePreferences(mContext, FILE_NAME_APP);
        SharedPreferences.Editor prefsEditor = userPreferences.edit();
        prefsEditor.putString(bluetoothDeviceModelName + KEY_BLUETOOTH_RELEASE_VALUE, releaseValue).apply();
    }

    /**
     * Removes only the press and release entries for this model; the emergency and channel next
     * and previous values stay.
     */
    public void clearBTPressAndReleasePreference(String deviceKeyModel) {
        SharedPreferences userPreferences = getPrivatePreferences(mContext, FILE_NAME_APP);
        SharedPreferences.Editor prefsEditor = userPreferences.edit();
        prefsEditor.remove(deviceKeyModel + KEY_BLUETOOTH_PRESS_VALUE).
                remove(deviceKeyModel + KEY_BLUETOOTH_RELEASE_VALUE)
                .apply();
    }

    public void setChannelNextValue(String bluetoothDeviceModelName, String releaseValue) {
        SharedPreferences userPreferences = getPrivatePreferences(mContext, FILE_NAME_APP);
        SharedPreferences.Editor prefsEditor = userPreferences.edit();
        prefsEditor.putString(bluetoothDeviceModelName + KEY_BLUETOOTH_CHANNEL_NEXT_VALUE, releaseValue).apply();
    }

    public void setChannelPreviousValue(String bluetoothDeviceModelName, String releaseValue) {
        SharedPreferences userPreferences = getPrivatePreferences(mContext, FILE_NAME_APP);
        SharedPreferences.Editor prefsEditor = userPreferences.edit();
        prefsEditor.putString(bluetoothDeviceModelName + KEY_BLUETOOTH_CHANNEL_PREVIOUS_VALUE, releaseValue).apply();
    }

    public void setAutoPairBTDeviceAddress(String deviceAddress) {

        // Scoped by mPersistID on the user file, unlike the PTT device address kept in the bare
        // app file.
        putString(mContext, mPersistID + FILE_NAME_USER, KEY_AUTO_PAIR_BT_DEVICE_ADDRESS, deviceAddress);
    }

    public String getAutoPairBTDeviceAddress() {
        // Returns "" when unset, because getString maps null to the empty string.
        return getString(
                mContext, mPersistID + FILE_NAME_USER, KEY_AUTO_PAIR_BT_DEVICE_ADDRESS,
                null);
    }

    /**
     * Registers the listener on the scoped user file, the bare user file and the scoped app file.
     * It is also kept in the list so persistIdChanged can move it. The list does not remove
     * duplicates, so adding the same listener twice stores it twice.
     */
    public void registerPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        onSharedPreferenceChangeListeners.add(listener);
        getPrivatePreferences(mContext, mPersistID + FILE_NAME_USER).registerOnSharedPreferenceChangeListener(listener);
        getPrivatePreferences(mContext, FILE_NAME_USER).registerOnSharedPreferenceChangeListener(listener);
        getPrivatePreferences(mContext, mPersistID + FILE_NAME_APP).registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The context argument names the file and, on the very first call from any instance, creates
     * the static BackupManager; later calls reuse it.
     */
    public SharedPreferences getPrivatePreferences(Context context, String fileName){
        if (sBackupManager == null) {
            sBackupManager = new BackupManager(context);
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    interface ResetUserListener {
        void onResetUser();
    }

    private void clear(Context context, String preferenceFileName) {
        clear(getPrivatePreferences(context, preferenceFileName));
    }

    /**
     * Clears with apply and does not notify the backup manager.
     */
    protected void clear(SharedPreferences preferences) {
        preferences.edit().clear().apply();
    }

    /**
     * Maps a null read to "", so this method does not return null. A null defaultvalue therefore
     * also becomes "" when the key is absent.
     */
    protected String getString(Context context, String preferenceFileName, String key, String defaultvalue) {
        String value = getNullableString(context, preferenceFileName, key, defaultvalue);

        return (value == null) ? "" : value;
    }

    private String getNullableString(Context context, String preferenceFileName, String key, String defaultValue) {
        // Let's try to make sure we've already decrypted.
        // Hopefully must-be-decrypted-before-delivered semantics are good enough.
        if (isKeyEncrypted(context, key)) {
            try {
                cryptoFuture.get();
            } catch (InterruptedException | ExecutionException e) { }
        }
        SharedPreferences userPreferences = getPrivatePreferences(context, preferenceFileName);
        String value = userPreferences.getString(key, defaultValue);

        // A null can only come from a missing key with a null default, and it is returned without
        // decryption.
        if (value == null) {
            return null;
        }

        // A value equal to the default is returned untouched, so a stored empty credential with
        // default "" skips decryption. Example: a plain username stored before encryption existed,
        // with its flag unset, is returned as is and also re-saved encrypted with its flag set.
        if (!value.equals(defaultValue)
                && isKeySensitive(key)) {
            if (getPasswordEncrypted(context, key)) {
                try {
                    value = cryptoFuture.get().decrypt(value);
                } catch (GeneralSecurityException e) {
                    Log.e("Can't decrypt String: " + value, e);
                    // A value that cannot be decrypted is deleted and the default returned, so the
                    // next read sees the key as absent.
                    getPrivatePreferences(context, preferenceFileName).edit().remove(key).apply();
                    value = defaultValue;
                } catch (InterruptedException | ExecutionException e) {
                    Log.e("Can't decrypt key " + key + ", crypto not initialized");
                    getPrivatePreferences(context, preferenceFileName).edit().remove(key).apply();
                    value = defaultValue;
                }
            } else {
                /*
                 * backfill old string values to encrypted.
                 */
                putString(context, preferenceFileName, key, value);
            }
        }
        return value;
    }

    /**
     * Sensitive, non-empty values are encrypted and their flag set before the write. Empty or null
     * values are written unchanged, and null removes the key. On an encryption error nothing is
     * written and the old value remains. If crypto never initialised, the key is removed instead.
     */
    protected void putString(Context context, String preferenceFileName, String key, String value) {
        if (!TextUtils.isEmpty(value)){
            if (isKeySensitive(key)) {
                try {
                    value = cryptoFuture.get().encrypt(value);
                } catch (GeneralSecurityException e) {
                    Log.e("Can't encrypt value of key " + key, e);
                    return;
                } catch (InterruptedException | ExecutionException e) {
                    getPrivatePreferences(context, preferenceFileName).edit().remove(key).apply();
                    return;
                }
                // The flag is set before the encrypted value is stored, and both writes use apply.
                setPasswordEncrypted(context, key);
            }
        }

        getPrivatePreferences(context, preferenceFileName).edit().putString(key, value).apply();
        // Depends on sBackupManager having been created by the getPrivatePreferences call on the
        // line above.
        sBackupManager.dataChanged();
    }

    private boolean isKeyEncrypted(Context context, String key) {
        return isKeySensitive(key) && getPasswordEncrypted(context, key);
    }

    private boolean isKeySensitive(String key) {
        // These three keys are the only sensitive ones; KEY_DEVICE_ID and every other string are
        // stored in plain form.
        return key.equals(KEY_USER_PASSWORD) || key.equals(KEY_USER_SERVER) || key.equals(KEY_USER_USERNAME);
    }

    protected boolean getPasswordEncrypted(Context context, String keyType) {
        // A per-key flag in the bare app file; for KEY_USER_SERVER it reads
        // "pref_user_password_encrypted-pref_user_server". clearEncryptedData leaves these flags
        // in place, but clearAll removes them along with the rest of the app file.
        return getBoolean(context, FILE_NAME_APP, KEY_USER_PASSWORD_ENCRYPTED+keyType, DEFAULT_PASSWORD_ENCRYPTED);
    }

    private void setPasswordEncrypted(Context context, String keyType) {
        putBoolean(context, FILE_NAME_APP, KEY_USER_PASSWORD_ENCRYPTED+keyType, true);
    }

    private void deleteKey(Context context, String preferenceFileName, String key) {
        getPrivatePreferences(context, preferenceFileName).edit().remove(key).apply();
        sBackupManager.dataChanged();
    }


    protected boolean getBoolean(Context context, String preferenceFileName, String key, boolean defaultValue) {
        return getPrivatePreferences(context, preferenceFileName).getBoolean(key, defaultValue);
    }

    /**
     * Returns null when the key is absent, giving callers a third state besides true and false.
     * The false fallback is not reached because contains was checked first.
     */
    private Boolean getBoolean(Context context, String preferenceFileName, String key) {
        SharedPreferences userPreferences = getPrivatePreferences(context, preferenceFileName);

        if (userPreferences.contains(key)) {
            return userPreferences.getBoolean(key, false);
        }

        return null;
    }

    protected void putBoolean(Context context, String preferenceFileName, String key, boolean value) {
        getPrivatePreferences(context, preferenceFileName).edit().putBoolean(key, value).apply();
        sBackupManager.dataChanged();
    }

    /**
     * A null value removes the key rather than storing a default, so the nullable getters report
     * the setting as unset again.
     */
    private void putOrRemoveBoolean(Context context, String preferenceFileName, String key, Boolean value) {
        if (value != null) {
            getPrivatePreferences(context, preferenceFileName).edit().putBoolean(key, value).apply();
        } else {
            getPrivatePreferences(context, preferenceFileName).edit().remove(key).apply();
        }
        sBackupManager.dataChanged();
    }

    protected int getInt(Context context, String preferenceFileName, String key, int defaultValue) {
        return getPrivatePreferences(context, preferenceFileName).getInt(key, defaultValue);
    }

    /**
     * Integer counterpart of the nullable getBoolean: it returns null for a missing key and the
     * stored int otherwise.
     */
    protected Integer getInt(Context context, String preferenceFileName, String key) {
        SharedPreferences userPreferences = getPrivatePreferences(context, preferenceFileName);

        if (userPreferences.contains(key)) {
            return userPreferences.getInt(key, DEFAULT_INVALID_INT);
        }

        return null;
    }

    /**
     * Every int setter in this code funnels through here, which writes with apply and then
     * notifies backup.
     */
    protected void putInt(Context context, String preferenceFileName, String key, int value) {
        getPrivatePreferences(context, preferenceFileName).edit().putInt(key, value).apply();
        sBackupManager.dataChanged();
    }

    private void putOrRemoveInt(Context context, String preferenceFileName, String key, Integer value) {
        if (value != null) {
            getPrivatePreferences(context, preferenceFileName).edit().putInt(key, value).apply();
        } else {
            getPrivatePreferences(context, preferenceFileName).edit().remove(key).apply();
        }
        sBackupManager.dataChanged();
    }

    private void putLong(Context context, String preferenceFileName, String label, long value) {
        getPrivatePreferences(context, preferenceFileName).edit().putLong(label, value).apply();
        sBackupManager.dataChanged();
    }

    /**
     * Used only for the ESRI portal date, so migrateOldPreferences, which skips longs, never
     * copies a value written here.
     */
    private long getLong(Context context, String preferenceFileName, String label, long defaultValue) {
        return getPrivatePreferences(context, preferenceFileName).getLong(label, defaultValue);
    }

    /**
     * These three build file names the same way as the mPersistID-prefixed calls elsewhere, but go
     * through the overridable providePreferences, which does not create sBackupManager.
     */
    private SharedPreferences getUserSharedPreferences(String persistID){
        return providePreferences(persistID + FILE_NAME_USER);
    }

    private SharedPreferences getAppPreferences(String persistID){
        return providePreferences(persistID + FILE_NAME_APP);
    }

    private SharedPreferences getChannelPreferences(String persistID){
        return providePreferences(persistID + FILE_NAME_USER_CHANNELS);
    }

    /**
     * Protected and overridable. Only getUserSharedPreferences, getAppPreferences and
     * getChannelPreferences call it, so overriding it changes what migration and the first-profile
     * check inspect.
     */
    protected SharedPreferences providePreferences(String preferenceName) {
        return mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /*
     Migrate from the OldPersistenceName to NewPersistenceName
     Copy all SharedPreference key/value pairs from the Old File to the New File
     If shared preferences have already been migrate to the New File,
     changing the security keys prior to calling migrateOldPreferences
     may result in undefined behavior
    */
    public boolean migrateOldPreferences(String newPersistenceName, String oldPersistenceName){
        // Returns false without changing anything when either name is null.
        if(newPersistenceName == null || oldPersistenceName == null){
            Log.w("Attempted to Migrate Old WSDKPreferences, however the " + (newPersistenceName==null?"New Persistence Name":"Old Persistence Name") + " was NULL");
            return false;
        }

        SharedPreferences oldAppPrefs = getAppPreferences(oldPersistenceName);
        SharedPreferences oldUserPrefs = getUserSharedPreferences(oldPersistenceName);
        SharedPreferences oldFileChannelPrefs = getChannelPreferences(oldPersistenceName);

        if(oldAppPrefs == null && oldUserPrefs == null && oldFileChannelPrefs == null){
            Log.w("Attempted to Migrate Old WSDKPreferences, however the Old Persistence Name returned NULL SharedPreferences");
            return false;
        }
        //Remove listeners from the old SharedPreference Files and add them to the new
        persistIdChanged(mPersistID, newPersistenceName);
        // mPersistID is replaced before copying, so the helper below writes into
        // newPersistenceName plus each file name. The cached user, profile and server ids are left
        // unchanged.
        mPersistID = newPersistenceName;

        migrateOldPreferences(oldAppPrefs, FILE_NAME_APP);
        migrateOldPreferences(oldUserPrefs, FILE_NAME_USER);
        migrateOldPreferences(oldFileChannelPrefs, FILE_NAME_USER_CHANNELS);

        return true;
    }

    /**
     * Copies only String, Integer and Boolean entries; long, float and string-set values are
     * skipped, and empty old files are skipped entirely. Strings go through putString, so values
     * under the three sensitive keys are encrypted with the current Crypto and flagged as they are
     * written. The old files are not cleared afterwards.
     */
    private void migrateOldPreferences(SharedPreferences oldPrefs, String fileKey){
        if(oldPrefs == null || oldPrefs.getAll() == null || oldPrefs.getAll().size() <= 0){
            return;
        }
        Log.d("Migrating SharedPreferences(key=" + fileKey + ", size=" +  oldPrefs.getAll().size() + ")");

        for(Map.Entry<String,?> entry : oldPrefs.getAll().entrySet()){
            Object value = entry.getValue();
            String key = entry.getKey();

            if (value instanceof String) {
                putString(mContext, mPersistID + fileKey, key, (String)value);
            }else if (value instanceof Integer){
                putInt(mContext, mPersistID + fileKey, key,(int)value);
            }else if (value instanceof Boolean){
                putBoolean(mContext,mPersistID + fileKey, key, (boolean)value);
            }
        }
    }

    /**
     * Get Device ID.
     *
     * If we don't already have a device ID it will return the android ID. If that is
     * also not available, a random UUID will be created and returned.
     *
     * @return deviceId
     */
    public String getDeviceId() {
        // KEY_DEVICE_ID is not sensitive, so this read neither waits on crypto nor decrypts.
        String deviceId = getNullableString(mContext, FILE_NAME_APP, KEY_DEVICE_ID, null);

        if (deviceId == null) {
            try {
                // A NullPointerException from the ANDROID_ID lookup is swallowed and falls through
                // to a random UUID. Whichever id is chosen is stored, so later calls return the
                // same value.
                deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (NullPointerException e) {
            }

            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }

            putString(mContext, FILE_NAME_APP, KEY_DEVICE_ID, deviceId);
        }

        return deviceId;
    }

    /**
     * Will change all the OnSharedPreferenceChange ChangeListeners subscribed to one SharedPreference to another.
     * @param oldPersistId sharedPrefence id
     * @param newPersistId sharedPrefence id
     */
    private void persistIdChanged(String oldPersistId, String newPersistId){
        // Makes four moves: the file named by the bare persistence ID, the bare user file onto
        // itself (unregister, re-register and replay all of its keys), and the prefixed user and
        // app files. The bare app and channel files are not included.
        registerPreferenceListeners(oldPersistId, newPersistId);
        registerPreferenceListeners(FILE_NAME_USER, FILE_NAME_USER);
        registerPreferenceListeners(oldPersistId + FILE_NAME_USER, newPersistId + FILE_NAME_USER);
        registerPreferenceListeners(oldPersistId + FILE_NAME_APP, newPersistId + FILE_NAME_APP);
    }

    /**
     * Using two preference file ids, move all the prevoius SharedPrefenceChangeListeners from one file to the new file.
     * @param idToRemove File Id's that were registerd.
     * @param idToRegistrar File Id's to registrar to
     */
    private void registerPreferenceListeners(String idToRemove, String idToRegistrar){
        // For each stored listener, it unregisters from the old file, registers on the new one,
        // then calls onSharedPreferenceChanged once for each key now in the new file, all on the
        // calling thread. Example: a new file with 3 keys and 2 listeners produces 6 callbacks.
        SharedPreferences sharedPreferencesToRemove = getPrivatePreferences(mContext, idToRemove);
        SharedPreferences sharedPreferencesToRegister = getPrivatePreferences(mContext, idToRegistrar);

        onSharedPreferenceChangeListeners.forEach((onSharedPreferenceChangeListener) -> {
            sharedPreferencesToRemove.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            sharedPreferencesToRegister.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            sharedPreferencesToRegister.getAll().forEach((preferenceKey, preferenceValue) -> {
                onSharedPreferenceChangeListener.onSharedPreferenceChanged(sharedPreferencesToRegister, preferenceKey);
            });
        });
    }

}

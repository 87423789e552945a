/*
 * Manages push-to-talk Bluetooth accessories for a session: it scans for LE and then classic
 * devices, connects them through SavoxPTTService, an RFCOMM socket or the LE manager, and turns
 * their data into press and release events for PTT button 4. setSessionController must run first,
 * because nearly every path reads mSession, mPreferences, mAudioManager and bluetoothLEManager. A
 * classic socket connection runs registerReceiversAndConnect, then ConnectingThread,
 * connectSuccess and ConnectedThread.run. That read loop either matches learned press and release
 * prefixes or, while learning, records them into preferences. SCO audio routing is coordinated
 * between handleBluetoothAudio and the two onSco callbacks through the shared isScoDisconnected
 * flag, and timeouts run on a private HandlerThread. stopAllWaveBluetoothRelatedFunction is the
 * common teardown; connection-type callbacks can snapshot the current device first and reconnect
 * it later.
 */
package com.zalvidor.wave512.thinclient.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.zalvidor.wave512.thinclient.analytics.AnalyticsHelper;
import com.zalvidor.wave512.thinclient.bluetooth.bluetoothLE.AbstractBTLEDevice;
import com.zalvidor.wave512.thinclient.bluetooth.bluetoothLE.WaveBluetoothLEManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.logging.WtcLog.LOG_CATEGORIES;
import com.zalvidor.wave512.thinclient.model.WSDKBluetoothDevice;
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster;
import com.zalvidor.wave512.thinclient.session.ButtonInterpreterCallbacks;
import com.zalvidor.wave512.thinclient.session.ConnectionCallbackTypes;
import com.zalvidor.wave512.thinclient.session.SavoxPTTService;
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implements WaveConnectionCallback so that the session can report connection-type changes through
 * onConnectionCallback. An instance tracks at most one classic device in mCurrentBtDevice and
 * reads the current LE device from bluetoothLEManager.
 */
public class WaveBluetoothManager implements WaveConnectionCallback {
    /**
     * This class's list lookups compare these names with equals against BluetoothDevice.getName(),
     * so the comparison is case-sensitive. The '#' characters in the Amigo names are compared as
     * literal characters here.
     */
    public static final String DEVICE_NAME_MSI_OCW_HANDSET = "OCW_RSM_TPP";
    public static final String DEVICE_NAME_MSI_OCW_HEADSET = "OCW_HEADSET_TPP";
    public static final String DEVICE_NAME_MSI_OCW_POD = "FastPTT_TPP+1";
    public static final String DEVICE_NAME_SAVOX_BTR_155 = "Savox BTR-155";
    public static final String DEVICE_NAME_SAVOX_BTH_101 = "Savox BTH-101";
    public static final String DEVICE_NAME_PRYME_BTH_600 = "BTH-600-PTT";
    public static final String DEVICE_NAME_PRYME_PTT_300 = "PTT-300-AZ";
    public static final String DEVICE_NAME_PTT_V = "BT-PTT-V";
    public static final String DEVICE_NAME_DYPLEX_AMIGO_SHORT = "Amigo##";
    public static final String DEVICE_NAME_DYPLEX_AMIGO_LONG = "Amigo PTT ######";
    /**
     * The pause before the single retry that attemptOCWRSMDelayedReconnect makes after a socket
     * connect to an MSI-named device fails.
     */
    private static final int OCW_MSI_CONNECT_DELAY_MS = 3000;
    /**
     * Fixed RFCOMM service UUID used for every name in DEVICES_MSI_DEVICES; every other device
     * uses the first UUID it reports (see the ConnectingThread constructor).
     */
    private static final UUID MSI_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Built-in names that getAllKnownBluetoothDevices merges into the learned set; BT-PTT-V is
     * left out there while getRemovePTTV() is set.
     */
    private static final String[] DEVICES_ALL_SUPPORTED_DEVICES =
            new String[] {
                    DEVICE_NAME_MSI_OCW_HANDSET,
                    DEVICE_NAME_MSI_OCW_HEADSET,
                    DEVICE_NAME_MSI_OCW_POD,
                    DEVICE_NAME_SAVOX_BTR_155,
                    DEVICE_NAME_SAVOX_BTH_101,
                    DEVICE_NAME_PRYME_BTH_600,
                    DEVICE_NAME_PRYME_PTT_300,
                    DEVICE_NAME_PTT_V,
                    DEVICE_NAME_DYPLEX_AMIGO_SHORT,
                    DEVICE_NAME_DYPLEX_AMIGO_LONG
            };

    /**
     * connectSuccess flags a device whose name is in this list as an audio device even when its
     * BluetoothClass lacks the AUDIO service. FastPTT_TPP+1 and BT-PTT-V are not listed, so for
     * them only the class bit decides.
     */
    private static final String[] DEVICES_AUDIO_BLUETOOTH_CLASSIC =
            new String[] {
                    DEVICE_NAME_SAVOX_BTR_155,
                    DEVICE_NAME_SAVOX_BTH_101,
                    DEVICE_NAME_MSI_OCW_HEADSET,
                    DEVICE_NAME_MSI_OCW_HANDSET,
                    DEVICE_NAME_PRYME_BTH_600,
                    DEVICE_NAME_PRYME_PTT_300,
                    DEVICE_NAME_DYPLEX_AMIGO_SHORT,
                    DEVICE_NAME_DYPLEX_AMIGO_LONG
            };

    public static final String[] DEVICES_ANDROID_OS_AUDIO_BLUETOOTH =
            new String[] { DEVICE_NAME_PRYME_BTH_600, DEVICE_NAME_PRYME_PTT_300 };

    private static final String TAG = WtcLog.TAG(WaveBluetoothManager.class);

    /**
     * The device under learning. Its name prefixes the _PRESS_VALUE and _RELEASE_VALUE preference
     * keys, and writeDevice adds that name to the learned set.
     */
    private BluetoothDevice deviceToLearn;
    /**
     * Editor on the private pref_file_app file, opened in setSessionController. Learning puts the
     * press value first and commits only once the release value has been put as well.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Stays false until the first chunk read during learning is saved as the press value; the
     * chunk read after that is then taken as the release value.
     */
    private boolean pressWritten;
    private WaveSessionController mSession;
    /**
     * Switches ConnectedThread between recording raw values (learning) and matching them (normal
     * use). It also decides whether handleBluetoothException and notifyUserBluetoothIsDisconnected
     * send 802.
     */
    private boolean mLearning;

    /**
     * The current classic device, or null when only an LE device is connected.
     * stopAllWaveBluetoothRelatedFunction clears it, so any copy has to be taken before that call.
     */
    private WaveBluetoothDevice mCurrentBtDevice;
    /**
     * Snapshots written by saveTemporaryBluetoothDeviceData and consumed by processCellularIdle.
     * Each snapshot fills only one of the two fields, and the classic device takes precedence.
     */
    private WaveBluetoothDevice mTemporaryDevice;
    private WSDKBluetoothDevice mTemporaryBTLEDevice;

    /**
     * Set by connectSuccess and used by teardown and writeDevice to close the socket that the read
     * loop is blocked on.
     */
    private ConnectedThread mConnectedThread;

    private ButtonInterpreterCallbacks mButtonInterpreter;
    private WaveBluetoothLEManager bluetoothLEManager;

    private BluetoothLeScanner bluetoothLEScanner;

    /**
     * Receives state-change, data and loss messages from SavoxPTTService. connectDevice builds a
     * new one on every call, and teardown drops it.
     */
    private Handler mSavoxHandler;

    private SavoxPTTService service;

    private AudioManager mAudioManager;
    private Context mContext;
    private AnalyticsHelper mAnalytics;
    private WSDKPreferences mPreferences;
    private ScanCallback bluetoothLECallback;
    /**
     * The caller of startBluetoothScanning. Every scan callback below checks it for null, and it
     * stays set after a scan ends.
     */
    private BluetoothScanCallbacks listener;
    private BroadcastReceiver bluetoothClassicReceiver;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Starts as true, so the first handleBluetoothAudio call starts SCO directly.
     * onScoAudioStateNotDisconnected sets it to false and onScoAudioStateDisconnected sets it back
     * to true.
     */
    private boolean isScoDisconnected = true;
    private WaveBluetoothScanner bluetoothClassicScanner;
    /**
     * Serves two purposes: the LE connect timeout in connectLeDevice and the length of the LE
     * phase of a scan.
     */
    private static final int BLUETOOTH_SCAN_OR_PAIR_TIMEOUT = 10000;
    /**
     * Delay before mBluetoothScoRunnable retries startBluetoothSco after handleBluetoothAudio has
     * stopped SCO.
     */
    private static final int BLUETOOTH_SCO_START_DELAY = 3000;
    /**
     * Posted by connectLeDevice. Unless onBTLEDeviceConnected removes it in time, it reports
     * message 810 for the selected LE device and disconnects the LE manager.
     */
    private Runnable bluetoothPairTimeoutRunnable =
            new Runnable() {
                @Override
                public void run() {
                    mSession.sendMessage(
                            810,
                            0,
                            0,
                            bluetoothLEManager.getSelectedBTLEDevice()
                                    );
                    bluetoothLEManager.disconnect();
                }
            };
    /**
     * Delayed SCO start. onScoAudioStateNotDisconnected removes it on SCO_AUDIO_STATE_CONNECTED,
     * so it acts only if SCO has not connected within BLUETOOTH_SCO_START_DELAY.
     */
    private Runnable mBluetoothScoRunnable =
            new Runnable() {
                @Override
                public void run() {
                    WtcLog.debug(
                            TAG,
                            "Timeout reached, attempting to start bluetooth sco",
                            LOG_CATEGORIES.BLUETOOTH);
                    if (mAudioManager != null) {
                        WtcLog.debug(
                                TAG, "ScoRunnable: Attempting to start Sco", LOG_CATEGORIES.BLUETOOTH);
                        mAudioManager.startBluetoothSco();
                    }
                }
            };

    /**
     * Second phase of a scan. Once the LE phase ends it starts classic discovery and schedules
     * that discovery to stop 10 s later, for about 20 s in total.
     */
    private Runnable stopBluetoothLEScanStartBluetoothClassicScanRunnable =
            new Runnable() {
                @Override
                public void run() {
                    stopBluetoothLEScanning();
                    startBluetoothClassicScanning();
                    bluetoothManagerHandler.postDelayed(stopBluetoothClassicScanRunnable, 10 * 1000);
                }
            };

    private Runnable stopBluetoothClassicScanRunnable =
            new Runnable() {
                @Override
                public void run() {
                    stopBluetoothClassicScanning();
                }
            };

    /**
     * Runs all the delayed runnables above away from the main thread. The constructor starts it,
     * and nothing in this class quits it.
     */
    private HandlerThread bluetoothManagerHandlerThread =
            new HandlerThread("BluetoothManagerHandlerThread");
    private Handler bluetoothManagerHandler;

    /**
     * getBluetoothLeScanner() returns null while Bluetooth is off. The scanner is fetched only
     * here, and the LE scanning methods check it for null.
     */
    public WaveBluetoothManager() {
        bluetoothManagerHandlerThread.start();
        bluetoothManagerHandler = new Handler(bluetoothManagerHandlerThread.getLooper());
        bluetoothLEScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /**
     * Must be called before any connect, scan or teardown method, since they dereference the
     * fields set here. The LE manager receives this object as its callback, along with the same
     * preferences and button interpreter.
     */
    public void setSessionController(WaveSessionController sessionController) {
        mSession = sessionController;
        mButtonInterpreter = mSession.getPushToTalkManager();
        mAudioManager = mSession.getAudioManager();
        mContext = mSession.getContext();
        mAnalytics = mSession.getAnalytics();
        mPreferences = mSession.getPreferences();
        bluetoothLEManager =
                new WaveBluetoothLEManager(
                        mSession.getContext(), this, mPreferences, mButtonInterpreter);
        SharedPreferences preference =
                WSDKPreferences.getPrivatePreferences(mSession.getContext(), "pref_file_app");
        mEditor = preference.edit();
        // Resets learning progress each time a session is attached.
        pressWritten = false;
    }

    public void setLearning(boolean learning) {
        mLearning = learning;
    }

    /**
     * Each call builds a new handler and a new SavoxPTTService and then connects mCurrentBtDevice.
     * new Handler() binds to the Looper of the calling thread, so that thread must have one.
     */
    public void connectDevice() {
        mSavoxHandler =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1: // connection state changed, new state in arg1
                                switch (msg.arg1) {
                                    case 3: // connected
                                        mAnalytics.sendBluetoothEnabled();
                                        if (mCurrentBtDevice != null
                                                && mCurrentBtDevice.getRawDevice() != null) {
                                            mAnalytics.sendBluetoothDevice(
                                                    mCurrentBtDevice.getRawDevice().getName());
                                            WtcLog.info(
                                                    TAG,
                                                    "mSavoxHandler: case SavoxPTTService.STATE_CONNECTED",
                                                    LOG_CATEGORIES.BLUETOOTH);
                                            // Here the audio flag comes only from the
                                            // BluetoothClass AUDIO service bit, not from
                                            // DEVICES_AUDIO_BLUETOOTH_CLASSIC as in
                                            // connectSuccess.
                                            mCurrentBtDevice.setAudioDevice(
                                                    mCurrentBtDevice
                                                            .getRawDevice()
                                                            .getBluetoothClass()
                                                            .hasService(
                                                                    BluetoothClass.Service.AUDIO));

                                            // Stores the device name, or the address when the name
                                            // is null, together with the address itself.
                                            mPreferences.setBluetoothPttDevice(
                                                    mCurrentBtDevice.getRawDevice().getName() != null
                                                            ? mCurrentBtDevice.getRawDevice().getName()
                                                            : mCurrentBtDevice.getRawDevice().getAddress());
                                            mPreferences.setBluetoothPttDeviceAddress(
                                                    mCurrentBtDevice.getRawDevice().getAddress());
                                        }
                                        // This is enabled before any button data arrives because
                                        // onBluetoothButtonPress tears everything down if the
                                        // preference is false when a press comes in.
                                        mPreferences.setUseBluetoothPttEnabled(true);
                                        // With a null argument, the MODE_NORMAL branch is used
                                        // whenever shouldHandleBluetoothAudio() is false.
                                        handleBluetoothAudio(null);
                                        mSession.sendMessage(
                                                809,
                                                        0,
                                                        0,
                                                        mCurrentBtDevice.getRawDevice());
                                        WSDKNotificationBroadcaster.getInstance()
                                                .sendNotificationBluetoothConnected();
                                        break;
                                    case 2: // connecting
                                        WtcLog.info(
                                                TAG,
                                                "connectDevice(): mSavoxHandler: "
                                                        + "Currently trying to connect to Savox",
                                                LOG_CATEGORIES.BLUETOOTH);
                                        mSession.sendEmptyMessage(811);
                                        break;
                                    case 0: // disconnected
                                        if (mCurrentBtDevice != null
                                                && mCurrentBtDevice.getRawDevice() != null) {
                                            BluetoothDevice device =
                                                    mCurrentBtDevice.getRawDevice();
                                            if (device != null) {
                                                WtcLog.info(
                                                        TAG,
                                                        "connectDevice(): mSavoxHandler: "
                                                                + "Disconnected from Savox "
                                                                + device.getAddress(),
                                                        LOG_CATEGORIES.BLUETOOTH);
                                                mSession.sendMessage(
                                                        810,
                                                        0,
                                                        0,
                                                        device);
                                            } else {
                                                WtcLog.info(
                                                        TAG,
                                                        "connectDevice(): mSavoxHandler: "
                                                                + "Disconnected from Savox",
                                                        LOG_CATEGORIES.BLUETOOTH);
                                            }
                                        } else {
                                            WtcLog.info(
                                                    TAG,
                                                    "connectDevice(): mSavoxHandler: "
                                                            + "Disconnected from Savox",
                                                    LOG_CATEGORIES.BLUETOOTH);
                                        }
                                        // Unlike cases 6 and 7, this path resets audio routing and
                                        // runs this class's own teardown rather than the
                                        // session's.
                                        mSession.sendEmptyMessage(808);
                                        mSession.getPlatformManager().setAudioRoutingConfig();
                                        stopAllWaveBluetoothRelatedFunction();
                                        break;
                                }
                                break;
                            case 2: // data read from the device
                                // obj holds the bytes. The whole array is decoded with the default
                                // charset and trimmed, then prefix-matched by the verify methods.
                                byte[] readBuf = (byte[]) msg.obj;
                                String data = new String(readBuf).trim();
                                Log.wtf("data", Arrays.toString(readBuf));
                                if (verifyReceivedReleaseData(data)) {
                                    onBluetoothButtonPress(true);
                                } else if (verifyReceivedPressData(data)) {
                                    onBluetoothButtonPress(false);
                                }
                                break;
                            case 6: // disconnected
                                if (mCurrentBtDevice != null
                                        && mCurrentBtDevice.getRawDevice() != null) {
                                    WtcLog.info(
                                            TAG,
                                            "connectDevice(): mSavoxHandler: "
                                                    + "Disconnected from Savox "
                                                    + mCurrentBtDevice.getRawDevice().getAddress(),
                                            LOG_CATEGORIES.BLUETOOTH);
                                    // PTT is released before 810 is reported, so a button that was
                                    // held at the moment of disconnect does not stay pressed.
                                    mSession.getPushToTalkManager().buttonPress(false);

                                    mSession.sendMessage(
                                            810,
                                            0,
                                            0,
                                            mCurrentBtDevice.getRawDevice());

                                    // Reports a device failure to analytics. The connection-lost
                                    // case below does not.
                                    mSession.getAnalytics()
                                            .sendBluetoothDeviceFailure(
                                                    mCurrentBtDevice.getRawDevice().getName());
                                } else {
                                    WtcLog.info(
                                            TAG,
                                            "connectDevice(): mSavoxHandler: "
                                                    + "Disconnected from Savox",
                                            LOG_CATEGORIES.BLUETOOTH);
                                }
                                mSession.sendEmptyMessage(808);
                                mSession.stopAllWaveBluetoothRelatedFunction();
                                break;
                            case 7: // connection lost
                                if (mCurrentBtDevice != null
                                        && mCurrentBtDevice.getRawDevice() != null) {
                                    WtcLog.info(
                                            TAG,
                                            "connectDevice(): mSavoxHandler: "
                                                    + "Lost connection of Savox "
                                                    + mCurrentBtDevice.getRawDevice().getAddress(),
                                            LOG_CATEGORIES.BLUETOOTH);
                                    mSession.getPushToTalkManager().buttonPress(false);
                                    mSession.sendMessage(810,
                                            0,
                                            0,
                                            mCurrentBtDevice.getRawDevice());
                                } else {
                                    WtcLog.info(
                                            TAG,
                                            "connectDevice(): mSavoxHandler: "
                                                    + "Lost connection of Savox",
                                            LOG_CATEGORIES.BLUETOOTH);
                                }
                                mSession.sendEmptyMessage(808);
                                mSession.stopAllWaveBluetoothRelatedFunction();
                                // Of the Savox events, only connection loss also broadcasts a
                                // disconnect notification and, while learning, sends 802.
                                notifyUserBluetoothIsDisconnected();
                                break;
                        }
                    }
                };
        // The service posts its state, data and loss events to the handler built above.
        service = new SavoxPTTService(mContext, mSavoxHandler);
        registerReceiversAndConnect();
    }

    /**
     * Does nothing until setSessionController has created bluetoothLEManager. Success comes back
     * through onBTLEDeviceConnected; otherwise the runnable posted below fires after
     * BLUETOOTH_SCAN_OR_PAIR_TIMEOUT.
     */
    public void connectLeDevice(WSDKBluetoothDevice device) {
        if (bluetoothLEManager != null) {
            WtcLog.debug(
                    TAG,
                    "connectLeDevice(name="
                            + device.getName()
                            + ", "
                            + "address="
                            + device.getAddress()
                            + ")",
                    LOG_CATEGORIES.BLUETOOTH);

            bluetoothLEManager.setSelectedBTLEDevice(device.getBluetoothDevice());
            bluetoothLEManager.connect(mSession.getContext(), device.getAddress());

            // If Connection times out send connecting_failed message
            bluetoothManagerHandler.postDelayed(
                    bluetoothPairTimeoutRunnable, BLUETOOTH_SCAN_OR_PAIR_TIMEOUT);
        }
    }

    /**
     * Invoked via WaveBluetoothLEManager when a BluetoothLE device has successfully connected
     *
     * @param device the connected Bluetooth LE device
     */
    public void onBTLEDeviceConnected(BluetoothDevice device){
        // Make sure we stop the Pair Timeout since connection was successful
        WtcLog.debug(
                TAG,
                "onBTLEDeviceConnected(name="
                        + device.getName()
                        + ", "
                        + "address="
                        + device.getAddress()
                        + ")",
                LOG_CATEGORIES.BLUETOOTH
        );
        // The timeout is removed first so that it cannot report failure and disconnect a device
        // that has just connected.
        bluetoothManagerHandler.removeCallbacks(bluetoothPairTimeoutRunnable);

        mSession.sendMessage(809, 0, 0, device);
        mAnalytics.sendBluetoothDevice(device.getName());
        // Unlike the classic paths, the name is stored with no fallback to the address, so it may
        // be null.
        mPreferences.setBluetoothPttDevice(device.getName());
        mPreferences.setBluetoothPttDeviceAddress(device.getAddress());
        mPreferences.setUseBluetoothPttEnabled(true);
    }

    /**
     * The snapshots count as well, so this stays true between saveTemporaryBluetoothDeviceData and
     * processCellularIdle even though the link itself was torn down. It needs setSessionController
     * first.
     */
    public boolean isBluetoothDeviceConnected() {
        return (bluetoothLEManager.getCurrentBTLEDevice() != null
                || mCurrentBtDevice != null
                || mTemporaryDevice != null
                || mTemporaryBTLEDevice != null);
    }

    public void setBluetoothDevice(WaveBluetoothDevice regDevice) {
        WtcLog.info(
                TAG,
                "setBluetoothDevice(regDevice=" + regDevice + ")",
                LOG_CATEGORIES.BLUETOOTH);
        // connectDevice then uses the new device's Savox type to choose between SavoxPTTService
        // and an RFCOMM socket.
        mCurrentBtDevice = regDevice;

        connectDevice();
    }

    /**
     * Makes the appropriate calls to onButtonPress for use with push-to-talk events
     *
     * @param talk true to press the PTT button, false to release it
     */
    private void onBluetoothButtonPress(boolean talk) {
        // Button id 4 is used for every Bluetooth press and release in this class, including the
        // forced release in teardown. With PTT disabled, a press ends the whole Bluetooth session
        // instead of being ignored.
        if (mPreferences.getUseBluetoothPttEnabled()) {
            if (talk) {
                WtcLog.info(TAG, "onBluetoothButtonPress(true)", LOG_CATEGORIES.BLUETOOTH);
                mButtonInterpreter.onButtonPress(4);
            } else {
                WtcLog.info(TAG, "onBluetoothButtonPress(false)", LOG_CATEGORIES.BLUETOOTH);
                mButtonInterpreter.onButtonRelease(4);
            }
        } else {
            WtcLog.error(
                    TAG,
                    "onBluetoothButtonPress(): Bluetooth device attempted to PTT but "
                            + "mPreferences.getUseBluetoothPttEnabled() == false",
                    LOG_CATEGORIES.BLUETOOTH);
            stopAllWaveBluetoothRelatedFunction();
        }
    }

    /**
     * True for a classic device flagged as audio, or for an LE device while the session reports a
     * connected headset. An LE device alone keeps the normal audio mode.
     */
    private boolean shouldHandleBluetoothAudio() {
        if ((mCurrentBtDevice != null && mCurrentBtDevice.isAudioDevice())
                || (bluetoothLEManager.getCurrentBTLEDevice() != null
                && mSession.isBluetoothHeadsetConnected())) {
            return true;
        } else {
            return false;
        }
    }

    private void registerReceiversAndConnect() {
        WtcLog.info(TAG, "registerReceiversAndConnect()", LOG_CATEGORIES.BLUETOOTH);
        // Savox-type devices connect through SavoxPTTService and every other classic device
        // through a ConnectingThread. When there is no current device, nothing happens.
        if (mCurrentBtDevice != null && mCurrentBtDevice.isSavoxType()) {
            WtcLog.info(
                    TAG,
                    "registerReceiversAndConnect(): mCurrentBTDevice.isSavoxType()=true",
                    LOG_CATEGORIES.BLUETOOTH);
            service.connect(mCurrentBtDevice.getRawDevice());
        } else if (mCurrentBtDevice != null) {
            WtcLog.info(
                    TAG,
                    "registerReceiversAndConnect(): mCurrentBTDevice.isSavoxType()=false",
                    LOG_CATEGORIES.BLUETOOTH);
            try {
                // The constructor can already fail and report through handleBluetoothException. In
                // that case run returns at once because its socket is null.
                ConnectingThread scavengingToConnectThread =
                        new ConnectingThread(mCurrentBtDevice.getRawDevice());
                scavengingToConnectThread.start();
            } catch (Exception e) {
                WtcLog.error(
                        TAG,
                        "registerReceiversAndConnect(): Exception e = " + e.toString(),
                        LOG_CATEGORIES.BLUETOOTH);
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges the learned names from preferences with the built-in names and returns that same set
     * object.
     */
    public Set<String> getAllKnownBluetoothDevices() {
        Set<String> preferenceLearnedDevices = mPreferences.getLearnedBluetoothDevices();

        if (mPreferences.getRemovePTTV()) {
            preferenceLearnedDevices.remove(DEVICE_NAME_PTT_V);
        }

        for (String s : DEVICES_ALL_SUPPORTED_DEVICES) {
            // Example: learned {X, BT-PTT-V} with getRemovePTTV() true gives X plus the nine other
            // built-in names. With it false, BT-PTT-V stays and all ten built-ins are added.
            if (!TextUtils.isEmpty(s) && (!s.equals(DEVICE_NAME_PTT_V) || !mPreferences.getRemovePTTV())) {
                preferenceLearnedDevices.add(s);
            }
        }

        return preferenceLearnedDevices;
    }

    @Override
    public void onConnectionCallback(int type) {
        WtcLog.info(
                TAG,
                "WaveBluetoothManager.onConnectionCallback(type="
                        + ConnectionCallbackTypes.typeToString(type)
                        + ")",
                LOG_CATEGORIES.DATA_CELL_CONNECTION);
        // Types 0 and 2 snapshot the current device and tear it down; type 1 tries to restore it.
        // Any other type is only logged.
        switch (type) {
            case 0:
            case 2:
                saveTemporaryBluetoothDeviceData();
                break;
            case 1:
                processCellularIdle();
                break;
        }
    }

    /**
     * Restores a device only after channels and endpoints have been ready at least once; otherwise
     * the snapshot is kept for a later call. Each call restores at most one device, and a classic
     * device comes before an LE one.
     */
    public void processCellularIdle() {
        if (mSession.wereChannelsAndEndpointsEverReady()) {
            if (mTemporaryDevice != null) {
                // The snapshot is copied into mCurrentBtDevice and cleared before connectDevice
                // runs, so a repeated call does not reconnect it.
                mCurrentBtDevice = new WaveBluetoothDevice(mTemporaryDevice);
                mTemporaryDevice = null;
                connectDevice();
            } else if (mTemporaryBTLEDevice != null) {
                connectLeDevice(mTemporaryBTLEDevice);
                mTemporaryBTLEDevice = null;
            }
        }
    }

    private void saveTemporaryBluetoothDeviceData() {
        if (mCurrentBtDevice != null) {
            // The copies are taken before stopAllWaveBluetoothRelatedFunction, which nulls
            // mCurrentBtDevice and disconnects LE. Reversing the order would lose the device.
            mTemporaryDevice = new WaveBluetoothDevice(mCurrentBtDevice);
        } else if (bluetoothLEManager.getCurrentBTLEDevice() != null) {
            mTemporaryBTLEDevice = new WSDKBluetoothDevice(
                    bluetoothLEManager.getCurrentBTLEDevice().getDevice(),
                    2
            );
        }
        stopAllWaveBluetoothRelatedFunction();
    }

    /**
     * Runs on the ConnectingThread once a socket has connected, both in normal use and while
     * learning. During learning, only deviceToLearn's name is reported to analytics.
     */
    private void connectSuccess(BluetoothSocket socket) {
        WtcLog.info(
                TAG,
                "connectSuccess(socket=" + socket + ")",
                LOG_CATEGORIES.BLUETOOTH);

        if (mLearning && deviceToLearn != null) {
            WtcLog.info(
                    TAG,
                    "connectSuccess(): sendMessage(BLUETOOTH_CONNECTION_SUCCESS)",
                    LOG_CATEGORIES.BLUETOOTH);

            mSession.sendMessage(803, 0, 0, null);
            mAnalytics.sendBluetoothDevice(deviceToLearn.getName());

        } else if (mCurrentBtDevice != null
                && mCurrentBtDevice.getRawDevice() != null
                && mCurrentBtDevice.getRawDevice().getName() != null) {
            mAnalytics.sendBluetoothDevice(mCurrentBtDevice.getRawDevice().getName());
        }
        if (mCurrentBtDevice != null && mCurrentBtDevice.getRawDevice() != null) {
            // Example: Savox BTR-155 counts as audio through the list alone, while FastPTT_TPP+1
            // counts only if its class reports the AUDIO service.
            boolean isAudioConnection =
                    Arrays.asList(DEVICES_AUDIO_BLUETOOTH_CLASSIC)
                            .contains(mCurrentBtDevice.getRawDevice().getName())
                            || mCurrentBtDevice
                            .getRawDevice()
                            .getBluetoothClass()
                            .hasService(BluetoothClass.Service.AUDIO);
            mCurrentBtDevice.setAudioDevice(isAudioConnection);
        }
        mConnectedThread = new ConnectedThread(socket);

        WtcLog.info(
                TAG,
                "connectSuccess(): mConnectedThread = new ConnectedThread(socket).run()",
                LOG_CATEGORIES.BLUETOOTH);
        // run() is called directly rather than start(), so the read loop runs on the calling
        // ConnectingThread. This method returns only when the stream ends or fails.
        mConnectedThread.run();
    }

    /**
     * Prefix match on the trimmed data. With a stored press value P1, the data P1 or P1x matches
     * but xP1 does not. A null device, stored value or data gives false.
     */
    private boolean verifyReceivedPressData(String pressData) {
        WtcLog.info(
                TAG,
                "verifyReceivedPressData(pressData=" + pressData + ")",
                LOG_CATEGORIES.BLUETOOTH);
        WtcLog.info(
                TAG,
                "verifyReceivedPressData(): mCurrentBTDevice="
                        + mCurrentBtDevice,
                LOG_CATEGORIES.BLUETOOTH);
        boolean success = true;
        if (mCurrentBtDevice != null) {
            if (mCurrentBtDevice.getPressValue() == null
                    || pressData == null
                    || !pressData.startsWith(mCurrentBtDevice.getPressValue())) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Applies the same prefix rule as verifyReceivedPressData, but against the stored release
     * value.
     */
    private boolean verifyReceivedReleaseData(String pressData) {
        WtcLog.info(
                TAG,
                "verifyReceivedReleaseData(releaseData=" + pressData + ")",
                LOG_CATEGORIES.BLUETOOTH);
        WtcLog.info(
                TAG,
                "verifyReceivedReleaseData(): mCurrentBTDevice="
                        + mCurrentBtDevice,
                LOG_CATEGORIES.BLUETOOTH);
        boolean success = true;
        if (mCurrentBtDevice != null) {
            if (mCurrentBtDevice.getReleaseValue() == null
                    || pressData == null
                    || !pressData.startsWith(mCurrentBtDevice.getReleaseValue())) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * The common teardown for disconnects, errors, presses with PTT disabled and connection-type
     * changes. The classic-device block is skipped when mCurrentBtDevice is null.
     */
    public void stopAllWaveBluetoothRelatedFunction() {
        WtcLog.info(TAG, "stopAllWaveBluetoothRelatedFunction()", LOG_CATEGORIES.BLUETOOTH);

        stopBluetoothClassicScanning();
        stopBluetoothLEScanning();
        bluetoothLEManager.disconnect();
        bluetoothManagerHandler.removeCallbacks(mBluetoothScoRunnable);

        if (mCurrentBtDevice != null) {
            WtcLog.info(
                    TAG,
                    "stopAllWaveBluetoothRelatedFunction(): mCurrentBTDevice != null",
                    LOG_CATEGORIES.BLUETOOTH);

            if (mConnectedThread != null) {
                // Closing the socket makes the blocked read in ConnectedThread.run fail.
                // shouldWarnOnCancel is still true, so that failure is passed to
                // handleBluetoothException.
                mConnectedThread.closeSocket();
            }

            // Forcing false sends handleBluetoothAudio into its stop-SCO branch, which posts a
            // delayed restart. The removeCallbacks right after it cancels that restart, so SCO
            // stays stopped.
            isScoDisconnected = false;
            handleBluetoothAudio(mCurrentBtDevice);
            bluetoothManagerHandler.removeCallbacks(mBluetoothScoRunnable);

            mSavoxHandler = null;

            if (service != null) {
                service.stop();
                service = null;
            }

            mConnectedThread = null;
            mCurrentBtDevice = null;
            // Runs after the device fields are nulled, so the session restores its non-Bluetooth
            // audio with no classic device current.
            mSession.restoreNonBluetoothAudioSettings();
        }

        if (mBluetoothGatt != null) {
            WtcLog.info(
                    TAG,
                    "stopAllWaveBluetoothRelatedFunction(): mBluetoothGatt != null, "
                            + "mBluetoothGatt.close(), mBluetoothGatt = null",
                    LOG_CATEGORIES.BLUETOOTH);

            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        // This check runs before the preferences are cleared below, because the stored PTT device
        // name shows that a device was in use.
        if (!mPreferences.getBluetoothPttDevice().isEmpty()
                && mSession.wereChannelsAndEndpointsEverReady()) {
            WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothDisconnect();
        }
        mAudioManager.stopBluetoothSco();
        mAudioManager.stopBluetoothSco();
        mPreferences.setBluetoothPttDevice(null);
        mPreferences.setBluetoothPttDeviceAddress(null);
        mPreferences.setUseBluetoothPttEnabled(false);

        mSession.getPlatformManager().clearAllSpeakerAudioQueues();
        // Releasing button 4 ends any press the interpreter still holds.
        mButtonInterpreter.onButtonRelease(4);
    }

    public WaveBluetoothDevice getBtDevice() {
        WtcLog.info(TAG, "getBtDevice(): mCurrentBtDevice=" + mCurrentBtDevice,
                LOG_CATEGORIES.BLUETOOTH);
        return mCurrentBtDevice;
    }

    /**
     * Connects deviceToLearn on a new thread. With mLearning set, connectSuccess and the read loop
     * record values instead of matching them.
     */
    private void testNewDevice() {
        WtcLog.info(TAG, "testNewDevice()", LOG_CATEGORIES.BLUETOOTH);
        ConnectingThread testThread = new ConnectingThread(deviceToLearn);
        testThread.start();
    }

    /**
     * Starts learning: sets the flags, sends 813 and starts the connection. The press value is the
     * first chunk read after connecting and the release value is the second, so each has to arrive
     * as a single read.
     */
    public void setDeviceToLearn(BluetoothDevice bt) {
        WtcLog.info(TAG, "setDeviceToLearn()", LOG_CATEGORIES.BLUETOOTH);
        mLearning = true;

        pressWritten = false;
        deviceToLearn = bt;
        mSession.sendMessage(813, 0, 0, null);

        testNewDevice();
    }

    /**
     * Called from the read loop once both values are committed. cancelWithoutWarning closes the
     * socket with warnings off, so the read failure that follows ends the loop without
     * handleBluetoothException. The name then joins the learned set and 801 is sent.
     */
    private void writeDevice() {
        WtcLog.info(TAG, "writeDevice()", LOG_CATEGORIES.BLUETOOTH);
        mConnectedThread.cancelWithoutWarning();

        Set<String> supportedDevices = mPreferences.getLearnedBluetoothDevices();
        supportedDevices.add(deviceToLearn.getName());
        mPreferences.setLearnedBluetoothDevices(supportedDevices);

        WtcLog.info(
                TAG,
                "writeDevice(): sendMessage(BLUETOOTH_DEVICE_LEARNED)",
                LOG_CATEGORIES.BLUETOOTH);
        mSession.sendMessage(801, 0, 0, null);

        WtcLog.info(TAG, "writeDevice(): Learned device values written",
                LOG_CATEGORIES.BLUETOOTH);
    }

    /**
     * Returns the classic device when there is one, otherwise the current LE device, otherwise
     * null.
     */
    public BluetoothDevice getRawDevice() {
        BluetoothDevice device;
        if (mCurrentBtDevice != null) {
            WtcLog.info(
                    TAG,
                    "getRawDevice(): device=" + mCurrentBtDevice.getRawDevice(),
                    LOG_CATEGORIES.BLUETOOTH);
            device = mCurrentBtDevice.getRawDevice();
        } else if (bluetoothLEManager.getCurrentBTLEDevice() != null) {
            WtcLog.info(
                    TAG,
                    "getRawDevice(): device=" + bluetoothLEManager.getCurrentBTLEDevice(),
                    LOG_CATEGORIES.BLUETOOTH
            );
            device = bluetoothLEManager.getCurrentBTLEDevice().getDevice();
        } else {
            WtcLog.info(TAG, "getRawDevice(): device=NULL", LOG_CATEGORIES.BLUETOOTH);
            device = null;
        }
        return device;
    }

    public void notifyUserBluetoothIsDisconnected() {
        WtcLog.info(TAG, "notifyUserBluetoothIsDisconnected()", LOG_CATEGORIES.BLUETOOTH);

        WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothDisconnect();
        // Only a learning attempt gets the extra message 802, in addition to the broadcast.
        if (mLearning) {
            mSession.sendMessage(802, 0, 0, null);
        }
    }

    /**
     * Only an IOException carrying one of the two exact socket-closed messages, compared ignoring
     * case, sends 802 while learning or 814 otherwise. Every exception ends with 808 and the
     * session's teardown.
     */
    private void handleBluetoothException(Exception e) {
        WtcLog.info(
                TAG,
                "handleBluetoothException(): Exception e=" + e.getMessage(),
                LOG_CATEGORIES.BLUETOOTH);

        if (e instanceof IOException) {
            if (!TextUtils.isEmpty(e.getMessage())
                    && (e.getMessage()
                    .equalsIgnoreCase("bt socket closed, read return: -1")
                    || e.getMessage()
                    .equalsIgnoreCase(
                            "read failed, socket might closed or timeout, read ret: -1"))) {
                if (mLearning) {
                    mSession.sendEmptyMessage(802);
                } else {
                    mSession.sendEmptyMessage(814);
                }
            }
        }
        mSession.sendEmptyMessage(808);
        mSession.stopAllWaveBluetoothRelatedFunction();
    }

    public boolean getIsLearning() {
        return mLearning;
    }

    /**
     * The parameter matters only in the else branch. Inside the audio branch, the shared
     * isScoDisconnected flag decides between starting SCO now and a stop-then-delayed-start.
     */
    public void handleBluetoothAudio(WaveBluetoothDevice currentBtDevice) {
        WtcLog.info(TAG, "handleBluetoothAudio(WaveBluetoothDevice)");
        if (mAudioManager != null) {
            if (shouldHandleBluetoothAudio()) {
                mAudioManager.setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
                // Speakerphone follows the flag: on while SCO is known to be disconnected, and off
                // otherwise.
                mAudioManager.setSpeakerphoneOn(isScoDisconnected);
                if (isScoDisconnected) {
                    WtcLog.debug(TAG, "handleBluetoothAudio(): Attempting to start Sco",
                            LOG_CATEGORIES.BLUETOOTH);
                    mAudioManager.startBluetoothSco();
                } else {
                    WtcLog.debug(TAG, "handleBluetoothAudio(): Attempting to start Sco by "
                            + "Stopping Sco (which will callback onScoAudioStateDisconnected())", LOG_CATEGORIES.BLUETOOTH);

                    // This branch stops SCO and schedules a start BLUETOOTH_SCO_START_DELAY later;
                    // a SCO_AUDIO_STATE_CONNECTED report before then cancels that start. The OCW
                    // handset name, compared ignoring case, gets two more stop calls.
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.stopBluetoothSco();

                    WaveBluetoothDevice tempCurrentBtDevice = mCurrentBtDevice;
                    if (tempCurrentBtDevice != null
                            && tempCurrentBtDevice.getRawDevice() != null
                            && tempCurrentBtDevice.getRawDevice().getName() != null
                            && tempCurrentBtDevice.getRawDevice().getName().equalsIgnoreCase(DEVICE_NAME_MSI_OCW_HANDSET)){
                        mAudioManager.stopBluetoothSco();
                        mAudioManager.stopBluetoothSco();

                    }
                    bluetoothManagerHandler.postDelayed(mBluetoothScoRunnable, BLUETOOTH_SCO_START_DELAY);
                }
            } else {
                // MODE_NORMAL is skipped only for a non-null device whose isOSAudioDevice() is
                // true. A caller that passes null gets MODE_NORMAL whenever this branch runs.
                if (currentBtDevice == null || !currentBtDevice.isOSAudioDevice()) {
                    WtcLog.info(TAG, "handleBluetoothAudio(): mAudioManager.setMode("
                            + "AudioManager.MODE_NORMAL)", LOG_CATEGORIES.BLUETOOTH);
                    mAudioManager.setMode(android.media.AudioManager.MODE_NORMAL);
                }
            }
        }
    }

    /**
     * Starts SCO only while the session's Bluetooth manager has a current classic device. It also
     * sets the flag, so the next handleBluetoothAudio call starts SCO directly.
     */
    public void onScoAudioStateDisconnected() {
        WtcLog.debug(TAG, "ScoDisconnected: Attempting to start Sco", LOG_CATEGORIES.BLUETOOTH);
        if (mSession != null
                && mSession.getAudioManager() != null
                && mSession.getBluetoothManager().getBtDevice() != null) {
            isScoDisconnected = true;
            WtcLog.debug(TAG, "ScoDisconnected: startBluetoothSco()", LOG_CATEGORIES.BLUETOOTH);
            mSession.getAudioManager().startBluetoothSco();
            mSession.getAudioManager().setMode(android.media.AudioManager.MODE_IN_COMMUNICATION);
            mSession.getAudioManager().setSpeakerphoneOn(true);
        }
    }

    /**
     * Any state reported here clears the flag, so the next handleBluetoothAudio call goes through
     * the stop-and-retry branch. Only CONNECTED also cancels the pending retry.
     */
    public void onScoAudioStateNotDisconnected(int state) {
        isScoDisconnected = false;

        switch (state) {
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                WtcLog.debug(TAG, "ScoConnected", LOG_CATEGORIES.BLUETOOTH);
                bluetoothManagerHandler.removeCallbacks(mBluetoothScoRunnable);
                break;
        }
    }

    /**
     * Exact, case-sensitive match, and a null name gives false. DEVICES_MSI_DEVICES is declared
     * below but is set during class initialization, before any call can reach this method.
     */
    private static boolean isMSIBluetoothDevice(String deviceName) {
        if (deviceName != null) {
            for (String msiDeviceName : DEVICES_MSI_DEVICES) {
                if (msiDeviceName.equals(deviceName)) {
                    WtcLog.debug(TAG, "isMSIBluetoothDevice(): Checking if MSI Bluetooth device == TRUE",
                            LOG_CATEGORIES.BLUETOOTH);
                    return true;
                }
            }
        }
        WtcLog.debug(TAG, "isMSIBluetoothDevice(): Checking if MSI Bluetooth device == FALSE",
                LOG_CATEGORIES.BLUETOOTH);
        return false;
    }

    private static final String[] DEVICES_MSI_DEVICES =
            new String[] {
                    DEVICE_NAME_MSI_OCW_HANDSET,
                    DEVICE_NAME_MSI_OCW_HEADSET,
                    DEVICE_NAME_MSI_OCW_POD
            };

    public static final String[] DEVICES_SAVOX_DEVICES =
            new String[] { DEVICE_NAME_SAVOX_BTR_155, DEVICE_NAME_SAVOX_BTH_101 };

    private static final String[] DEVICES_PRYME_DEVICES =
            new String[] { DEVICE_NAME_PRYME_BTH_600, DEVICE_NAME_PRYME_PTT_300 };

    /**
     * Call once per scan
     *
     * @param listener receives the scan results
     */
    public void startBluetoothScanning(BluetoothScanCallbacks listener) {
        // The listener is stored and used by every scan callback until it is replaced. The LE scan
        // runs for BLUETOOTH_SCAN_OR_PAIR_TIMEOUT, and then the classic phase runs for 10 s.
        this.listener = listener;
        startBluetoothLEScanning();
        bluetoothManagerHandler.postDelayed(stopBluetoothLEScanStartBluetoothClassicScanRunnable,
                BLUETOOTH_SCAN_OR_PAIR_TIMEOUT);
    }

    /**
     * Removing both pending runnables stops a finished scan from starting or ending the classic
     * phase later.
     */
    public void stopBluetoothScanning() {
        stopBluetoothLEScanning();
        stopBluetoothClassicScanning();
        bluetoothManagerHandler.removeCallbacks(stopBluetoothLEScanStartBluetoothClassicScanRunnable);
        bluetoothManagerHandler.removeCallbacks(stopBluetoothClassicScanRunnable);
    }

    private void startBluetoothLEScanning() {
        // Each start creates a new callback, and stopBluetoothLEScanning stops whichever callback
        // was set last.
        bluetoothLECallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if(device != null && listener != null){
                    listener.onBTLEScanResult(callbackType,device);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                List<BluetoothDevice> devices = new ArrayList<>();
                for(ScanResult result : results){
                    BluetoothDevice device = result.getDevice();
                    if(device != null){
                        devices.add(device);
                    }
                }
                // Results without a device are dropped, and an empty batch is not forwarded.
                if(devices.size() > 0 && listener != null){
                    listener.onBTLEBatchScanResults(devices);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                if(listener != null){
                    listener.onBTLEScanFailed(errorCode);
                }
            }
        };
        if (bluetoothLEScanner != null) {
            bluetoothLEScanner.startScan(bluetoothLECallback);
        }
        WtcLog.info(TAG, "Bluetooth LE Scanning Started", LOG_CATEGORIES.BLUETOOTH);
    }

    private void stopBluetoothLEScanning() {
        if (bluetoothLEScanner != null && bluetoothLECallback != null) {
            bluetoothLEScanner.stopScan(bluetoothLECallback);
        }
        WtcLog.info(TAG, "Bluetooth LE Scanning Stopped", LOG_CATEGORIES.BLUETOOTH);
    }

    public void startBluetoothClassicScanning() {
        // One receiver handles device found, discovery started, bond-state changes and discovery
        // finished, and forwards each to the listener when one is set.
        bluetoothClassicReceiver  =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action){
                    case BluetoothDevice.ACTION_FOUND:
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if(device != null && listener != null){
                            listener.onBluetoothClassicFound(device);
                        }
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                        WtcLog.info(TAG, "Bluetooth Classic Scanning Started", LOG_CATEGORIES.BLUETOOTH);
                        if(listener != null){
                            listener.onBluetoothClassicDiscoveryStarted();
                        }
                        break;
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        // A missing bond-state extra reads as 0. Only classic-type devices are
                        // forwarded, so LE bond changes are ignored here.
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                        BluetoothDevice midbondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if(midbondDevice != null && listener != null){
                            if(midbondDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC){
                                listener.onBluetoothClassicBondedStateChange(midbondDevice, bondState);
                            }

                        }
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        WtcLog.info(TAG, "Bluetooth Classic Discovery Stopped", LOG_CATEGORIES.BLUETOOTH);
                        if(listener != null){
                            listener.onBluetoothClassicDiscoveryFinished();
                        }
                        // The receiver unregisters its own filters once discovery finishes.
                        if(bluetoothClassicScanner != null){
                            bluetoothClassicScanner.unregisterFilters(bluetoothClassicReceiver);
                        }
                        break;
                }
            }
        };
        // Each call creates a new scanner, and stopBluetoothClassicScanning acts on the latest
        // one.
        bluetoothClassicScanner = new WaveBluetoothScanner(mContext);
        bluetoothClassicScanner.setFilters(bluetoothClassicReceiver);
        bluetoothClassicScanner.doBluetoothScanning();

    }

    /**
     * Reports discovery finished to the listener directly, separately from the broadcast the
     * receiver handles.
     */
    public void stopBluetoothClassicScanning() {
        if(bluetoothClassicScanner != null){
            bluetoothClassicScanner.stopBluetoothScanning();
            bluetoothClassicScanner.unregisterFilters(bluetoothClassicReceiver);
            if(listener != null){
                listener.onBluetoothClassicDiscoveryFinished();
            }
            WtcLog.info(TAG, "Bluetooth Classic Scanning Stopped", LOG_CATEGORIES.BLUETOOTH);
        }

    }

    /**
     * The current LE device is included only if its address matches one in
     * getConnectedBTLEDevices(). The HashSet then drops a bonded duplicate, because
     * BluetoothDevice equality is by address. Example: current LE AA, connected LE [BB, AA] and
     * bonded {AA, CC} give {AA, CC}.
     */
    public Set<BluetoothDevice> getBondedDevices(){
        Set<BluetoothDevice> localBTDevices = new HashSet<>();
        // Add BTLE device if connected
        AbstractBTLEDevice abstractBTLEDevice = bluetoothLEManager.getCurrentBTLEDevice();
        List<BluetoothDevice> leDevices = bluetoothLEManager.getConnectedBTLEDevices();
        if(abstractBTLEDevice != null && leDevices != null && !leDevices.isEmpty()){
            if(!TextUtils.isEmpty(abstractBTLEDevice.getAddress())){
                for(BluetoothDevice device : leDevices){
                    if(!TextUtils.isEmpty(device.getAddress())){
                        if(abstractBTLEDevice.getAddress().equals(device.getAddress())){
                            localBTDevices.add(device);
                            break;
                        }
                    }
                }
            }
        }

        // Add in bonded devices
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null){
            localBTDevices.addAll(adapter.getBondedDevices()) ;
        }
        return localBTDevices;
    }

    /**
     * Opens an insecure RFCOMM socket to one device and connects it. On success, the connected
     * read loop runs inside this same thread.
     */
    private class ConnectingThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private String mSocketType;

        ConnectingThread(BluetoothDevice device) {
            // Use a temporary object that is later assigned to mmSocket,
            // because mmSocket is final
            BluetoothSocket tmp = null;
            mmDevice = device;
            mSocketType = "Insecure";
            // Get a BluetoothSocket to connect with the given
            // BluetoothDevice
            try {
                ParcelUuid[] uuids = device.getUuids();
                // Non-MSI devices must report at least one service UUID. The IOException thrown
                // here is handled by the catch below, just like a socket creation failure.
                if (!isMSIBluetoothDevice(mmDevice.getName())
                        && (uuids == null || uuids.length == 0)) {
                    throw new IOException("No service UUIDs reported by device");
                }
                // MSI names use MSI_UUID_INSECURE, and every other device uses the first UUID it
                // reports.
                tmp =
                        device.createInsecureRfcommSocketToServiceRecord(
                                (isMSIBluetoothDevice(mmDevice.getName()))
                                        ? MSI_UUID_INSECURE
                                        : uuids[0].getUuid());
            } catch (IOException e) {
                WtcLog.warn(
                        TAG,
                        "ConnectingThread(): "
                                + "Failed to connect createInsecureRfcommSocketToServiceRecord in "
                                + "ConnectingThread constructor",
                        LOG_CATEGORIES.BLUETOOTH);
                handleBluetoothException(e);
            }
            // Null after any failure above, which makes run return immediately.
            mmSocket = tmp;
        }

        public void run() {
            if (mmSocket == null) {
                return;
            }
            // The same message code that the Savox handler sends for its connecting state.
            mSession.sendMessage(811, 0, 0, null);
            // mSocketType is fixed in the constructor, so the thread is always named
            // ConnectingThreadInsecure.
            setName("ConnectingThread" + mSocketType);

            // Prepare a Looper for this thread
            Looper.prepare();

            // Cancel discovery before connecting
            BluetoothAdapter.getDefaultAdapter()
                    .cancelDiscovery();

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call
                WtcLog.info(
                        TAG,
                        "ConnectingThread.run(): Attempting to connect mmSocket",
                        LOG_CATEGORIES.BLUETOOTH);
                mmSocket.connect();
                // connectSuccess blocks in the read loop, so the cancel below closes the socket
                // only after the stream has ended or failed.
                connectSuccess(mmSocket);
                WtcLog.info(
                        TAG, "ConnectingThread.run(): mmSocket.connect() success", LOG_CATEGORIES.BLUETOOTH);
                cancel();

            } catch (IOException e) {
                WtcLog.warn(TAG, "mmSocket.connect() failed in ConnectingThread.run()", LOG_CATEGORIES.BLUETOOTH);

                // An MSI device gets one delayed retry instead of immediate failure handling and
                // analytics.
                if (isMSIBluetoothDevice(mmDevice.getName())) {
                    // attempt to delay the connect
                    WtcLog.info(TAG, "MSI bluetooth device detected. Setting delay for reconnect reattempt",
                            LOG_CATEGORIES.BLUETOOTH);

                    attemptOCWRSMDelayedReconnect();

                } else {
                    mSession.getAnalytics().sendBluetoothDeviceFailure(mmDevice.getName());
                    handleBluetoothException(e);

                    // Close the socket
                    try {
                        mmSocket.close();
                    } catch (IOException e1) {
                        WtcLog.error(TAG, "ConnectingThread.run(): mmSocket.close(): e=" +
                                e.toString(), LOG_CATEGORIES.BLUETOOTH);
                    }
                    cancel();
                }
            }
        }

        /**
         * Will cancel an in-progress connection, and close the socket
         */
        public void cancel() {
            WtcLog.info(
                    TAG,
                    "ConnectingThread.cancel() forConnecting: mmSocket.close()",
                    LOG_CATEGORIES.BLUETOOTH);

            try {
                mmSocket.close();
            } catch (IOException e) {
                WtcLog.error(TAG, "ConnectingThread.cancel(): mmSocket.close(): e=" +
                        e.toString(), LOG_CATEGORIES.BLUETOOTH);
            }
        }

        /**
         * Waits OCW_MSI_CONNECT_DELAY_MS and then tries the same socket once more; an interrupted
         * sleep is logged and the retry still happens. Success runs the read loop through
         * connectSuccess, failure goes to handleBluetoothException, and the final cancel closes
         * the socket either way.
         */
        private void attemptOCWRSMDelayedReconnect() {
            try {
                Thread.sleep(OCW_MSI_CONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                WtcLog.error(TAG, "ConnectingThread.attemptOCWRSMDelayedReconnect(): " +
                        "Thread.sleep(" + OCW_MSI_CONNECT_DELAY_MS + "): e=" + e.toString(), LOG_CATEGORIES.BLUETOOTH);
                e.printStackTrace();
            }
            try {
                WtcLog.info(
                        TAG,
                        "ConnectingThread.attemptOCWRSMDelayedReconnect(): "
                                + "Attempting delay to connect to mmSocket",
                        LOG_CATEGORIES.BLUETOOTH);
                mmSocket.connect();
                WtcLog.info(
                        TAG,
                        "ConnectingThread.attemptOCWRSMDelayedReconnect(): "
                                + "mmSocket is connected",
                        LOG_CATEGORIES.BLUETOOTH);
                connectSuccess(mmSocket);
            } catch (IOException e) {
                e.printStackTrace();
                WtcLog.warn(
                        TAG,
                        "ConnectingThread.attemptOCWRSMDelayedReconnect(): "
                                + "mmSocket.connect() failed: Exception e="
                                + e.toString(),
                        LOG_CATEGORIES.BLUETOOTH);
                handleBluetoothException(e);

                // Close the socket
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    WtcLog.error(TAG,
                            "ConnectingThread.attemptOCWRSMDelayedReconnect(): mmSocket.close(): " +
                                    "e2=" + e2.toString(), LOG_CATEGORIES.BLUETOOTH
                    );
                    e2.printStackTrace();
                }
            }
            cancel();
        }
    }
    /**
     * Wraps the input stream of a connected socket. connectSuccess calls its run method directly
     * instead of starting it as a thread.
     */
    private class ConnectedThread extends Thread {
        /**
         * Stays true unless cancelWithoutWarning has run, and decides whether the read loop's exit
         * is passed to handleBluetoothException.
         */
        public boolean shouldWarnOnCancel;
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            shouldWarnOnCancel = true;
            // Get the BluetoothSocket's input stream
            try {
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
                WtcLog.warn(
                        TAG,
                        "ConnectingThread.run(): socket.getInputStream() failed in "
                                + "ConnectedThread constructor: Exception e="
                                + e.toString(),
                        LOG_CATEGORIES.BLUETOOTH);
                mSession.sendMessage(804, 0, 0,null);
                mSession.sendEmptyMessage(808);

                mSession.stopAllWaveBluetoothRelatedFunction();
            }

            // tmpIn stays null if getInputStream failed. The read in run then throws inside its
            // try and lands in the same catch as a read failure, after the teardown above has
            // already run.
            mmInStream = tmpIn;
        }

        public void run() {
            // Cancels platform notification 601 and clears queued speaker audio before announcing
            // the connection.
            mSession.getPlatformManager().cancelNotification(601);
            mSession.getPlatformManager().clearAllSpeakerAudioQueues();
            WSDKNotificationBroadcaster.getInstance().sendNotificationBluetoothConnected();

            // Each read fills at most 1024 bytes, and every value is built from a single read;
            // values are not joined across reads.
            byte[] buffer = new byte[1024]; // buffer store for the stream

            // While learning, the device is not saved as the PTT device and no 809 message or
            // audio switch happens.
            if (!mLearning && mCurrentBtDevice != null) {
                if (mCurrentBtDevice.getRawDevice() != null) {
                    mPreferences.setBluetoothPttDevice(
                            mCurrentBtDevice.getRawDevice().getName() != null
                                    ? mCurrentBtDevice.getRawDevice().getName()
                                    : mCurrentBtDevice.getRawDevice().getAddress());
                    mPreferences.setBluetoothPttDeviceAddress(
                            mCurrentBtDevice.getRawDevice().getAddress());
                }
                mPreferences.setUseBluetoothPttEnabled(true);

                mSession.sendMessage(809,0,0, mCurrentBtDevice.getRawDevice());
                if (mCurrentBtDevice.isAudioDevice()) {
                    WtcLog.info(TAG, "ConnectedThread.run(): handleBluetoothAudio()",
                            LOG_CATEGORIES.BLUETOOTH);
                    handleBluetoothAudio(null);
                }
            }

            // Keep listening to the InputStream while connected
            try {
                // Only the bytes this read returned are decoded, not the whole 1024-byte
                // buffer. trim() drops characters up to U+0020, such as a trailing "\r\n".
                int bytes;
                while ((bytes = mmInStream.read(buffer)) != -1) {
                    if (!mLearning) {
                        String data = new String(buffer, 0, bytes).trim();
                        if (verifyReceivedPressData(data)) {
                            onBluetoothButtonPress(true);
                        } else if (verifyReceivedReleaseData(data)) {
                            onBluetoothButtonPress(false);
                        }
                    } else if (!pressWritten) {

                        // The flag is set here so that the next chunk read is taken as the release
                        // value.
                        pressWritten = true;
                        mEditor.putString(
                                deviceToLearn.getName() + "_PRESS_VALUE",
                                new String(buffer, 0, bytes).trim());

                    } else {
                        // Example: a device named Foo stores Foo_PRESS_VALUE from the first chunk
                        // and Foo_RELEASE_VALUE from the second, and the commit writes both
                        // together.
                        mEditor.putString(
                                deviceToLearn.getName() + "_RELEASE_VALUE",
                                new String(buffer, 0, bytes).trim());
                        mEditor.commit();

                        writeDevice();
                    }
                }
                // Reaching -1 is turned into an Exception, so end of stream and read errors share
                // the catch below. Because it is not an IOException, handleBluetoothException
                // sends neither 802 nor 814 for it.
                throw (new Exception("End of Bluetooth Stream Reached"));
            } catch (Exception e) {
                WtcLog.debug(
                        TAG,
                        "ConnectingThread.run(): Unable to mmInStream.read(buffer)"
                                + " in ConnectedThread.run(): "
                                + "Exception e="
                                + e.toString(),
                        LOG_CATEGORIES.BLUETOOTH);
                if (shouldWarnOnCancel) {
                    handleBluetoothException(e);
                }
            }
        }

        /**
         * Leaves shouldWarnOnCancel true, so the read loop's resulting failure is still reported.
         * Teardown uses this method, whereas writeDevice uses cancelWithoutWarning.
         */
        public void closeSocket() {
            WtcLog.info(
                    TAG,
                    "ConnectingThread.cancel(): forReceiving: mmSocket.close()",
                    LOG_CATEGORIES.BLUETOOTH);
            try {
                mmSocket.close();
            } catch (IOException e) {
                WtcLog.error(TAG, "ConnectingThread.cancel(): mmSocket.close(): e=" +
                        e.toString(), LOG_CATEGORIES.BLUETOOTH);
            }
        }

        public void cancelWithoutWarning() {
            WtcLog.info(
                    TAG,
                    "ConnectingThread.cancelWithoutWarning() forReceiving: mmSocket."
                            + "close()",
                    LOG_CATEGORIES.BLUETOOTH);
            // The flag is cleared before the socket is closed, so the read failure that follows is
            // only logged and triggers no teardown.
            shouldWarnOnCancel = false;

            try {
                mmSocket.close();
            } catch (IOException e) {
                WtcLog.error(TAG, "cancelWithoutWarning(): mmSocket.close(): e=" +
                        e.toString(), LOG_CATEGORIES.BLUETOOTH);
            }
        }
    }
}

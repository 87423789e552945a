/*
 * Drives the choice of a bonded Bluetooth device for push-to-talk. A device whose name is in the
 * known set is connected using press and release values stored under that name in "pref_file_app",
 * and any other device is put into learning. Session messages reach this object through a handler
 * attached in the constructor and are shown as dialogs on the settings fragment; the learned
 * dialog marks the name known and reruns the selection. writeInitialPreferences seeds the same
 * keys that the connect path reads. setFragment must come before any call that can reach
 * doBluetoothLearning, which uses the fragment without a null check.
 */
package com.zalvidor.wave512.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;

import com.zalvidor.wave512.ApplicationWave;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.settings.FragmentSettingsApplication;
import com.zalvidor.wave512.thinclient.bluetooth.WaveBluetoothDevice;
import com.zalvidor.wave512.thinclient.bluetooth.WaveBluetoothManager;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BluetoothHelper 
{
    public static final String TAG = BluetoothHelper.class.getSimpleName();

    /**
     * Read only by setUpBluetoothDeviceToConnectToPTTManager; writeInitialPreferences takes its
     * preferences object from the session instead.
     */
    private WSDKPreferences mPreferences;
    private WaveSessionController mSession;

    /**
     * Taken from the session once, at construction, and null-checked before each use.
     */
    private WaveBluetoothManager waveBluetoothManager;

    /**
     * Fixed at construction; setBluetoothDevice replaces mDevice but leaves this name as it was.
     */
    private String mDeviceName;
    /**
     * Starts false and is only ever set to true afterwards, by the name check in
     * handleBluetoothSelection or by the learned dialog's button.
     */
    private boolean mSupported;

    // Names of the Bluetooth devices known to be supported.
    private Set<String> mSupportedBluetoothDevices = new HashSet<String>();
    /**
     * Null when the constructor got no device, until handleBluetoothSelection finds a bonded match
     * or setBluetoothDevice is called.
     */
    private BluetoothDevice mDevice;

    private ApplicationWave mApplication;

    private Context mContext;

    private WtcWeakReferenceHandler<BluetoothHelper> mHandler;
    /**
     * Null until setFragment; the three message dialogs do nothing while it is null.
     */
    private FragmentSettingsApplication mFragment;

    public BluetoothHelper(WSDKPreferences preferences, WaveSessionController session, BluetoothDevice device, ApplicationWave application, Context context)
    {
        mPreferences = preferences;
        mSession = session;

        // Later code reads the manager both through this field and through fresh
        // mSession.getBluetoothManager() calls.
        waveBluetoothManager = mSession.getBluetoothManager();

        if (device != null)
        {
            mDeviceName = device.getName();
            mDevice = device;
        }
        else
        {
            mDeviceName = "";
        }

        mApplication = application;
        mContext = context;

        // Replaces the empty set from the field initializer; the learned dialog adds to whichever
        // set this field holds when it is clicked.
        mSupportedBluetoothDevices = mApplication.getSupportedBluetoothDevices();

        mSupported = false;

        // The handler is built with this helper and passes each message back to handleMessage with
        // that reference.
        mHandler = new WtcWeakReferenceHandler<BluetoothHelper>(this)
        {
            @Override
            protected void handleMessage(BluetoothHelper reference, Message msg)
            {
                reference.handleMessage(msg);
            }
        };

        // Without this attach, no session message would reach handleMessage, so no learned, failed
        // or press-and-hold dialog would ever appear.
        mSession.attach(mHandler);
    }

    private void handleMessage(Message msg)
    {

        // Codes other than 801 to 804 are ignored.
        switch (msg.what)
        {
            case 801:
                onBluetoothDeviceLearned();
                break;

            // The conditional call below fires for either code only while the adapter is on and
            // learning is active. 810 is sent for both codes. 802 also reaches
            // onBluetoothDeviceNotLearned below when the call above did not fire.
            case 802:
            case 804:
                // Worked case: 802 with the adapter off, so the condition fails, gives 810 and
                // then one not-learned dialog; 804 in the same state gives only 810 and no dialog.
                boolean notLearnedShown = false;
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()
                && mSession.getBluetoothManager().getIsLearning())
                {
                    WtcLog.info(TAG, "handleMessage(): Connection failed or not learned (Bluetooth adapter is enabled)", WtcLog.LOG_CATEGORIES.BLUETOOTH);
                    onBluetoothDeviceNotLearned();
                    notLearnedShown = true;
                }
                mSession.sendMessage(810, 0, 0, null);
                if (msg.what == 802 && !notLearnedShown)
                {
                    onBluetoothDeviceNotLearned();
                }


                break;

            // The connection is up, and the user is asked to press and hold the button so its
            // values can be read.
            case 803:
                onBluetoothConnectionSuccess();
                break;
        }
    }

    /**
     * Its close button sets mSupported and adds mDeviceName to the known set before rerunning
     * handleBluetoothSelection, so the rerun takes the connect path for that name.
     */
    private void onBluetoothDeviceLearned()
    {
        if (mFragment != null)
        {
            mFragment.setAndShowDialog
                    (mApplication.getString(R.string.bluetooth_read),
                    mApplication.getString(R.string.bluetooth_read_success),
                    mApplication.getString(R.string.settings_bluetooth_connected_close_button),
                    null,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mSupported = true;
                            mSupportedBluetoothDevices.add(mDeviceName);
                            handleBluetoothSelection();
                        }
                    }, null);
        }
    }

    /**
     * Offers only a cancel button, which stops all Bluetooth work in the session and then
     * dismisses the dialog.
     */
    private void onBluetoothDeviceNotLearned()
    {
        if (mFragment != null)
        {
            mFragment.setAndShowDialog
                    (mApplication.getString(R.string.settings_bluetooth_device),
                    mApplication.getString(R.string.bluetooth_connect_fail),
                    null,
                    mApplication.getString(R.string.cancel),
                    null,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mSession.stopAllWaveBluetoothRelatedFunction();
                            dialog.dismiss();
                        }
                    });
        }   
    }

    /**
     * Cancelling the press-and-hold prompt stops all Bluetooth work in the session, as the other
     * cancel buttons do.
     */
    private void onBluetoothConnectionSuccess()
    {
        if (mFragment != null)
        {
            mFragment.setAndShowDialog
                    (mApplication.getString(R.string.bluetooth_initiate_read),
                    mApplication.getString(R.string.settings_bluetooth_press_hold_message),
                    null,
                    mApplication.getString(R.string.settings_bluetooth_press_hold_cancel_button),
                    null,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            WtcLog.info(TAG, "Leaning Press & Hold Cancel button clicked - " +
                                    "stopping bluetooth", WtcLog.LOG_CATEGORIES.BLUETOOTH);
                            mSession.stopAllWaveBluetoothRelatedFunction();
                        }
                    });

        }
    }

    /**
     * Chooses the connect or learn path for every bonded device whose name equals mDeviceName.
     * If several bonded devices share that name, each is handled in one call, and mDevice
     * ends up as the last match.
     */
    public void handleBluetoothSelection()
    {
        BluetoothAdapter adapter = mSession.getAdapter();

        Set<BluetoothDevice> devices;
        devices = adapter.getBondedDevices();

        // This check only promotes mSupported to true and never clears it, so a name found on an
        // earlier call stays supported.
        for (String name : mSupportedBluetoothDevices)
        {
            if (name.equals(mDeviceName))
            {
                mSupported = true;
                break;
            }
        }

        // When no bonded device has exactly mDeviceName, nothing is connected, learned or shown.
        for (BluetoothDevice device : devices)
        {
            if (mDeviceName.equals(device.getName()))
            {
                mDevice = device;

                if (mSupported)
                {
                    setUpBluetoothDeviceToConnectToPTTManager();
                }
                else
                {
                    doBluetoothLearning(device);
                }
            }
        }
    }

    /**
     * Unlike handleBluetoothSelection, this acts on mDevice as it stands, without scanning bonded
     * devices, and leaves mSupported unchanged.
     */
    public void connectBondedDeviceToPTTManager()
    {
        // Refreshes the known set from the manager before testing membership. Like
        // handleBluetoothSelection, this check needs an exact name match.
        mSupportedBluetoothDevices = mSession.getBluetoothManager().getAllKnownBluetoothDevices();
        if (mSupportedBluetoothDevices.contains(mDeviceName))
        {
            setUpBluetoothDeviceToConnectToPTTManager();
        }
        else
        {
            doBluetoothLearning(mDevice);
        }
    }

    /**
     * Only mDevice changes, so later name checks still use the name taken at construction.
     */
    public void setBluetoothDevice(BluetoothDevice device)
    {
        mDevice = device;
    }

    /**
     * Worked example: for a device named "X", both "X_PRESS_VALUE" and "X_RELEASE_VALUE" must be
     * present. If either is missing, the manager is left untouched and message 806 is sent to the
     * session.
     */
    private void setUpBluetoothDeviceToConnectToPTTManager()
    {
        // This local shadows the field but holds the same object.
        WSDKPreferences mPreferences = this.mPreferences;

        // Opens the same file that writeInitialPreferences fills, though through the application
        // context rather than mContext.
        SharedPreferences sharedPreferences =
                mPreferences.getPrivatePreferences
                        (mApplication.getApplicationContext(),
                        "pref_file_app");

        String pressString = sharedPreferences.getString(mDevice.getName() + "_PRESS_VALUE", null);
        String releaseString = sharedPreferences.getString(mDevice.getName() + "_RELEASE_VALUE", null);

        if (pressString != null && releaseString != null)
        {
            if (waveBluetoothManager != null)
            {
                // Clears the learning mode that doBluetoothLearning turns on, before the device
                // record is handed over.
                waveBluetoothManager.setLearning(false);

                // The Savox and OS-audio flags compare mDeviceName exactly, while the preference
                // keys and the device record use mDevice.getName(). After an exact match in
                // handleBluetoothSelection, these two names are the same.
                boolean isSavoxDevice =
                        Arrays.asList(WaveBluetoothManager.DEVICES_SAVOX_DEVICES).contains(mDeviceName) ?
                                true : false;
                boolean isOSAudioDevice =
                        Arrays.asList(WaveBluetoothManager.DEVICES_ANDROID_OS_AUDIO_BLUETOOTH).contains(mDeviceName) ?
                                true : false;
                // The stored press and release strings go into the record as read, with no parsing
                // here.
                WaveBluetoothDevice selectedDevice =
                        new WaveBluetoothDevice(mDevice.getName(), mDevice, pressString, releaseString,
                                isSavoxDevice, isOSAudioDevice);

                waveBluetoothManager.setBluetoothDevice(selectedDevice);
            }
        }
        else
        {
            mSession.sendEmptyMessage(806);
        }
    }

    /**
     * Shows a "connecting" dialog, then puts the manager into learning for the given device. The
     * 802/804 branch of handleMessage shows its dialog only while getIsLearning is true, which
     * this sets.
     */
    private void doBluetoothLearning(BluetoothDevice device)
    {
        mFragment.setAndShowDialog
                (mApplication.getString(R.string.bluetooth_initiate_read),
                mApplication.getString(R.string.login_overlay_connecting_label),
                null,
                mApplication.getString(R.string.settings_bluetooth_press_hold_cancel_button),
                null,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        WtcLog.info(TAG, "Leaning Connecting Cancel button clicked - " +
                                "stopping bluetooth", WtcLog.LOG_CATEGORIES.BLUETOOTH);
                        mSession.stopAllWaveBluetoothRelatedFunction();
                    }
                });

        if (waveBluetoothManager != null)
        {
            waveBluetoothManager.setLearning(true);
            waveBluetoothManager.setDeviceToLearn(device);
        }
    }

    /**
     * Refreshes the known set from the manager, then writes default press and release values for
     * those names into "pref_file_app". apply() commits in memory at once and writes to disk in
     * the background.
     */
    public void writeInitialPreferences()
    {
        WSDKPreferences mPreferences = mSession.getPreferences();

        SharedPreferences preferences =
                mPreferences.getPrivatePreferences
                        (mContext,
                        "pref_file_app");

        SharedPreferences.Editor editor = preferences.edit();

        mSupportedBluetoothDevices = mSession.getBluetoothManager().getAllKnownBluetoothDevices();

        writeBluetoothClassicPreferences(editor);

        editor.apply();
    }

    /**
     * Press and release are written independently. A name with a default for only one of them gets
     * only that key, and setUpBluetoothDeviceToConnectToPTTManager then treats the pair as missing
     * and sends 806.
     */
    private void writeBluetoothClassicPreferences(SharedPreferences.Editor editor)
    {
        BluetoothPttValues defaultValues = new BluetoothPttValues();

        Map<String, String> bluetoothReleaseValues = defaultValues.getReleaseValues();
        Map<String, String> bluetoothPressValues = defaultValues.getPressValues();

        // Add all the values from the Default Values
        if (bluetoothPressValues != null && bluetoothReleaseValues != null)
        {
            // Known names with no entry in either default map are skipped.
            for (String name : mSupportedBluetoothDevices)
            {
                String press = bluetoothPressValues.get(name);
                String release = bluetoothReleaseValues.get(name);

                if (press != null)
                {
                    editor.putString(name + "_PRESS_VALUE", press);
                    WtcLog.info(TAG, "name=" + name + "_PRESS_VALUE" + ", press=" + press);
                }

                if (release != null)
                {
                    editor.putString(name + "_RELEASE_VALUE", release);
                    WtcLog.info(TAG, "name=" + name + "_RELEASE_VALUE" + ", release=" + release);
                }
            }
        }
    }

    /**
     * Any dialog callbacks that have not yet run will use whichever fragment is set at that time.
     */
    public void setFragment(FragmentSettingsApplication fragment)
    {
        mFragment = fragment;
    }
}

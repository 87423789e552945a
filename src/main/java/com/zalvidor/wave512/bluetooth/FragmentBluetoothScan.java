/*
 * Shows a dialog for choosing a Bluetooth PTT device: it lists bonded devices and devices found by
 * classic and LE scans, and keeps the address set mBluetoothDeviceAddresses-style filter
 * (bluetoothDeviceAddresses) so each address appears in only one list. Tapping a row either
 * connects an LE device through the Bluetooth manager, starts bonding, or sends a selection
 * message to the session, and a 25-second timeout shows a failure message if no result arrives.
 * Results come back from the session as messages on mBluetoothDialogHandler, and from the manager
 * through the BluetoothScanCallbacks methods. A successful connection writes the device into
 * WSDKPreferences, while cancelling or dismissing without one clears those preferences. The call
 * order matters: onCreate injects and attaches the handler, onCreateView builds every view the
 * other methods use, onResume may start a scan, and onDestroy detaches.
 */
package com.zalvidor.wave512.bluetooth;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalvidor.wave512.ApplicationWave;
import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.bluetooth.BluetoothScanCallbacks;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.model.BluetoothDeviceTypes;
import com.zalvidor.wave512.thinclient.model.WSDKBluetoothDevice;
import com.zalvidor.wave512.thinclient.session.WaveSessionController;
import com.zalvidor.wave512.thinclient.session.WtcWeakReferenceHandler;
import com.zalvidor.wave512.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Implements BluetoothScanCallbacks so startBluetoothScanning(this) reports discovery, bonding and
 * LE results here; the classic start and finish callbacks post their view work through
 * runOnUiThread, while the LE start and stop callbacks change views directly.
 */
public class FragmentBluetoothScan extends DialogFragment implements BluetoothScanCallbacks {

    public static final String TAG = FragmentBluetoothScan.class.getSimpleName();
    public static final String KEY_BLUETOOTH_SCAN_SELECTED = "BluetoothScanDeviceSelected";
    /**
     * Milliseconds the connecting view waits before mBlueoothConnectionTimeoutRunnable reports
     * failure; each showAttemptToConnectDialog call restarts the full period.
     */
    private static final int CONNECTION_TIMEOUT_DURATION = 25000;

    private View mLayout;

    /**
     * Backing list of mScanResultAdapter; processScannedBluetoothDevice appends to it and calls
     * notifyDataSetChanged so the row appears.
     */
    private ArrayList<WSDKBluetoothDevice> mFoundAvailableDevicesList = new ArrayList<>();
    /**
     * Addresses already shown in either list; the scan callbacks skip any address in here, so a
     * device that is bonded and also discovered is listed once, under paired devices; cleared by
     * clearScanAndPairedData before each scan.
     */
    private Set<String> bluetoothDeviceAddresses = new HashSet<>();
    private Set<WSDKBluetoothDevice> scannedBluetoothDevices = new HashSet<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; only the connection timeout runnable is ever posted to it.
     */
    private Handler mBluetoothConnectionTimeoutHandler = new Handler();
    /**
     * Built in onCreateView; when it runs it shows the failure message and stops all Bluetooth
     * functions in the session.
     */
    private Runnable mBlueoothConnectionTimeoutRunnable;


    /**
     * Backing list of mPairedResultAdapter, filled by loadPairedDevices.
     */
    ArrayList<WSDKBluetoothDevice> mBondedDevicesList = new ArrayList<>();

    /**
     * Together with bluetoothLEScanning, decides when the restart button comes back: only after
     * both the classic and the LE scan have stopped.
     */
    private boolean bluetoothClassicScanning = false;
    private boolean bluetoothLEScanning = false;
    /**
     * Set once a success or failure message is on screen, so later scan-finished callbacks do not
     * put the restart button back over the message.
     */
    private boolean showingSuccessOrErrorMessage = false;
    /**
     * True during the 500 ms wait before dismissal after switching Bluetooth off; while set,
     * failure messages 804 and 810 are ignored so the stop does not show an error.
     */
    private boolean isTurningOff;
    /**
     * Name of the last tapped device, substituted into the failure text; showFailedDialog replaces
     * null with a generic string.
     */
    private String mDeviceName;


    /**
     * Filled by app.getComponent().inject in onCreate; every lifecycle method and listener uses
     * it, so it must be set before the view is built.
     */
    @Inject
    WaveSessionController mSession;
    /**
     * Both adapters are created in onCreateView around mFoundAvailableDevicesList and
     * mBondedDevicesList.
     */
    BluetoothScanResultAdapter mScanResultAdapter;
    BluetoothScanResultAdapter mPairedResultAdapter;
    @Inject
    WSDKPreferences mPreferences;


    /**
     * Replaced by the manager's bonded set on each loadPairedDevices call.
     */
    private Set<BluetoothDevice> mBondedDevices;

    private ListView mScanResultListView;

    ListView mBondedDevicesListView;

    Button mRestartScanButton;
    Button mCancelButton;
    Button mCancelBluetoothDismissButton;
    ProgressBar mScanningProgressBar;
    ScrollView mDialogScrollView;
    RelativeLayout mDismissButtonBar;
    /**
     * Mirrors the use-Bluetooth-PTT preference; turning it on starts a scan, turning it off clears
     * the stored device and stops Bluetooth.
     */
    public Switch bluetoothEnabledSwitch;


    /**
     * Handler to receive messages and change UI.
     */
    WtcWeakReferenceHandler<FragmentBluetoothScan> mBluetoothDialogHandler =
            new WtcWeakReferenceHandler<FragmentBluetoothScan>(this) {
                // Forwards each message delivered to the handler to the private handleMessage of
                // the fragment passed at construction.
                @Override
                protected void handleMessage(FragmentBluetoothScan reference, Message msg) {

                    reference.handleMessage(msg);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // cancel, OK and switch paths or the message cases that dismiss it.
        setCancelable(false);


        // Requires the host activity's application to be ApplicationWave; injection must come
        // before attach because mSession is null until then.
        ApplicationWave app = (ApplicationWave) getActivity().getApplication();
        app.getComponent().inject(this);
        // Registers the handler for session messages; onDestroy detaches the same handler.
        mSession.attach(mBluetoothDialogHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Has to run before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayout = inflater.inflate(R.layout.preference_fragment_bluetooth_scan, container, false);




        // Both spinners get the same MULTIPLY colour filter; the null checks let a layout without
        // either view still work.
        ProgressBar mBluetoothCurrentlyConnectingProgess = (ProgressBar) mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_connect_progressbar);
        ProgressBar mBluetoothScanProgress = (ProgressBar) mLayout.findViewById(R.id.fragmentbluetooth_scan_progress);


        if (mBluetoothCurrentlyConnectingProgess != null) {
            mBluetoothCurrentlyConnectingProgess.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.summer_sky), PorterDuff.Mode.MULTIPLY);
        }
        if (mBluetoothScanProgress != null) {
            mBluetoothScanProgress.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.summer_sky), PorterDuff.Mode.MULTIPLY);
        }

        mDialogScrollView = (ScrollView)mLayout.findViewById(R.id.bluetoothfragment_btscan_dialog_scroll_container);
        mDismissButtonBar = (RelativeLayout)mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_dismiss_bottom_button_bar);

        mScanResultListView = (ListView) mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_scan_result_container);
        // The adapter wraps mFoundAvailableDevicesList directly, so adding to that list and
        // calling notifyDataSetChanged is how scan results reach the screen.
        mScanResultAdapter = new BluetoothScanResultAdapter(mSession.getContext(), R.layout.row_item_bluetooth_scan_result, mFoundAvailableDevicesList, mPreferences);
        if (mScanResultListView != null) {
            mScanResultListView.setAdapter(mScanResultAdapter);
        }

        mBondedDevicesListView = (ListView) mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_paired_result_container);
        // Same arrangement for bonded devices, over mBondedDevicesList.
        mPairedResultAdapter = new BluetoothScanResultAdapter(mSession.getContext(), R.layout.row_item_bluetooth_scan_result, mBondedDevicesList, mPreferences);
        if(mBondedDevicesListView != null) {
            mBondedDevicesListView.setAdapter(mPairedResultAdapter);
        }


        // Reset on every view creation so a previous switch-off does not keep suppressing failure
        // messages.
        isTurningOff = false;

        // Both init methods look up views in mLayout, so they must follow the inflate; they must
        // also precede setScanningViewsVisibility below, which uses the buttons, spinner and
        // switch without null checks.
        initScanningViews();
        initCancelButtons();
        // Fires only if stopConnectionTimeoutHandler is not called within 25000 ms of the last
        // showAttemptToConnectDialog.
        mBlueoothConnectionTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                WtcLog.info(TAG, "mBlueoothConnectionTimeoutRunnable() - Bluetooth Timeout reached. Stopping bluetooth",
                        WtcLog.LOG_CATEGORIES.BLUETOOTH);

                showFailedDialog();
                mSession.stopAllWaveBluetoothRelatedFunction();
            }
        };

        /*
         * Initialize the default UI Configuration
         */
        setScannedResultsContainerVisibility(View.GONE);
        // Initial state: results hidden, restart button and spinner hidden, only the switch
        // visible.
        setScanningViewsVisibility(false, false, true);
        return mLayout;
    }

    /**
     * Initialize the UI
     */
    private void initScanningViews() {


        // Each lookup runs only when the field is still null, so a view already assigned is kept.
        if (mScanningProgressBar == null) {
            mScanningProgressBar = (ProgressBar) mLayout.findViewById(R.id.fragmentbluetooth_scan_progress);
        }
        if (mRestartScanButton == null) {
            mRestartScanButton = (Button) mLayout.findViewById(R.id.bluetoothfragment_rescan_button);
        }



        // The isDiscovering check covers classic discovery only, so a tap while classic discovery
        // runs is ignored.
        if (mRestartScanButton != null) {
            mRestartScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /* Restart a new Scan */
                    if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                        startNewScanForBluetoothDevices();
                    }
                }
            });
        }
        if (bluetoothEnabledSwitch == null) {
            bluetoothEnabledSwitch = (Switch) mLayout.findViewById(R.id.bluetooth_enable_switch);
        }
        if (bluetoothEnabledSwitch != null) {
            // The checked state is set before the listener is attached, so restoring it does not
            // start a scan.
            bluetoothEnabledSwitch.setChecked(mPreferences.getUseBluetoothPttEnabled());

            bluetoothEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchedOn) {
                    // Switching on only scans; the enabled preference is written as true only when
                    // a connection succeeds, in handleMessage case 809.
                    if (isSwitchedOn) {
                        WtcLog.info(TAG, "Bluetooth settings switch has been switched on",
                                WtcLog.LOG_CATEGORIES.BLUETOOTH);

                        startNewScanForBluetoothDevices();
                    } else {
                        WtcLog.info(TAG, "Bluetooth settings switch has been switched off",
                                WtcLog.LOG_CATEGORIES.BLUETOOTH);

                        // Read before the preferences are cleared below, otherwise it would always
                        // be false.
                        boolean bluetoothDeviceSelected = mPreferences != null &&
                                mPreferences.getBluetoothPttDeviceAddress() != null &&
                                mPreferences.getBluetoothPttDeviceAddress().length() > 0;


                        // Clears both lists and every stored PTT field, returns the views to the
                        // initial state and stops Bluetooth in the session.
                        clearScanAndPairedData();
                        mPreferences.setUseBluetoothPttEnabled(false);
                        mPreferences.setBluetoothPttDeviceAddress(null);
                        mPreferences.setBluetoothPttDevice(null);
                        showBluetoothScannedContentContainer(false);
                        hideAttemptToConnectDialog();
                        setScanningViewsVisibility(false, false, true);

                        mSession.stopAllWaveBluetoothRelatedFunction();


                        // With no device previously stored the dialog stays open showing only the
                        // switch; with one, it closes after 500 ms.
                        if (bluetoothDeviceSelected) {
                            /* Delay 500ms before dismissing */
                            isTurningOff = true;
                            // Created inside the listener, so it posts to the UI thread's looper.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Allows state loss so the dismissal still works if the state
                                    // was saved during the delay.
                                    dismissAllowingStateLoss();
                                }
                            }, 500);
                        }
                    }
                }
            });
        }
    }

    private void initCancelButtons() {
        // Shared by the top cancel button and the cancel button in the dismiss bar.
        View.OnClickListener cancelClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mPreferences != null) {
                    // Only when no connection has been stored does cancel wipe the PTT fields and
                    // stop Bluetooth; with a stored device the dialog simply closes and the
                    // connection is kept.
                    if (!mPreferences.getUseBluetoothPttEnabled()) {
                        mPreferences.setUseBluetoothPttEnabled(false);
                        mPreferences.setBluetoothPttDeviceAddress(null);
                        mPreferences.setBluetoothPttDevice(null);



                        mSession.sendEmptyMessage(808);
                        WtcLog.info(TAG, "Bluetooth Cancel button pressed - Stopping bluetooth",
                                WtcLog.LOG_CATEGORIES.BLUETOOTH);

                        mSession.stopAllWaveBluetoothRelatedFunction();
                    }
                }
                // dismiss leads to onDismiss, which runs the same preference check again.
                dismiss();
            }

        };

        //Cancel button
        if (mCancelButton == null) {
            mCancelButton = (Button) mLayout.findViewById(R.id.bluetoothfragment_scan_cancel);
        }

        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(cancelClickListener);
            // Hidden at first; showBluetoothScannedContentContainer(true) and
            // showAttemptToConnectDialog make it visible.
            mCancelButton.setVisibility(View.GONE);
        }


        //Cancel button in the bluetooth dismiss dialog
        if(mCancelBluetoothDismissButton == null) {
            mCancelBluetoothDismissButton = (Button)mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_dismiss_cancel);
        }
        if(mCancelBluetoothDismissButton != null) {
            mCancelBluetoothDismissButton.setOnClickListener(cancelClickListener);
            // Visible in the initial state so the dialog can be closed before any scan.
            mCancelBluetoothDismissButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Three outcomes: PTT not enabled wipes the fields and stops Bluetooth; enabled but without an
     * address only stops Bluetooth; enabled with an address leaves the connection running.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (mPreferences != null) {
            if (!mPreferences.getUseBluetoothPttEnabled()) {
                mPreferences.setUseBluetoothPttEnabled(false);
                mPreferences.setBluetoothPttDeviceAddress(null);
                mPreferences.setBluetoothPttDevice(null);

                mSession.stopAllWaveBluetoothRelatedFunction();


                mSession.sendEmptyMessage(808);
            } else if (mPreferences.getBluetoothPttDeviceAddress() == null) {

                mSession.stopAllWaveBluetoothRelatedFunction();

            }
        }
        super.onDismiss(dialog);
    }


    /**
     * Order matters: clearing first empties bluetoothDeviceAddresses, loadPairedDevices then
     * refills it with bonded addresses, and only then does the scan start, so every scan result is
     * filtered against the paired list.
     */
    private void startNewScanForBluetoothDevices() {

        clearScanAndPairedData();


        /* Show scanning views */
        setScanningViewsVisibility(false, true, true);

        /* Initialize the paired list*/

        loadPairedDevices();
        showBluetoothScannedContentContainer(true);
        // When a device is connected but its address is not among the bonded ones, both lists are
        // measured again.
        if(mPreferences.getUseBluetoothPttEnabled()) {
            if(mSession.getBluetoothManager().isBluetoothDeviceConnected()
                    && !bluetoothDeviceAddresses.contains(mPreferences.getBluetoothPttDeviceAddress())) {
                // Rescale the scanned and paired lists
                Utils.setListViewHeightBasedOnChildren(mScanResultListView);
                Utils.setListViewHeightBasedOnChildren(mBondedDevicesListView);
            }
        }
        /* Initialize the scanned list click listener */
        setClickListenerOnListOfScannedDevices(mScanResultListView);

        /* Start a new scan */
        mSession.getBluetoothManager().startBluetoothScanning(this);



    }


    /**
     * Loads the paired list of devices from the components
     * BluetoothManager class and sets them into the views paired devices list
     *
     */
    public void loadPairedDevices() {

        // Each call rebuilds the paired list from the manager's current bonded set;
        // clearScanAndPairedData is expected to have emptied the list first.
        mBondedDevices = mSession.getBluetoothManager().getBondedDevices();

        if (mBondedDevices.size() > 0) {

            for (BluetoothDevice device : mBondedDevices) {
                if (device != null) {

                    // Devices that getBluetoothType maps to 0 are left out of the paired list and
                    // the address set.
                    int bluetoothType = BluetoothDeviceTypes.getBluetoothType(device.getType());

                    if (bluetoothType != 0) {
                        mBondedDevicesList.add(new WSDKBluetoothDevice(device, bluetoothType));
                        // Recording the address keeps the scan callbacks from listing this device
                        // again as available.
                        bluetoothDeviceAddresses.add(device.getAddress());
                    }
                }

            }
            mPairedResultAdapter.notifyDataSetChanged();
        }
        // The list is measured and the click listener set even when there are no bonded devices.
        Utils.setListViewHeightBasedOnChildren(mBondedDevicesListView);
        setClickListenerOnListOfBondedDevices(mBondedDevicesListView);

    }

    /**
     * Replaces the injected session controller for all later calls.
     */
    public void setSessionController(WaveSessionController session) {
        mSession = session;
    }

    /**
     * Sets a click listener to the device
     * @param view the List view of devices found during the scan
     */
    public void setClickListenerOnListOfScannedDevices(ListView view) {
        if (view != null) {
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    /*
                     * Get the name of the selected device
                     */
                    WSDKBluetoothDevice device = (WSDKBluetoothDevice) parent.getItemAtPosition(position);

                    // Stored for showFailedDialog, which puts this name into the failure text.
                    mDeviceName = device.getName();
                    WtcLog.info(TAG, "Selected Device: " + device.toString(), WtcLog.LOG_CATEGORIES.BLUETOOTH);

                    // Prefills the message view with the tapped device's name, or its address when
                    // unnamed.
                    updateFailedDialogMessage(device.getBluetoothDevice());

                    /*
                     * If the selected device is the current PTT device dismiss this dialog
                     */
                    if (device.getAddress().equals(mPreferences.getBluetoothPttDeviceAddress())) {
                        // Tapping the device already stored as the PTT device closes the dialog
                        // without reconnecting.
                        dismissAllowingStateLoss();
                    } else {


                        // Scanning is stopped before any connect or bond attempt.
                        mSession.getBluetoothManager().stopBluetoothScanning();


                        // Shows the connecting view and starts the 25-second timeout before the
                        // connect or bond below.
                        showAttemptToConnectDialog();

                        if (mPreferences.getBluetoothPttDeviceAddress() != null) {
                            if (device.getAddress().equals(mPreferences.getBluetoothPttDeviceAddress())) {
                                stopConnectionTimeoutHandler();
                                // do not re-connect to the device we are already connected to
                                showFailedDialog();
                            } else { //this is a new device

                                // If it is our first connection or the device is not paired, we must bond so that we can subsequently connect

                                if (device.getType() == 2 ||
                                        device.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {


                                    if (device.getType() == 2) {

                                        // Type 2, the type the LE scan callbacks give, connects
                                        // through connectLeDevice without bonding first.
                                        mSession.getBluetoothManager().connectLeDevice(device);

                                    } else {


                                        showFailedDialog();
                                    }

                                } else {
                                    // An unbonded device starts pairing here; when the bond state
                                    // becomes BOND_BONDED, onBluetoothClassicBondedStateChange
                                    // sends the selection message, and BOND_NONE shows the failure
                                    // message.
                                    device.getBluetoothDevice().createBond();
                                    WtcLog.info(TAG, "bonding started",
                                            WtcLog.LOG_CATEGORIES.BLUETOOTH);
                                }

                            }
                        } else {

                            // If it is our first connection or the device is not paired, we must bond so that we can subsequently connect
                            if (device.getType() == 2 ||
                                    device.getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED) {


                                if (device.getType() == 2) {

                                    mSession.getBluetoothManager().connectLeDevice(device);


                                } else {

                                    showFailedDialog();
                                }


                            } else {
                                //We must bond first for classic bluetooth devices
                                device.getBluetoothDevice().createBond();
                                // Same bonding path as above for the case where no PTT device is
                                // stored yet.
                                WtcLog.info(TAG, "bonding started",
                                        WtcLog.LOG_CATEGORIES.BLUETOOTH);
                            }


                        }
                    }
                }
            });
        }
    }

    /**
     * Empties both adapters and the address set and shrinks both list views; called before each
     * new scan and when the switch is turned off.
     */
    private void clearScanAndPairedData() {
        mScanResultAdapter.clear();
        mScanResultAdapter.notifyDataSetChanged();

        /* Scale the scan list back to zero height */
        Utils.setListViewHeightBasedOnChildren(mScanResultListView);

        mPairedResultAdapter.clear();
        mPairedResultAdapter.notifyDataSetChanged();

        Utils.setListViewHeightBasedOnChildren(mBondedDevicesListView);


        bluetoothDeviceAddresses.clear();
    }


    /**
     * Sets a click listener to the device
     *
     * @param view the List view of paired devices
     */
    public void setClickListenerOnListOfBondedDevices(ListView view) {
        if (view != null) {
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    /*
                     * Get the name of the selected device
                     */
                    WSDKBluetoothDevice device = (WSDKBluetoothDevice) parent.getItemAtPosition(position);
                    // Stored for the failure text; may be null, which the log below handles by
                    // printing the address instead.
                    mDeviceName = device.getName();

                    if(mDeviceName != null) {
                        WtcLog.info(TAG, "User has selected a paired bluetooth item named = " + device.getName(),
                                WtcLog.LOG_CATEGORIES.BLUETOOTH);

                    } else {
                        WtcLog.info(TAG, "User has selected a paired bluetooth item. Unknown name. Address = " + device.getAddress(),
                                WtcLog.LOG_CATEGORIES.BLUETOOTH);

                    }

                    /*
                     * If the user tries to re-connect to the currently connected device dismiss the dialog
                     */
                    if (device.getAddress().equals(mPreferences.getBluetoothPttDeviceAddress())) {
                        // As in the scanned list, tapping the current PTT device closes the
                        // dialog.
                        dismissAllowingStateLoss();

                    } else {

                        mSession.getBluetoothManager().stopBluetoothScanning();

                        if (mPreferences.getBluetoothPttDeviceAddress() != null &&
                                mPreferences.getBluetoothPttDeviceAddress().equals(device.getAddress())) {
                            stopConnectionTimeoutHandler();
                            showFailedDialog();

                        } else {

                            // Type 2 devices connect through connectLeDevice without the
                            // connecting view or the timeout; other devices show the connecting
                            // view, which starts the timeout, and hand the device to the session.
                            if (device.getType() == 2) {

                                mSession.getBluetoothManager().connectLeDevice(device);

                            } else {
                                showAttemptToConnectDialog();

                                updateFailedDialogMessage(device.getBluetoothDevice());

                                sendDeviceSelectedMessage(device.getBluetoothDevice());
                            }
                        }

                    }
                }
            });
        }
    }


    /**
     * When the manager still holds a device, all Bluetooth functions are stopped first so the new
     * connection does not run alongside the old one; the device then goes to the session as the
     * obj of message 807, and a successful result is stored by handleMessage case 809.
     */
    private void sendDeviceSelectedMessage(BluetoothDevice device) {

        /*
         * Stop any running bluetooth function before starting a new connection
         */

        if (mSession.getBluetoothManager().getRawDevice() != null) {

            mSession.stopAllWaveBluetoothRelatedFunction();

        }




        //start the connection process (the preferences are updated again after
        //connection is complete)
        mSession.sendMessage(807,
                0,
                0,
                device);
    }




    @Override
    public void onDestroy() {
        // Cancels any pending timeout so the runnable cannot touch views after destruction;
        // detaching matches the attach in onCreate.
        stopConnectionTimeoutHandler();
        mSession.detach(mBluetoothDialogHandler);
        super.onDestroy();
    }

    /**
     * Applies one visibility value to the scroll container, the content layout, both section
     * titles and both lists; each view is skipped when it is missing from the layout.
     */
    private void setScannedResultsContainerVisibility(int visibility) {

        if(mDialogScrollView != null) {
            mDialogScrollView.setVisibility(visibility);
        }

        LinearLayout linlayout = (LinearLayout)mLayout.findViewById(R.id.fragmentbluetooth_btscan_dialog_content_container);
        if(linlayout != null) {
            linlayout.setVisibility(visibility);
        }


        TextView bonded = (TextView)mLayout.findViewById(R.id.fragmentbluetooth_btscan_paired_devices_title);

        if(bonded != null) {
            bonded.setVisibility(visibility);
        }
        TextView unbonded = (TextView)mLayout.findViewById(R.id.fragmentbluetooth_btscan_available_devices_title);

        if(unbonded != null) {
            unbonded.setVisibility(visibility);
        }

        if(mScanResultListView != null) {
            mScanResultListView.setVisibility(visibility);
        }
        if(mBondedDevicesListView != null) {
            mBondedDevicesListView.setVisibility(visibility);
        }

    }


    /**
     * true shows the results with the top cancel button and hides the dismiss bar, false does the
     * reverse; mCancelButton and mDismissButtonBar are used without null checks, so this only
     * works after onCreateView.
     */
    private void showBluetoothScannedContentContainer(boolean showBluetoothScannedContentContainer) {

        if(showBluetoothScannedContentContainer) {

            //Show the scanned content and hide the dismiss button bar
            mCancelButton.setVisibility(View.VISIBLE);
            mDismissButtonBar.setVisibility(View.GONE);


            setScannedResultsContainerVisibility(View.VISIBLE);



            if(mPreferences.getUseBluetoothPttEnabled() &&
                    mSession.getBluetoothManager().isBluetoothDeviceConnected()) {
                // When a PTT device is stored and connected, the message view is prefilled with
                // the connected device's name.
                updateFailedDialogMessage(mSession.getBluetoothManager().getRawDevice());
            }

        } else {
            mCancelButton.setVisibility(View.GONE);
            mDismissButtonBar.setVisibility(View.VISIBLE);


            setScannedResultsContainerVisibility(View.GONE);
        }
    }
    /**
     * Hides the results and the scan controls except the switch, shows the connecting container
     * and arms the timeout.
     */
    private void showAttemptToConnectDialog() {

        //Show the "attempting to connect" view and hide the scanned results container
        mCancelButton.setVisibility(View.VISIBLE);

        mDismissButtonBar.setVisibility(View.GONE);


        setScanningViewsVisibility(false,false,true);
        setScannedResultsContainerVisibility(View.GONE);

        View bluetooth_connecting_container = mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_connecting_container);
        if (bluetooth_connecting_container != null) {
            bluetooth_connecting_container.setVisibility(View.VISIBLE);
        }

        // Removing any earlier timeout before posting keeps at most one pending, and each call
        // restarts the full 25000 ms.
        stopConnectionTimeoutHandler();
        mBluetoothConnectionTimeoutHandler.postDelayed(mBlueoothConnectionTimeoutRunnable, CONNECTION_TIMEOUT_DURATION);

    }


    private void showConnectedDialog() {


        // Set first so that scan-finished callbacks arriving later leave the message view in
        // place.
        showingSuccessOrErrorMessage = true;


        /*
         * Set the title for the connected message
         */

        TextView dialogTitle = (TextView)mLayout.findViewById(R.id.bluetoothfragment_scan_title);
        if(dialogTitle != null) {
            dialogTitle.setText(mLayout.getResources().getString(R.string.settings_bluetooth_device));

        }

        // showMessageDialog swaps the dialog into its message state with the OK button.
        showMessageDialog(mLayout.getResources().getString(R.string.bluetooth_read_success));



    }



    private void showFailedDialog() {


        // Set for the same reason as in showConnectedDialog.
        showingSuccessOrErrorMessage = true;


        TextView dialogTitle = (TextView)mLayout.findViewById(R.id.bluetoothfragment_scan_title);
        if(dialogTitle != null) {
            dialogTitle.setText(mLayout.getResources().getString(R.string.bluetooth_unsuccessful_title));
            // The generic fallback name is only assigned when the title view exists.
            if (mDeviceName == null) {
                mDeviceName = mLayout.getResources().getString(R.string.settings_selected_device);
            }
        }

        // The format string receives mDeviceName; for a tapped device named "Headset", the message
        // is the unsuccessful template with "Headset" substituted.
        showMessageDialog(String.format(mLayout.getResources().getString(R.string.bluetooth_unsuccessful_message), mDeviceName));

    }


    @Override
    public void onResume() {
        // Runs a fresh scan on every resume while PTT is enabled; when it is disabled, the user
        // must turn the switch on to scan.
        super.onResume();

        // Start a new scan
        if(mPreferences.getUseBluetoothPttEnabled()) {
            startNewScanForBluetoothDevices();
        }
    }




    /**
     * Each flag maps to VISIBLE or GONE for its view; the combinations used are (false, true,
     * true) while scanning, (true, false, true) after both scans finish, and (false, false, true)
     * when idle or connecting.
     */
    private void setScanningViewsVisibility(boolean showRestartButton,
                                            boolean scanningAnimationVisibility,
                                            boolean enableScanningSwitch) {


        if(showRestartButton) {
            mRestartScanButton.setVisibility(View.VISIBLE);
        } else {
            mRestartScanButton.setVisibility(View.GONE);
        }

        if(scanningAnimationVisibility) {
            mScanningProgressBar.setVisibility(View.VISIBLE);
        } else {
            mScanningProgressBar.setVisibility(View.GONE);
        }

        if(enableScanningSwitch) {
            bluetoothEnabledSwitch.setVisibility(View.VISIBLE);
        } else {
            bluetoothEnabledSwitch.setVisibility(View.GONE);

        }
    }

    /**
     * Turns the dialog into a message screen: results and connecting views hidden, dismiss bar
     * shown with OK instead of cancel, and the switch hidden.
     */
    private void showMessageDialog(String message) {


        /*
         * Hide the scanned content and the connecting views, set the textview
         * to show the message and show the "Okay" button to dismiss
         */
        showBluetoothScannedContentContainer(false);

        hideAttemptToConnectDialog();

        if(mCancelBluetoothDismissButton != null) {
            mCancelBluetoothDismissButton.setVisibility(View.GONE);
        }

        Button bluetoothDismissOKButton = (Button) mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_dismiss_okay);

        bluetoothDismissOKButton.setVisibility(View.VISIBLE);

        //Hide the bluetooth enabled switch
        bluetoothEnabledSwitch.setVisibility(View.GONE);


        // OK closes the dialog allowing state loss; onDismiss then decides from the preferences
        // whether Bluetooth keeps running.
        bluetoothDismissOKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissAllowingStateLoss();

            }
        });

        // A null message keeps whatever text the message view already holds, such as the one set
        // by updateFailedDialogMessage.
        if(message != null) {
            TextView bluetoothMessageTextView = (TextView) mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_message_text);


            bluetoothMessageTextView.setText(message);
        }



        View bluetooth_message_container = mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_message_container);


        bluetooth_message_container.setVisibility(View.VISIBLE);

    }

    /**
     * Picks the device name, then its address when the name is null, and keeps "???" when no
     * device is given; the chosen value fills the unsuccessful template.
     */
    private void updateFailedDialogMessage(BluetoothDevice failedDevice) {

        String name = "???";

        if(failedDevice != null) {
            if(failedDevice.getName() != null) {
                name = failedDevice.getName();
            } else {
                name = failedDevice.getAddress();
            }
        }
        String unsuccessfulMessageString = mLayout.getResources().getString(R.string.bluetooth_unsuccessful_message);



        TextView bluetoothMessageTextView = (TextView) mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_message_text);

        if(bluetoothMessageTextView != null) {
            bluetoothMessageTextView.setText(String.format(unsuccessfulMessageString, name));
        }

    }
    /**
     * Hides the connecting container; the view is looked up and used without a null check.
     */
    private void hideAttemptToConnectDialog() {

        mLayout.findViewById(R.id.fragmentbluetooth_bluetooth_connecting_container).setVisibility(View.GONE);

    }


    private void handleMessage(Message msg) {
        switch (msg.what) {

            case 809:

                // The message object must be the connected BluetoothDevice; the stored display
                // name falls back to its address when the name is null.
                BluetoothDevice connectedDevice = (BluetoothDevice)msg.obj;
                mPreferences.setUseBluetoothPttEnabled(true);
                mPreferences.setBluetoothPttDevice(connectedDevice.getName() != null?
                            connectedDevice.getName() : connectedDevice.getAddress());
                mPreferences.setBluetoothPttDeviceAddress(connectedDevice.getAddress());


                // Sends 812 to the session after the preferences are written, then stops the
                // timeout so the success message is not followed by a failure.
                mSession.sendEmptyMessage(812);

                stopConnectionTimeoutHandler();
                showConnectedDialog();

                break;
            // Both codes are handled alike: ignored while isTurningOff, otherwise the timeout is
            // stopped and the failure message is shown only when the adapter is on and the manager
            // is not learning; in any other case the dialog closes without a message.
            case 804:
            case 810:
                if(!isTurningOff) {

                    stopConnectionTimeoutHandler();

                    /* Only show error message if bluetooth is enabled and if the user is not already learning ptt */
                    if (BluetoothAdapter.getDefaultAdapter().isEnabled() && !mSession.getBluetoothManager().getIsLearning()) {
                        showFailedDialog();
                    } else {
                        /* Otherwise just dismiss the dialog */
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }
                }
                break;
            case 811:
                // Shows the connecting view, which also restarts the 25-second timeout.
                showAttemptToConnectDialog();
                break;
            case 813:

                /* Dismiss the dialog fragment */
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Passing null removes every callback and message on this handler; the timeout runnable is the
     * only thing posted to it.
     */
    private void stopConnectionTimeoutHandler() {
        mBluetoothConnectionTimeoutHandler.removeCallbacksAndMessages(null);
    }



    @Override
    public void onBluetoothClassicDiscoveryStarted() {
        // isAdded guards getActivity, which is null once the fragment is detached; the view work
        // runs on the UI thread through runOnUiThread.
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WtcLog.info(TAG, "onBluetoothClassicDiscoveryStarted()",
                            WtcLog.LOG_CATEGORIES.BLUETOOTH);
                    /* Resize the paired list */
                    Utils.setListViewHeightBasedOnChildren(mBondedDevicesListView);
                    // Marks classic discovery as running and shows the spinner.
                    bluetoothClassicScanning = true;
                    setScanningViewsVisibility(false, true, true);

                }
            });
        }
    }

    @Override
    public void onBluetoothClassicDiscoveryFinished() {
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WtcLog.info(TAG, "onBluetoothClassicDiscoveryFinished()",
                            WtcLog.LOG_CATEGORIES.BLUETOOTH);
                    /* Resize the paired list */
                    Utils.setListViewHeightBasedOnChildren(mBondedDevicesListView);


                    // The restart button comes back only when the LE scan has also stopped and no
                    // success or failure message is showing.
                    bluetoothClassicScanning = false;
                    if (!bluetoothLEScanning && !showingSuccessOrErrorMessage) {
                        setScanningViewsVisibility(true, false, true);
                    }
                }
            });
        }

    }

    @Override
    public void onBluetoothClassicFound(BluetoothDevice foundDevice) {
        // Skips null devices, devices without an address and addresses already listed in either
        // list.
        if(foundDevice != null && foundDevice.getAddress() != null
                && !bluetoothDeviceAddresses.contains(foundDevice.getAddress())) {
            int bluetoothType = BluetoothDeviceTypes.getBluetoothType(foundDevice.getType());

            // Devices that getBluetoothType maps to 0 are not listed.
            if (bluetoothType != 0) {



                processScannedBluetoothDevice(foundDevice, bluetoothType);



            }
        }
    }

    @Override
    public void onBluetoothClassicBondedStateChange(BluetoothDevice device, int state) {

        // Once bonding completes, classic scanning and the timeout are stopped and the device is
        // handed to the session as a selection; other states, such as bonding in progress, are
        // ignored.
        if(state == BluetoothDevice.BOND_BONDED) {


            WtcLog.info(TAG, "BluetoothReceiver - BONDED_BONDED",
                    WtcLog.LOG_CATEGORIES.BLUETOOTH);

            mSession.getBluetoothManager().stopBluetoothClassicScanning();

            WtcLog.info(TAG, device.getName() + " bonding state is changed to BOND_BONDED",
                    WtcLog.LOG_CATEGORIES.BLUETOOTH);
            stopConnectionTimeoutHandler();

            sendDeviceSelectedMessage(device);

        } else if(state == BluetoothDevice.BOND_NONE) {
            WtcLog.info(TAG, device.getName() + " bonding state is changed to BOND_NONE",
                    WtcLog.LOG_CATEGORIES.BLUETOOTH);
            showFailedDialog();
            stopConnectionTimeoutHandler();
            mSession.stopAllWaveBluetoothRelatedFunction();
        }
    }

    @Override
    public void onBTLEScanResult(int callbackType, BluetoothDevice foundDevice) {
        if(foundDevice != null && foundDevice.getAddress() != null
                && !bluetoothDeviceAddresses.contains(foundDevice.getAddress())) {
            // Every LE result is listed as type 2, after the same null and known-address checks as
            // classic results.
            processScannedBluetoothDevice(foundDevice, 2);
        }
    }

    @Override
    public void onBTLEBatchScanResults(List<BluetoothDevice> results) {

        // Each batch entry goes through the same checks as a single LE result.
        for (BluetoothDevice device : results) {
            if(device != null && device.getAddress() != null
                    && !bluetoothDeviceAddresses.contains(device.getAddress())) {

                processScannedBluetoothDevice(device, 2);
            }
        }
    }

    @Override
    public void onBTLEScanFailed(int btleScanFailedResultCode) {
    }

    @Override
    public void onBTLEScanningStarted() {
        // Marks the LE scan as running and shows the spinner; this runs without a switch to the UI
        // thread.
        bluetoothLEScanning = true;
        setScanningViewsVisibility(false, true, true);

    }

    @Override
    public void onBTLEScanningStopped() {
        // Mirrors onBluetoothClassicDiscoveryFinished: the restart button returns only when
        // classic discovery has also stopped and no message is showing.
        bluetoothLEScanning = false;
        if(!bluetoothClassicScanning && !showingSuccessOrErrorMessage) {
            setScanningViewsVisibility(true, false, true);
        }
    }

    private void processScannedBluetoothDevice(BluetoothDevice foundDevice, int bluetoothType) {

        // The device stored as the PTT device is never added to the available list.
        if(!foundDevice.getAddress().equals(mPreferences.getBluetoothPttDeviceAddress())) {
            WSDKBluetoothDevice wsdkBluetoothDevice =
                    getDuplicateDeviceFromList(foundDevice, mFoundAvailableDevicesList);

            // A new address is recorded in bluetoothDeviceAddresses and appended to the list, so
            // later reports of the same address are dropped by the callers.
            if (wsdkBluetoothDevice == null) {
                bluetoothDeviceAddresses.add(foundDevice.getAddress());
                mFoundAvailableDevicesList.add(new WSDKBluetoothDevice(foundDevice, bluetoothType));

            } else if (bluetoothType == 2
                    && !wsdkBluetoothDevice.isDeviceLE()) {
                // the device is already listed, mark it as LE
                wsdkBluetoothDevice.setType(2);
            }

            mScanResultAdapter.notifyDataSetChanged();
            /* Dynamically resize the ListView */
            Utils.setListViewHeightBasedOnChildren(mScanResultListView);
        }

        // On the first available device the paired list is measured again and the scroll container
        // returns to the top.
        if(mFoundAvailableDevicesList.size() ==1) {
            /* Dynamically and continuously resize the ListView */
            Utils.setListViewHeightBasedOnChildren(mBondedDevicesListView);
            /* Scroll the scroll container to the top */
            mDialogScrollView.scrollTo(0, 0);
        }

        // Logs the name, or the address for an unnamed device.
        if (foundDevice.getName() != null) {
            WtcLog.info(TAG, "Bluetooth Device Scanned: "
                            + foundDevice.getName(),
                    WtcLog.LOG_CATEGORIES.BLUETOOTH);
        } else {
            WtcLog.info(TAG, "Bluetooth Device Scanned: found Device does not have a name. Address = "
                            + foundDevice.getAddress(),
                    WtcLog.LOG_CATEGORIES.BLUETOOTH);


        }
    }

    /**
     * Linear search by address that returns the first matching entry; returns null when the device
     * or its address is null, the list is null or empty, or nothing matches.
     */
    private WSDKBluetoothDevice getDuplicateDeviceFromList(BluetoothDevice newDevice, ArrayList<WSDKBluetoothDevice> deviceList) {

        WSDKBluetoothDevice duplicateDevice = null;

        if(newDevice != null && newDevice.getAddress() != null) {

            if(deviceList != null && deviceList.size() != 0) {

                for(WSDKBluetoothDevice device: deviceList) {

                    if(device != null && device.getAddress() != null
                            && device.getAddress().equals(newDevice.getAddress())) {
                        duplicateDevice = device;
                        break;
                    }
                }
            }
        }

        return duplicateDevice;
    }
}

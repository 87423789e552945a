/*
 * Runs the Bluetooth device scan screen. A Dagger component built on attach injects the fields and
 * is handed to a presenter, which owns scanning, the device list and connection state and calls
 * back through the contract's View methods. Scanning starts on its own once the view exists and
 * again from the toolbar button. A missing location permission leads to a permission dialog or a
 * settings snackbar, and a disabled adapter leads to the system enable request; both results can
 * restart the scan. Pairing outcome dialogs are remembered so onResume can show them again, and
 * picking a device hands it to an activity-scoped view model before the device screen opens.
 */
package com.zalvidor.wave512.bluetooth.fragments.scan

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.bluetooth.ActivityBluetooth
import com.zalvidor.wave512.bluetooth.adapters.AdapterBluetoothScan
import com.zalvidor.wave512.bluetooth.fragments.device.BluetoothDeviceViewModel
import com.zalvidor.wave512.bluetooth.fragments.device.FragmentBluetoothDeviceView
import com.zalvidor.wave512.fragments.FragmentPermissionDialog
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.util.SnackbarHelper

import javax.inject.Inject

class FragmentBluetoothScanView : Fragment(), FragmentBluetoothScanContract.View {

    /**
     * Cached so initToolbar can restore the progress bar and scan button after a resume, even if
     * showScanProgress was called while the fragment was not added.
     */
    private var isScanning: Boolean = false
    /**
     * Together with currentDevice, records the last requested dialog; a non-null currentDevice
     * makes onResume replay it, and both are cleared only by the dialog's buttons.
     */
    private var currentDialogType: BluetoothScanDialogType = BluetoothScanDialogType.NONE
    private var currentDevice: WAVEBluetoothDevice? = null

    /**
     * At most one dialog is kept; the old one is dismissed before a new one is built, and again in
     * onDestroy.
     */
    private var alertDialog: AlertDialog? = null

    private lateinit var presenter: FragmentBluetoothScanPresenter
    private lateinit var adapter: AdapterBluetoothScan

    @Inject lateinit var bluetoothManager: WAVEBluetoothManager
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var preferences: WSDKPreferences

    companion object {
        const val FRAGMENT_TAG = "FRAGMENT_BLUETOOTH_SCAN"

        /**
         * Request codes that tell onRequestPermissionsResult and onActivityResult apart; they only
         * need to differ from each other.
         */
        private const val REQUEST_LOCATION_PERMISSION = 1
        private const val REQUEST_BLUETOOTH_ADAPTER = 2

        /**
         * Used as the tag of the permission dialog in childFragmentManager.
         */
        const val REQUEST_FINE_LOCATION_PERMISSION = "PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_FOR_BT"

        /**
         * These hold string resource ids, not the text itself.
         */
        val CATEGORY_PAIRED = R.string.settings_bluetooth_my_devices

        val CATEGORY_SCANNED = R.string.settings_bluetooth_available_devices
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The component must be built and injected before the presenter is created, because the
        // presenter receives the same component and the injected fields are read from the
        // lifecycle callbacks that follow.
        val component = DaggerFragmentBluetoothScanComponent.builder()
                .applicationComponent((requireActivity().application as ApplicationWave).component)
                .build()
        component.inject(this)

        // Created here so it exists before onViewCreated asks it for the adapter.
        presenter = FragmentBluetoothScanPresenter(context, this, component)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_bluetooth_scan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter comes from the presenter, so onDataChanged only has to notify it after the
        // presenter changes the data.
        adapter = presenter.provideScanAdapter()
        requireView().findViewById<ExpandableListView>(R.id.bluetooth_device_list).setAdapter(adapter)
        // Opens groups 0 and 1 so both device lists show without a tap.
        requireView().findViewById<ExpandableListView>(R.id.bluetooth_device_list).expandGroup(0)
        requireView().findViewById<ExpandableListView>(R.id.bluetooth_device_list).expandGroup(1)

        // The scan button belongs to the activity's layout, so it is looked up through the
        // activity rather than this fragment's view.
        requireActivity().findViewById<ImageView>(R.id.toolbar_bluetooth_scan).setOnClickListener { startScanning() }

        // auto scan when the screen start
        startScanning()
    }

    override fun onResume() {
        super.onResume()

        // Paired with clearBannerManager in onStop, so banners are attached only while the screen
        // is visible.
        presenter.resumeBannerManager(requireView().findViewById<LinearLayout>(R.id.banner_holder))

        // Run on every resume; it also reapplies the cached scan state through showScanProgress.
        initToolbar()

        // Replays a dialog that was requested while the fragment was not resumed; at this point
        // alertDialog is not showing, so the check at the top of showDialog lets it through.
        currentDevice?.let { showDialog(currentDialogType, it) }
    }

    override fun onStop() {
        super.onStop()

        presenter.clearBannerManager(requireView().findViewById<LinearLayout>(R.id.banner_holder))
    }

    override fun onDestroy() {
        super.onDestroy()

        alertDialog?.dismiss()
        alertDialog = null

        presenter.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_LOCATION_PERMISSION -> {
                // An empty result array falls to the else branch and is stored as a denial. A
                // first result that is not DENIED starts a scan only if it is GRANTED and the
                // adapter is not already discovering.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            !BluetoothAdapter.getDefaultAdapter().isDiscovering)
                        startScanning()
                } else {
                    // Once stored, onLocationNotGranted shows the settings snackbar instead of
                    // asking again.
                    preferences.setAccessFineLocationForBluetoothPermissionDenied()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only RESULT_OK counts; if the user declines, nothing happens and no scan starts.
            REQUEST_BLUETOOTH_ADAPTER -> if (resultCode == Activity.RESULT_OK) {
                analyticsManager.sendBluetoothEnabled()

                if (!BluetoothAdapter.getDefaultAdapter().isDiscovering)
                    startScanning()
            }
        }
    }

    private fun initToolbar() {
        (requireActivity() as AppCompatActivity).run {
            setSupportActionBar(requireView().findViewById<Toolbar>(R.id.bluetooth_scan_toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayUseLogoEnabled(false)

            requireView().findViewById<TextView>(R.id.toolbar_bluetooth_title).text = getString(R.string.bluetooth)
            requireView().findViewById<ImageView>(R.id.toolbar_bluetooth_back).setOnClickListener { finish() }
        }

        showScanProgress(isScanning)
    }

    /**
     * childFragmentManager needs the fragment to be attached, hence the isAdded check.
     */
    private fun showLocationPermissionDialog() {
        if (isAdded)
            FragmentPermissionDialog.newInstance(
                    R.string.permission_access_fine_location_for_bluetooth_request_dialog,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_LOCATION_PERMISSION).show(childFragmentManager, REQUEST_FINE_LOCATION_PERMISSION)
    }

    /**
     * The action opens the app's details page in system settings, where the permission can be
     * granted by hand.
     */
    private fun showLocationPermissionSnackBar() {
        val activity = activity
        if (activity != null && isAdded) {
            val snackbar = Snackbar.make(activity.findViewById<ConstraintLayout>(R.id.bluetooth_root_view),
                    R.string.permission_access_fine_location_for_bluetooth_request_snackbar, Snackbar.LENGTH_LONG)
                    .setAction(R.string.permission_request_settings) {
                        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.packageName, null)))
                    }

            SnackbarHelper.configureForMaterial(snackbar).show()
        }
    }

    // region FragmentBluetoothScanContract.View implementation

    override fun onLocationNotGranted() {
        Log.d("Location permission not granted")

        // The first time, the in-app request dialog is shown; after a recorded denial, the
        // snackbar is shown.
        if (!preferences.isAccessFineLocationForBluetoothPermissionDenied)
            showLocationPermissionDialog()
        else
            showLocationPermissionSnackBar()
    }

    override fun onBluetoothNotEnabled() {
        Log.d("Bluetooth Adapter not Enabled")

        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH_ADAPTER)
    }

    /**
     * isScanning is stored before the isAdded check, so the state is kept even when the views
     * cannot be updated. The progress bar and scan button always get opposite visibility.
     */
    override fun showScanProgress(show: Boolean) {
        // update property for later references
        isScanning = show

        val activity = activity
        if (activity != null && isAdded) {
            // show or hide the progress bar on the toolbar if it is on the bluetooth scan screen
            activity.findViewById<ProgressBar>(R.id.toolbar_bluetooth_progress).visibility =
                    if (show) View.VISIBLE else View.GONE

            // show or hide the scan button on the toolbar
            activity.findViewById<ImageView>(R.id.toolbar_bluetooth_scan).visibility =
                    if (show) View.GONE else View.VISIBLE
        }
    }

    private fun startScanning() {
        presenter.onStartScanning()
    }

    override fun stopScanning() {
        presenter.stopScanning()
    }

    /**
     * A second request for the dialog type that is already on screen is ignored.
     */
    override fun showDialog(type: BluetoothScanDialogType, device: WAVEBluetoothDevice) {
        if (currentDialogType == type && alertDialog?.isShowing == true)
            return

        // Type and device are stored before the when block. For any type not listed, the method
        // returns after storing them, so no dialog is built and setDeviceConnecting is skipped.
        if (isAdded) {
            currentDialogType = type
            currentDevice = device
            var title: String? = null
            var message: String? = null
            var positive: String? = null
            var negative: String? = null

            when (type) {
                BluetoothScanDialogType.LEARNING -> {
                    // press and hold the learning button
                    title = getString(R.string.bluetooth_initiate_read)
                    message = getString(R.string.settings_bluetooth_press_hold_message)

                    negative = getString(R.string.settings_bluetooth_press_hold_cancel_button)
                }
                BluetoothScanDialogType.CONNECTED -> {
                    // successful pair
                    title = getString(R.string.settings_bluetooth_device_connected)
                    message = getString(R.string.bluetooth_read_success)

                    positive = getString(R.string.settings_bluetooth_connected_close_button)

                    // sort the device list
                    presenter.sortDeviceList()
                }
                BluetoothScanDialogType.DISCONNECTED -> {
                    title = getString(R.string.bluetooth_unsuccessful_title)

                    // The flag picks between the "disconnected" text and the "unsuccessful" text
                    // formatted with the device name; it is reset further down once a dialog is
                    // shown.
                    if (bluetoothManager.isForgotten)
                        message = getString(R.string.settings_bluetooth_disconnected)
                    else
                        message = String.format(getString(R.string.bluetooth_unsuccessful_message), device.name)

                    positive = getString(R.string.settings_bluetooth_connected_close_button)

                    // sort the device list
                    presenter.sortDeviceList()
                }
                else -> return
            }

            // mark the device as no longer connecting
            presenter.setDeviceConnecting(device.device, false)

            // When not resumed, no dialog is built here; the stored type and device let onResume
            // call this method again.
            if (isResumed) {
                Log.d("Showing Bluetooth dialog: $title")

                if (alertDialog != null)
                    alertDialog!!.dismiss()

                val builder = AlertDialog.Builder(requireContext())
                // Not cancelable, so only a button press can clear the stored dialog state.
                builder.setCancelable(false)
                builder.setTitle(title)
                builder.setMessage(message)

                if (positive != null) {
                    builder.setPositiveButton(positive) { _, _ ->
                        currentDialogType = BluetoothScanDialogType.NONE
                        currentDevice = null
                    }
                }

                if (negative != null) {
                    // Only the LEARNING dialog has a negative button; cancelling it stops every
                    // running Bluetooth operation before the state is cleared.
                    builder.setNegativeButton(negative) { _, _ ->
                        // stop all running bluetooth functions
                        bluetoothManager.stopAllWaveBluetoothRelatedFunction()

                        currentDialogType = BluetoothScanDialogType.NONE
                        currentDevice = null
                    }
                }

                // Cleared only when a dialog is actually shown, so the next DISCONNECTED message
                // uses the unsuccessful text unless the flag is set again.
                bluetoothManager.isForgotten = false
                alertDialog = builder.show()
            }
        }
    }

    /**
     * The adapter is set in onViewCreated, and this runs only while the fragment is added.
     */
    override fun onDataChanged() {
        if (isAdded)
            adapter.notifyDataSetChanged()
    }

    /**
     * The device is written to the shared view model before the fragment is launched, so the
     * device screen can read it from the same activity scope.
     */
    override fun showDeviceFragment(device: WAVEBluetoothDevice) {
        // pass the device to the shared view model
        viewModel.device = device
        // launch the device view
        (requireActivity() as ActivityBluetooth).launchFragment(FragmentBluetoothDeviceView(),
                "FRAGMENT_BLUETOOTH_DEVICE", true)
    }

    /**
     * Scoped to the hosting activity, so this fragment and the device fragment share one instance.
     */
    private val viewModel: BluetoothDeviceViewModel by activityViewModels()

}

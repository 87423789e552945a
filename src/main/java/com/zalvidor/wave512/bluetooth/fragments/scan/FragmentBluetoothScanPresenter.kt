package com.zalvidor.wave512.bluetooth.fragments.scan

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.ViewGroup

import com.zalvidor.wave512.R
import com.zalvidor.wave512.bluetooth.adapters.AdapterBluetoothScan
import com.zalvidor.wave512.bluetooth.interfaces.BluetoothDeviceClickListener
import com.zalvidor.wave512.common.HandlerUtils
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.util.PermissionHelper
import com.zalvidor.wave512.views.BannerManager

import java.util.HashMap

import javax.inject.Inject

class FragmentBluetoothScanPresenter(
        private val context: Context,
        private val view: FragmentBluetoothScanContract.View,
        component: FragmentBluetoothScanComponent
) : FragmentBluetoothScanContract.Presenter,
        BluetoothScanCallbacks,
        BluetoothStatusListener,
        BluetoothDeviceClickListener {

    @Inject
    lateinit var bannerManager: BannerManager

    @Inject
    lateinit var bluetoothManager: WAVEBluetoothManager

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var permissionHelper: PermissionHelper

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * LinkedHashMap keeps insertion order, so the my-devices section comes before available
     * devices. Keys are string resource ids. Both keys are put in here and never removed, which is
     * what the !! lookups below rely on.
     */
    val deviceList: HashMap<Int, ArrayList<WAVEBluetoothDevice>> = linkedMapOf(
        R.string.settings_bluetooth_my_devices to arrayListOf(),
        R.string.settings_bluetooth_available_devices to arrayListOf()
    )

    init {
        // Injection must run before the listener is registered, because bluetoothManager is
        // lateinit and reading it earlier throws.
        component.inject(this)
        bluetoothManager.addStatusListener(this)
    }

    /**
     * Undoes both registrations so the manager stops calling back into a destroyed view.
     */
    override fun onDestroy() {
        bluetoothManager.removeScanningCallback()
        bluetoothManager.removeStatusListener(this)
    }

    override fun resumeBannerManager(view: ViewGroup) {
        bannerManager.setTargetView(view)
        bannerManager.handle()
    }

    override fun clearBannerManager(view: ViewGroup) {
        bannerManager.clear(view)
    }

    private fun processScannedBluetoothDevice(scannedDevice: BluetoothDevice) {
        //   ignore device if it matches the PTT device and its type is unknown
        if (scannedDevice.address == preferences.bluetoothPttDeviceAddress &&
                scannedDevice.type == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
            return
        }

        //   check if the devices is already in the list of available devices
        val availableDevice = getDuplicateDeviceFromList(scannedDevice)
        // A device already listed is updated in place rather than added again, so each address
        // appears at most once across both lists.
        availableDevice?.update(scannedDevice)

        if (availableDevice == null) {
            Log.i("Bluetooth Device Scanned: ${scannedDevice.name ?: scannedDevice.address} : ${scannedDevice.address}")
            deviceList[R.string.settings_bluetooth_available_devices]!!.add(
                bluetoothManager.getWAVEDevice(scannedDevice)
            )
        }
        sortDeviceList()
    }

    /**
     * My devices is searched first, so a bonded device is never also matched in the available
     * list.
     */
    private fun getDuplicateDeviceFromList(device: BluetoothDevice): WAVEBluetoothDevice? {
        //   checking if the device already exist in the my devices list
        var duplicateDevice = deviceList[R.string.settings_bluetooth_my_devices]!!.firstOrNull { it.address == device.address }
        //   checking if we have duplicate device in the available devices list
        if (duplicateDevice == null) {
            duplicateDevice = deviceList[R.string.settings_bluetooth_available_devices]!!.firstOrNull { it.address == device.address }
        }
        return duplicateDevice
    }

    private fun resetConnectingState() {
        deviceList[R.string.settings_bluetooth_my_devices]?.forEach { it.isConnecting = false }
        deviceList[R.string.settings_bluetooth_available_devices]?.forEach { it.isConnecting = false }
    }

    override fun setDeviceConnecting(device: BluetoothDevice, connecting: Boolean) {
        // Clearing every flag first means at most one device shows as connecting at a time.
        resetConnectingState() //   resetting all current connecting states for all devices

        val duplicateDevice = getDuplicateDeviceFromList(device)

        //   set the latest connecting state
        duplicateDevice?.let {
            // The view is refreshed only when the device is already listed; an unknown address
            // changes flags but triggers no redraw.
            it.isConnecting = connecting
            view.onDataChanged()
        }
    }

    /**
     * Only the first connected device is moved. If available holds [A, B(connected)] and my
     * devices holds [C], the result is available [A] and my devices [B, C]. A connected device in
     * available devices wins over one in my devices.
     */
    override fun sortDeviceList() {
        //   seeing if there is a connected device in the available devices
        val availableDeviceToConnect = deviceList[R.string.settings_bluetooth_available_devices]!!.firstOrNull {
            it.isConnected
        }
        if (availableDeviceToConnect == null) {
            //   no device was found in the available devices. Now checking the my devices list
            val myDeviceToConnect = deviceList[R.string.settings_bluetooth_my_devices]!!.firstOrNull { it.isConnected }
            if (myDeviceToConnect != null) {
                //   found a device in the my devices list. Reorganize so that the connected device is on top of the list
                deviceList[R.string.settings_bluetooth_my_devices]!!.remove(myDeviceToConnect)
                deviceList[R.string.settings_bluetooth_my_devices]!!.add(0, myDeviceToConnect)
            }
        } else {
            //   we found a connected device in the available devices. Re-organize so it is on top of the my devices list
            deviceList[R.string.settings_bluetooth_available_devices]!!.remove(availableDeviceToConnect)
            deviceList[R.string.settings_bluetooth_my_devices]!!.add(0, availableDeviceToConnect)
        }

        view.onDataChanged()
    }

    override fun isBluetoothAvailable(): Boolean {
        // Bluetooth is checked before location permission, so only the first failing condition is
        // reported to the view.
        if (!bluetoothManager.isBluetoothAvailable) {
            view.onBluetoothNotEnabled()
            return false
        }

        if (!permissionHelper.isFineLocationPermissionGranted) {
            view.onLocationNotGranted()
            return false
        }

        return true
    }

    override fun onDeviceClicked(device: WAVEBluetoothDevice) {
        device.apply {
            if (isConnected) {
                return
            }

            // The address matching the saved PTT device shows the disconnected dialog instead of
            // reconnecting.
            if ((preferences.bluetoothPttDeviceAddress != null) && (address == preferences.bluetoothPttDeviceAddress)) {
                view.showDialog(BluetoothScanDialogType.DISCONNECTED, device)
                return
            }

            // LE and already-bonded devices connect directly. Scanning is stopped before
            // connecting.
            if (isDeviceLE || isDeviceBonded) {
                bluetoothManager.stopBluetoothScanning()

                bluetoothManager.connectDevice(device)
            } else {
                //   creating a bond to link bluetooth classic device
                device.device.createBond()
                setDeviceConnecting(device.device, true)
                Log.i("Bonding started for: $name")
            }
        }
    }

    override fun onInfoClicked(device: WAVEBluetoothDevice) {
        Log.d("Info clicked ${device.name}")
        bluetoothManager.stopBluetoothScanning()
        view.showDeviceFragment(device)
    }

    override fun provideScanAdapter(): AdapterBluetoothScan {
        return AdapterBluetoothScan(
            context,
            deviceList,
            preferences,
            this@FragmentBluetoothScanPresenter
        )
    }

    override fun onStartScanning() {
        if (isBluetoothAvailable()) {
            //   resetting previous scan states
            deviceList[R.string.settings_bluetooth_my_devices]!!.clear()
            deviceList[R.string.settings_bluetooth_available_devices]!!.clear()

            //   seeing if the scanner has any bonded devices
            val bondedDevices = bluetoothManager.bondedDevices
            //   adding our bonded devices to the my devices list
            bondedDevices.forEach {
                // Devices of unknown type are left out of my devices.
                if (it.type != BluetoothDevice.DEVICE_TYPE_UNKNOWN) { //   skipping devices of unknown type
                    Log.d("Adding Bonded device: ${it.name ?: it.address} : ${it.address}")
                    //   adding bonded device
                    deviceList[R.string.settings_bluetooth_my_devices]!!.add(
                        bluetoothManager.getWAVEDevice(it)
                    )
                }
            }

            //   To reorganize the my devices list if we pre-existing device connected to the scanner
            if (bondedDevices.isNotEmpty()) {
                // Moves a device that is already connected to the top before scan results arrive.
                sortDeviceList()
            }

            //   starting the bluetooth scan process
            bluetoothManager.startBluetoothScanning(this)
            view.showScanProgress(true)

            Log.d("Bluetooth scanning started")
        }
    }

    override fun stopScanning() {
        // Stopping is skipped when Bluetooth or location is unavailable; that check also reports
        // the failure to the view.
        if (isBluetoothAvailable()) {
            bluetoothManager.stopBluetoothScanning()
        }
    }

//  BluetoothScanCallbacks methods

    override fun onScanningStarted() {
        HandlerUtils.runOnUiThread {
            view.showScanProgress(true)
            Log.d("Scanning started")
        }
    }

    override fun onScanningStopped() {
        HandlerUtils.runOnUiThread {
            view.showScanProgress(false)
            Log.d("Scanning stopped")
        }
    }

    override fun onDevicesFound(deviceList: List<BluetoothDevice>) {
        // Callbacks are moved to the UI thread so list changes and view updates happen on the
        // thread the adapter reads from.
        HandlerUtils.runOnUiThread {
            deviceList.forEach {
                processScannedBluetoothDevice(it)
            }
        }
    }

// BluetoothStatusListener methods

    override fun onBondedStateChange(device: BluetoothDevice, bondState: Int) {
        HandlerUtils.runOnUiThread {
            Log.d("Bond state changed: $bondState for ${device.name}")
            val waveDevice = bluetoothManager.getWAVEDevice(device)
            when (bondState) {
                BluetoothDevice.BOND_BONDING -> {
                    //   set device to connecting state while it is still bonding
                    setDeviceConnecting(device, true)
                }
                BluetoothDevice.BOND_BONDED -> {
                    //   connect device when bond is completed
                    bluetoothManager.stopBluetoothClassicScanning()
                    bluetoothManager.connectDevice(waveDevice)
                }
                BluetoothDevice.BOND_NONE -> {
                    //   bonded failed. Show warning connection message
                    view.showDialog(BluetoothScanDialogType.DISCONNECTED, waveDevice)
                }
            }
        }
    }

    override fun onStatusChanged(type: BluetoothStatus, device: BluetoothDevice) {
        HandlerUtils.runOnUiThread {
            Log.d("Bluetooth connection state changed: $type")
            val waveDevice = bluetoothManager.getWAVEDevice(device)
            when (type) {
                BluetoothStatus.CONNECTED -> {
                    // Saving the address makes this the PTT device, which onDeviceClicked and the
                    // scan filter above compare against.
                    preferences.setUseBluetoothPttEnabled(true)
                    preferences.setBluetoothPttDevice(waveDevice.name)
                    preferences.setBluetoothPttDeviceAddress(waveDevice.address)
                    view.showDialog(BluetoothScanDialogType.CONNECTED, waveDevice)
                }
                BluetoothStatus.DISCONNECTED -> {
                    //   showing the disconnected dialog messages
                    view.showDialog(BluetoothScanDialogType.DISCONNECTED, waveDevice)
                }
                BluetoothStatus.CONNECTING -> {
                    //   setting the connecting state for the device
                    setDeviceConnecting(device, true)
                }
                BluetoothStatus.LEARNING -> {
                    view.showDialog(BluetoothScanDialogType.LEARNING, waveDevice)
                }
            }
        }
    }
}

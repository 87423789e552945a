/*
 * Turns Android Bluetooth and airplane-mode broadcasts into calls on the session's
 * WAVEBluetoothManager and PTTManager. onReceive first stores the intent's device in a field and
 * then dispatches by action. The process methods read that field rather than taking the device as
 * a parameter, so it holds the device of the broadcast being handled, or null when the intent
 * carries none. Adapter-off, airplane-mode changes and disconnects of any device other than the
 * saved PTT device end in stopAllWaveBluetoothRelatedFunction. Adapter-on, and ACL connects once
 * an auto-pair address is saved, lead to autoPairDevice.
 */
package com.zalvidor.wave512.thinclient.bluetooth.receivers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvidor.wave512.thinclient.bluetooth.managers.WAVEBluetoothManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.session.WaveSessionController

internal class WAVEBluetoothReceiver(
        private val session: WaveSessionController,
        private val pttManager: PTTManager,
        private val platformManager: WavePlatformManager
) : BroadcastReceiver() {
    private val bluetoothManager: WAVEBluetoothManager = session.bluetoothManager
    /**
     * Overwritten on every broadcast. Adapter-state and airplane-mode intents carry no
     * EXTRA_DEVICE, so it becomes null for them.
     */
    private var bluetoothDevice: BluetoothDevice? = null

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

        Log.i("OnReceive(): action=$action, device=${bluetoothDevice?.name}")

        // Actions without a branch are ignored. Which actions arrive at all depends on the filter
        // this receiver is registered with.
        when (action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> processDeviceConnected()
            BluetoothDevice.ACTION_FOUND -> processDeviceFound()
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> processDeviceDisconnected()
            BluetoothAdapter.ACTION_STATE_CHANGED -> processBTStateChanged(intent)
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> processDeviceDiscoveryFinished()
            Intent.ACTION_AIRPLANE_MODE_CHANGED -> processAirplaneModeChanged()
        }
    }

    private fun processBTStateChanged(intent: Intent) {
        // ERROR is the fallback when the extra is missing. Like TURNING_ON and TURNING_OFF, it
        // matches no branch and does nothing.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_OFF -> stopBluetoothPTTOperation()
            BluetoothAdapter.STATE_ON -> bluetoothManager.autoPairDevice()
        }
    }

    private fun processDeviceFound() {
        Log.i("onReceive(): processDeviceFound(): action == ACTION_FOUND: Device found")
    }

    private fun processDeviceConnected() {
        Log.i("onReceive(): processDeviceConnected(): action == ACTION_ACL_CONNECTED: Bluetooth Device ACTION ACL connected: ${bluetoothDevice?.name}")

        bluetoothDevice?.let {
            Log.d("Connected devices bonded state: ${it.bondState}")

            // Any ACL connect triggers auto-pairing once an auto-pair address is saved. The
            // connected device is not compared with that address here.
            if (session.preferences.autoPairBTDeviceAddress != null) {
                Log.d("Attempting to auto connect to Bluetooth device: $it")
                bluetoothManager.autoPairDevice()
            }
        }
    }

    private fun processDeviceDiscoveryFinished() {
        Log.i("onReceive(): processDeviceDiscoveryFinished(): action == ACTION_DISCOVERY_FINISHED: Done Searching")
    }

    private fun processDeviceDisconnected() {
        Log.i("onReceive(): processDeviceDisconnected(): ACTION_ACL_DISCONNETED")
        // The Bluetooth PTT input is released before anything else, so a press held when the link
        // dropped does not stay active.
        pttManager.onButtonRelease(PTTManager.InputSource.BLUETOOTH_BUTTON)
        val address = bluetoothDevice?.address

        // Only the saved PTT device is reconnected. A null address (no EXTRA_DEVICE) equals an
        // unset preference, so that pair also takes the reconnect path.
        if (address == session.preferences.bluetoothPttDeviceAddress) {
            Log.i("processDeviceDisconnected(): device address matches saved device address, attempting reconnect")
            bluetoothManager.reconnectDevice()
        } else {
            Log.i("onReceive(): processDeviceDisconnected(): SDK >= 18 && bluetoothDevice == DEVICE_TYPE_LE && bluetoothDevice address == mPreferenceBluetoothDeviceAddress")
            Log.i("onReceive(): processDeviceDisconnected(): sendMessage(BLUETOOTH_REMOVE_SUMMARY)")
            stopBluetoothPTTOperation()
        }
    }

    private fun processAirplaneModeChanged() {
        Log.i("onReceive(): processAirplaneModeChanged(): ACTION_AIRPLANE_MODE_CHANGED")
        Log.i("onReceive(): processAirplaneModeChanged(): sendMessage(BLUETOOTH_REMOVE_SUMMARY)")
        // The intent's state is not read, so turning airplane mode either on or off stops
        // Bluetooth PTT.
        stopBluetoothPTTOperation()
    }

    private fun stopBluetoothPTTOperation() {
        Log.i("stopBluetoothPTTOperation(): stopBluetoothPTTOperation()")
        bluetoothManager.stopAllWaveBluetoothRelatedFunction()
    }
}

/*
 * Pairs a presenter and a view for the Bluetooth scan screen. The view forwards scan start and
 * stop, connection flags and banner lifecycle calls to the presenter, and gets an
 * AdapterBluetoothScan back from it. The presenter reports through the view's callbacks for
 * Bluetooth off, location not granted, data changes, progress and dialogs keyed by
 * BluetoothScanDialogType.
 */
package com.zalvidor.wave512.bluetooth.fragments.scan

import android.bluetooth.BluetoothDevice
import android.view.ViewGroup

import com.zalvidor.wave512.bluetooth.adapters.AdapterBluetoothScan
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice

interface FragmentBluetoothScanContract {
  interface Presenter{
    fun onStartScanning()
    fun stopScanning()
    fun provideScanAdapter(): AdapterBluetoothScan
    fun setDeviceConnecting(device: BluetoothDevice, connecting: Boolean)
    fun onDestroy()
    fun isBluetoothAvailable(): Boolean
    fun resumeBannerManager(view: ViewGroup)
    fun clearBannerManager(view: ViewGroup)
    fun sortDeviceList()
  }
  interface View{
    fun stopScanning()
    fun onBluetoothNotEnabled()
    fun onLocationNotGranted()
    fun onDataChanged()
    fun showDeviceFragment(device: WAVEBluetoothDevice)
    fun showDialog(type: BluetoothScanDialogType, device: WAVEBluetoothDevice)
    fun showScanProgress(show: Boolean)
  }
}

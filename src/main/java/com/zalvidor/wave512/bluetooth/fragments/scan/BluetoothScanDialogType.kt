/*
 * Lists the dialog kinds a scan view can show, plus NONE.
 */
package com.zalvidor.wave512.bluetooth.fragments.scan

enum class BluetoothScanDialogType{
  NONE,
  LEARNING,
  CONNECTED,
  DISCONNECTED
}

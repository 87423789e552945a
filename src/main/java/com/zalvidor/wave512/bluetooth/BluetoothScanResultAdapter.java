/*
 * Fills one list row per found Bluetooth device. The row shows the name (or the address when there
 * is no name), then the address, and a radio button that is checked only when the device's address
 * equals the push-to-talk address stored in the preferences. Rows are reused when a convertView is
 * passed in.
 */
package com.zalvidor.wave512.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvidor.wave512.R;
import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.model.WSDKBluetoothDevice;

import java.util.ArrayList;

public class BluetoothScanResultAdapter extends ArrayAdapter<WSDKBluetoothDevice> {

    /**
     * Read on every getView call, so a change to the stored address shows the next time the list
     * redraws.
     */
    WSDKPreferences mPreferences;

    public BluetoothScanResultAdapter(Context context, int textViewResourceId, ArrayList<WSDKBluetoothDevice> foundDevices, WSDKPreferences preferenences) {
        super(context, textViewResourceId, foundDevices);
        mPreferences = preferenences;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WSDKBluetoothDevice device = getItem(position);
        // A null item returns convertView unchanged, without binding it.
        if (device != null) {

            if (convertView == null) {
                // Only inflated when there is no recycled row to reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_bluetooth_scan_result, null);
            }

            TextView nameDisplay = (TextView)convertView.findViewById(R.id.btresultrow_device_name);
            if (nameDisplay != null) {
                if (device.getName() != null) {
                    nameDisplay.setText(device.getName());
                }
                else if (device.getAddress() != null) {
                    nameDisplay.setText(device.getAddress());
                }
            }
            TextView deviceAddressDisplay = (TextView)convertView.findViewById(R.id.btresultrow_device_address);
            if (deviceAddressDisplay != null) {
                if (device.getAddress() != null) {
                    deviceAddressDisplay.setText(device.getAddress());
                }
            }
            RadioButton radioButton = (RadioButton)convertView.findViewById(R.id.bluetoothresultrow_result_selection);
            // The button is explicitly unchecked in the else branch, so a reused row never keeps
            // the checked state of the device it showed before.
            if (mPreferences.getBluetoothPttDeviceAddress() != null
                    && device.getAddress().equals(mPreferences.getBluetoothPttDeviceAddress())) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

        }
        return convertView;
    }

}

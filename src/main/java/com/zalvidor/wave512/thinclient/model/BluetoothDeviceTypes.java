/*
 * Names four Bluetooth type codes as int constants and converts between raw ints, those codes and
 * display strings, falling back to UNKNOWN outside 1 to 3.
 */
package com.zalvidor.wave512.thinclient.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BluetoothDeviceTypes {
	/**
	 * SOURCE retention drops the annotation after compiling; its int constants stay compile-time
	 * values, which lets them act as switch labels.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface BluetoothType {
		int UNKNOWN = 0x0000;
		int CLASSIC = 0x0001;
		int LE = 0x0002;
		int DUAL = 0x0003;
	}

	public static String getStringValue(int bluetoothType) {
		switch (bluetoothType) {
			case BluetoothType.CLASSIC:
			{
				return "CLASSIC";
			}
			case BluetoothType.LE:
			{
				return "LE";
			}
			case BluetoothType.DUAL:
			{
				return "DUAL";
			}
			case BluetoothType.UNKNOWN:
			default:
			{
				return "UNKNOWN";
			}
		}
	}

	public static int getBluetoothType(int value) {
		switch (value) {
			case 1:
				return BluetoothType.CLASSIC;
			case 2:
				return BluetoothType.LE;
			case 3:
				return BluetoothType.DUAL;
			default:
				return BluetoothType.UNKNOWN;
		}
	}
}

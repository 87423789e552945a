/*
 * Chooses a hardware push-to-talk receiver by matching the device manufacturer and model, then
 * keeps a single instance that it registers with and unregisters from a Context.
 * createPTTButtonReceiver falls back to the generic receiver whenever no specific one fits. The
 * register and unregister methods share the static receiver and an isRegistered flag, so
 * unregistering does nothing until a registration has succeeded.
 */
package com.zalvidor.wave512.thinclient.session.HardPTTButton;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager;
import com.zalvidor.wave512.thinclient.ptt.PTTManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;
import com.zalvidor.wave512.thinclient.util.DeviceConstants;

import java.util.Arrays;
import java.util.List;

public class PTTButtonReceiverFactory {
	static PTTButtonReceiver createPTTButtonReceiver(
			ComponentName wtcService, String mPackageName, PTTManager pttManager,
			EmergencyButtonPressManager emergencyButtonPressManager
	) {
		Log.i("createPTTButtonReceiver()");
		PTTButtonReceiver receiver = null;

		// The switch compares strings case-sensitively, which is why several manufacturers appear
		// under two spellings; a manufacturer not listed leaves receiver null.
		switch (android.os.Build.MANUFACTURER) {
			case "Motorola Solutions":
				// Both branches give this manufacturer a receiver: a model on the supported list
				// gets one kind, and every other model gets another that also takes the emergency
				// manager.
				if (DeviceConstants.getSupportedExternalButtonMSIDevices().contains(android.os.Build.MODEL)) {
					receiver = new PTTButtonReceiverLex10(pttManager);
					Log.d("Motorola Solutions: Model=" + android.os.Build.MODEL);
				} else {
					receiver = new PTTButtonReceiverMSIDevice(pttManager, emergencyButtonPressManager);
					Log.d("Motorola Solutions: Model=" + android.os.Build.MODEL);
				}
				break;
			case "Zebra Technologies":
				if (DeviceConstants.getSupportedExternalButtonZebraDevices().contains(android.os.Build.MODEL)) {
					receiver = new PTTButtonReceiverZebraTC75(pttManager);
					Log.d("Zebra Technologies: Model=" + android.os.Build.MODEL);
				} else {
					// An unsupported model only logs an error here; the null receiver is replaced
					// by the generic one further down.
					Log.e("Unsupported Zebra Technologies: Model=" + android.os.Build.MODEL);
				}
				break;
			case "Sonimtech":
			case "SONIM":
				if (DeviceConstants.getSupportedExternalButtonSonimDevices().contains(android.os.Build.MODEL)) {
					receiver = new PTTButtonReceiverSonim(pttManager);
					Log.d("Sonimtech: Model=" + android.os.Build.MODEL);
				} else {
					Log.e("Unsupported Sonimtech: Model=" + android.os.Build.MODEL);
				}
				break;
			case "galmerio":
			case "GALMERIO":
				if (DeviceConstants.getSupportedExternalButtonGalmerioDevices().contains(android.os.Build.MODEL)) {
					receiver = new PTTButtonReceiverGalmerio(wtcService, mPackageName, pttManager);
					Log.d("Galmerio: Model=" + android.os.Build.MODEL);
				} else {
					Log.e("Unsupported Galmerio: Model=" + android.os.Build.MODEL);
				}
				break;
			case "Malata":
			case "malata":
				// This case matches one exact model string instead of a list, and reuses the
				// receiver class from the case below that also handles the emergency button.
				if (android.os.Build.MODEL.equals("UV350")) {
					receiver = new PTTButtonReceiverISafe(pttManager, emergencyButtonPressManager);
					Log.d("Uniden: Model=" + android.os.Build.MODEL);
				} else {
					Log.e("Unsupported Uniden: Model=" + android.os.Build.MODEL);
				}
				break;
			case "Bluebird":
				if (DeviceConstants.getSupportedExternalButtonBluebirdDevices().contains(android.os.Build.MODEL)) {
					receiver = new PTTButtonReceiverBluebird(pttManager);
					Log.d("Bluebird Technologies: Model=" + android.os.Build.MODEL);
				} else {
					Log.e("Unsupported Bluebird Technologies: Model=" + android.os.Build.MODEL);
				}
				break;
			case "isafe":
				// The accepted models for this case are listed inline, so the match is exact; for
				// example "IS520_1" is accepted but "IS520" is not.
				List<String> isafeModelsList = Arrays.asList("IS520_1", "IS520_2");
				if (isafeModelsList.contains(android.os.Build.MODEL)) {
					receiver = new PTTButtonReceiverISafe(pttManager, emergencyButtonPressManager);
					Log.d("iSafe: Model=" + android.os.Build.MODEL);
				} else {
					Log.e("Unsupported iSafe: Model=" + android.os.Build.MODEL);
				}
				break;
			case "Bittium":
				if (DeviceConstants.getSupportedExternalButtonBittiumDevices().contains(android.os.Build.MODEL)) {
					receiver = new PTTButtonReceiverBittium(pttManager);
					Log.d("Bittium: Model=" + android.os.Build.MODEL);
				} else {
					Log.e("Unsupported Bittium: Model=" + android.os.Build.MODEL);
				}
				break;
			case "samsung":
				// This case matches by model prefix, so any model string starting with "SM-G715",
				// whatever follows, gets the specific receiver.
				if (android.os.Build.MODEL.startsWith("SM-G715")) {
					receiver = new ButtonReceiverSamsungKSP(pttManager, emergencyButtonPressManager);
					Log.d("Samsung PTT: Model=" + android.os.Build.MODEL);
				} else {
					Log.d("Unsupported PTT: Model=" + android.os.Build.MODEL);
				}
				break;
		}

		// Unknown manufacturers and unsupported models both reach this point with a null receiver,
		// so every call returns a non-null receiver.
		if (receiver == null) {
			receiver = createGenericPTTButtonReceiver(pttManager, emergencyButtonPressManager);
		}

		return receiver;
	}

	private static PTTButtonReceiver createGenericPTTButtonReceiver(
			PTTManager pttManager,
			EmergencyButtonPressManager emergencyButtonPressManager
	) {
		PTTButtonReceiverGeneric receiver = new PTTButtonReceiverGeneric(pttManager, emergencyButtonPressManager);
		Log.d("Generic: Model=" + android.os.Build.MODEL);

		return receiver;
	}

	/**
	 * Cached across calls: created on the first registration, then reused, so the arguments of
	 * later register calls do not pick a different receiver.
	 */
	private static PTTButtonReceiver mPttButtonReceiver;
	/**
	 * Set only after registerReceiver returns and cleared only after unregisterReceiver returns,
	 * so it follows the last call that completed.
	 */
	private static boolean isRegistered = false;

	/**
	 * Registers the PTT hardware button BroadcastReceiver for this device with the operating system.
	 */
	public static void registerHardPTTReceiver(
			ComponentName wtcService, Context context, PTTManager pttManager,
			EmergencyButtonPressManager emergencyButtonPressManager
	) {
		Log.i("registerHardPTTReceivers()");
		// The receiver is built only once; later calls skip creation and register the cached
		// instance again with a fresh filter from getFilter.
		if (null == mPttButtonReceiver) {
			mPttButtonReceiver = createPTTButtonReceiver(
					wtcService, context.getPackageName(), pttManager, emergencyButtonPressManager);
		}
		if (null != mPttButtonReceiver && null != context) {
			context.registerReceiver(mPttButtonReceiver, mPttButtonReceiver.getFilter());
			isRegistered = true;
			Log.i("    registered");
		}
	}

	/**
	 * Unregisters PTT hardware button BroadcastReceiver that was previously registered with
	 * the operating system.
	 */
	public static void unregisterHardPTTReceiver(Context context) {
		Log.i("unregisterHardPTTReceivers()");
		if (isRegistered) {
			try {
				if (null != mPttButtonReceiver && null != context) {
					context.unregisterReceiver(mPttButtonReceiver);
					isRegistered = false;
					Log.i("    unregistered");
				}
			} catch (IllegalArgumentException e) {
				// If unregisterReceiver throws, the error is only logged and isRegistered stays
				// true, so a later call tries again.
				Log.e("Exception = " + e);
			}
		}
	}
}

/*
 * Receives Bluetooth ACL connect and disconnect, discovery, airplane mode and SCO audio state
 * broadcasts, and routes each one by its intent action to a private handler. onReceive stores the
 * intent's device extra in mBluetoothDevice before dispatching, so the connect and disconnect
 * handlers work on the device of the current broadcast. SCO updates become calls on the session's
 * Bluetooth manager. An ACL disconnect of the classic device whose address matches the stored PTT
 * device address, and any airplane mode change, both send message 808 and stop the session's
 * Bluetooth-related functions. Unmatched actions are only logged.
 */
package com.zalvidor.wave512.thinclient.session;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Receives Bluetooth-related intents (and airplane mode changes) and processes them for the
 * session.
 */

public class WaveBluetoothReceiver extends BroadcastReceiver {

	public static final String TAG = WaveBluetoothReceiver.class.getSimpleName();
	private SavoxPTTService service;
	private Context context;
	private BluetoothAdapter adapter;
	/**
	 * Device from the latest broadcast's EXTRA_DEVICE extra. It is overwritten on every onReceive
	 * and is null when the intent has no such extra.
	 */
	private BluetoothDevice mBluetoothDevice;
	private WaveSessionController mSession;
	/**
	 * Set once at construction from the session's push-to-talk manager and used to release the
	 * Bluetooth button when a device disconnects.
	 */
	private ButtonInterpreterCallbacks mButtonInterpreter;

	public WaveBluetoothReceiver(SavoxPTTService service, Context context,
			WaveSessionController sessionController) {
		this.service = service;
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
		mSession = sessionController;
		mButtonInterpreter = sessionController.getPushToTalkManager();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// Read before dispatching, so that processDeviceConnected and processDeviceDisconnected
		// see the device carried by this broadcast rather than an earlier one.
		mBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {

			// When discovery finds a device
			processDeviceFound();

		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			processDeviceConnected();
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			processDeviceDiscoveryFinished();
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			processDeviceDisconnected();
		} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
			processAirplaneModeChanged();
		} else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
			processBluetoothScoUpdate(intent);
		} else {
			WtcLog.info(TAG, "OnReceive(): action=" + action, WtcLog.LOG_CATEGORIES.BLUETOOTH);
		}

	}

	private void processBluetoothScoUpdate(Intent intent) {
		Bundle extras = intent.getExtras();
		// Both extras are read as Objects and parsed through their string form. A missing extra
		// becomes the string "null", which makes parseInt throw NumberFormatException.
		final int previousState = Integer.parseInt(String.valueOf(
				extras.get(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE)));
		final int newState = Integer.parseInt(String.valueOf(
				extras.get(AudioManager.EXTRA_SCO_AUDIO_STATE)));
		// A previous state other than these four is ignored, so in that case the new state is not
		// processed at all.
		if (previousState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
			processNewScoState("Connected", newState);
		} else if (previousState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
			processNewScoState("Connecting", newState);
		} else if (previousState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
			processNewScoState("Disconnected", newState);
		} else if (previousState == AudioManager.SCO_AUDIO_STATE_ERROR) {
			processNewScoState("Error", newState);
		}
	}

	/**
	 * Each recognised new state is forwarded to the session's Bluetooth manager. Only CONNECTED
	 * also turns incoming audio back on for all speakers, and a new state outside the four listed
	 * is dropped.
	 */
	private void processNewScoState(String previousState, int newState) {
		StringBuilder sb = new StringBuilder();
		sb.append("SCO Previous ").append(previousState);

		if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
			WtcLog.info(TAG, sb.append(", now Connected").toString(),
					WtcLog.LOG_CATEGORIES.BLUETOOTH);
			mSession.getBluetoothManager().onScoAudioStateNotDisconnected(
					AudioManager.SCO_AUDIO_STATE_CONNECTED);
			mSession.getPlatformManager().setAllSpeakersIgnoreIncomingAudio(false);
		} else if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
			WtcLog.info(TAG, sb.append(", now Connecting").toString(),
					WtcLog.LOG_CATEGORIES.BLUETOOTH);
			mSession.getBluetoothManager().onScoAudioStateNotDisconnected(
					AudioManager.SCO_AUDIO_STATE_CONNECTING);
		} else if (newState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
			WtcLog.info(TAG, sb.append(", now Disconnected").toString(),
					WtcLog.LOG_CATEGORIES.BLUETOOTH);
			mSession.getBluetoothManager().onScoAudioStateDisconnected();
		} else if (newState == AudioManager.SCO_AUDIO_STATE_ERROR) {
			WtcLog.info(TAG, sb.append(", now Error").toString(), WtcLog.LOG_CATEGORIES.BLUETOOTH);
			mSession.getBluetoothManager().onScoAudioStateNotDisconnected(
					AudioManager.SCO_AUDIO_STATE_ERROR);
		}
	}

	private void processDeviceFound() {
		// Bluetooth scanning/pairing is not implemented; the event is only logged.
		WtcLog.info(TAG, "onReceive(): processDeviceFound():" + " action == ACTION_FOUND:"
				+ " Device found", WtcLog.LOG_CATEGORIES.BLUETOOTH);
	}

	private void processDeviceConnected() {
		WtcLog.info(TAG, "onReceive(): processDeviceConnected():"
				+ " action == ACTION_ACL_CONNECTED:"
				+ " Bluetooth Device ACTION ACL connected", WtcLog.LOG_CATEGORIES.BLUETOOTH);

		// Only classic (non-LE) devices set the session's headset-connected flag; LE devices are
		// only logged by name.
		if (mBluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
			WtcLog.info(TAG, "onReceive(): processDeviceConnected():" +
					" SDK >= 18 && mBluetoothDevice.getEventType() == BluetoothDevice.DEVICE_TYPE_LE",
					WtcLog.LOG_CATEGORIES.BLUETOOTH);
			mSession.setBluetoothHeadsetConnected(true);
		}
		WtcLog.info(TAG, mBluetoothDevice.getName(), WtcLog.LOG_CATEGORIES.BLUETOOTH);
	}

	private void processDeviceDiscoveryFinished() {
		WtcLog.info(
				TAG,
				"onReceive(): processDeviceDiscoveryFinished():"
						+ " action == ACTION_DISCOVERY_FINISHED:" + " Done Searching",
				WtcLog.LOG_CATEGORIES.BLUETOOTH);
	}

	private void processDeviceDisconnected() {
		WtcLog.info(TAG, "onReceive(): processDeviceDisconnected(): ACTION_ACL_DISCONNETED",
				WtcLog.LOG_CATEGORIES.BLUETOOTH);

		// Handle disconnecting globally
		mButtonInterpreter.onButtonRelease(InputSources.BLUETOOTH_BUTTON);
		// Together with the button release above, these steps run for every ACL disconnect,
		// whatever the device type.
		mSession.restoreNonBluetoothAudioSettings();
		mSession.setBluetoothWasDisconnected(true);

		if (mBluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
			WtcLog.info(TAG,"onReceive(): processDeviceDisconnected():" +
					" SDK >= 18 && mBluetoothDevice.getEventType() != BluetoothDevice.DEVICE_TYPE_LE",
					WtcLog.LOG_CATEGORIES.BLUETOOTH);
			mSession.setBluetoothHeadsetConnected(false);
		}

		// The extra teardown needs a classic device whose address equals the PTT device address
		// stored in preferences. Because equals is called on the device's address, a stored null
		// address simply fails to match.
		if (mBluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE &&
				mBluetoothDevice.getAddress().equals(mSession.getPreferences()
						.getBluetoothPttDeviceAddress())) {
			WtcLog.info(TAG,"onReceive(): processDeviceDisconnected():" +
					" SDK >= 18 && mBluetoothDevice == DEVICE_TYPE_LE" +
					" && mBluetoothDevice address == mPreferenceBluetoothDeviceAddress",
					WtcLog.LOG_CATEGORIES.BLUETOOTH);
			WtcLog.info(TAG, "onReceive(): processDeviceDisconnected():"
					+ " sendMessage(BLUETOOTH_REMOVE_SUMMARY)", WtcLog.LOG_CATEGORIES.BLUETOOTH);
			// Sent with zero arguments and no object. processAirplaneModeChanged sends the same
			// message number through sendEmptyMessage.
			mSession.sendMessage(808, 0, 0, null);

			mSession.getBluetoothManager().notifyUserBluetoothIsDisconnected();

			stopBluetoothPTTOperation();
		}
	}

	private void processAirplaneModeChanged() {
		WtcLog.info(TAG, "onReceive(): processAirplaneModeChanged():"
				+ " ACTION_AIRPLANE_MODE_CHANGED", WtcLog.LOG_CATEGORIES.BLUETOOTH);
		WtcLog.info(TAG, "onReceive(): processAirplaneModeChanged():"
				+ " sendMessage(BLUETOOTH_REMOVE_SUMMARY)", WtcLog.LOG_CATEGORIES.BLUETOOTH);
		// An airplane mode change stops Bluetooth PTT without checking any device.
		mSession.sendEmptyMessage(808);
		stopBluetoothPTTOperation();
	}

	/**
	 * Teardown shared by the PTT-device disconnect path and the airplane mode path. All of the
	 * work is delegated to the session.
	 */
	private void stopBluetoothPTTOperation() {
		WtcLog.info(TAG, "stopBluetoothPTTOperation(): stopBluetoothPTTOperation()",
				WtcLog.LOG_CATEGORIES.BLUETOOTH);
		mSession.stopAllWaveBluetoothRelatedFunction();
	}

}

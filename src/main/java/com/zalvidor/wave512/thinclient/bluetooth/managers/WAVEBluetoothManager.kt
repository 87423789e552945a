/*
 * Runs the Bluetooth PTT accessory lifecycle: scanning, connecting, turning received button data
 * into PTT, emergency and channel actions, and tearing everything down. A scan runs BLE first and
 * then Classic, and each phase is stopped by a runnable on a private HandlerThread. A connect goes
 * through the LE manager with a pair timeout, or through a BluetoothConnectingThread for Classic
 * devices. Both paths end in onDeviceConnected, which stores the device in preferences for later
 * auto-pairing. connectedDevice, pairingDevice and temporaryDevice are shared by all of these
 * paths, and stopAllWaveBluetoothRelatedFunction resets them together with the preferences,
 * threads and server. Session callbacks stash the connected device on connection callback types 0
 * and 2 and reconnect it on type 1.
 */
package com.zalvidor.wave512.thinclient.bluetooth.managers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.bluetooth.BluetoothServer
import com.zalvidor.wave512.thinclient.bluetooth.KodiakPoCAccessory
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothConstants
import com.zalvidor.wave512.thinclient.bluetooth.constants.BluetoothStatus
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothInfoListener
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothScanCallbacks
import com.zalvidor.wave512.thinclient.bluetooth.interfaces.BluetoothStatusListener
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothClassicReceiver
import com.zalvidor.wave512.thinclient.bluetooth.receivers.BluetoothInfoReceiver
import com.zalvidor.wave512.thinclient.bluetooth.threads.BluetoothConnectedThread
import com.zalvidor.wave512.thinclient.bluetooth.threads.BluetoothConnectingThread
import com.zalvidor.wave512.thinclient.bluetooth.utils.WAVEBluetoothScanner
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyButtonPressManager
import com.zalvidor.wave512.thinclient.media.WAVEAudioManager
import com.zalvidor.wave512.thinclient.media.WavePlatformManager
import com.zalvidor.wave512.thinclient.notification.WSDKNotificationBroadcaster
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.ptt.PTTManager.InputSource.BLUETOOTH_BUTTON
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.protocol.SetCredentialsResponse
import com.zalvidor.wave512.thinclient.sdk.session.RestoringSession
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.sdk.session.SignedIn
import com.zalvidor.wave512.thinclient.session.ConnectionCallbackTypes
import com.zalvidor.wave512.thinclient.session.WaveConnectionCallback
import com.zalvidor.wave512.thinclient.session.WaveSessionController

import java.lang.reflect.Method
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Collaborators come in through the constructor; init hands this instance to the audio manager and
 * registers it as a session listener, so callbacks can arrive as soon as construction finishes.
 */
class WAVEBluetoothManager(
    val pttManager: PTTManager,
    private val emergencyButtonPressManager: EmergencyButtonPressManager,
    val analyticsManager: AnalyticsManager,
    val preferences: WSDKPreferences,
    val platformManager: WavePlatformManager,
    var context: Context,
    var sessionManager: SessionManager,
    val waveAudioManager: WAVEAudioManager
) : WaveConnectionCallback, EmergencyButtonPressManager.EmergencyButtonPressedListener,
    SessionManager.SessionManagerListener {

    companion object {
        /**
         * 10 s, which is 10000 ms. It caps the BLE scan phase, the Classic scan phase and an LE
         * pair attempt, so a full scan runs up to about 20 s.
         */
        private val BLUETOOTH_SCAN_OR_PAIR_TIMEOUT = TimeUnit.SECONDS.toMillis(10L)
    }

    /**
     * PTT press and release calls are posted here so pttManager always runs on the main looper,
     * whichever thread delivered the data.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private var bluetoothLEManager: WAVEBluetoothLEManager
    private val bluetoothClassicReceiver: BluetoothClassicReceiver
    private val bluetoothClassicScanner: WAVEBluetoothScanner

    /**
     * Posted on bluetoothManagerHandler when the Classic phase begins and removed by
     * stopBluetoothScanning, so a manual stop cancels it.
     */
    private val stopBluetoothClassicScanRunnable = Runnable { stopBluetoothClassicScanning() }

    // Scanning process order - BLE scanning runs first; after the timeout it is stopped and Bluetooth Classic scanning starts
    private val stopBluetoothLEScanStartBluetoothClassicScanRunnable = Runnable {
        bluetoothLEManager.stopBluetoothLEScanning()
        startBluetoothClassicScanning()
        // The Classic phase gets its own 10 s cap. Because both phase runnables live on the same
        // handler, stopBluetoothScanning can cancel whichever one is still pending.
        bluetoothManagerHandler.postDelayed(
            stopBluetoothClassicScanRunnable,
            BLUETOOTH_SCAN_OR_PAIR_TIMEOUT
        )
    }

    /**
     * Set only in onDeviceConnected and cleared in stopAllWaveBluetoothRelatedFunction. The
     * capability getters and the prefix checks in the verify methods all read it, so with no
     * device they fall back to false or to the built-in patterns.
     */
    private var connectedDevice: WAVEBluetoothDevice? = null
    /**
     * Set by connectDevice and cleared once a connection succeeds. The pair timeout, isPairingWith
     * and the disconnect notification fallback all read it.
     */
    var pairingDevice: WAVEBluetoothDevice? = null
    /**
     * Copy of the connected device, kept while a connection callback tears Bluetooth down, and
     * consumed by processCellularIdle to reconnect.
     */
    private var temporaryDevice: WAVEBluetoothDevice? = null
    /**
     * Set by onSigningIn and consumed by onSignedIn, so auto-pairing runs once per fresh sign-in
     * rather than on every onSignedIn.
     */
    private var newSignIn = false
    var isForgotten: Boolean = false

    private var scanCallbacks: BluetoothScanCallbacks? = null

    private var connectingThread: BluetoothConnectingThread? = null
    private var connectedThread: BluetoothConnectedThread? = null
    private var bluetoothServer: BluetoothServer? = null

    val isAudioDeviceConnected: Boolean
        get() = connectedDevice?.isAudioDevice ?: false

    /**
     * Counts the stashed temporaryDevice too, so this stays true while a device waits to be
     * restored after a connection callback.
     */
    val isBluetoothDeviceConnected: Boolean
        get() = connectedDevice != null || temporaryDevice != null

    val isChannelSelectSupported: Boolean
        get() = connectedDevice?.isChannelSelectSupported ?: false

    val isBluetoothAvailable: Boolean
        get() {
            // getDefaultAdapter returns null on hardware without Bluetooth; that case, like a
            // disabled adapter, yields false.
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            return bluetoothAdapter?.isEnabled ?: false
        }

    val bondedDevices: Set<BluetoothDevice>
        get() {
            // The HashSet merges connected LE devices with bonded ones; BluetoothDevice equality
            // is by address, so a device in both lists appears once.
            val devices: MutableSet<BluetoothDevice> = HashSet()
            devices.addAll(bluetoothLEManager.getConnectedLEDevices)

            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter != null) {
                devices.addAll(bluetoothAdapter.bondedDevices)
            }
            return devices
        }

    private val infoReceiver = BluetoothInfoReceiver()
    /**
     * 3 s, which is 3000 ms, used once per querySignalStrength call.
     */
    private val deviceInfoReadDelay = TimeUnit.SECONDS.toMillis(3L)

    private val infoReceiverHandler = Handler(Looper.getMainLooper())
    /**
     * Reads through infoReceiver's bluetoothGatt, so queryDeviceInfo has to have opened a GATT
     * connection first.
     */
    private val infoReceiverRunnable = Runnable { infoReceiver.readSignalStrength() }
    /**
     * A synchronizedList guards single calls, but iteration still needs the explicit lock taken in
     * notifyOnStatusChanged.
     */
    private val statusListeners = Collections.synchronizedList(
        ArrayList<BluetoothStatusListener>()
    )

    private lateinit var sessionController: WaveSessionController

    /**
     * Backed by the HandlerThread started in init. Scan phase switches and the pair timeout run
     * there, off the main thread.
     */
    private lateinit var bluetoothManagerHandler: Handler

    /**
     * Fires 10 s after an LE connect unless onDeviceConnected removes it first. It clears the
     * connecting flag, reports DISCONNECTED and drops the LE link; with no pairingDevice it does
     * nothing.
     */
    private val bluetoothPairTimeoutRunnable: Runnable = Runnable {
        pairingDevice?.isConnecting = false
        pairingDevice?.device?.let { device ->
            Log.d("Bluetooth Pairing timed out $device")
            this.notifyOnStatusChanged(BluetoothStatus.DISCONNECTED, device)
            bluetoothLEManager.disconnect()
        }
    }

    /**
     * The handler thread is started here, before any scan or connect can post to
     * bluetoothManagerHandler; the lateinit field is always assigned by the end of init.
     */
    init {
        bluetoothLEManager = WAVEBluetoothLEManager(this, context)
        bluetoothClassicReceiver = BluetoothClassicReceiver(this)
        bluetoothClassicScanner = WAVEBluetoothScanner(context)
        val thread = HandlerThread("BluetoothManagerHandlerThread")
        thread.start()
        bluetoothManagerHandler = Handler(thread.looper)

        waveAudioManager.setBluetoothManager(this)
        sessionManager.addListener(this)
    }

    fun setSessionController(sessionController: WaveSessionController) {
        this.sessionController = sessionController
    }

    /**
     * Auto-pairs only when onSigningIn came first; a sign-in without that flag leaves Bluetooth
     * alone.
     */
    override fun onSignedIn(setCredentialsResponse: SetCredentialsResponse) {
        if (newSignIn) {
            newSignIn = false
            autoPairDevice()
        }
    }

    override fun onSigningIn() {
        newSignIn = true
    }


    /**
     * The contains check keeps a listener from being registered twice and so notified twice per
     * status change.
     */
    fun addStatusListener(listener: BluetoothStatusListener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener)
        }
    }

    fun removeStatusListener(listener: BluetoothStatusListener) {
        statusListeners.remove(listener)
    }

    fun notifyOnStatusChanged(type: BluetoothStatus, device: BluetoothDevice) {
        synchronized(statusListeners) {
            for (listener in statusListeners) {
                listener.onStatusChanged(type, device)
            }
        }
    }

    /**
     * Needs an enabled adapter and a RestoringSession or SignedIn state. The address comes from
     * autoPairBTDeviceAddress, written by onDeviceConnected. Because isBluetoothAvailable is
     * checked first, the adapter below is non-null.
     */
    fun autoPairDevice() {
        Log.d("autoPairDevice: isBluetoothAvailable=$isBluetoothAvailable")
        if (isBluetoothAvailable && (sessionManager.getState() is RestoringSession || sessionManager.getState() is SignedIn)) {
            val address = preferences.autoPairBTDeviceAddress

            address?.let {
                Log.d("Auto Pair requested on: $address")

                try {
                    val adapter = BluetoothAdapter.getDefaultAdapter()
                    // getRemoteDevice throws IllegalArgumentException for a malformed address,
                    // which the catch below logs and ignores.
                    val device = adapter.getRemoteDevice(address)
                    Log.d("Found devices bonded state: " + device.bondState)
                    connectDevice(getWAVEDevice(device))
                } catch (e: IllegalArgumentException) {
                    Log.d("Auto pairing on an invalid address: $address")
                }
            }
        }
    }

    /**
     * Goes through connectDevice's guard, so an already connected audio device only re-signals the
     * audio manager.
     */
    fun reconnectDevice() {
        connectedDevice?.let { connectDevice(it) }
    }

    fun connectDevice(device: WAVEBluetoothDevice) {
        // A device already connected or connecting is not dialled again. Otherwise it is marked
        // connecting and becomes pairingDevice, so the timeout and isPairingWith can see it.
        if (!device.isConnected && !device.isConnecting) {
            Log.d("connectDevice: device=$device")
            device.isConnecting = true
            pairingDevice = device

            // Any earlier Classic attempt is cancelled so only one connecting thread is active at
            // a time.
            if (connectingThread != null) {
                connectingThread?.cancel()
                connectingThread = null
            }

            this.notifyOnStatusChanged(BluetoothStatus.CONNECTING, device.device)

            if (device.isDeviceLE) {
                bluetoothLEManager.connect(device.address)
                // Removing before posting restarts the 10 s window on repeated calls instead of
                // stacking timeouts.
                bluetoothManagerHandler.removeCallbacks(bluetoothPairTimeoutRunnable)
                bluetoothManagerHandler.postDelayed(
                    bluetoothPairTimeoutRunnable,
                    BLUETOOTH_SCAN_OR_PAIR_TIMEOUT
                )
            } else {
                // The Classic path posts no timeout here; success arrives through
                // onDeviceConnected with a socket.
                connectingThread = BluetoothConnectingThread(this, device.device).apply {
                    start()
                }
            }
        } else {
            Log.d(
                "connectDevice: Device already connected/connecting: $device " +
                        "\nDevice connected=${device.isConnected}" +
                        " connecting=${device.isConnecting}"
            )
            // An audio device that is already linked is announced to the audio manager again, so
            // audio routing can be refreshed without reconnecting.
            if (device.isAudioDevice) {
                waveAudioManager.bluetoothAudioDeviceConnected()
            }
        }
    }

    fun queryDeviceInfo(context: Context, device: WAVEBluetoothDevice, callback: BluetoothInfoListener) {
        infoReceiver.callback = callback
        // Opens GATT over LE transport with autoConnect false, with infoReceiver as the callback;
        // the new callback and GATT replace the ones held before.
        infoReceiver.bluetoothGatt =
            device.device.connectGatt(context, false, infoReceiver, BluetoothDevice.TRANSPORT_LE)
    }

    fun querySignalStrength() {
        // Each call posts one delayed RSSI read 3 s later; repeated calls post repeated reads.
        infoReceiverHandler.postDelayed(infoReceiverRunnable, deviceInfoReadDelay)
    }

    fun stopQueryingDeviceInfo() {
        // Disconnects before closing, then clears both references so the next queryDeviceInfo
        // starts from an empty receiver.
        infoReceiver.bluetoothGatt?.disconnect()
        infoReceiver.bluetoothGatt?.close()
        infoReceiver.bluetoothGatt = null
        infoReceiver.callback = null
    }

    private fun onBluetoothButtonPress(talk: Boolean) {
        // When Bluetooth PTT is disabled in preferences, any button event tears down all Bluetooth
        // functions instead of keying PTT.
        if (preferences.useBluetoothPttEnabled) {
            mainHandler.post {
                if (talk) {
                    Log.i("Bluetooth PTT pressed")
                    pttManager.onButtonPress(BLUETOOTH_BUTTON)
                } else {
                    Log.i("Bluetooth PTT released")
                    pttManager.onButtonRelease(BLUETOOTH_BUTTON)
                }
            }
        } else {
            Log.e("Bluetooth PTT pressed, but Bluetooth PTT is disabled")
            stopAllWaveBluetoothRelatedFunction()
        }
    }

    fun onChannelSelectButtonPress(nextChannel: Boolean) {
        Log.d("Channel Select Button pressed, select next channel: $nextChannel")

        val broadcastIntent = Intent()
        // setPackage keeps the broadcast inside this app, and the permission argument limits
        // delivery to receivers holding that permission.
        broadcastIntent.setPackage(context.packageName)

        if (nextChannel) {
            broadcastIntent.action = "com.zalvidor.wave512.ACTION_SELECT_NEXT_CHANNEL"
        } else {
            broadcastIntent.action = "com.zalvidor.wave512.ACTION_SELECT_PREVIOUS_CHANNEL"
        }

        context.sendOrderedBroadcast(
            broadcastIntent, "com.zalvidor.wave512.permission.SELECT_CHANNEL"
        )
    }

    private fun processCellularIdle() {
        // Reconnects only in RestoringSession or SignedIn. The stashed copy becomes
        // connectedDevice and the stash is cleared so the restore happens once.
        when (sessionManager.getState()) {
            is RestoringSession, is SignedIn -> temporaryDevice?.let {
                connectedDevice = WAVEBluetoothDevice(it)
                temporaryDevice = null
                connectDevice(connectedDevice!!)
            }
            else -> {}
        }
    }


    private fun saveTemporaryBluetoothDeviceData() {
        // The copy is taken before stopAllWaveBluetoothRelatedFunction, because that call nulls
        // connectedDevice.
        connectedDevice?.let {
            temporaryDevice = WAVEBluetoothDevice(it)
        }
        stopAllWaveBluetoothRelatedFunction()
    }

    fun verifyReceivedData(data: String) {
        // The first match wins, in this order: emergency, release, press, previous channel, next
        // channel. Data matching both release and press prefixes counts as a release, and data
        // matching nothing is ignored. Each check logs, so one input can log several lines.
        if (verifyReceivedEmergencyData(data)) {
            onEmergencyButtonPress()
        } else if (verifyReceivedReleaseData(data)) {
            onBluetoothButtonPress(false)
        } else if (verifyReceivedPressData(data)) {
            onBluetoothButtonPress(true)
        } else if (verifyReceivedChannelPreviousData(data)) {
            onChannelSelectButtonPress(false)
        } else if (verifyReceivedChannelNextData(data)) {
            onChannelSelectButtonPress(true)
        }
    }

    private fun verifyReceivedPressData(pressData: String): Boolean {
        Log.i("Received Press data: $pressData from $connectedDevice")
        // True for the accessory's built-in press pattern, or when the data starts with the
        // connected device's stored pressValue; with no device or no stored value only the
        // built-in check applies.
        return ((KodiakPoCAccessory.isPttPress(pressData)
                || connectedDevice?.pressValue?.let { pressData.startsWith(it) } == true))
    }

    private fun verifyReceivedReleaseData(releaseData: String): Boolean {
        Log.i("Received Release data: $releaseData from $connectedDevice")
        return ((KodiakPoCAccessory.isPttRelease(releaseData)
                || connectedDevice?.releaseValue?.let { releaseData.startsWith(it) } == true))
    }

    private fun verifyReceivedEmergencyData(emergencyData: String): Boolean {
        Log.i("Received Emergency data: $emergencyData from $connectedDevice")
        return ((KodiakPoCAccessory.isEmergency(emergencyData)
                || connectedDevice?.emergencyValue?.let { emergencyData.startsWith(it) } == true))
    }

    private fun verifyReceivedChannelPreviousData(data: String): Boolean {
        Log.i("Received Select Previous Channel data: $data from $connectedDevice")
        return ((KodiakPoCAccessory.isPreviousChannel(data)
                || connectedDevice?.channelPreviousValue?.let { data.startsWith(it) } == true))
    }

    private fun verifyReceivedChannelNextData(data: String): Boolean {
        Log.i("Received Select Next Channel data: $data from $connectedDevice")
        return ((KodiakPoCAccessory.isNextChannel(data)
                || connectedDevice?.channelNextValue?.let { data.startsWith(it) } == true))
    }

    fun disconnectDevice() {
        // Acts only when a device is connected. Bonds are removed before the teardown, because the
        // teardown clears connectedDevice.
        connectedDevice?.device?.let { device ->
            if (device.name?.startsWith("APT") == true) {
                // For APT devices, also remove the first bonded device with the same name
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                bluetoothAdapter?.bondedDevices?.firstOrNull {
                    it.name == device.name
                }?.let {
                    removeBond(it)
                }
            }

            removeBond(device)
            stopAllWaveBluetoothRelatedFunction()
        }
    }

    fun stopAllWaveBluetoothRelatedFunction() {
        Log.i("Stopping all Bluetooth related functions")

        // Turn off connection settings
        preferences?.bluetoothPttDeviceAddress = null
        preferences?.bluetoothPttDevice = null
        preferences?.useBluetoothPttEnabled = false

        // Clear our cache of connected device
        val wsdkDevice = connectedDevice
        connectedDevice = null

        waveAudioManager.bluetoothAudioDeviceDisconnected()

        // When nothing was connected, an in-progress pairing device is reported as disconnected
        // instead, so listeners also see an aborted attempt end.
        val device = wsdkDevice?.device ?: pairingDevice?.device
        device?.let { notNullDevice ->
            Log.i("Notify Bluetooth disconnected: $notNullDevice")
            notifyOnStatusChanged(BluetoothStatus.DISCONNECTED, notNullDevice)
        }

        stopBluetoothScanning()
        bluetoothLEManager.disconnect()

        if (connectingThread != null) {
            connectingThread?.cancel()
            connectingThread = null
        }

        // The connected thread is cancelled only when a device had been connected.
        wsdkDevice?.let {
            if (connectedThread != null) {
                connectedThread?.cancel()
                connectedThread = null
                connectedDevice = null
            }
        }

        bluetoothServer?.stop()
        bluetoothServer = null

        platformManager.clearSpeakerAudioQueue()

        // A release is always posted so a PTT held at teardown does not stay keyed.
        mainHandler.post {
            pttManager.onButtonRelease(BLUETOOTH_BUTTON)
        }
    }

    // BluetoothDevice.removeBond is a hidden API, so it is called via reflection
    private fun removeBond(device: BluetoothDevice) {
        try {
            // Any failure, such as a missing method or an invocation error, is logged and
            // swallowed; the boolean result of removeBond is not checked.
            val m: Method = device.javaClass.getMethod("removeBond")
            m.invoke(device)
        } catch (e: Exception) {
            Log.e("Removing bond has been failed. ${e.message}")
        }
    }

    /**
     * Both the Classic receiver and the LE manager get the listener. LE scanning starts now and
     * Classic after 10 s, through the phase runnable.
     */
    fun startBluetoothScanning(listener: BluetoothScanCallbacks) {
        this.scanCallbacks = listener

        listener.onScanningStarted()
        bluetoothClassicReceiver.setScanCallbacks(listener)
        bluetoothLEManager.startBluetoothLEScanning(listener)

        bluetoothManagerHandler.postDelayed(
            stopBluetoothLEScanStartBluetoothClassicScanRunnable,
            BLUETOOTH_SCAN_OR_PAIR_TIMEOUT
        )
    }

    /**
     * Only the callbacks are detached; scans keep running until their timeouts or
     * stopBluetoothScanning.
     */
    fun removeScanningCallback() {

        scanCallbacks = null
        bluetoothClassicReceiver.setScanCallbacks(null)
        bluetoothLEManager.removeCallbacks()
    }

    fun stopBluetoothScanning() {
        bluetoothLEManager.stopBluetoothLEScanning()
        stopBluetoothClassicScanning()
        // Removing both pending runnables keeps a stopped scan from later starting or stopping the
        // Classic phase.
        bluetoothManagerHandler.removeCallbacks(stopBluetoothLEScanStartBluetoothClassicScanRunnable)
        bluetoothManagerHandler.removeCallbacks(stopBluetoothClassicScanRunnable)
    }

    private fun startBluetoothClassicScanning() {
        bluetoothClassicScanner.setFilters(bluetoothClassicReceiver)
        bluetoothClassicScanner.doBluetoothScanning()
    }

    fun stopBluetoothClassicScanning() {
        bluetoothClassicScanner.stopBluetoothScanning()
        bluetoothClassicScanner.unregisterFilters(bluetoothClassicReceiver)
        // Reported on every stop, including the one stopBluetoothScanning triggers, as long as a
        // listener is set.
        scanCallbacks?.onScanningStopped()
        Log.i("Bluetooth Classic Scanning Stopped")
    }

    fun onDeviceConnected(device: BluetoothDevice) {
        // The LE path has no socket, so the Classic thread and server setup is skipped.
        onDeviceConnected(null, device)
    }

    /**
     * Clears the pairing state, stores the device and persists its name and address for display
     * and auto-pairing, then notifies. With a socket, meaning a Classic link, any LE connection is
     * dropped; without one, the LE pair timeout is cancelled.
     */
    fun onDeviceConnected(socket: BluetoothSocket?, device: BluetoothDevice) {
        Log.d("Bluetooth device connected: $device")
        pairingDevice = null

        connectedDevice = getWAVEDevice(device)

        analyticsManager.sendBluetoothEnabled()
        analyticsManager.sendBluetoothDevice(device.name)

        // Falls back to the address when the device reports no name.
        preferences.bluetoothPttDevice = device.name ?: device.address
        preferences.bluetoothPttDeviceAddress = device.address

        preferences.autoPairBTDeviceAddress = device.address

        preferences.useBluetoothPttEnabled = true

        WSDKNotificationBroadcaster.getInstance()
            .sendNotificationBluetoothConnected()

        // A previous connected thread is cancelled before the new one replaces it.
        connectedThread?.cancel()
        connectedThread = null

        connectingThread = null

        socket?.let {
            bluetoothLEManager.currentBTLEDevice = null
            bluetoothLEManager.disconnect()
        }

        connectedDevice?.run {
            // A Classic device that is not learned reports LEARNING; LE devices and learned
            // Classic devices report CONNECTED.
            if (!isLearned && !isDeviceLE) {
                Log.d("Bluetooth device connected but not learned: $device")

                this@WAVEBluetoothManager.notifyOnStatusChanged(BluetoothStatus.LEARNING, device)
            } else {
                Log.d("Bluetooth device connected and learned: $device")

                this@WAVEBluetoothManager.notifyOnStatusChanged(BluetoothStatus.CONNECTED, device)
            }

            if (isDeviceLE) {
                bluetoothManagerHandler.removeCallbacks(bluetoothPairTimeoutRunnable)
            } else {
                socket?.let {
                    // The connected thread owns the socket, and the BluetoothServer is restarted
                    // so only one instance runs.
                    connectedThread = BluetoothConnectedThread(this@WAVEBluetoothManager, it, this).apply {
                        start()
                    }

                    bluetoothServer?.stop()
                    bluetoothServer = BluetoothServer(
                        this@WAVEBluetoothManager,
                        BluetoothAdapter.getDefaultAdapter()
                    ).apply {
                        start()
                    }
                }
            }

            if (this.isAudioDevice) {
                waveAudioManager.bluetoothAudioDeviceConnected()
            }
        }
    }

    fun getWAVEDevice(device: BluetoothDevice): WAVEBluetoothDevice {
        // Builds a new wrapper on each call, so flags like isConnecting set on one instance do not
        // appear on another.
        return WAVEBluetoothDevice(device, preferences)
    }

    override fun onEmergencyButtonPress() {
        emergencyButtonPressManager.onEmergencyPressed(BLUETOOTH_BUTTON)
    }

    override fun onConnectionCallback(type: Int) {
        Log.i("Device connection changed ${ConnectionCallbackTypes.typeToString(type)}")
        // Types 0 and 2 stash the device and tear down, type 1 restores it, and any other type is
        // only logged.
        when (type) {
            0 -> saveTemporaryBluetoothDeviceData()
            2 -> saveTemporaryBluetoothDeviceData()
            1 -> processCellularIdle()
        }
    }

    fun isPairingWith(device: BluetoothDevice): Boolean {
        // Matches by address. It is false when nothing is pairing, because a null address never
        // equals the device's address.
        return pairingDevice?.address == device.address
    }

    fun isOCWDeviceConnected(): Boolean {
        // A regex partial match on the connected device's name; no device or no name gives false.
        return connectedDevice?.name?.let { name ->
            BluetoothConstants.DEVICE_NAME_MSI_OCW_HANDSET.containsMatchIn(name)
        } ?: false
    }
}

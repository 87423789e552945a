package com.zalvidor.wave512.thinclient.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.zalvidor.wave512.thinclient.media.WavePlatformManager;
import com.zalvidor.wave512.thinclient.sdk.logging.Log;

/**
 * BroadcastReceiverManager class
 */
public class WaveBroadcastReceiverManager {

    // Implemented listener that will handle Intents from our InputReceiver, and WaveHeadsetPluggedReceiver
    public interface WaveBroadcastReceiverCallbacks {
        void onMotorolaButtonR2(boolean pressed);

        void onHeadsetInserted(boolean userInitiated);

        void onHeadsetRemoved(boolean userInitiated);
    }

    public static final String INTENT_CATEGORY_MOTOROLA_BUTTON = "com.zalvidor.button";
    public static final String INTENT_ACTION_MOTOROLA_BUTTON_R2 = INTENT_CATEGORY_MOTOROLA_BUTTON + ".R2";

    public static final int HEADSET_INSERTED = 76; // 'L'
    public static final int HEADSET_REMOVED = 77;  // 'M'

    private final Context mContext;
    private final IntentFilter mRequestFilter;
    private final AudioManager mAudioManager;
    private final ComponentName mMediaButtonComponentName;

    // Receives Motorola button R2 events.
    private WaveInputReceiver mInputReceiver;
    // Receiver that will listen for headset plugged/removed intents
    private WaveHeadsetPluggedReceiver headsetPluggedReceiver;

    private boolean mIsRegistered;

    public WaveBroadcastReceiverManager(Context context, WavePlatformManager platformManager) {
        if (platformManager == null) {
            throw new IllegalArgumentException("platformManager cannot be null");
        }
        // cache a reference to the Context
        this.mContext = context;
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // On the LEX L10 log that moto_ptt is on.
        if (android.os.Build.MODEL.startsWith("LEX L10")) {
            Log.i("audioManager - moto_ptt=on");
        }
        this.mMediaButtonComponentName = new ComponentName(context.getPackageName(), WaveHeadsetPluggedReceiver.class.getName());

        // Only receive Motorola Input (PTT) events.
        this.mRequestFilter = new IntentFilter();
        this.mRequestFilter.addCategory(INTENT_CATEGORY_MOTOROLA_BUTTON);
        this.mRequestFilter.addAction(INTENT_ACTION_MOTOROLA_BUTTON_R2);
    }

    /**
     * Creates the input and headset receivers that forward events to the given callbacks.
     *
     * @param sessionController receives the broadcast events.
     */
    public void setWaveBroadcastReceiverCallbacks(WaveBroadcastReceiverCallbacks sessionController) {
        // Instantiate input and headset plugin receivers, passing in our session controller.
        this.mInputReceiver = new WaveInputReceiver(sessionController);
        this.headsetPluggedReceiver = new WaveHeadsetPluggedReceiver(sessionController);
    }

    public void start() {
        if (!this.mIsRegistered) {
            this.mContext.registerReceiver(mInputReceiver, mRequestFilter);
            // register for media button events.
            this.mAudioManager.registerMediaButtonEventReceiver(mMediaButtonComponentName);
            // Register listener for headset plugged / unplugged.
            this.mContext.registerReceiver(headsetPluggedReceiver, headsetPluggedReceiver.getFilter());
            this.mIsRegistered = true;
        }
    }

    public void stop() {
        if (this.mIsRegistered) {
            this.mIsRegistered = false;
            // unregister for media button events...
            this.mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonComponentName);

            try {
                mContext.unregisterReceiver(mInputReceiver);
            } catch (IllegalArgumentException e) {
                // The receiver was already unregistered.
                Log.w("Unregistering InputReceiver multiple times");
            }
            try {
                mContext.unregisterReceiver(headsetPluggedReceiver);
            } catch (IllegalArgumentException e) {
                // The receiver was already unregistered.
                Log.w("Unregistering HeadsetPluggedReceiver multiple times");
            }
        }
    }

    public boolean isHeadsetInserted (){
        return headsetPluggedReceiver.isHeadsetInserted();
    }
}

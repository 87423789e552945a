package com.zalvidor.wave512.thinclient.session;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Class that listens for headset button events on Android devices
 * and forwards them as button press and release events.
 */
class WaveHeadsetReceiver {
    public static final String TAG = WaveHeadsetReceiver.class.getSimpleName();
    private Context mContext;
    private MediaSession mediaSession;

    private WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks sListener;

    /**
     * Media button events arrive in pairs, and this flag tracks which half of the pair is next. A
     * lastPlayPauseEvent of -1 means no pair has been handled yet.
     */
    private boolean foundFirstEvent = false;
    private boolean isPressedDown = false;
    private long lastPlayPauseEvent = -1;

    WaveHeadsetReceiver(Context context, WaveBroadcastReceiverManager.WaveBroadcastReceiverCallbacks listener) {
        sListener = listener;
        mContext = context;
    }

    void startListeningForEvents() {
        if (mediaSession == null) {
            // Created only once. Further calls while listening do nothing.
            mediaSession = new MediaSession(mContext, "WaveHeadsetReceiverMediaSession");

            // Register a callback to handle events received
            MediaButtonIntentReceiver mbir = new MediaButtonIntentReceiver();

            mediaSession.setCallback(mbir);

            // Tell the system we want to handle media button events.
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);

            // Set the Audio Session as active.
            mediaSession.setActive(true);

            // Define the type of interaction we want the system to send to our Session
            final PlaybackState state = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY_PAUSE)
                    .setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f, SystemClock.elapsedRealtime())
                    .build();

            // Apply the Playback State to the Media Session.
            mediaSession.setPlaybackState(state);
        }
    }

    void stopListeningForEvents() {
        if (mediaSession != null) {
            // Resetting the flags below means the next start treats the next event as the first of
            // a pair.
            mediaSession.setCallback(null);
            mediaSession.release();
            mediaSession = null;
        }

        // Reinitialize all values as we stop listening
        lastPlayPauseEvent = -1;
        isPressedDown = false;
        foundFirstEvent = false;
    }

    /*
     * Class to listen for Media Button Intents.
     */
    class MediaButtonIntentReceiver extends MediaSession.Callback {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            if (mediaButtonIntent.getAction().equals("android.intent.action.MEDIA_BUTTON") &&
                    mediaButtonIntent.hasExtra("android.intent.extra.KEY_EVENT")) {
                KeyEvent event = mediaButtonIntent.getParcelableExtra("android.intent.extra.KEY_EVENT");

                // Events come in pairs; only every second event is handled
                if (!foundFirstEvent) {
                    // Found the first event; will come in two.
                    foundFirstEvent = true;
                } else {
                    WtcLog.debug(TAG, "" + (System.currentTimeMillis() - lastPlayPauseEvent));

                    if (sListener != null) {
                        // Only the headset hook key is acted on, but the timestamp below is
                        // updated for every handled pair.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // The hook toggles: a handled event while pressed is a release, and
                            // otherwise it is a press.
                            if (isPressedDown) {
                                WtcLog.debug(TAG, "Released up");
                                // The listener's return decides the state. A release that returns
                                // false keeps the button counted as pressed.
                                isPressedDown = !sListener.onButtonRelease(5);
                            } else if (lastPlayPauseEvent != -1 && (System.currentTimeMillis() - lastPlayPauseEvent) < 850) {
                                // A press within 850 ms of the last handled pair is ignored, and
                                // the timestamp still moves. Example: last pair at 1000 ms, next
                                // at 1600 is ignored, and one at 2500 is a press.
                                WtcLog.debug(TAG, "Ignoring");
                            } else {
                                WtcLog.debug(TAG, "Pressing down");
                                isPressedDown = sListener.onButtonPress(5);
                            }
                        }
                    }

                    foundFirstEvent = false;
                    lastPlayPauseEvent = System.currentTimeMillis();
                }
            }
            // The default handling also runs, and its result is returned.
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

    }


}

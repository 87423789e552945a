/*
 * Captures microphone audio on Android at 16 kHz, mono, 16-bit PCM, and hands each captured buffer
 * to the base microphone class. The constructor checks the recorder format once up front. open()
 * builds an AudioRecorder sized to the encoder's bytes per frame and runs it on its own
 * "AudioRecorder" thread. That recorder's callbacks report opened and closed to the base class and
 * forward buffers only while enableQueueingAudio(true) is in effect. The thread, the recorder and
 * mIsOpening are guarded by the inherited mSyncState lock, and close() stops the recorder before
 * interrupting its thread.
 */
package com.zalvidor.wave512.thinclient.media;

import static com.zalvidor.wave512.thinclient.logging.WtcLog.*;
import static com.zalvidor.wave512.thinclient.logging.WtcLog.LOG_CATEGORIES.DATA;

import com.zalvidor.wave512.thinclient.data.WSDKPreferences;
import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;

public class WtcMediaDeviceMicrophonePlatform extends WtcMediaDeviceMicrophone
{
    private static final String TAG = TAG(WtcMediaDeviceMicrophonePlatform.class);

    private static final boolean DBG = true;
    private static final boolean VDBG = DBG && false;

    private static final int AUDIO_RECORDER_SAMPLE_RATE = 16000;
    /**
     * Passed, with the other format values, to findMinBufferSizeInBytes. The constructor uses that
     * call only to reject an invalid format.
     */
    private static final int AUDIO_RECORDER_MAX_MULTIPLIER = 10;
    private static final int AUDIO_RECORDER_AUDIO_SOURCE = WtcpConstants.OPUSValues.AUDIO_SOURCE;
    private static final int AUDIO_RECORDER_CHANNEL_CONFIG =  android.media.AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_RECORDER_ENCODING_FORMAT = android.media.AudioFormat.ENCODING_PCM_16BIT;

    private Thread mThreadAudioRecorder;
    private AudioRecorder mAudioRecorder;
    /**
     * Set to true once the recorder thread has started, and cleared by close(). It makes close()
     * tear down a recorder that was started even when the base class already reports itself
     * closed.
     */
    private boolean mIsOpening;

    /**
     * Written by callers through enableQueueingAudio and read on the recorder thread for every
     * buffer, hence volatile. The stop callback clears it, so after a reopen, buffers are dropped
     * until queueing is enabled again.
     */
    private volatile boolean canQueueAudio;
    private WSDKPreferences mPreferences;

    private byte bufferbyte = 0;

    /**
     * The size calculation is a dry run whose result is discarded. An unsupported source, rate,
     * channel or encoding therefore fails here, at construction, instead of later on open().
     */
    public WtcMediaDeviceMicrophonePlatform(final WtcMediaCodec mediaEncoder, final WSDKPreferences mPreferences)
    {
        setMediaEncoder(mediaEncoder);
        this.mPreferences = mPreferences;

        // Throw exception if the audio recorder properties are bogus.
        try
        {
            AudioRecorder.findMinBufferSizeInBytes(
                AUDIO_RECORDER_AUDIO_SOURCE,
                AUDIO_RECORDER_SAMPLE_RATE,
                AUDIO_RECORDER_CHANNEL_CONFIG,
                AUDIO_RECORDER_ENCODING_FORMAT,
                AUDIO_RECORDER_MAX_MULTIPLIER);
        }
        catch (final IllegalArgumentException e)
        {
            error(TAG, "Error calculating microphone buffer size", e, DATA);
            // The same IllegalArgumentException reaches the caller after logging, so no instance
            // is created.
            throw e;
        }
    }

    @Override
    public void setLevel(int level)
    {
        /* Nothing to do ... */
    }

    @Override
    public int getLevel()
    {
        // Always -1, and setLevel ignores its argument, so this device does not report or change a
        // level.
        return -1;
    }

    @Override
    public boolean isOpen()
    {
        // True only while the recorder thread exists and is still running. After close() nulls the
        // thread, or after the thread exits on its own, it is false.
        synchronized (mSyncState)
        {
            return (mThreadAudioRecorder != null && mThreadAudioRecorder.isAlive());
        }
    }

    @Override
    public boolean open(Runnable runAfterOpened)
    {
        try
        {
            debug(TAG, "+open(runAfterOpened=" + runAfterOpened + ")", DATA);
            synchronized (mSyncState)
            {
                // When the base class returns true, no recorder or thread is created, and true is
                // passed back unchanged.
                if (super.open(runAfterOpened))
                {
                    info(TAG, "if(super.open(runAfterOpened) return true", DATA);
                    return true;
                }

                // The encoder's frame size in bytes is handed to the recorder so that captured
                // chunks line up with what the encoder consumes.
                final int codecBytesPerAudioFrame = mMediaEncoder.getBytesPerFrame();

                info(TAG, "new AudioRecorder...");
                mAudioRecorder = new AudioRecorder(
                    AUDIO_RECORDER_AUDIO_SOURCE,
                    AUDIO_RECORDER_SAMPLE_RATE,
                    AUDIO_RECORDER_CHANNEL_CONFIG,
                    AUDIO_RECORDER_ENCODING_FORMAT,
                    codecBytesPerAudioFrame,
                    mPreferences)
                {
                    // Allocated with the length reported when the recorder starts, and released
                    // again when it stops.
                    byte[] bufferEncoded;

                    @Override
                    protected void onAudioRecorderStarted(final int bufferLength)
                    {
                        info(TAG, "AudioRecord.getAudioSessionId(" + mAudioRecorder.getCurrentAudioSessionId() + ")");
                        bufferEncoded = new byte[bufferLength];
                        // Opening completes here, on the recorder thread, not in open(). open()
                        // itself has already returned false by this point.
                        onMicrophoneOpened();
                        info(TAG, "onAudioRecorderStarted: bufferEncoded.length = " + bufferLength, DATA);
                    }

                    @Override
                    protected void onAudioRecorderStopped(final Exception error)
                    {
                        info(TAG, "AudioRecord.getAudioSessionId(-1)");
                        super.onAudioRecorderStopped(error);
                        // Reports the close as an error only when the recorder stopped with an
                        // exception. Field cleanup follows this call.
                        onMicrophoneClosed(error != null);
                        bufferEncoded = null;
                        canQueueAudio = false;
                        info(TAG, "onAudioRecorderStopped: Exception error=" + (error != null ? error.getMessage() : "null error"));
                    }

                    @Override
                    protected int onAudioRecorderGotBuffer(final short[] bufferUnencoded, final int offsetUnencoded, final int lengthUnencoded)
                        throws InterruptedException
                    {
                        /* This function is called by the "AudioRecorder" thread. */
                        int bytesWritten = 0;
                        // With queueing disabled, the buffer is discarded and 0 is returned. The
                        // recorder keeps running, so enabling queueing resumes delivery without
                        // reopening.
                        if (canQueueAudio)
                        {
                            onMicrophoneBuffer(bufferUnencoded);
                            // The whole short array is forwarded, and its full element count is
                            // reported as the amount written.
                            bytesWritten = bufferUnencoded.length;
                        }

                        return bytesWritten;
                    }
                };

                mThreadAudioRecorder = new Thread(mAudioRecorder, "AudioRecorder");

                debug(TAG, "+mThreadAudioRecorder.start()");
                mThreadAudioRecorder.start();
                debug(TAG, "-mThreadAudioRecorder.start()");

                // Set only after start(), so a close() arriving from here on still stops this
                // recorder.
                mIsOpening = true;

                // False means opening is still in progress. Completion is signalled by
                // onMicrophoneOpened from the recorder's start callback.
                return false;
            }
        }
        finally
        {
            debug(TAG, "-open(runAfterOpened=" + runAfterOpened + ")");
        }
    }
    /**
     * The flag takes effect on the recorder thread's next buffer. A later recorder stop resets it
     * to false.
     */
    public  void enableQueueingAudio(boolean canQueueAudio)
    {
        info(TAG, "enableQueueingAudio(canQueueAudio=" + canQueueAudio + ")");
        this.canQueueAudio = canQueueAudio;
    }

    private byte[] getByteArray(short[] shortArray) {
        byte[] retArray =  new byte[shortArray.length * 2];
        byte ret[] = new byte[2];
        int i =0;
        for(short x: shortArray) {
            ret[0] = (byte) (x & 0xFF);
            ret[1] = (byte) ((x) >> 8 & 0xFF);
            retArray[i++] = ret[0];
            retArray[i++] = ret[1];
        }
        return retArray;
    }

    private byte[] dataSent(byte[] data, int bytesRead, int type) {

        String DEBUG_TAG = "MicDataSentUnencoded";
        info(DEBUG_TAG, "ByteSize: " + data.length, DATA);

        /*Should be used when debugging data in the codec; 0=None, 1=Zeros, 2=Bytearray*/
        if(type == 1)
            data = new byte[data.length];
        else if(type == 2) {
            data = new byte[data.length];
            for(int i = 0; i<bytesRead;i++) {
                data[i] = bufferbyte;
            }
            bufferbyte++;
        }
        int i = 0;
        int len = bytesRead -1;
        StringBuilder sb = new StringBuilder(bytesRead * 5);
        for(i = 0; i <len; i++){
            StringBuilder sb_temp = new StringBuilder(4);
            sb_temp.append(Integer.toHexString(data[i] & 0xffff));
            while(sb_temp.length()<4){
                sb_temp.insert(0,"0");
            }
            sb.append(sb_temp.toString() + " ");
        }
        StringBuilder sb_temp = new StringBuilder(4);
        sb_temp.append(Integer.toHexString(data[bytesRead-1] & 0xffff));
        while(sb_temp.length()<4){
            sb_temp.insert(0, "0");
        }
        sb.append(sb_temp.toString());
        String temp = sb.toString();
        longInfo(temp);
        info(DEBUG_TAG, "", DATA);

        return data;
    }

    private static void longInfo(String str) {
        String DEBUG_TAG = "MicDataSentUnencoded";
        if(str.length() > 4000) {
            info(DEBUG_TAG, str.substring(0,4000), DATA);
            longInfo(str.substring(4000));
        } else
            info(DEBUG_TAG, str, DATA);
    }

    @Override
    public boolean close(boolean error, Runnable runAfterClosed)
    {
        // Built once so that the entry and exit log lines match. Both go to the error log when
        // error is true, and to debug otherwise.
        final String sig = "close(error=" + error + ", runAfterClosed=" + runAfterClosed + ")";
        try
        {
            if (error)
                error(TAG, "+" + sig, DATA);
            else debug(TAG, "+" + sig, DATA);
            synchronized (mSyncState)
            {
                // Teardown is skipped only when the base class reports closed and no open is in
                // progress. Otherwise a started recorder is always stopped.
                if (super.close(error, runAfterClosed) && !mIsOpening)
                {
                    info(TAG, "super.close(error, runAfterClosed) && !mIsOpening", DATA);
                    return true;
                }

                if (mAudioRecorder != null)
                {
                    debug(TAG, "+mAudioRecorder.stop()");
                    // The recorder is stopped before its thread is interrupted. The interrupt then
                    // wakes a thread that may still be blocked.
                    mAudioRecorder.stop();
                    debug(TAG, "-mAudioRecorder.stop()");
                    mAudioRecorder = null;
                    info(TAG, "mAudioRecorder = null", DATA);
                }

                if (mThreadAudioRecorder != null)
                {
                    debug(TAG, "+mThreadAudioRecorder.interrupt()");
                    mThreadAudioRecorder.interrupt();
                    debug(TAG, "-mThreadAudioRecorder.interrupt()");
                    mThreadAudioRecorder = null;
                    info(TAG, "mThreadAudioRecorder = null", DATA);
                }

                mIsOpening = false;
                info(TAG, "mIsOpening = false", DATA);

                // Returns false after a real teardown, in contrast to the early true return.
                return false;
            }
        }
        finally
        {
            if (error)
                error(TAG, "-" + sig);
            else debug(TAG, "-" + sig);
        }
    }

    /**
     * Returns -1 when there is no recorder, the same value logged as the session id when the
     * recorder stops.
     */
    public int getCurrentAudioSessionId()
    {
        return mAudioRecorder != null
            ? mAudioRecorder.getCurrentAudioSessionId()
            : -1;
    }
}

package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Responsible for encapsulating the microphone device.
 */
public abstract class WtcMediaDeviceMicrophone
{
    private static final String TAG = WtcLog.TAG(WtcMediaDeviceMicrophone.class);

    /**
     * Class-wide totals that add up across all microphone instances.
     */
    private static long sBytesCapturedLifetime = 0;
    private static long sBytesEncodedLifetime = 0;

    /**
     * The state lock and the buffer lock are separate, so delivering a buffer does not wait on
     * open or close handling.
     */
    protected final Object mSyncState = new Object();
    private IWtcMediaMicrophoneStateListener mListenerState = null;
    protected final Object mSyncBuffer = new Object();
    private IWtcMediaMicrophoneBufferListener mListenerBuffer = null;
    protected WtcMediaCodec mMediaEncoder;
    private Runnable mRunAfterOpened;
    private Runnable mRunAfterClosed;

    /**
     * @return the lifetime count of bytes captured from the microphone.
     */
    public static long getBytesCapturedLifetime()
    {
        return sBytesCapturedLifetime;
    }

    /**
     * @return the lifetime count of bytes encoded.
     */
    public static long getBytesEncodedLifetime()
    {
        return sBytesEncodedLifetime;
    }

    /**
     * Must be inherited.
     */
    protected WtcMediaDeviceMicrophone()
    {
        // Makes sure mMediaEncoder is never null from construction on.
        setMediaEncoder(null);
    }

    /**
     * Sets the audio codec; a raw copy codec is used when null.
     *
     * @param mediaEncoder this is the audio codec used to encode data.
     */
    public void setMediaEncoder(WtcMediaCodec mediaEncoder)
    {
        mMediaEncoder = (mediaEncoder == null ? new WtcMediaCodecRawCopy() : mediaEncoder);
    }

    public WtcMediaCodec getMediaEncoder()
    {
        return mMediaEncoder;
    }

    /**
     *  Registers or deregisters a listener of microphone state changes.  Only one listener may be registered.
     */
    public void setStateListener(IWtcMediaMicrophoneStateListener listener)
    {
        synchronized (mSyncState)
        {
            mListenerState = listener;
        }
    }

    /**
     *  Registers or deregisters a listener for each buffer of data captured from the device.  Only one
     *  listener may be registered.  Setting to null will prevent events from being broadcast.
     */
    public void setBufferListener(IWtcMediaMicrophoneBufferListener listener)
    {
        synchronized (mSyncBuffer)
        {
            mListenerBuffer = listener;
        }
    }

    public void setNonNullBufferListener(IWtcMediaMicrophoneBufferListener listener)
    {
        if (listener != null)
        {
            // A null argument leaves the current listener in place, unlike setBufferListener.
            synchronized (mSyncBuffer)
            {
                this.mListenerBuffer = listener;
            }
        }
    }

    /**
     * Prepares the microphone to receive and forward data to the listener specified by its setter
     * method.  The listener, if any, will emit a message when the microphone is fully open (ready).
     * 
     * @param runAfterOpened (optional) a task to perform after the microphone is fully open.
     * @return true if the microphone is open.
     */
    public boolean open(Runnable runAfterOpened)
    {
        synchronized (mSyncState)
        {
            boolean success = false;
            // Stored before anything else so that onMicrophoneOpened, whether called here or later
            // by the derived class, can hand it on.
            mRunAfterOpened = runAfterOpened;

            // If the device is already closed, this reports onMicrophoneClosed(false) to the
            // listener and drops any pending runAfterClosed.
            close(false, null);
            // When the device is not yet open, mRunAfterOpened stays pending until the derived
            // class calls onMicrophoneOpened.
            success = isOpen();
            if (success)
            {
                onMicrophoneOpened();
            }

            return success;
        }
    }

    /**
     * The derived class should invoke this method when the microphone open operation
     * is completed.  Use open() in client code.
     */
    protected void onMicrophoneOpened()
    {
        synchronized (mSyncState)
        {
            WtcLog.info(TAG, "onMicrophoneOpened()");
            if (mListenerState != null)
            {
                // With a listener set, the task goes to the listener to run; it runs here only
                // when there is no listener. Both happen while mSyncState is held.
                mListenerState.onMicrophoneOpened(mRunAfterOpened);
            }
            else if (mRunAfterOpened != null)
            {
                mRunAfterOpened.run();
            }
            // Cleared so each task is delivered at most once.
            mRunAfterOpened = null;
        }
    }

    /**
     * Prepares the microphone to stop capturing and forwarding audio.
     * The listener, if any, will emit a message when the microphone is fully closed.
     * 
     * @param fromClosedState the state passed on to the listener.
     * @param runAfterClosed (optional) a task to perform after the microphone is fully stopped/closed.
     * @return true if the microphone is closed.
     */
    public boolean close(boolean fromClosedState, Runnable runAfterClosed)
    {
        synchronized (mSyncState)
        {
            WtcLog.info(TAG, "onMicrophoneClosed()");
            boolean success = false;
            mRunAfterClosed = runAfterClosed;

            // When the device still reports open, runAfterClosed stays pending until the derived
            // class calls onMicrophoneClosed.
            success = !isOpen();
            if (success)
            {
                onMicrophoneClosed(fromClosedState);
            }

            return success;
        }
    }

    /**
     * The derived class should invoke this method when the microphone close operation
     * is completed.  Use close() in client code.
     */
    protected void onMicrophoneClosed(boolean fromClosedState)
    {
        synchronized (mSyncState)
        {
            if (mListenerState != null)
            {
                mListenerState.onMicrophoneClosed(fromClosedState, mRunAfterClosed);
            }
            else if (mRunAfterClosed != null)
            {
                mRunAfterClosed.run();
            }
            // Cleared so each close task is delivered at most once.
            mRunAfterClosed = null;
        }
    }

    /**
     * Sets the microphone level.
     *
     * @param level the currently observed level.
     */
    public abstract void setLevel(int level);

    /**
     *  Forwards a captured buffer to the buffer listener, if any.
     *  Derived class should call this method when data is available.
     *
     *  @param buffer the unencoded sample stream
     */
    void onMicrophoneBuffer(short[] buffer)
    {
        synchronized (mSyncBuffer)
        {
            // Collect analytics
            synchronized (WtcMediaDeviceMicrophone.class)
            {
                sBytesCapturedLifetime += (buffer.length * 2);
            }

            // Notify.
            if (mListenerBuffer != null)
            {
                // Called while mSyncBuffer is held, so setBufferListener waits until this returns.
                mListenerBuffer.onMicrophoneBuffer(buffer);
            }
        }
    }

    /**
     * Gets the current microphone level.
     *
     * @return microphone level.
     */
    public abstract int getLevel();

    /**
     * @return true if the underlying device is open.
     */
    public abstract boolean isOpen();

    /**
     * Encodes the incoming buffer.
     *
     * @param bufferUnencoded samples captured
     * @param bufferEncoded the encoded buffer
     * @return the number of bytes encoded
     */
    public int encode(short[] bufferUnencoded, int offset, int length, byte[] bufferEncoded)
    {
        // The counter adds the byte count the encoder returns; with raw copy, 160 samples add 320.
        int bytesEncoded = mMediaEncoder.encode(bufferUnencoded, offset, length, bufferEncoded);

        // Collect analytics.
        synchronized (WtcMediaDeviceMicrophone.class)
        {
            sBytesEncodedLifetime += bytesEncoded;
        }

        return bytesEncoded;
    }

    /**
     * Test value for option 2; as a short it wraps from 32767 to -32768.
     */
    private short buffershort = 0;

    /**
     * Logs the unencoded samples; option 1 replaces them with silence,
     * option 2 with a constant value that grows on each call.
     */
    private short[] logUnencodedSendData(short[] bufferUnencoded, int offset, int length, final int MIC_SEND_UNENCODED_TEST)
    {
        if (MIC_SEND_UNENCODED_TEST == 1)
        {
            // A fresh zeroed array of the same length replaces the samples, and the caller's array
            // is left unchanged.
            bufferUnencoded = new short[bufferUnencoded.length];

        }
        else if (MIC_SEND_UNENCODED_TEST == 2)
        {
            bufferUnencoded = new short[bufferUnencoded.length];
            // Fills indices 0 to length - 1 of the new array with the current test value.
            for (int i = 0; i < length; i++)
            {
                bufferUnencoded[i] = (short) (buffershort);
            }
            buffershort++;
        }

        // Index of the last sample logged, which needs length of at least 1; with offset 0 and
        // length 0 it is -1 and the final read throws.
        int max = offset + length - 1;
        StringBuilder sb = new StringBuilder(length);
        sb.append("{");
        for (int i = offset; i < max; i++)
        {
            sb.append(bufferUnencoded[i] + ", ");
        }
        sb.append(bufferUnencoded[max] + "}");
        String test = sb.toString();
        // Log debug information

        WtcLog.info("MicDataSentUnencoded", test, WtcLog.LOG_CATEGORIES.DATA);

        // Callers must use the returned array to get the replaced test samples.
        return bufferUnencoded;
    }

    /**
     * Provides a forum for listening for buffers of data captured by the microphone.
     */
    public interface IWtcMediaMicrophoneBufferListener
    {
        /**
         * Invoked when the microphone provides a buffer of audio data.
         *
         * @param buffer the audio samples.
         */
        void onMicrophoneBuffer(short[] buffer);
    }

    /**
     * Provides a forum for listening for microphone state changes.
     */
    public interface IWtcMediaMicrophoneStateListener
    {
        /**
         * The platform should call this method when the microphone has completed opening.
         *
         * @param runAfterOpened (optional) a task to be executed afterward.
         */
        void onMicrophoneOpened(final Runnable runAfterOpened);

        /**
         * The platform should call this method when the microphone has completed closing.
         *
         * @param fromClosedState provides the state of the microphone
         * @param runAfterClosed (optional) a task to be executed afterward.
         */
        void onMicrophoneClosed(boolean fromClosedState, final Runnable runAfterClosed);
    }
}

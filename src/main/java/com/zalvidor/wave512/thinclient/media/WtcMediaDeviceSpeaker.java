/*
 * Buffers incoming encoded audio frames for a speaker and supplies decoded PCM to a playback loop
 * provided by subclasses. write() copies each frame into a pooled Spare and puts it on a blocking
 * queue. dequeueDecoded() takes the next Spare, decodes it with the media decoder (a raw-copy
 * codec by default) and returns the Spare to the pool for reuse. A buffer listener can veto
 * playback, in which case silence is produced without touching the queue. A state listener hears
 * about opening and closing, and the time of the last write drives the inactivity check.
 */
package com.zalvidor.wave512.thinclient.media;

import static com.zalvidor.wave512.thinclient.logging.WtcLog.*;
import static com.zalvidor.wave512.thinclient.logging.WtcLog.LOG_CATEGORIES.DATA;

import com.zalvidor.wave512.thinclient.util.WtcArrayBlockingQueue;
import com.zalvidor.wave512.thinclient.util.WtcArrayQueue;

public abstract class WtcMediaDeviceSpeaker
{
    private static final String TAG = TAG(WtcMediaDeviceSpeaker.class);

    public interface IWtcMediaSpeakerStateListener
    {
        void onSpeakerOpening();
        void onSpeakerClosed(boolean error);
    }

    interface IWtcMediaSpeakerBufferListener
    {
        boolean onSpeakerBuffer();
    }

    /**
     * While true, write() drops every frame without queueing it and without updating the
     * last-write time.
     */
    private boolean mIgnoreRx;

    private IWtcMediaSpeakerStateListener mListenerState;
    private IWtcMediaSpeakerBufferListener mListenerBuffer;

    private WtcMediaCodec mMediaDecoder;

    /**
     * Stays 0 until the first accepted write, so isInactive() is true before any audio has
     * arrived.
     */
    private long mLastWrittenTime;
    private final WtcArrayBlockingQueue mQueueEncoded = new WtcArrayBlockingQueue("QueueSpeakerEncoded");
    private final SparePool mSparePool = new SparePool();

    /**
     * A reusable byte buffer. setLength reallocates only when the requested length differs, so a
     * Spare taken for 160 bytes and reused for 160 keeps its array, while 200 gets a fresh array.
     */
    private static class Spare
    {
        private byte[] buffer;
        private int length;

        Spare(final int length) 
        {
            buffer = null;
            // The length is zeroed first so that setLength allocates for any non-zero requested
            // length.
            this.length = 0;
            setLength(length);
        }
        
        public void setLength(int length)
        {
            if (this.length != length)
            {
                buffer = new byte[length];
                this.length = length;
            }
        }
    }

    /**
     * Shared between the writing thread, which removes Spares, and the playback thread, which adds
     * them back. Every access therefore locks the queue.
     */
    private static class SparePool
    {
        private final WtcArrayQueue queueSpares = new WtcArrayQueue("QueueSpeakerSpares");

        void maintenance(boolean clear)
        {
            synchronized (queueSpares)
            {
                queueSpares.maintenance(clear);
            }
        }

        /**
         * Reuses a pooled Spare, resized as needed, or creates a new one when the pool is empty,
         * so steady traffic stops allocating.
         */
        protected Spare remove(int length)
        {
            synchronized (queueSpares)
            {
                Spare spare;
                if (queueSpares.isEmpty())
                    spare = new Spare(length);
                else
                {
                    spare = (Spare)queueSpares.remove();
                    spare.setLength(length);
                }

                return spare;
            }
        }

        protected void add(Spare spare)
        {
            synchronized (queueSpares)
            {
                queueSpares.add(spare);
            }
        }
    }

    protected WtcMediaDeviceSpeaker()
    {
        setMediaDecoder(null);
    }

    void setMediaDecoder(final WtcMediaCodec mediaDecoder)
    {
        // A null decoder falls back to WtcMediaCodecRawCopy, so mMediaDecoder is never null after
        // construction.
        mMediaDecoder = (mediaDecoder == null)
            ? new WtcMediaCodecRawCopy()
            : mediaDecoder;
    }

    void setStateListener(final IWtcMediaSpeakerStateListener listener)
    {
        mListenerState = listener;
    }

    public void setBufferListener(final IWtcMediaSpeakerBufferListener listener)
    {
        mListenerBuffer = listener;
    }

    public boolean isIgnoringAudio()
    {
        return mIgnoreRx;
    }

    void allowAudio()
    {
        info(TAG, "speaker.mIgnoreRx = false");
        mIgnoreRx = false;
    }

    void ignoreAudio()
    {
        info(TAG, "speaker.mIgnoreRx = true");
        mIgnoreRx = true;
    }

    /**
     * Only notifies the state listener. Subclasses start the actual playback.
     */
    protected void open()
        throws WtcMediaExceptionPlatform
    {
        final IWtcMediaSpeakerStateListener listener = mListenerState;
        if (listener != null) listener.onSpeakerOpening();
    }

    public void clearAudioQueue(){
        mQueueEncoded.clear();
    }

    public void close(final boolean error)
    {
        // Pending frames are discarded before the listener hears about the close.
        mQueueEncoded.clear();

        final IWtcMediaSpeakerStateListener listener = mListenerState;
        if (listener != null) listener.onSpeakerClosed(error);
    }

    private boolean onSpeakerBuffer()
    {
        // With no buffer listener set, playback is always allowed.
        boolean mayPlay = true;

        final IWtcMediaSpeakerBufferListener listener = mListenerBuffer;
        if (listener != null) mayPlay = listener.onSpeakerBuffer();

        return mayPlay;
    }

    private void enqueueEncodedCopy(final byte[] bufferEncoded)
    {
        // The frame is copied, so the caller may reuse bufferEncoded as soon as write() returns.
        final Spare spareEncoded = mSparePool.remove(bufferEncoded.length);
        spareEncoded.length = bufferEncoded.length;
        System.arraycopy(bufferEncoded, 0, spareEncoded.buffer, 0, bufferEncoded.length);
        mQueueEncoded.add(spareEncoded);
    }

    int dequeueDecoded(short[] bufferDecoded)
        throws InterruptedException
    {
        /* Decodes the next queued frame, or returns -1 if none arrives before the poll timeout.  When the buffer
           listener refuses playback, a silent buffer is returned instead. */

        int bytesWrittenToBufferDecoded;
        if (onSpeakerBuffer())
        {
            // Blocks for up to 75000, the same figure isInactive uses, waiting for a frame.
            final Spare spareEncoded = (Spare)mQueueEncoded.poll(75000);

            if (spareEncoded != null)
            {
                bytesWrittenToBufferDecoded = mMediaDecoder.decode(spareEncoded.buffer, spareEncoded.length, bufferDecoded);
                // Returned to the pool only after decoding, so the next write can reuse this
                // buffer.
                mSparePool.add(spareEncoded);
            }
            else
            {
                /* Return without having written anything in the buffer. */
                bytesWrittenToBufferDecoded = -1;
            }
        }
        else
        {
            /* Don't block on queue since we won't be playing audio anyway in this moment, but return duration
               equivalent of an empty buffer. */
            bytesWrittenToBufferDecoded = bufferDecoded.length;

            // The whole buffer is zeroed, so a 320-sample buffer yields 320 zeros and 320 is
            // returned.
            for (int i = 0; i< bytesWrittenToBufferDecoded; ++i)
            {
                bufferDecoded[i] = 0;
            }
        }

        return bytesWrittenToBufferDecoded;
    }

    protected void write(final byte[] bufferEncoded)
        throws WtcMediaExceptionPlatform
    {
        // A null frame, or any frame while audio is ignored, is dropped silently.
        if ((bufferEncoded != null) && !isIgnoringAudio())
        {
            mLastWrittenTime = System.currentTimeMillis();
            enqueueEncodedCopy(bufferEncoded);
        }
    }

    boolean isInactive()
    {
        // For example, a last write at 1000 and a current time of 76000 gives 75000, which counts
        // as inactive.
        return System.currentTimeMillis() - mLastWrittenTime >= 75000;
    }

    private void logData(byte[] data, String strFrom)
    {        
        final int bytesRead = data.length;
        int i = 0;
        int len = bytesRead -1;
        StringBuilder sb = new StringBuilder(bytesRead * 5);
        for(i = 0; i <len; i++)
        {
            StringBuilder sb_temp = new StringBuilder(4);
            sb_temp.append(Integer.toHexString(data[i] & 0xffff));
            while(sb_temp.length()<4){
                sb_temp.insert(0,"0");
            }
            
            sb.append(sb_temp.toString()).append(" ");
        }
        StringBuilder sb_temp = new StringBuilder(4);
        sb_temp.append(Integer.toHexString(data[len] & 0xffff));
        while(sb_temp.length()<4){
            sb_temp.insert(0, "0");
        }
        
        sb.append(sb_temp.toString());
        String temp = sb.toString();
        info(strFrom, temp,DATA);
    }

    public abstract void setVolume(int level);

    public abstract int getVolume();

    public abstract boolean isOpen();
}

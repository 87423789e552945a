package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Responsible for managing the encoding and decoding OPUS audio stream with
 * the backend servers.
 */
public class WtcMediaCodecOPUSPlatform extends WtcMediaCodec
{
    private static final String TAG = WtcLog.TAG(WtcMediaCodecOPUSPlatform.class);

    /**
     * Created once in the constructor; initialize and close act on this same instance.
     */
    private final OPUSCodec mCodec;

    private int mGain;

    /**
     * Initializes the OPUSCodec.
     *
     * @param passedGain the audio gain.
     */
    public WtcMediaCodecOPUSPlatform(int passedGain)
    {
        mGain = passedGain;
        // The gain is handed over at construction and passed again to initialize, encode and
        // decode.
        mCodec = new OPUSCodec(mGain);
    }

    @Override
    public String getName()
    {
        return mCodec.getName();
    }

    @Override
    public int getSampleRate()
    {
        return 16000;
    }

    /**
     * @return the number of milliseconds per frame.
     */
    @Override
    public int getMillisecondsPerFrame()
    {
        return 20;
    }

    /**
     * OPUS codec is not a fixed length.
     *
     * @return the number of bytes (2 bytes per short integer) in 20 mS.
     */
    @Override
    public int getBytesPerFrame()
    {
        return 320;
    }

    @Override
    protected boolean initialize()
    {
        // Uses the current mGain, which setGain may have changed since construction.
        return mCodec.initialize(mGain);
    }

    @Override
    public void close()
    {
        mCodec.close();
    }

    /**
     * Decodes the OPUSCodec.
     *
     * @param bufferEncoded the encoded buffer.
     * @param encodedlength the length to decode.
     * @param bufferUnencoded the unencoded buffer.
     */
    @Override
    public int decode(byte[] bufferEncoded, int encodedlength, short[] bufferUnencoded)
    {
        return mCodec.decode(bufferEncoded, encodedlength, bufferUnencoded, mGain);
    }

    /**
     * Encodes the OPUSCodec.
     *
     * @param bufferUnencoded the unencoded buffer.
     * @param position the position of the unencoded buffer.
     * @param unencodedLength the length to encode.
     * @param bufferEncoded the encoded buffer.
     *
     * @return the number of bytes encoded.
     */
    @Override
    public int encode(short[] bufferUnencoded, int position, int unencodedLength, byte[] bufferEncoded)
    {
        return mCodec.encode(bufferUnencoded, position, unencodedLength, bufferEncoded, mGain);
    }

    /**
     * Sets the gain.
     *
     * @param gain the new gain.
     *
     * @return the result of setting the gain on the codec.
     */
    int setGain(int gain)
    {
        // The new gain is stored before the codec call, so later encode and decode calls use it
        // whatever setGain returns.
        mGain = gain;
        return mCodec.setGain(mGain);
    }
}

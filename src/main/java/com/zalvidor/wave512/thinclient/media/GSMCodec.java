package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.logging.WtcLog;

/**
 * Responsible for encoding and decoding Wtc traffic using the GSM codec.
 */
public class GSMCodec extends Codec
{
    private static final String TAG = WtcLog.TAG(GSMCodec.class);
    private static final String LIB_PATH = "gsmlib";
    private static final String LIB_NAME = "GSM";

    /**
     * This flag is static, so all instances share it: one close() turns encode and decode into
     * no-ops for every instance.
     */
    protected static boolean isInitialized = false;

    /**
     * Default constructor.
     */
    public GSMCodec()
    {
        // Initialization failures are only logged; the instance is still built, and its encode and
        // decode return 0.
        initialize();
    }

    /**
     * @return gets the name of the codec.  Useful for logging.
     */
    @Override
    public String getName()
    {
        return LIB_NAME;
    }

    /**
     * Initializes the underlying GSM encoder/decoder.
     *
     * @return true if the GSM library has been initialized.
     */
    public boolean initialize()
    {
        // loadLibrary runs on every call, which logs an "already loaded" warning on repeats;
        // InitLib runs only while not yet initialized.
        if (loadLibrary(LIB_PATH) && isInitialized == false)
        {
            try
            {
                // Only a return value of 1 counts as success; any other value leaves the flag
                // false, so the next initialize() retries.
                isInitialized = InitLib() == 1;
            }
            catch (Exception ex)
            {
                WtcLog.error(TAG, "EXCEPTION: Could not initialize gsmlib lib", ex, WtcLog.LOG_CATEGORIES.DATA);
            }
        }
        return isInitialized;
    }
    /**
     * Closes the underlying GSM encoder/decoder.
     */
    public void close()
    {
        if (isInitialized == true)
        {
            // The native return value is ignored, and the flag is cleared regardless.
            Close();
            isInitialized = false;
        }
    }

    /**
     * Encodes using the gsmlib.
     *
     * @param bufferUnencoded buffer containing an unencoded waveform.
     * @param position position with the buffer.
     * @param numberToEncode number of samples to encode.
     * @param bufferEncoded the bufferUnencoded encoded.
     * @return number of bytes encoded.
     */
    public int encode(short[] bufferUnencoded, int position, int numberToEncode, byte[] bufferEncoded)
    {
        int numberEncoded = 0;

        // When not initialized, no buffer is touched and 0 is returned.
        if (isInitialized == true)
        {
            WtcLog.info(TAG, "Encode length[Unencoded]=" + numberToEncode, WtcLog.LOG_CATEGORIES.DATA);

            // The whole encoded array is offered as output capacity, not just the part after any
            // position.
            numberEncoded = Encode(bufferUnencoded, position, numberToEncode, bufferEncoded, bufferEncoded.length);
        }
        return numberEncoded;
    }

    /**
     * Decodes using the gsmlib.
     *
     * @param bufferEncoded  an encoded waveform.
     * @param encodedlength number of bytes encoded.
     * @param bufferUnencoded the buffer receiving the decoded samples.
     * @return the number decoded.
     */
    public int decode(byte[] bufferEncoded, int encodedlength, short[] bufferUnencoded)
    {
        int numberDecoded = 0;

        if (isInitialized == true)
        {
            // The full length of bufferUnencoded is passed as the capacity for decoded samples.
            numberDecoded = Decode(bufferEncoded, encodedlength, bufferUnencoded, bufferUnencoded.length);
        }
        return numberDecoded;
    }

    /**
     * This is the declared C function.  The CLOSE command.
     *
     * @return the return value of the C GSM library function.
     */
    private native int Close();

    /**
     * This is the declared C function.  The DECODE command.
     *
     * @param in_buffer an encoded waveform.
     * @param encodedlength the number of bytes to decode.
     * @param unencoded_buffer the unencoded buffer to receive the unencoded waveform.
     * @param size the size the unencoded buffer can receive.
     * @return the number decoded and placed in the unencoded_buffer.
     */
    private native int Decode(byte[] in_buffer, int encodedlength, short[] unencoded_buffer, int size);

    /**
     * This is the declared C function.  The ENCODE command.
     *
     * @param unencoded_buffer the unencoded waveform.
     * @param position the position within the unencoded buffer.
     * @param decodedlength the number of samples in the unencoded buffer to encode.
     * @param encoded_buffer the encoded waveform.
     * @param givensize the size the encoded buffer can receive.
     * @return the number of bytes encoded.
     */
    private native int Encode(short[] unencoded_buffer, int position, int decodedlength, byte[] encoded_buffer, int givensize);

    /**
     * This is the declared C function.  The INIT command.
     *
     * @return the value returned by the GSM library, 1 for success.
     */
    private native int InitLib();
}

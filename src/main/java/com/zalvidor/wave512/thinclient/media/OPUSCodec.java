package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import java.util.Arrays;

/**
 * A wrapper for the OPUSCodec native library
 */
public class OPUSCodec implements WtcMediaCodec
{
    private static final String LIB_PATH="opuslib";

    /**
     * Shared by every instance. It is set only after the library loads and InitLib returns 0, so a
     * failed attempt is tried again on the next checkInitialized call.
     */
    private static boolean isInitialized;

    public OPUSCodec()
    {
        initialize();
    }

    /**
     * Loads the opuslib native library and initializes the encoder and decoder.
     * This will not redo the initialization.
     */
    private synchronized void initialize()
    {
        if (!isInitialized)
        {
            try
            {
                Log.d("Loading native OPUS library: " + LIB_PATH);
                // The name is mapped to the platform file name, for example libopuslib.so on Linux
                // or Android.
                System.loadLibrary(LIB_PATH);

                Log.d("Initializing OPUS Codec");
                final int result = InitLib();
                // A non-zero result is raised as an error so that isInitialized stays false and
                // the failure reaches the catch below.
                if (result != 0)
                    throw new ExceptionInInitializerError("InitLib() returned: " + result);

                isInitialized = true;
            }
            catch (final Throwable e)
            {
                // Load and init failures are logged, not rethrown, so the constructor still
                // returns an object.
                Log.e(e, "Could not initialize native OPUS library");
            }
        }
    }

    @Override
    public int encode(final short[] rawInput, final byte[] encodedOutput)
    {
        // This retries initialization if it failed before. The native call below runs whatever the
        // outcome.
        checkInitialized();

        return Encode(rawInput, encodedOutput);
    }

    @Override
    public int decode(final byte[] encodedInput, final short[] rawOutput)
    {
        checkInitialized();

        return Decode(encodedInput, rawOutput);
    }

    @Override
    public void setGain(final int gain)
    {
        checkInitialized();

        Log.i("Updating OPUS Codec gain to " + gain);
        SetGain(gain);
    }

    @Override
    public int getNumberOfSamples(final byte[] encodedOpusPacket)
    {
        // Callers use this to size rawOutput before calling decode.
        final int samples = GetNumberOfSamples(encodedOpusPacket);

        Log.v("There are " + samples + " raw audio samples in OPUS packet: " + Arrays.toString(encodedOpusPacket));
        return samples;
    }

    @Override
    public void resetEncoderState()
    {
        Log.v("Resetting encoder state");
        ResetEncoderState();
    }

    @Override
    public void resetDecoderState()
    {
        Log.v("Resetting decoder state");
        ResetDecoderState();
    }

    private void checkInitialized()
    {
        if (!isInitialized)
        {
            Log.w("OPUS Codec is not initialized");
            initialize();
        }
    }

    private native int Encode(short[] rawInput, byte[] encodedOutput);
    private native int Decode(byte[] encodedInput, short[] rawOutput);
    private native int InitLib();
    private native int SetGain(int percent);
    private native int GetNumberOfSamples(byte[] encodedData);
    private native void ResetEncoderState();
    private native void ResetDecoderState();
}

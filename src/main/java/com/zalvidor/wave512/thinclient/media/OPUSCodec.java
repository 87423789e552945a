package com.zalvidor.wave512.thinclient.media;

import com.zalvidor.wave512.thinclient.sdk.logging.Log;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusPacketInfo;

import java.util.Arrays;

/**
 * A wrapper for the OPUSCodec native library. The native library is not available, so its calls
 * hand on to the pure-Java Opus codec Concentus: 16 kHz mono, the frame size given by the
 * callers' buffers (20 ms, 320 samples).
 */
public class OPUSCodec implements WtcMediaCodec
{
    private static final String LIB_PATH="opuslib";

    /**
     * Shared by every instance. It is set only after the library loads and InitLib returns 0, so a
     * failed attempt is tried again on the next checkInitialized call.
     */
    private static boolean isInitialized;

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    // Opus's own "bad argument" error, returned when the codec refuses a call
    private static final int OPUS_BAD_ARG = -1;

    // One encoder and one decoder for the process, as the native library held them
    private static OpusEncoder encoder;
    private static OpusDecoder decoder;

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
                Log.d("Loading OPUS library (Concentus in place of " + LIB_PATH + ")");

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

    private int Encode(short[] rawInput, byte[] encodedOutput)
    {
        try
        {
            return encoder.encode(rawInput, 0, rawInput.length, encodedOutput, 0, encodedOutput.length);
        }
        catch (final OpusException e)
        {
            Log.e(e, "OPUS encode failed");
            return OPUS_BAD_ARG;
        }
    }

    private int Decode(byte[] encodedInput, short[] rawOutput)
    {
        try
        {
            return decoder.decode(encodedInput, 0, encodedInput.length, rawOutput, 0, rawOutput.length, false);
        }
        catch (final OpusException e)
        {
            Log.e(e, "OPUS decode failed");
            return OPUS_BAD_ARG;
        }
    }

    private int InitLib()
    {
        try
        {
            encoder = new OpusEncoder(SAMPLE_RATE, CHANNELS, OpusApplication.OPUS_APPLICATION_VOIP);
            decoder = new OpusDecoder(SAMPLE_RATE, CHANNELS);
            return 0;
        }
        catch (final OpusException e)
        {
            Log.e(e, "OPUS codec could not be created");
            return OPUS_BAD_ARG;
        }
    }

    /**
     * The decoder's output gain, in Opus's Q8 dB units (-32768 to 32767).
     */
    private int SetGain(int percent)
    {
        decoder.setGain(percent);
        return 0;
    }

    private int GetNumberOfSamples(byte[] encodedData)
    {
        return OpusPacketInfo.getNumSamples(encodedData, 0, encodedData.length, SAMPLE_RATE);
    }

    private void ResetEncoderState()
    {
        encoder.resetState();
    }

    private void ResetDecoderState()
    {
        decoder.resetState();
    }
}

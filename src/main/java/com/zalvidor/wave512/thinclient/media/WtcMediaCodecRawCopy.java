package com.zalvidor.wave512.thinclient.media;

/**
 * Responsible for copying a PCM audio stream between 16 bit samples and
 * little-endian bytes.
 */
public class WtcMediaCodecRawCopy extends WtcMediaCodec
{
    private static final String LIB_NAME = "RawCopy";

    @Override
    public String getName()
    {
        return LIB_NAME;
    }

    @Override
    public int getSampleRate()
    {
        return 8000;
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
     * Provides the byte count for a duration: half the minimum buffer size.
     *
     * @param milliseconds the number of milliseconds.
     * @param minbuffSize the minimum buffer size.
     */
    @Override
    public int getByteCountForDuration(int milliseconds, int minbuffSize)
    {
        return minbuffSize / 2;
    }

    /**
     * PCM 2 bytes per sample.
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
        return true;
    }

    @Override
    public void close()
    {
    }

    /**
     * Decodes the buffer.
     *
     * @param bufferEncoded the encoded bytes to decode.
     * @param encodedlength the length within the bufferEncoded to decode.
     * @param bufferUnencoded the buffer receiving the decoded samples.
     * @return the number of samples decoded.
     */
    @Override
    public int decode(byte[] bufferEncoded, int encodedlength, short[] bufferUnencoded)
    {
        int idx = 0;
        int pos = 0;
        // Expects an even encodedlength: each step reads two bytes and writes one sample, so
        // bufferUnencoded needs encodedlength / 2 entries.
        while (pos < encodedlength)
        {
            // Little-endian: the low byte is masked so its sign bit does not fill the high byte.
            // For example, bytes 0x34 then 0x12 give 0x1234.
            bufferUnencoded[idx++] = (short) ((bufferEncoded[pos + 1] << 8) | (bufferEncoded[pos]) & 0xFF);
            pos += 2;
        }
        return idx;
    }

    /**
     * Encodes a buffer.
     *
     * @param bufferUnencoded the unencoded samples.
     * @param offset the sample position within the buffer.
     * @param length the number of samples to encode.
     * @param bufferEncoded the output encoded bytes
     * @return the number of bytes encoded.
     */
    @Override
    public int encode(short[] bufferUnencoded, int offset, int length, byte[] bufferEncoded)
    {
        int pos = 0;
        // Output always starts at index 0 of bufferEncoded and needs 2 * length bytes; 160 samples
        // give 320 bytes.
        for (int i = offset; i < (offset + length); i++)
        {
            bufferEncoded[pos++] = (byte) (bufferUnencoded[i] & 0xFF);
            // The shift keeps the sign and the mask keeps only the high byte: -2 (0xFFFE) is
            // written as 0xFE, 0xFF.
            bufferEncoded[pos++] = (byte) ((bufferUnencoded[i] >> 8) & 0xFF);
        }
        return pos;
    }
}

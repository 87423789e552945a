package com.zalvidor.wave512.thinclient.media;

/**
 * This is a media codec interface for encoding and decoding audio data.
 */
public interface WtcMediaCodec
{
    /**
     * Gain is bounded by the signed 16-bit range, -32768 to 32767, although setGain's parameter is
     * named percent.
     */
    int MIN_GAIN = Short.MIN_VALUE;
    int MAX_GAIN = Short.MAX_VALUE;

    /**
     * Encodes a raw PCM audio sample array into the Wave512 protocol
     * supported format.
     * 
     * @param rawInput - the raw audio input array of samples to encode
     * @param encodedOutput - the output byte array that will be appended, holding the compressed audio
     * @return the length of the compressed audio output array
     */
    int encode(short[] rawInput, byte[] encodedOutput);
    
    /**
     * Decodes a Wave512 protocol supported audio byte array back into
     * raw PCM format. The output audio array must be sized using the
     * getNumberOfSamples() API call on the encoded input array.
     * 
     * @param encodedInput - the input array containing the compressed audio
     * @param rawOutput - the output array of samples holding the decompressed audio
     * @return the length of the raw audio output array
     * 
     * @see #getNumberOfSamples
     */
    int decode(byte[] encodedInput, short[] rawOutput);

    /**
     * Adjusts the amount of applied gain to the raw audio, the gain
     * must be boxed between MIN_GAIN and MAX_GAIN. 
     * 
     * @param percent - amount of gain, between MIN_GAIN and MAX_GAIN
     */
    void setGain(int percent);

    /**
     * Helper function that will calculate the buffer_size of the decoded audio
     * given an encoded OPUS packet. It is required to call this function prior to decoding, to correctly size
     * the decoded output array.
     * 
     * @param encodedData - the encoded opus data
     * @return the number of samples of audio represented by the packet
     */
    int getNumberOfSamples(byte[] encodedData);

    /**
     * Resets the state of the codec if it is encoding, this is helpful when
     * starting a new encoded stream. 
     */
    void resetEncoderState();

    /**
     * Resets the state of the codec if it is decoding, this is helpful when
     * starting a new encoded stream. 
     */
    void resetDecoderState();
}

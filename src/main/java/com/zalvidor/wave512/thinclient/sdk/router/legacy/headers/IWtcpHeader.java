package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * Base WTCP header.
 * All WTCP headers should derive from this class.
 *
 */
public abstract class IWtcpHeader {

    /**
     * Returns the maximum number for a sequence number header field
     *
     * @return the maximum number for a sequence number header field
     */
    public int getSequenceNumberMaximum() {
        // For example 12 bits gives 4095. With 31 bits the result overflows to exactly
        // Integer.MAX_VALUE, which is still correct.
        return (1 << getSequenceNumberBits()) - 1;
    }

    /**
     * Normalizes a sequence number so it is within the acceptable range
     *
     * @param sequenceNumber the sequence number to normalize
     * @return the normalized sequence number
     */
    public int normalizeSequenceNumber(final long sequenceNumber) {
        // The mask works as modulo 2^bits and also wraps negative values. With 12 bits, 4097
        // becomes 1 and -1 becomes 4095.
        return (int)(sequenceNumber & this.getSequenceNumberMaximum());
    }

    /**
     * Returns the payload offset for the header as a whole:
     * the offset where this WTCP header structure resides plus its size
     *
     * @return the payload offset for the header as a whole
     */
    public int getPayloadOffset(){
        return this.getOffset() + this.getSize();
    }

    /**
     * Instantiates a new WTCP header and initializes all fields to defaults
     */
    protected IWtcpHeader() {
        // This runs before subclass field initializers, which may later overwrite what reset()
        // set.
        reset();
    }

    /**
     * Instantiates a new WTCP header from a stream
     *
     * @param stream The stream used to create the WTCP header
     */
    protected IWtcpHeader(final IWtcMemoryStream stream) {
        // The boolean result is discarded, so a stream that is too short still builds a header.
        // getOffset and getSize run here before the subclass is initialised.
        loadNetworkToHostOrder(stream);
    }

    /**
     * Reset the fields of the WTCP header
     */
    public abstract void reset();

    /**
     * Dumps all header fields from host order to network order
     *
     * @param stream The stream to which to store the WTCP header fields
     */
    public void dumpHostToNetworkOrder(final IWtcMemoryStream stream) {
        // The stream only grows to fit offset plus size and is never shrunk.
        if (stream.getLength() < this.getPayloadOffset()) {
            stream.setLength(this.getPayloadOffset());
        }

        // The stream is left at the header offset so that fields can be written from there.
        stream.setPosition(this.getOffset());
    }

    /**
     * Create fields from a given byte stream.
     * Positions the stream at the header offset if it is long enough.
     *
     * @param stream The stream to be used to obtain the fields
     * @return True if fields successfully loaded, false otherwise
     */
    public boolean loadNetworkToHostOrder(final IWtcMemoryStream stream) {
        // When the stream is too short this returns false and leaves the position unchanged.
        if (stream.getLength() < this.getPayloadOffset()) {
            return false;
        }

        stream.setPosition(this.getOffset());
        return true;
    }

    /**
     * Returns a string representation of the header using the 'x' format
     *
     * @return a string representation of the header
     */
    @Override
    public String toString() {
        return this.toString('x');
    }

    /**
     * Returns a string representation of the header in specified format.
     *
     * @param format The format character to use for creating the string
     * @return a string representing the WTCP header
     */
    public abstract String toString(char format);

    /**
     * Returns the number of bits used for the sequence number header field
     *
     * @return the number of bits used for the sequence number header field
     */
    public abstract int getSequenceNumberBits();

    /**
     * Returns the offset where this structure resides within another structure
     *
     * @return the offset within the structure where this structure resides
     */
    public abstract int getOffset();

    /**
     * Returns the size of the derived header structure.
     * It excludes the offset where this WTCP header structure resides
     *
     * @return the size of the derived header structure
     */
    public abstract int getSize();
}

package com.zalvidor.wave512.thinclient.protocol.headers;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;

/**
 * Generic WTCP header
 */
public abstract class IWtcpHeader
{
    /**
     * Gets the maximum value a sequence number of this header can reach.
     *
     * @return Sequence number maximum value.
     */
    public int getSequenceNumberMaximum()
    {
        // Example: 10 bits give 1023, 14 bits give 16383, 16 bits give 65535.
        return (1 << getSequenceNumberBits()) - 1;
    }

    /**
     * Normalizes the specified sequence number to this header's size.
     *
     * @param sequenceNumber
     *            Sequence number.
     *
     * @return Normalized sequence number (guaranteed to be <= getSequenceNumberMaximum()).
     */
    public int normalizeSequenceNumber(final long sequenceNumber)
    {
        // Only the low bits are kept, so values past the maximum wrap around. With 10 bits, 1030
        // becomes 6.
        return (int) (sequenceNumber & getSequenceNumberMaximum());
    }

    /**
     * Gets the specified WTCP payload's offset.
     *
     * @return Payload offset.
     */
    public int getPayloadOffset()
    {
        // First byte after this header: 0 + 4 = 4 for the common header, 4 + 2 = 6 for the media
        // header, 4 + 8 = 12 for the control header.
        return getOffset() + getSize();
    }

    /**
     * Constructor.
     */
    protected IWtcpHeader()
    {
        // Runs before subclass field initializers, so reset() overrides must cope with subclass
        // fields that are still null.
        reset();
    }

    /**
     * Constructor with network to host order conversion.
     *
     * @param buffer
     *            Memory buffer containing header data required.
     */
    protected IWtcpHeader(final IWtcMemoryStream buffer)
    {
        // Also runs before subclass initializers, and the result is discarded. On a short buffer
        // nothing is read and fields keep their zero defaults. Adding an initializer to a loaded
        // field would overwrite the value read here.
        loadNetworkToHostOrder(buffer);
    }

    /**
     * Host to network order conversion method.
     *
     * @param buffer
     *            Memory buffer to store data in (required).
     */
    public void dumpHostToNetworkOrder(final IWtcMemoryStream buffer)
    {
        // (overrides should call this implementation)
        if (buffer.getLength() < getPayloadOffset())
        {
            // Grows the buffer to cover the whole header. It is never shrunk.
            buffer.setLength(getPayloadOffset());
        }

        // Overrides write right after this call, so their fields land at the header's offset.
        buffer.setPosition(getOffset());
    }

    /**
     * Network to host order conversion method.
     *
     * @param buffer
     *            Memory buffer containing data required.
     * @return True if conversion successful, false otherwise.
     */
    public boolean loadNetworkToHostOrder(final IWtcMemoryStream buffer)
    {
        // (overrides should call this implementation)
        if (buffer.getLength() < getPayloadOffset())
        {
            // Too short to hold this header, so nothing is read and the position is left
            // unchanged.
            return false;
        }

        // Leaves the stream at the header start for the override's reads.
        buffer.setPosition(getOffset());

        return true;
    }

    /**
     * Reset method.
     */
    public abstract void reset();

    /**
     * Gets this header's offset.
     *
     * @return Header offset.
     */
    public abstract int getOffset();

    /**
     * Gets this header's size.
     *
     * @return Header size.
     */
    public abstract int getSize();

    /**
     * Gets the number of bits this header uses to represent its sequence number.
     *
     * @return Number of bits used by sequence number.
     */
    public abstract int getSequenceNumberBits();

    /**
     * Converts this header to a string.
     *
     * @return String equivalent of this header.
     */
    @Override
    public String toString()
    {
        return toString('x');
    }

    /**
     * Converts this header to a formatted string.
     *
     * @param format
     *            Format character denoting string format.
     * @return String equivalent of this header.
     */
    public abstract String toString(final char format);
}

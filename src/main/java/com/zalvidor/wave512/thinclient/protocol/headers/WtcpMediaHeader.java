package com.zalvidor.wave512.thinclient.protocol.headers;

import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * Class that contains methods for holding a media header for a WTCP message.
 */
public class WtcpMediaHeader extends IWtcpSubHeader
{
    /**
     * Metadata size (in bits).
     */
    public static final int METADATA_NUMBER_BITS = 15;
    /**
     * The number of bits dedicated to the sequence number field.
     */
    public static final int SEQUENCE_NUMBER_BITS = 16 - 2;
    /**
     * Size of the WTCP media header (in bytes).
     */
    public static final int SIZE = 2;
    /**
     * Stream ID size (in bits).
     */
    public static final int STREAM_ID_NUMBER_BITS = 16;

    /**
     * Stream ID (will not be sent as part of the header).
     */
    private int streamID;

    /**
     * Bit representation of the WTCP message header.
     */
    private int enhancedAndSequenceBits;

    /**
     * Constructor.
     */
    public WtcpMediaHeader()
    {
        // Leaves the top bit clear, which toString reports as "a=true".
        this(false);
    }

    /**
     * Constructor.
     *
     * @param enhanced
     *            Enhanced audio indicator.
     */
    public WtcpMediaHeader(final boolean enhanced)
    {
        this(enhanced, false, 0);
    }

    /**
     * Constructor.
     *
     * @param enhanced
     *            Enhanced audio indicator.
     * @param with16BitCrcAfterHeader
     *            16-bit CRC position indicator (unused).
     * @param sequenceNumber
     *            Sequence number.
     */
    public WtcpMediaHeader(final boolean enhanced, final boolean with16BitCrcAfterHeader, final int sequenceNumber)
    {
        setIsNotAudio(enhanced);
        setSequenceNumber(sequenceNumber);
    }

    /**
     * Constructor.
     *
     * @param buffer
     *            Memory buffer containing header data required.
     */
    public WtcpMediaHeader(final IWtcMemoryStream buffer)
    {
        super(buffer);
    }

    @Override
    public void dumpHostToNetworkOrder(final IWtcMemoryStream buffer)
    {
        super.dumpHostToNetworkOrder(buffer);
        // One 16-bit word after the 4-byte common header: bit 15 is the flag, bit 14 is touched by
        // no setter here, and bits 13-0 are the sequence number. streamID is not written.
        buffer.writeUInt16(this.enhancedAndSequenceBits);
    }

    /**
     * Gets the message type.
     *
     * @return Message type.
     */
    @Override
    public int getMessageType()
    {
        return 5;
    }

    /**
     * Gets whether the "Is Not Audio bit" is set.
     *
     * @return True if the "Is Not Audio bit" is set, false if otherwise.
     */
    public boolean getIsEnhanced()
    {
        // Reads the same bit that setIsNotAudio writes, so true means not audio.
        return ((this.enhancedAndSequenceBits & 0x8000) >> 15) == 1;
    }

    /**
     * Sets whether the "Is Not Audio bit" is set.
     *
     * @param enhanced
     *            True if the "Is Not Audio bit" is set, false if otherwise.
     */
    public void setIsNotAudio(final boolean enhanced)
    {
        final int value = enhanced ? 1 : 0;
        // Only bit 15 changes. Bit 14 and the sequence bits are kept.
        this.enhancedAndSequenceBits = ((value << 15) & 0x8000) | (~0x8000 & this.enhancedAndSequenceBits);
    }

    /**
     * Gets this header's sequence number.
     *
     * @return WTCP header sequence number.
     */
    public int getSequenceNumber()
    {
        // The mask is 0x3FFF, so results are 0..16383.
        return (this.enhancedAndSequenceBits & ((1 << SEQUENCE_NUMBER_BITS) - 1))
                >> 0;
    }

    /**
     * Sets this header's sequence number.
     *
     * @param sequenceNumber
     *            WTCP header sequence number.
     */
    public void setSequenceNumber(final int sequenceNumber)
    {
        // Wraps at 14 bits, so 16390 is stored as 6. Bits 15 and 14 are preserved.
        this.enhancedAndSequenceBits = (this.enhancedAndSequenceBits & ~((1 << SEQUENCE_NUMBER_BITS) - 1))
                | ((sequenceNumber << 0) & ((1 << SEQUENCE_NUMBER_BITS) - 1));
    }

    @Override
    public boolean loadNetworkToHostOrder(final IWtcMemoryStream buffer)
    {
        if (!super.loadNetworkToHostOrder(buffer))
        {
            return false;
        }

        // Keeps the whole word, including bit 14, so a later dump writes it back unchanged.
        this.enhancedAndSequenceBits = buffer.readUInt16();

        return true;
    }

    @Override
    public void reset()
    {
        // Clears the flag, so the header reads as audio with sequence 0. streamID is left as it
        // was.
        this.enhancedAndSequenceBits = 0;
    }

    /**
     * Sets whether this header carries audio (clears the "Is Not Audio bit" if so).
     *
     * @param audio
     *            True if audio, false if otherwise.
     */
    public void setIsAudio(final boolean audio)
    {
        setIsNotAudio(!audio);
    }

    @Override
    public int getOffset()
    {
        // Sits right after the 4-byte common header, so the payload starts at 4 + 2 = 6.
        return WtcpHeader.SIZE;
    }

    @Override
    public int getSize()
    {
        return SIZE;
    }

    @Override
    public int getSequenceNumberBits()
    {
        return SEQUENCE_NUMBER_BITS;
    }

    /**
     * Sets the WTCP stream ID. This will not be sent as part of the header.
     *
     * @param id
     *            WTCP stream ID.
     */
    public void setStreamID(final int id)
    {
        // Only stored here. dumpHostToNetworkOrder never writes it.
        this.streamID = id;
    }

    /**
     * Converts this object to a string representation.
     *
     * @return The this object in string format.
     */
    @Override
    public String toString(final char format)
    {
        final char lower = Character.toLowerCase(format);
        final StringBuffer out = new StringBuffer();

        out.append('{');

        // Prints the inverse of bit 15, so "a=true" means the bit is clear.
        out.append("a=").append(!getIsEnhanced());

        switch (lower)
        {
            case 'd':
            {
                out.append(",s=").append(WtcString.formatNumber(getSequenceNumber(), 5));
                break;
            }

            default:
            {
                out.append(",s=0x").append(WtcString.toHexString(getSequenceNumber(), 2));
                break;
            }
        }

        out.append('}');

        return out.toString();
    }
}

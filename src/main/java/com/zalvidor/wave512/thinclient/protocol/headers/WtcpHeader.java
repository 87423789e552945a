package com.zalvidor.wave512.thinclient.protocol.headers;

import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * Class that contains methods for holding the header of a WTCP message.
 */
public class WtcpHeader extends IWtcpHeader
{

    /**
     * Extended number class.
     */
    public static class ExtendedNumber
    {
        /**
         * The extended number.
         */
        public long large = 0L;
        /**
         * The number.
         */
        public int small = 0;
        /**
         * Number of extensions.
         */
        public int wraps = 0;

        /**
         * Reset method.
         */
        public void reset()
        {
            // Clears all three fields.
            this.large = this.wraps = this.small = 0;
        }

        /**
         * Constructor.
         */
        public ExtendedNumber()
        {

        }
    }

    /**
     * The current version used with the WTCP protocol.
     */
    public static final int CURRENT_VERSION = 2;
    /**
     * Maximum length.
     */
    public static final int MAX_LENGTH = (1 << 16) - 1;
    /**
     * The length of the WTCP header.
     */
    public static final int SIZE = 4;
    /**
     * Maximum payload length.
     */
    public static final int MAX_PAYLOAD_LENGTH = MAX_LENGTH - SIZE;
    /**
     * The number of bits dedicated to the sequence number field.
     */
    public static final int SEQUENCE_NUMBER_BITS = 10;

    /**
     * Bit representation of the WTCP message header.
     */
    private int versionTypeAndSequenceBits;

    /**
     * Message info (payload length in bytes for payload-carrying message types).
     */
    private int messageInfo;

    /**
     * Constructor.
     */
    public WtcpHeader()
    {
        // Defaults to message type 4, the type WtcpControlHeader reports, with sequence and info
        // set to zero.
        this(4);
    }

    /**
     * Constructor.
     *
     * @param messageType
     *            Message type.
     */
    public WtcpHeader(final int messageType)
    {
        this(messageType, 0, 0);
    }

    /**
     * Constructor.
     *
     * @param messageType
     *            Message type.
     * @param sequenceNumber
     *            Sequence number.
     * @param messageInfo
     *            Message info.
     */
    public WtcpHeader(final int messageType, final int sequenceNumber, final int messageInfo)
    {
        this(CURRENT_VERSION, messageType, sequenceNumber, messageInfo);
    }

    /**
     * Extends the specified sequence number relative to its last value (stored in the specified number argument). This method
     * will increment the extension count and maintain the resulting value in the specified number argument.
     *
     * @param number
     *            New number.
     *
     * @return Extended sequence number.
     */
    public long extendSequenceNumber(final ExtendedNumber number)
    {
        final int lastSeqNum;

        // The caller puts the new raw sequence number in small. large still holds the previous
        // extended value, and its low bits give the last raw number.
        lastSeqNum = normalizeSequenceNumber(number.large);

        // A drop of more than a quarter of the range (1023 / 4 = 255 for 10 bits) counts as a
        // wrap. Smaller drops are treated as the same cycle. For example, going from 1020 to 5
        // wraps, but going from 1020 to 1000 does not.
        if ((number.small < lastSeqNum) && ((lastSeqNum - number.small) > (getSequenceNumberMaximum() / 4)))
        {
            ++number.wraps;
        }

        // With 10 bits and one wrap, 5 extends to 1024 | 5 = 1029. small must already be within
        // 0..maximum, or it overlaps the wrap bits.
        number.large = (number.wraps << getSequenceNumberBits()) | number.small;

        return number.large;
    }

    /**
     * Gets this WTCP header's version.
     *
     * @return WTCP header version.
     */
    public int getVersion()
    {
        // First word layout: bits 15-13 hold version minus one, bits 12-10 message type, bits 9-0
        // sequence number. CURRENT_VERSION 2 is stored as 0x2000.
        return (byte) (((this.versionTypeAndSequenceBits & 0xe000) >> 13) + 1);
    }

    /**
     * Sets this WTCP header's version.
     *
     * @param version
     *            WTCP header version.
     */
    public void setVersion(final int version)
    {
        this.versionTypeAndSequenceBits &= ~0xe000;
        // Values outside 1..8 keep only three bits after subtracting one.
        this.versionTypeAndSequenceBits |= ((version - 1) << 13) & 0xe000;
    }

    /**
     * Gets this WTCP header's message type.
     *
     * @return WTCP message type.
     */
    public byte getMessageType()
    {
        return (byte) ((this.versionTypeAndSequenceBits & 0x1c00) >> 10);
    }

    /**
     * Sets this WTCP header's message type.
     *
     * @param messageType
     *            WTCP message type.
     */
    public void setMessageType(final int messageType)
    {
        this.versionTypeAndSequenceBits &= ~0x1c00;
        // Message type keeps three bits, so only 0..7 survive.
        this.versionTypeAndSequenceBits |= (messageType << 10) & 0x1c00;
    }

    /**
     * Gets this WTCP header's sequence number.
     *
     * @return WTCP header sequence number.
     */
    public int getSequenceNumber()
    {
        // The mask reduces to (1 << 10) - 1 = 0x3FF, the same width as SEQUENCE_NUMBER_BITS. Keep
        // the two in step.
        return (int) (this.versionTypeAndSequenceBits & ((1 << (16 - (8 - (2)))) - 1));
    }

    /**
     * Sets this WTCP header's sequence number.
     *
     * @param sequenceNumber
     *            WTCP header sequence number.
     */
    public void setSequenceNumber(final int sequenceNumber)
    {
        this.versionTypeAndSequenceBits &= ~((1 << (16 - (8 - (2)))) - 1);
        // Out-of-range numbers wrap, so 1030 is stored as 6.
        this.versionTypeAndSequenceBits |= sequenceNumber & ((1 << (16 - (8 - (2)))) - 1);
    }

    /**
     * Gets this WTCP header's payload length (in bytes).
     *
     * @return WTCP header payload length.
     */
    public int getPayloadLength()
    {
        // messageInfo counts bytes only for types 3, 4 and 5. Other types report zero even when
        // messageInfo is set.
        switch (getMessageType())
        {
            case 3:
            case 4:
            case 5:
                return this.messageInfo;

            default:
                return 0;
        }
    }

    /**
     * Sets this WTCP header's payload length (in bytes).
     *
     * @param payloadLength
     *            WTCP header payload length.
     */
    public void setPayloadLength(final int payloadLength)
    {
        // Stored whatever the current type is, and without a range check. It is serialized with
        // writeUInt16.
        this.messageInfo = payloadLength;
    }

    /**
     * Gets this WTCP header's additional message-specific information.
     *
     * @return WTCP header message info.
     */
    public int getMessageInfo()
    {
        return this.messageInfo;
    }

    /**
     * Constructor.
     *
     * @param version
     *            Version to send.
     * @param messageType
     *            Message type.
     * @param sequenceNumber
     *            Sequence number.
     * @param messageInfo
     *            Message info.
     */
    public WtcpHeader(final int version, final int messageType, final int sequenceNumber, final int messageInfo)
    {
        setVersion(version);
        setMessageType(messageType);
        setSequenceNumber(sequenceNumber);
        this.messageInfo = messageInfo;
    }

    /**
     * Constructor.
     *
     * @param buffer
     *            Memory buffer containing header data required.
     */
    public WtcpHeader(final IWtcMemoryStream buffer)
    {
        super(buffer);
    }

    /**
     * Copies the specified header into this header.
     *
     * @param header
     *            Header to copy.
     */
    public void copyFrom(final WtcpHeader header)
    {
        this.versionTypeAndSequenceBits = header.versionTypeAndSequenceBits;
        this.messageInfo = header.messageInfo;
    }

    @Override
    public void dumpHostToNetworkOrder(final IWtcMemoryStream buffer)
    {
        super.dumpHostToNetworkOrder(buffer);
        // Wire layout at offset 0 is the packed version/type/sequence word, then messageInfo.
        // loadNetworkToHostOrder reads them in the same order.
        buffer.writeUInt16(this.versionTypeAndSequenceBits);
        buffer.writeUInt16(this.messageInfo);
    }

    @Override
    public boolean loadNetworkToHostOrder(final IWtcMemoryStream buffer)
    {
        if (!super.loadNetworkToHostOrder(buffer))
        {
            return false;
        }

        this.versionTypeAndSequenceBits = buffer.readUInt16();
        this.messageInfo = buffer.readUInt16();

        return true;
    }

    @Override
    public void reset()
    {
        // After this, getVersion reports 1, not CURRENT_VERSION.
        this.messageInfo = this.versionTypeAndSequenceBits = 0;
    }

    @Override
    public int getOffset()
    {
        return 0;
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
     * Converts this object to a string representation.
     *
     * @return The this object in string format.
     */
    @Override
    public String toString(final char format)
    {
        final char lower = Character.toLowerCase(format);
        final StringBuffer out = new StringBuffer();

        out.append('{').append("v=").append(WtcString.formatNumber(getVersion(), 1)).append(',').append("t=")
                .append(WtcpConstants.WtcpMessageType.toString(getMessageType(), lower));

        // 'd' or 'D' prints decimal. Any other character prints hex.
        switch (lower)
        {
            case 'd':
            {
                out.append(",s=").append(WtcString.formatNumber(getSequenceNumber(), 4)).append(",i=")
                        .append(WtcString.formatNumber(getMessageInfo(), 5));
                break;
            }

            default:
            {
                out.append(",s=0x").append(WtcString.toHexString(getSequenceNumber(), 2)).append(",i=0x")
                        .append(WtcString.toHexString(getMessageInfo(), 2));
                break;
            }
        }

        out.append('}');

        return out.toString();
    }
}

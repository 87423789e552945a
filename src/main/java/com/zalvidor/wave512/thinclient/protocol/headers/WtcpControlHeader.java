package com.zalvidor.wave512.thinclient.protocol.headers;

import com.zalvidor.wave512.thinclient.protocol.WtcpConstants;
import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcString;

/**
 * WTCP message header for control traffic (i.e. requests and responses).
 */
public class WtcpControlHeader extends IWtcpSubHeader
{
    /**
     * Latency bit count.
     */
    public static final int LATENCY_NUMBER_BITS = 14;
    /**
     * Reserved bit count.
     */
    public static final int RESERVED_NUMBER_BITS = 2;
    /**
     * Sequence number bit count.
     */
    public static final int SEQUENCE_NUMBER_BITS = 16;
    /**
     * Header size.
     */
    public static final int SIZE = 8;
    /**
     * Transaction ID maximum (i.e. 2^16 - 1).
     */
    public static final int TRANSACTION_ID_MAX = (1 << 16) - 1;
    /**
     * Transaction ID bit count.
     */
    public static final int TRANSACTION_ID_NUMBER_BITS = 16;

    /**
     * Retrieves the next valid transaction ID relative to the specified transaction ID.
     *
     * @param transactionID
     *            Transaction ID.
     * @return Next transaction ID.
     */
    public static int getNextTransactionId(final int transactionID)
    {
        // Wraps modulo 32768 (the 15-bit wire field), so results stay in 0..32767. For example,
        // 10 gives 11 and 32767 gives 0.
        return (transactionID + 1) % (1 << (TRANSACTION_ID_NUMBER_BITS - 1));
    }

    /**
     * Reserved bits and latency bits data.
     */
    public WtcpLatencyHeader reservedAndLatencyBits;
    /**
     * Sequence number.
     */
    public int sequenceNumber;
    /**
     * Version, management type, and operation code bits data.
     */
    public WtcpVersionedOpCode verOpCode;

    /**
     * Transaction ID and continuation bits data.
     */
    public WtcpTransactionIdAndContinuationBit transactionIDAndContinuationBit;

    /**
     * Constructor.
     */
    public WtcpControlHeader()
    {
        // Fresh parts with all bits zero. They replace the parts that reset() already created
        // during the base constructor.
        this(new WtcpLatencyHeader(), new WtcpVersionedOpCode(), new WtcpTransactionIdAndContinuationBit());
    }

    /**
     * Constructor.
     *
     * @param reservedAndLatencyBits
     *            Reserved bits and latency bits.
     * @param verOpCode
     *            Version, management type, and operation code bits.
     * @param transactionIDAndContinuationBit
     *            Transaction ID and continuation bits.
     */
    public WtcpControlHeader(final WtcpLatencyHeader reservedAndLatencyBits, final WtcpVersionedOpCode verOpCode,
            final WtcpTransactionIdAndContinuationBit transactionIDAndContinuationBit)
    {
        this(reservedAndLatencyBits, 0, verOpCode, transactionIDAndContinuationBit);
    }

    /**
     * Constructor.
     *
     * @param reservedAndLatencyBits
     *            Reserved bits and latency bits.
     * @param sequenceNumber
     *            Sequence number.
     * @param verOpCode
     *            Version, management type, and operation code bits.
     * @param transactionIDAndContinuationBit
     *            Transaction ID and continuation bits.
     */
    public WtcpControlHeader(final WtcpLatencyHeader reservedAndLatencyBits, final int sequenceNumber,
            final WtcpVersionedOpCode verOpCode, final WtcpTransactionIdAndContinuationBit transactionIDAndContinuationBit)
    {
        // getOpType(), getOpCode() and the is* tests dereference verOpCode. The other two parts
        // are stored as given.
        if (verOpCode == null)
        {
            throw new IllegalArgumentException("verOpCode cannot be null");
        }

        this.reservedAndLatencyBits = reservedAndLatencyBits;
        this.sequenceNumber = sequenceNumber;
        this.verOpCode = verOpCode;
        this.transactionIDAndContinuationBit = transactionIDAndContinuationBit;
    }

    /**
     * Constructor.
     *
     * @param reservedAndLatencyBits
     *            Reserved bits and latency bits.
     * @param sequenceNumber
     *            Sequence number.
     * @param opType
     *            Operation type to send.
     * @param opCode
     *            Operation code to send.
     * @param continuation
     *            Continuation bit (1 if this is a split message, 0 otherwise).
     * @param transactionID
     *            Transaction to use for this sequence of messages.
     */
    public WtcpControlHeader(final WtcpLatencyHeader reservedAndLatencyBits, final int sequenceNumber, final int opType,
            final int opCode, final int continuation, final int transactionID)
    {
        // Stamps CURRENT_VERSION (1). A continuation value outside 0..1 is ignored, and the
        // transaction ID keeps only its low 15 bits.
        this(reservedAndLatencyBits, sequenceNumber, new WtcpVersionedOpCode(opType, opCode),
                new WtcpTransactionIdAndContinuationBit(continuation, transactionID));
    }

    /**
     * Constructor with network to host order conversion.
     *
     * @param buffer
     *            Memory buffer containing header data required.
     */
    public WtcpControlHeader(final IWtcMemoryStream buffer)
    {
        super(buffer);
    }

    /**
     * Returns the original WTCP message type for this header.
     *
     * @return WTCP message type.
     */
    @Override
    public int getMessageType()
    {
        // Same type code that WtcpHeader defaults to. It is one of the types (3, 4, 5) whose
        // messageInfo is read as a payload length.
        return 4;
    }

    @Override
    public void dumpHostToNetworkOrder(final IWtcMemoryStream buffer)
    {
        // Sizes the buffer and seeks to offset 4 before any field is written.
        super.dumpHostToNetworkOrder(buffer);

        // Wire layout from offset 4 is four 16-bit words: latency, sequence number,
        // version/type/code, continuation/transaction ID. The load method must read them in this
        // same order.
        this.reservedAndLatencyBits.dumpHostToNetworkOrder(buffer);

        buffer.writeUInt16(this.sequenceNumber);
        this.verOpCode.dumpHostToNetworkOrder(buffer);
        this.transactionIDAndContinuationBit.dumpHostToNetworkOrder(buffer);
    }

    @Override
    public boolean loadNetworkToHostOrder(final IWtcMemoryStream buffer)
    {
        if (!super.loadNetworkToHostOrder(buffer))
        {
            return false;
        }

        // Same field order as dumpHostToNetworkOrder. Changing one requires changing the other.
        this.reservedAndLatencyBits.loadNetworkToHostOrder(buffer);

        this.sequenceNumber = buffer.readUInt16();
        this.verOpCode.loadNetworkToHostOrder(buffer);
        this.transactionIDAndContinuationBit.loadNetworkToHostOrder(buffer);

        return true;
    }

    @Override
    public void reset()
    {
        this.sequenceNumber = 0;

        // The base constructor calls reset() before any part exists, so parts are created here on
        // the first call and reused on later calls.
        if (this.reservedAndLatencyBits == null)
        {
            this.reservedAndLatencyBits = new WtcpLatencyHeader();
        }
        else
        {
            this.reservedAndLatencyBits.reset();
        }

        if (this.verOpCode == null)
        {
            this.verOpCode = new WtcpVersionedOpCode();
        }
        else
        {
            this.verOpCode.reset();
        }

        if (this.transactionIDAndContinuationBit == null)
        {
            this.transactionIDAndContinuationBit = new WtcpTransactionIdAndContinuationBit();
        }
        else
        {
            this.transactionIDAndContinuationBit.reset();
        }
    }

    @Override
    public int getOffset()
    {
        // Follows the 4-byte common header (WtcpHeader.SIZE) and ends at byte 12.
        return 4;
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
     * Gets this header's operation type.
     *
     * @return Operation type code.
     */
    public int getOpType()
    {
        return this.verOpCode.getOpType();
    }

    /**
     * Gets this header's operation code.
     *
     * @return Operation code value.
     */
    public int getOpCode()
    {
        return this.verOpCode.getOpCode();
    }

    /**
     * Whether this message is a request message or not.
     *
     * @return True if operation type is a request, false otherwise.
     */
    public boolean isRequest()
    {
        // Operation types are 1 request, 2 response, 3 unsolicited and 4 error. Any other value
        // matches none of these tests.
        return getOpType() == 1;
    }

    /**
     * Whether this message is a response message or not.
     *
     * @return True if operation type is a response, false otherwise.
     */
    public boolean isResponse()
    {
        return getOpType() == 2;
    }

    /**
     * Whether this message is an unsolicited event message or not.
     *
     * @return True if operation type is an unsolicited event, false otherwise.
     */
    public boolean isUnsolicited()
    {
        return getOpType() == 3;
    }

    /**
     * Whether this message is an error message or not.
     *
     * @return True if operation type is an error, false otherwise.
     */
    public boolean isError()
    {
        return getOpType() == 4;
    }

    @Override
    public String toString(final char format)
    {
        final char lower = Character.toLowerCase(format);
        final StringBuffer out = new StringBuffer();

        out.append('{');

        // 'd' or 'D' prints decimal. Any other character prints hex.
        switch (lower)
        {
            case 'd':
            {
                out.append("l=").append(this.reservedAndLatencyBits.toString(lower)).append(',').append("s=")
                        .append(WtcString.formatNumber(this.sequenceNumber, 5)).append(',').append("o=")
                        .append(this.verOpCode.toString(lower)).append(',').append("t=")
                        .append(this.transactionIDAndContinuationBit.toString(lower));
                break;
            }

            default:
            {
                out.append("l=0x").append(this.reservedAndLatencyBits.toString(lower)).append(',').append("s=0x")
                        .append(WtcString.toHexString(this.sequenceNumber, 2)).append(',').append("o=")
                        .append(this.verOpCode.toString(lower)).append(',').append("t=0x")
                        .append(this.transactionIDAndContinuationBit.toString(lower));
                break;
            }
        }

        out.append('}');

        return out.toString();
    }

    /**
     * WTCP message latency header.
     */
    public static class WtcpLatencyHeader
    {
        /**
         * Stored bits.
         */
        private int reservedAndLatencyBits;
        /**
         * Latency bitmask.
         */
        private int latencyMask = (1 << LATENCY_NUMBER_BITS) - 1;
        /**
         * Reserved bitmask.
         */
        private int reservedMask = ((1 << RESERVED_NUMBER_BITS) - 1) << LATENCY_NUMBER_BITS;

        /**
         * Constructor.
         */
        protected WtcpLatencyHeader()
        {
            reset();
        }

        /**
         * Constructor.
         *
         * @param latency
         *            Latency in milliseconds.
         */
        public WtcpLatencyHeader(final int latency)
        {
            setLatency(latency);
            setReservedBits(0);
        }

        /**
         * Gets this header's reserved value.
         *
         * @return Reserved value.
         */
        public int getReservedBits()
        {
            // Word layout: bits 15-14 are reserved (mask 0xC000) and bits 13-0 are latency (mask
            // 0x3FFF). The shift by 14 yields 0..3.
            return (this.reservedAndLatencyBits & this.reservedMask) >> LATENCY_NUMBER_BITS;
        }

        /**
         * Sets this header's reserved value.
         *
         * @param value
         *            Reserved value.
         */
        public void setReservedBits(final int value)
        {
            // Values outside 0..3 are ignored silently and the old bits kept.
            if ((value < 0) || (value > 3))
            {
                return;
            }

            // Latency bits are preserved. Only the top two bits change.
            this.reservedAndLatencyBits =
                    (this.reservedAndLatencyBits & this.latencyMask)
                            | ((value << LATENCY_NUMBER_BITS) & this.reservedMask);
        }

        /**
         * Gets this header's latency.
         *
         * @return Latency in milliseconds.
         */
        public int getLatency()
        {
            return this.reservedAndLatencyBits & this.latencyMask;
        }

        /**
         * Sets this header's latency.
         *
         * @param latencyMilliseconds
         *            Latency in milliseconds.
         */
        public void setLatency(final int latencyMilliseconds)
        {
            // Latency keeps only its low 14 bits, so 20000 ms is stored as 20000 & 16383 = 3616.
            // Reserved bits are preserved.
            this.reservedAndLatencyBits =
                    (this.reservedAndLatencyBits & this.reservedMask) | (this.latencyMask & latencyMilliseconds);
        }

        /**
         * Host to network order conversion method.
         *
         * @param buffer
         *            Memory buffer to store data in (required).
         */
        public void dumpHostToNetworkOrder(final IWtcMemoryStream buffer)
        {
            buffer.writeUInt16(this.reservedAndLatencyBits);
        }

        /**
         * Network to host order conversion method.
         *
         * @param buffer
         *            Memory buffer containing data required.
         */
        public void loadNetworkToHostOrder(final IWtcMemoryStream buffer)
        {
            // Loads both fields at once. Every 16-bit value splits into in-range parts, so no
            // check is needed.
            this.reservedAndLatencyBits = buffer.readUInt16();
        }

        /**
         * Reset method.
         */
        public void reset()
        {
            this.reservedAndLatencyBits = 0;
        }

        /**
         * Returns the string equivalent of this object.
         *
         * @return String equivalent of this object.
         */
        @Override
        public String toString()
        {
            return toString('x');
        }

        /**
         * Returns the string equivalent of this object.
         *
         * @param format
         *            Format character denoting string format.
         * @return String equivalent of this object.
         */
        public String toString(final char format)
        {
            final char lower = Character.toLowerCase(format);
            final StringBuffer out = new StringBuffer();

            out.append('{').append("ReservedBits=")
                    .append(WtcpConstants.WtcpOpType.toString(getReservedBits(), lower)).append(',')
                    .append("Latency=").append(WtcString.formatNumber(getLatency(), 5)).append('}');

            return out.toString();
        }
    }

    /**
     * WTCP message transaction ID and continuation bit header.
     */
    public static class WtcpTransactionIdAndContinuationBit
    {
        /**
         * Stored bits.
         */
        private int contAndTransIDBits;
        /**
         * Continuation bitmask.
         */
        private int continuationMask = 1 << (TRANSACTION_ID_NUMBER_BITS - 1);
        /**
         * Transaction ID bitmask.
         */
        private int transactionIDMask = (1 << (TRANSACTION_ID_NUMBER_BITS - 1)) - 1;

        /**
         * Constructor.
         */
        protected WtcpTransactionIdAndContinuationBit()
        {
            reset();
        }

        /**
         * Constructor.
         *
         * @param continuationBit
         *            Continuation indicator bit. A value of 1 indicates that this message is part of a set of messages.
         * @param transactionID
         *            Transaction ID of message.
         */
        public WtcpTransactionIdAndContinuationBit(final int continuationBit, final int transactionID)
        {
            // Both setters mask against the current bits, which start at zero here.
            setContinuationBit(continuationBit);
            setTransactionId(transactionID);
        }

        /**
         * Gets this header's multi-part message indicator.
         *
         * @return Continuation indicator bit. A value of 1 indicates that this message is part of a set of messages.
         */
        public int getContinuationBit()
        {
            // Layout: bit 15 is continuation (mask 0x8000) and bits 14-0 are the transaction ID
            // (mask 0x7FFF). The shift by 15 yields 0 or 1.
            return (this.contAndTransIDBits & this.continuationMask) >> (TRANSACTION_ID_NUMBER_BITS - 1);
        }

        /**
         * Sets this header's multi-part message indicator.
         *
         * @param continuation
         *            Continuation indicator bit. A value of 1 indicates that this message is part of a set of
         *            messages.
         */
        public void setContinuationBit(final int continuation)
        {
            // Only 0 or 1 is accepted. Other values leave the bit unchanged.
            if ((continuation < 0) || (continuation > 1))
            {
                return;
            }

            this.contAndTransIDBits =
                    (this.contAndTransIDBits & ~this.continuationMask)
                            | ((continuation << (TRANSACTION_ID_NUMBER_BITS - 1)) & this.continuationMask);
        }

        /**
         * Gets this header's transaction ID.
         *
         * @return Transaction ID.
         */
        public int getTransactionId()
        {
            return this.contAndTransIDBits & this.transactionIDMask;
        }

        /**
         * Sets this header's transaction ID.
         *
         * @param transactionID
         *            Transaction ID.
         */
        public void setTransactionId(final int transactionID)
        {
            // Only the low 15 bits are kept, so 40000 becomes 40000 & 32767 = 7232. The
            // continuation bit is preserved.
            this.contAndTransIDBits =
                    (this.contAndTransIDBits & ~this.transactionIDMask) | (transactionID & this.transactionIDMask);
        }

        /**
         * Host to network order conversion method.
         *
         * @param buffer
         *            Memory buffer to store data in (required).
         */
        public void dumpHostToNetworkOrder(final IWtcMemoryStream buffer)
        {
            buffer.writeUInt16(this.contAndTransIDBits);
        }

        /**
         * Network to host order conversion method.
         *
         * @param buffer
         *            Memory buffer containing data required.
         */
        public void loadNetworkToHostOrder(final IWtcMemoryStream buffer)
        {
            this.contAndTransIDBits = buffer.readUInt16();
        }

        /**
         * Reset method.
         */
        public void reset()
        {
            this.contAndTransIDBits = 0;
        }

        /**
         * Returns the string equivalent of this object.
         *
         * @return String equivalent of this object.
         */
        @Override
        public String toString()
        {
            return toString('x');
        }

        /**
         * Returns the string equivalent of this object.
         *
         * @param format
         *            Format character denoting string format.
         * @return String equivalent of this object.
         */
        public String toString(final char format)
        {
            // format is not used here. Both fields always print in decimal.
            final StringBuffer out = new StringBuffer();

            out.append('{').append("continuationBit=").append(WtcString.formatNumber(getContinuationBit(), 1))
                    .append(',').append("transactionID=").append(WtcString.formatNumber(getTransactionId(), 1))
                    .append('}');

            return out.toString();
        }
    }

    /**
     * WTCP message version, management type, and operation code header.
     */
    public static class WtcpVersionedOpCode
    {
        /**
         * Current operation code version.
         */
        public static final int CURRENT_OPCODE_VERSION = 1;
        /**
         * Current WTCP message version.
         */
        public static final int CURRENT_VERSION = 1;
        /**
         * Stored bits.
         */
        private int versionTypeAndOpCodeBits;
        /**
         * Operation code bitmask.
         */
        private int opCodeMask = 0x3ff;
        /**
         * Operation type bitmask.
         */
        private int opTypeMask = 0x1c00;
        /**
         * Version bitmask.
         */
        private int versionMask = 0xe000;

        /**
         * Constructor.
         */
        protected WtcpVersionedOpCode()
        {
            reset();
        }

        /**
         * Constructor.
         *
         * @param version
         *            WTCP message version.
         * @param opType
         *            WTCP message operation type.
         * @param opCode
         *            WTCP message operation code.
         */
        protected WtcpVersionedOpCode(final int version, final int opType, final int opCode)
        {
            // Setter order does not matter, since each one touches only its own mask.
            setVersion(version);
            setOpType(opType);
            setOpCode(opCode);
        }

        public int getVersion()
        {
            // Layout: bits 15-13 hold version minus one (0xE000), bits 12-10 op type (0x1C00),
            // bits 9-0 op code (0x3FF). Because of the minus one, all-zero bits read as version 1
            // and the field covers 1..8.
            return ((this.versionTypeAndOpCodeBits & this.versionMask) >> 13) + 1;
        }

        public void setVersion(final int value)
        {
            // Version 1 stores 0 and version 2 stores 0x2000. Values outside 1..8 keep only three
            // bits after subtracting one, so 9 reads back as 1.
            this.versionTypeAndOpCodeBits =
                    (this.versionTypeAndOpCodeBits & ~this.versionMask) | (((value - 1) << 13) & this.versionMask);
        }

        /**
         * Gets this header's operation type.
         *
         * @return Operation type code.
         */
        public int getOpType()
        {
            return (this.versionTypeAndOpCodeBits & this.opTypeMask) >> 10;
        }

        /**
         * Sets this header's operation type.
         *
         * @param opType
         *            Operation type code.
         */
        public void setOpType(final int opType)
        {
            // Op type occupies three bits, so only 0..7 survive. For example, 9 is stored as 1.
            this.versionTypeAndOpCodeBits =
                    (this.versionTypeAndOpCodeBits & ~this.opTypeMask) | (((byte) opType << 10) & this.opTypeMask);
        }

        /**
         * Gets this header's operation code.
         *
         * @return Operation code value.
         */
        public int getOpCode()
        {
            return this.versionTypeAndOpCodeBits & this.opCodeMask;
        }

        /**
         * Sets this header's operation code.
         *
         * @param opCode
         *            Operation code value.
         */
        public void setOpCode(final int opCode)
        {
            // Op codes keep their low 10 bits (0..1023), so 1025 is stored as 1.
            this.versionTypeAndOpCodeBits =
                    (this.versionTypeAndOpCodeBits & ~this.opCodeMask) | (opCode & this.opCodeMask);
        }

        /**
         * Constructor.
         *
         * @param opType
         *            Operation type to send.
         * @param opCode
         *            Operation code to send.
         */
        public WtcpVersionedOpCode(final int opType, final int opCode)
        {
            // CURRENT_VERSION (1) encodes as zero version bits.
            this(CURRENT_VERSION, opType, opCode);
        }

        /**
         * Host to network order conversion method.
         *
         * @param buffer
         *            Memory buffer to store data in (required).
         */
        public void dumpHostToNetworkOrder(final IWtcMemoryStream buffer)
        {
            buffer.writeUInt16(this.versionTypeAndOpCodeBits);
        }

        /**
         * Network to host order conversion method.
         *
         * @param buffer
         *            Memory buffer containing data required.
         */
        public void loadNetworkToHostOrder(final IWtcMemoryStream buffer)
        {
            this.versionTypeAndOpCodeBits = buffer.readUInt16();
        }

        /**
         * Reset method.
         */
        public void reset()
        {
            this.versionTypeAndOpCodeBits = 0;
        }

        /**
         * Returns the string equivalent of this object.
         *
         * @return String equivalent of this object.
         */
        @Override
        public String toString()
        {
            return toString('x');
        }

        /**
         * Returns the string equivalent of this object.
         *
         * @param format
         *            Format character denoting string format.
         * @return String equivalent of this object.
         */
        public String toString(final char format)
        {
            final char lower = Character.toLowerCase(format);
            final StringBuffer out = new StringBuffer();

            out.append('{').append("v=").append(WtcString.formatNumber(getVersion(), 1)).append(',').append("t=")
                    .append(WtcpConstants.WtcpOpType.toString(getOpType(), lower)).append(',').append("c=")
                    .append(WtcpConstants.WtcpOpCode.toString(getOpCode(), lower)).append('}');

            return out.toString();
        }
    }
}

package com.zalvidor.wave512.thinclient.sdk.protocol;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;

/**
 * Represents a "control" type of WTCP message. Control messages have a header consisting of the following fields:
 * <pre>
 * 0                   1                   2                   3
 * 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 * +---------------------------------------------------------------+
 * |         Message header (4 bytes) defined above                |
 * +---+---------------------------+-------------------------------+
 * |   |         Latency           |    Control sequence number    |
 * +---+---------------------------+-+-----------------------------+
 * |               OP              |M|       Transaction ID        |
 * +-------------------------------+-+-----------------------------+
 * |                     Payload (optional)                        |
 * +---------------------------------------------------------------+
 * </pre>
 * where
 * <ul>
 * <li><code>Latency</code> is a 14 bit latency value;
 * <li><code>Control sequence number</code> is used to identify each WTCP-Ctrl message;
 * <li><code>OP</code> is opcode-optype combination;
 * <li><code>M</code> bit is set when control message is multipart;
 * <li><code>Transaction ID</code> is the identifier of a particular WTCP-Ctrl message;
 * <li><code>Payload</code> is OP-specific payload.
 * </ul>
 * Each OP-code defines the structure of the <code>Payload</code> for corresponding control message.
 *
 * @see OpType
 * @see OpCode
 */
public class ControlMessage extends Message {

    /**
     * Low 14 bits of the first header word; the top two bits are dropped on read and on
     * setLatency.
     */
    private static final int MASK_LATENCY = 0x3FFF;
    private static final int MASK_OP_TYPE  = 0x1C00;
    private static final int MASK_OP_CODE = 0x03FF;
    private static final int MASK_TRANSACTION_ID = 0x7FFF;

    /**
     * Written into bit 13 of the OP word; getOpType and getOpCode mask it out again.
     */
    private static final int OP_CODE_VERSION = 1;

    private static final int CONTROL_SEQUENCE_NUMBER_BIT_COUNT = Short.SIZE;
    private static final int CONTROL_SEQUENCE_NUMBER_MAX = (1 << CONTROL_SEQUENCE_NUMBER_BIT_COUNT) - 1;

    private static final int TRANSACTION_ID_BIT_COUNT = CONTROL_SEQUENCE_NUMBER_BIT_COUNT - 1;
    private static final int TRANSACTION_ID_MAX = (1 << TRANSACTION_ID_BIT_COUNT) - 1;

    /**
     * Four 16-bit fields: latency, control sequence number, OP, and M bit plus transaction ID.
     */
    private static final int CONTROL_HEADER_LENGTH = 8;

    private int transactionId;
    private int controlSequenceNumber;
    private int latency;
    private boolean isMultiPart;
    private int opCode;

    /**
     * Parses the 8-byte control header from the front of the payload; whatever remains in the
     * buffer is the OP-specific payload.
     */
    ControlMessage(int sequenceNumber, Buffer payload) throws IOException {
        super(sequenceNumber, payload);
        // request() checks that 8 bytes are available without consuming them, so a short payload
        // fails before any field is read.
        if (!payload.request(CONTROL_HEADER_LENGTH)) {
            throw new IOException("WTCP-Ctrl header must be at least " + CONTROL_HEADER_LENGTH + " bytes");
        }
        latency = payload.readShort() & MASK_LATENCY;
        controlSequenceNumber = payload.readShort();
        opCode = payload.readShort();
        // Masked to 16 unsigned bits so that shifting right by 15 leaves exactly the M bit, 0 or
        // 1.
        int transactionId = payload.readShort() & 0xFFFF;
        isMultiPart = (transactionId >>> TRANSACTION_ID_BIT_COUNT) == 1;
        this.transactionId = transactionId & MASK_TRANSACTION_ID;
    }

    public ControlMessage(OpType opType, @SuppressWarnings("SameParameterValue") OpCode opCode) {
        // OP word layout: op type in bits 10-12, version in bit 13, op code in bits 0-9. Example:
        // REQUEST and PING give (1 << 10) | (1 << 13) | 2 = 0x2402.
        this.opCode = (opType.getOpTypeValue() << 10) | (OP_CODE_VERSION << 13) | opCode.getOpCodeValue();
    }

    @Override
    public Type getType() {
        return Type.CONTROL;
    }

    /**
     * Check if current message is multi-part message
     *
     * @return True if and only if the current message is multi-part
     */
    public boolean isMultiPart() {
        return isMultiPart;
    }

    /**
     * Assembles fragment of multi part WTCP-Ctrl message.
     *
     * @param controlMessage Fragment of a multi part WTCP-Ctrl message
     * @return True if this message is considered to be a valid fragment of this multi part WTCP-Ctrl message, false otherwise.
     * @throws IOException Exception occurred during the assembly
     */
    public boolean assemble(ControlMessage controlMessage) throws IOException {
        // Appends a fragment to this message. A fragment with another transaction ID is rejected
        // and nothing is changed.
        if (transactionId != controlMessage.transactionId)
            return false;

        // writeAll drains the fragment's buffer into this one, so the fragment's payload is empty
        // afterwards.
        payload.writeAll(controlMessage.payload);
        // Header fields come from the latest fragment, so isMultiPart turns false once the last
        // fragment has been assembled.
        isMultiPart = controlMessage.isMultiPart;
        opCode = controlMessage.opCode;
        controlSequenceNumber = controlMessage.controlSequenceNumber;
        latency = controlMessage.latency;
        return true;
    }

    @Override
    void writeMessagePayloadTo(BufferedSink bufferedSink) throws IOException {
        // Field order must match the order read in the parsing constructor.
        bufferedSink.writeShort(latency);
        bufferedSink.writeShort(controlSequenceNumber);
        bufferedSink.writeShort(opCode);
        bufferedSink.writeShort(transactionId);
        bufferedSink.writeAll(payload);
    }

    @Override
    int getLength() {
        // Counts the 8 header bytes plus the payload bytes still in the buffer.
        return (int) (CONTROL_HEADER_LENGTH + payload.size());
    }

    public void setLatency(int latency) {
        this.latency = latency & MASK_LATENCY;
    }

    public int getLatency() {
        return latency;
    }

    public void setControlSequenceNumber(long sequenceNumber) {
        // Wraps modulo 65535: 65535 becomes 0 and 65536 becomes 1, so non-negative inputs map to
        // 0..65534.
        this.controlSequenceNumber = (int) (sequenceNumber % CONTROL_SEQUENCE_NUMBER_MAX);
    }

    public void setTransactionId(long transactionId) {
        // Wraps modulo 32767, so non-negative inputs give 0..32766 and bit 15, the M bit, stays
        // clear.
        this.transactionId = (int) (transactionId % TRANSACTION_ID_MAX);
    }

    public OpType getOpType() {
        // Bits 10-12 shifted down; a value with no matching constant yields UNKNOWN.
        return OpType.get((opCode & MASK_OP_TYPE) >> 10);
    }

    public OpCode getOpCode() {
        // Low 10 bits only, which drops the version and op type bits.
        return OpCode.get(opCode & MASK_OP_CODE);
    }

    public int getTransactionId() {
        return transactionId;
    }

    @Override
    public String toString() {
        return "ControlMessage{" +
                "getOpCode()=" + getOpCode() +
                ", getOpType()=" + getOpType() +
                ", parsed_payload=" + (payloadLog != null ? payloadLog.toString() : "N/A") +
                ", transactionId=" + transactionId +
                ", controlSequenceNumber=" + controlSequenceNumber +
                ", latency=" + latency +
                ", isMultiPart=" + isMultiPart +
                ", payload=" + payload +
                '}';
    }

    public enum OpType {
        UNKNOWN(-1),
        REQUEST(1),
        RESPONSE(2),
        UNSOLICITED(3),
        ERROR(4);

        private final int opTypeValue;

        OpType(int opTypeValue) {
            this.opTypeValue = opTypeValue;
        }

        /**
         * UNKNOWN's -1 never matches, because the masked input is never negative.
         */
        static OpType get(int value) {
            for (OpType opType : OpType.values()) {
                if (value == opType.opTypeValue) {
                    return opType;
                }
            }

            return UNKNOWN;
        }

        int getOpTypeValue() {
            return opTypeValue;
        }
    }

    public enum OpCode {
        UNKNOWN(-1),
        SIGNALING(0x01),
        PING(0x02),
        OPEN_SESSION(0x05),
        CLOSE_SESSION(0x06),
        SET_CREDENTIALS(0x07),
        CONFIG_CHANGE(0x0B),
        SET_ACTIVE_CHANNELS(0x0A),
        CHANNEL_ACTIVITY(0x0C),
        PTT(0x0D),
        MUTE_CHANNEL(0x0E),
        GET_CHANNEL_PROPERTIES(0x0F),
        SET_CHANNEL_PROPERTIES(0x10),
        SET_ENDPOINT_PROPERTIES(0x14),
        ENDPOINT_LOOKUP(0x15),
        GET_ENDPOINT_PROPERTIES(0x16),
        SET_ENDPOINT_PROP_FILTER(0x17),
        CLEAR_ENDPOINT_FILTER(0x18),
        SET_ENDPOINT_FILTER(0x19),
        SET_ACTIVE_PHONE_LINES(0x1E),
        PHONE_LINE_STATUS(0x1F),
        CALL_MAKE(0x20),
        CALL_OFFER(0x21),
        CALL_ANSWER(0x22),
        CALL_HANGUP(0x23),
        DTMF(0x24),
        CALL_PROGRESS(0x25),
        PTT_ON(0x26),
        PTT_OFF(0x27),
        TXTMSG(0x34),
        MEDIAMSG(0x35),
        MEDIAMSGPRIV(0x36),
        ALARM(0x37),
        APPEVENT(0x38);

        private final int baseOpCode;

        OpCode(int baseOpCode) {
            this.baseOpCode = baseOpCode;
        }

        /**
         * Linear scan; an unlisted op code maps to UNKNOWN instead of throwing.
         */
        static OpCode get(int value) {
            for (OpCode opCode : OpCode.values()) {
                if (value == opCode.baseOpCode) {
                    return opCode;
                }
            }

            return UNKNOWN;
        }

        int getOpCodeValue() {
            return baseOpCode;
        }
    }
}

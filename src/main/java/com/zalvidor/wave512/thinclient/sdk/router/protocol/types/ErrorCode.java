/*
 * Maps reply result codes between enum constants and their numbers, with a nested Adapter that
 * reads and writes each one as a single signed byte. Reading goes through get, which scans every
 * constant; writing narrows the int value to a byte.
 */
package com.zalvidor.wave512.thinclient.sdk.router.protocol.types;

import com.zalvidor.wave512.thinclient.sdk.protocol.Message;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapter;
import com.zalvidor.wave512.thinclient.sdk.protocol.adapter.TypeAdapterFactory;

/**
 * Result code of a reply, sent on the wire as one signed byte. 0 to 66 are the codes of the
 * protocol's error table; the four device authorization codes follow them. A byte not listed reads
 * as UNKNOWN_ERROR_CODE.
 */
public enum ErrorCode {
    OK(0),
    ERROR(1),
    INVALID_CODEC(2),
    INVALID_AUDIO_SCALE(3),
    INVALID_SESSION_TIMEOUT(4),
    INVALID_LICENSE(5),
    LICENSE_MAX_REACH(6),
    INVALID_USERNAME_OR_PASSWORD(7),
    INVALID_PROFILE_ID(8),
    INVALID_CHANNEL_ID(9),
    CHANNEL_ACCESS_DENIED(10),
    NO_SUCH_PAGE(11),
    INVALID_ENDPOINT_ID(12),
    CHANNEL_NOT_ACTIVE(13),
    RESPONSE_TOO_LONG(14),
    DTMF_NOT_ENABLED(15),
    INVALID_DTMF(16),
    INVALID_E164_NUMBER(17),
    PTT_BONK(18),
    TRY_AGAIN(19),
    INVALID_OP_CODE(20),
    INVALID_CALL_ID(21),
    NO_CALL_RESOURCE(22),
    TOO_MANY(23),
    IN_A_CALL(24),
    INVALID_PHONE_LINE(25),
    PHONE_LINE_UNAVAILABLE(26),
    CREDENTIALS_IN_PROGRESS(27),
    INVALID_CALL_TYPE(28),
    ENDPOINT_HAS_NO_PHONE_LINE(29),
    CANNOT_SET_OTHER_ENDPOINT_PROPERTY(30),
    INVALID_SESSION_ID(31),
    UNUSED_32(32),
    UNUSED_33(33),
    SESSION_OPEN_TIMEOUT(34),
    CREDENTIALS_TIMEOUT(35),
    READ_ONLY(36),
    INVALID_ENDPOINT_PROP_FILTER_TYPE(37),
    INVALID_ENDPOINT_PROP_FILTER_STRING(38),
    EMPTY(39),
    INIT_SEQUENCE_FAILED(40),
    SERVER_ERROR_1(41),
    SERVER_ERROR_2(42),
    MGS_ERROR(43),
    HTTP_ERROR(44),
    INSUFFICIENT_SERVER_RESOURCES_1(45),
    INSUFFICIENT_SERVER_RESOURCES_2(46),
    INVALID_FORMAT(47),
    PROXY_AT_CAPACITY(48),
    BACKEND_DROP(49),
    SESSION_NOT_OPENED(50),
    FEATURE_NOT_IMPLEMENTED(51),
    USER_HAS_NO_PROFILE(52),
    USER_HAS_NO_ZONE(53),
    MGS_XML_ERROR(54),
    SELECT_PROFILE_NOW(55),
    PROXY_NOT_READY(56),
    CLIENT_NOT_READY(57),
    RE_KEY_NEEDED(58),
    CALL_PTT_ACCESS_DENIED(59),
    CALL_PTT_NOT_ACTIVE(60),
    ADDRESS_BOOK_NOT_AVAILABLE(61),
    CALL_PTT_TOO_LONG(62),
    CALL_PTT_BUSY(63),
    /**
     * This constant is also the fallback for unlisted bytes, so a reply carrying 64 and one
     * carrying 99 both read as UNKNOWN_ERROR_CODE.
     */
    UNKNOWN_ERROR_CODE(64),
    NULL_PTR(65),
    XML_PARSING_ERROR(66),
    DEVICE_NOT_AUTH(67),
    DEVICE_AUTH_REQ(68),
    USER_DEVICE_NOT_AUTH(69),
    /**
     * All values lie in 0..70, so the byte cast in writeTo keeps them intact; values must stay
     * within -128..127, since 128 would be sent as -128.
     */
    USER_DEVICE_AUTH_REQ(70);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    /**
     * Any byte not listed yields UNKNOWN_ERROR_CODE rather than failing.
     */
    public static ErrorCode get(int value) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.value == value) {
                return errorCode;
            }
        }

        // Negative bytes from readInt8, e.g. -1, also end here, because no constant has a negative
        // value.
        return UNKNOWN_ERROR_CODE;
    }

    public int getValue() {
        return value;
    }

    public static class Adapter extends TypeAdapter<ErrorCode> {

        @Override
        public ErrorCode readFrom(Message source, TypeAdapterFactory adapterFactory) {
            // readInt8 yields a signed byte, so wire bytes of 128 and above arrive as negative
            // ints and match no constant.
            return ErrorCode.get(source.readInt8());
        }

        @Override
        public void writeTo(Message source, ErrorCode param, TypeAdapterFactory adapterFactory) {
            // The cast keeps only the low eight bits of the value.
            source.writeInt8((byte) param.getValue());
        }
    }
}

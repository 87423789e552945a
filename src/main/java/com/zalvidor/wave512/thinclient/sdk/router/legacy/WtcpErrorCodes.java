/*
 * Defines the one-byte WTCP error codes as static byte constants and turns them into printable
 * names. getErrorCodeForValue turns a byte read off the wire into an int code, and getName or
 * toString maps that int to a string. The order matters for bytes above 127: getName on a raw
 * negative byte gives "?", while the same byte passed through getErrorCodeForValue first becomes
 * UnknownErrorCode and gets a name. Nothing is stored between calls; every member is static and
 * depends only on its argument.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

/**
 * WTCP error codes, one byte on the wire. Taken from the nested WtcpErrorCodes of the old
 * thinclient.protocol.WtcpConstants; this package holds it as a class of its own.
 *
 * Byte-typed codes from 0 to 66 with no gaps. unused32 and unused33 still occupy their numbers
 * and have names in getName, so 32 and 33 are not free for new codes.
 */
public class WtcpErrorCodes {
    /**
     * Each code is a byte, so a new value must lie between 0 and 127. A literal above 127 does not
     * compile as a byte without a cast, and a cast one would be negative, which
     * getErrorCodeForValue never returns.
     */
    public static final byte OK = 0;
    public static final byte Error = 1;

    public static final byte InvalidCodec = 2;
    public static final byte InvalidAudioScale = 3;
    public static final byte InvalidSessionTimeout = 4;
    public static final byte InvalidLicense = 5;
    public static final byte LicenseMaxReach = 6;
    public static final byte InvalidUsernameOrPassword = 7;
    public static final byte InvalidProfileId = 8;
    public static final byte InvalidChannelId = 9;

    public static final byte ChannelAccessDenied = 10;

    public static final byte NoSuchPage = 11;
    public static final byte InvalidEndpointId = 12;
    public static final byte ChannelNotActive = 13;
    public static final byte ResponseTooLong = 14;
    public static final byte DtmfNotEnabled = 15;
    public static final byte InvalidDtmf = 16;
    public static final byte InvalidE164Number = 17;
    public static final byte PttBonk = 18;
    public static final byte TryAgain = 19;
    public static final byte InvalidOpCode = 20;
    public static final byte InvalidCallId = 21;
    public static final byte NoCallResource = 22;
    public static final byte TooMany = 23;
    public static final byte InACall = 24;

    public static final byte InvalidPhoneLine = 25;
    public static final byte PhoneLineUnavailable = 26;
    public static final byte CredentialsInProgress = 27;
    public static final byte InvalidCallType = 28;
    public static final byte EndpointHasNoPhoneLine = 29;
    public static final byte CannotSetOtherEndpointProperty = 30;
    public static final byte InvalidSessionId = 31;
    public static final byte unused32 = 32;
    public static final byte unused33 = 33;
    public static final byte SessionOpenTimeout = 34;
    public static final byte CredentialsTimeout = 35;

    public static final byte ReadOnly = 36;
    public static final byte InvalidEndpointPropFilterType = 37;
    public static final byte InvalidEndpointPropFilterString = 38;
    public static final byte Empty = 39;

    public static final byte InitSequenceFailed = 40;
    /**
     * ServerError1 and ServerError2 are separate codes, like InsufficientServerResources1 and 2
     * below, and getName keeps the digit in each name: 41 reads "ServerError1" and 42 reads
     * "ServerError2".
     */
    public static final byte ServerError1 = 41;
    public static final byte ServerError2 = 42;
    public static final byte MgsError = 43;
    public static final byte HttpError = 44;

    public static final byte InsufficientServerResources1 = 45;
    public static final byte InsufficientServerResources2 = 46;

    public static final byte InvalidFormat = 47;
    public static final byte ProxyAtCapacity = 48;
    public static final byte BackendDrop = 49;
    public static final byte SessionNotOpened = 50;
    public static final byte FeatureNotImplemented = 51;
    public static final byte UserHasNoProfile = 52;
    public static final byte UserHasNoZone = 53;

    public static final byte MgsXmlError = 54;
    public static final byte SelectProfileNow = 55;
    public static final byte ProxyNotReady = 56;
    public static final byte ClientNotReady = 57;

    public static final byte ReKeyNeeded = 58;
    public static final byte CallPttAccessDenied = 59;
    public static final byte CallPttNotActive = 60;
    public static final byte AddressBookNotAvailable = 61;
    public static final byte CallPttTooLong = 62;
    public static final byte CallPttBusy = 63;

    /**
     * getErrorCodeForValue also returns this value for any wire byte above 66. A result of 64 can
     * therefore mean that the peer sent 64 or that it sent a number with no constant.
     */
    public static final byte UnknownErrorCode = 64;
    public static final byte NullPtr = 65;
    /**
     * XmlParsingError is the highest value, and getErrorCodeForValue uses it as its upper bound.
     * Any constant numbered above it would come back from that method as UnknownErrorCode unless
     * the bound check names the new highest constant.
     */
    public static final byte XmlParsingError = 66;

    /**
     * Every value from 0 to 66 has a case. Anything else, including negative ints, gives "?".
     * Case order here does not follow numeric order and does not matter. A new constant that
     * reuses an existing value would be a duplicate case label and fail to compile, so values
     * must stay unique.
     */
    public static String getName(int errorCode) {
        // The matched case or the default assigns result once, and it is returned after the
        // switch. Each case needs its break: without one, control runs into the next case and that
        // later assignment wins, so the name of the following code would be returned.
        String result;
        // The byte constants are compile-time constants widened to int, so they can label cases of
        // an int switch. For example, getName(42) matches ServerError2 and returns "ServerError2",
        // while getName(300) matches nothing.
        switch (errorCode) {
            case OK:
                result = "OK";
                break;
            case InvalidCodec:
                result = "InvalidCodec";
                break;
            case InvalidAudioScale:
                result = "InvalidAudioScale";
                break;
            case InvalidSessionTimeout:
                result = "InvalidSessionTimeout";
                break;
            case InvalidLicense:
                result = "InvalidLicense";
                break;
            case LicenseMaxReach:
                result = "LicenseMaxReach";
                break;
            case InvalidUsernameOrPassword:
                result = "InvalidUsernameOrPassword";
                break;
            case InvalidProfileId:
                result = "InvalidProfileId";
                break;
            case InvalidChannelId:
                result = "InvalidChannelId";
                break;
            case ChannelAccessDenied:
                result = "ChannelAccessDenied";
                break;

            case ChannelNotActive:
                result = "ChannelNotActive";
                break;
            case NoSuchPage:
                result = "NoSuchPage";
                break;
            case InvalidEndpointId:
                result = "InvalidEndpointId";
                break;
            case ResponseTooLong:
                result = "ResponseTooLong";
                break;
            case DtmfNotEnabled:
                result = "DtmfNotEnabled";
                break;
            case InvalidDtmf:
                result = "InvalidDtmf";
                break;
            case InvalidE164Number:
                result = "InvalidE164Number";
                break;
            case PttBonk:
                result = "PttBonk";
                break;
            case TryAgain:
                result = "TryAgain";
                break;
            case InvalidOpCode:
                result = "InvalidOpCode";
                break;
            case InvalidCallId:
                result = "InvalidCallId";
                break;
            case NoCallResource:
                result = "NoCallResource";
                break;
            case TooMany:
                result = "TooMany";
                break;
            case InACall:
                result = "InACall";
                break;
            case InvalidCallType:
                result = "InvalidCallType";
                break;
            case InvalidPhoneLine:
                result = "InvalidPhoneLine";
                break;
            case PhoneLineUnavailable:
                result = "PhoneLineUnavailable";
                break;
            case CredentialsInProgress:
                result = "CredentialsInProgress";
                break;

            case EndpointHasNoPhoneLine:
                result = "EndpointHasNoPhoneLine";
                break;
            case CannotSetOtherEndpointProperty:
                result = "CannotSetOtherEndpointProperty";
                break;
            case InvalidSessionId:
                result = "InvalidSessionId";
                break;
            // Cases 32 and 33 return their constant names, so a peer that sends 32 is shown as
            // "unused32" rather than "?".
            case unused32:
                result = "unused32";
                break;
            case unused33:
                result = "unused33";
                break;
            case SessionOpenTimeout:
                result = "SessionOpenTimeout";
                break;
            case CredentialsTimeout:
                result = "CredentialsTimeout";
                break;
            case ReadOnly:
                result = "ReadOnly";
                break;
            case InvalidEndpointPropFilterType:
                result = "InvalidEndpointPropFilterType";
                break;
            case InvalidEndpointPropFilterString:
                result = "InvalidEndpointPropFilterString";
                break;
            case Empty:
                result = "Empty";
                break;

            case InitSequenceFailed:
                result = "InitSequenceFailed";
                break;
            case ServerError1:
                result = "ServerError1";
                break;
            case ServerError2:
                result = "ServerError2";
                break;
            case MgsError:
                result = "MgsError";
                break;
            case HttpError:
                result = "HttpError";
                break;
            case InsufficientServerResources1:
                result = "InsufficientServerResources1";
                break;
            case InsufficientServerResources2:
                result = "InsufficientServerResources2";
                break;
            case ProxyAtCapacity:
                result = "ProxyAtCapacity";
                break;
            case BackendDrop:
                result = "BackendDrop";
                break;
            case InvalidFormat:
                result = "InvalidFormat";
                break;
            case SessionNotOpened:
                result = "SessionNotOpened";
                break;
            case FeatureNotImplemented:
                result = "FeatureNotImplemented";
                break;
            case UserHasNoProfile:
                // Unlike every other case, this returns a full user-facing sentence rather
                // than the constant's name. toString(code) with 'd' therefore yields the
                // sentence itself, and the hex form wraps it in quotes. Code that shows or
                // compares the name of this code sees the sentence.
                result = "You must have at least one talk group or phone line to use WAVE. Please contact your administrator.";
                break;
            case UserHasNoZone:
                result = "UserHasNoZone";
                break;
            case MgsXmlError:
                result = "MgsXmlError";
                break;
            case SelectProfileNow:
                result = "SelectProfileNow";
                break;

            case ProxyNotReady:
                result = "ProxyNotReady";
                break;
            case ClientNotReady:
                result = "ClientNotReady";
                break;
            case ReKeyNeeded:
                result = "ReKeyNeeded";
                break;
            case CallPttAccessDenied:
                result = "CallPttAccessDenied";
                break;
            case CallPttNotActive:
                result = "CallPttNotActive";
                break;
            case AddressBookNotAvailable:
                result = "AddressBookNotAvailable";
                break;
            case CallPttTooLong:
                result = "CallPttTooLong";
                break;
            case CallPttBusy:
                result = "CallPttBusy";
                break;
            case UnknownErrorCode:
                result = "UnknownErrorCode";
                break;
            case NullPtr:
                result = "NullPtr";
                break;

            case XmlParsingError:
                result = "XmlParsingError";
                break;
            // Value 1 is matched here, after all the others. Without this case, getName(1) would
            // reach the default and return "?".
            case Error:
                result = "Error";
                break;
            // A code obtained through getErrorCodeForValue never reaches this branch, because that
            // method only returns 0 to 66. Only ints passed in directly do, such as getName(-1),
            // getName(67) or getName(255).
            default:
                result = "?";
                break;

        }
        return result;
    }

    /**
     * Same as the old toString(errorCode, 'd'): for error codes that is the bare name with no
     * number.
     */
    public static String toString(int errorCode) {
        // No number is added to the name, so every value outside 0 to 66 reads as the same "?".
        // For example, toString(55) gives "SelectProfileNow", and toString(70) gives "?".
        return getName(errorCode);
    }

    /**
     * Maps the byte read off the wire to an error code. The byte is read as unsigned, so 0xFF is
     * 255, not -1. A value outside the known codes (0 to XmlParsingError) gives UnknownErrorCode.
     */
    public static int getErrorCodeForValue(byte value) {
        // The mask keeps the sign bit from spreading, so byte 0xFF becomes 255 and byte 0x80
        // becomes 128, where a plain widening would give -1 and -128.
        int errorCode = value & 0xFF;
        // Only the upper end needs a check, since the mask keeps the result at 0 or above. Every
        // byte from 67 to 255 returns 64.
        if (errorCode > XmlParsingError) {
            return UnknownErrorCode;
        }
        // Values from 0 to 66 come back unchanged, and each has a case in getName. For example,
        // byte 48 returns 48, which getName names "ProxyAtCapacity".
        return errorCode;
    }
}

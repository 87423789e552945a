/*
 * Defines the numeric and string codes of a client protocol and its audio settings, grouped into
 * nested classes and interfaces, and turns many of those numbers back into readable text for logs.
 * Most groups pair a getName switch with two toString overloads. getName maps a value to its
 * constant's name and falls back to a marker such as "?" when no case matches. The one-argument
 * toString fixes the format code to 'd', and the two-argument form adds the number in decimal or
 * hex through WtcString. The audio values depend on each other and on the Android build, which is
 * read when that group is first initialized.
 */
package com.zalvidor.wave512.thinclient.protocol;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Build;

import com.zalvidor.wave512.thinclient.util.WtcString;

import java.util.Vector;

/**
 * Holds only static members and nested types. No code here creates an instance, and each value is
 * reached as WtcpConstants.Group.Member.
 */
public class WtcpConstants {
    public static final int TG_MEMBER_COUNT_LIMITATION = 200;

    /**
     * The audio settings must agree with each other: a 16-bit mono frame at SAMPLE_RATE lasting
     * MILLISECONDS_PER_FRAME has to fill exactly BYTES_PER_FRAME bytes. Changing the rate, the
     * duration, the channel count or the encoding therefore means recomputing the frame size.
     */
    public static class OPUSValues {
        public static final int SAMPLE_RATE = 16000; // sample rate in Hz
        /**
         * Evaluated once, when OPUSValues is first initialized, and fixed for the life of the
         * process. The plain microphone source is chosen when the device runs API level 23, or
         * when the manufacturer or model string equals one of two specific values, compared
         * ignoring case. Every other device gets the voice-communication source.
         */
        public static final int AUDIO_SOURCE = (Build.VERSION.SDK_INT == 23 || Build.MANUFACTURER.equalsIgnoreCase(
                "Sonimtech") || Build.MODEL.equalsIgnoreCase("TC75")) ? MediaRecorder.AudioSource.MIC
                : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        /**
         * Derived as 16000 samples per second times 0.020 seconds, which is 320 samples per frame.
         * At 2 bytes per 16-bit sample and one mono channel, that is 320 × 2 × 1 = 640 bytes.
         */
        public static final int BYTES_PER_FRAME = 640; // uncompressed bytes in one audio frame

        public static final int MIN_BUFFER_MULTIPLIER = 10;
        /**
         * Mono input and output give one channel per frame, which is one of the factors in the
         * 640-byte frame size. Two channels would double it to 1280 bytes.
         */
        public static final int CHANNEL_CONFIG_IN = AudioFormat.CHANNEL_IN_MONO;
        public static final int CHANNEL_CONFIG_OUT = AudioFormat.CHANNEL_OUT_MONO;
        /**
         * 16-bit PCM stores each sample in 2 bytes, which is the other factor in BYTES_PER_FRAME.
         */
        public static final int ENCODING_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

        /**
         * 1000 / 20 gives 50 frames per second. One second of audio is then 50 × 640 = 32000
         * bytes, which matches 16000 samples × 2 bytes.
         */
        public static final int MILLISECONDS_PER_FRAME = 20; // amount of time per audio frame. Also see BYTES_PER_FRAME
    }

    /**
     * User-type codes written as hex literals. The three values are distinct, so a received type
     * matches at most one of them with ==.
     */
    public static class WtcpUserTypes {
        public static final int WRG = 0x02;
        public static final int WDC = 0x0a;
        public static final int WTC56 = 0x0e;
    }

    /**
     * Log categories are short values numbered 0 to 5, with no gaps and no duplicates.
     */
    public static class LogCategory {
        public static final short CONNECTING = 0;
        public static final short LOCATION = 1;
        public static final short ENDPOINT = 2;
        public static final short MAPPING = 3;
        public static final short PUSHTOTALK = 4;
        public static final short UI = 5;
    }

    /**
     * Interface fields are implicitly public, static and final, so each key is a compile-time
     * String constant that callers compile in directly. Changing a value changes every object
     * built or read with that key, and classes compiled against the old value keep it until they
     * are rebuilt.
     */
    public interface PrivateTextJSONKeys {
        /**
         * All six key strings are different, so within one object no two of these properties can
         * overwrite each other.
         */
        String innerObject = "to";
        String username = "un";
        String displayName = "dn";
        String phoneNumber = "ca";
        String text = "d";
        String mimeType = "t";
    }

    /**
     * Property names are plain strings, so String.equals matches them exactly and is
     * case-sensitive. Casing varies between entries: Speaking is stored in lower case as
     * "speaking", while most of the others are short upper-case codes.
     */
    public interface WtcpEndpointPropertyKeys {
        public static final String UniqueId = "UG";
        public static final String DisplayName = "N";
        public static final String UserType = "Type";
        public static final String Location = "LOC";
        public static final String Disposition = "D";
        /**
         * The leading percent sign is part of the key string itself.
         */
        public static final String EP_SPC_ID = "%EP_SPC_ID";
        public static final String Username = "UN";
        public static final String Speaking = "speaking";
        public static final String CallAlias = "CallAlias";
    }

    /**
     * Filter kinds are numbered 1 to 3. Zero is not assigned to any filter type.
     */
    public interface WtcpEndpointFilterType {
        public static final int PrivateCallFilter = 1;
        public static final int TextMessageFilter = 2;
        public static final int ChannelActivityFilter = 3;
    }

    /**
     * From Moderator through User31, each constant occupies exactly one bit of a 32-bit mask, with
     * bit n worth 1 << n. Flags combine with bitwise OR and are tested with AND; None has no bits
     * set and All has every bit set.
     */
    public static class WtcpEndpointFlags {
        public static final int None = 0x00000000;
        public static final int Moderator = 0x00000001;
        public static final int Speaking = 0x00000002;
        public static final int Typing = 0x00000004;
        public static final int AudioTxMute = 0x00000008;
        public static final int TextMute = 0x00000010;
        public static final int Unavailable = 0x00000020;
        public static final int Visible = 0x00000040;
        public static final int AudioRxMute = 0x00000080;
        public static final int TxSilence = 0x00000100;
        public static final int RxSilence = 0x00000200;
        public static final int EmergencyTx = 0x00000400;
        public static final int Self = 0x00000800;
        public static final int Point2Point = 0x00001000;
        public static final int Gone = 0x00002000;
        public static final int Reserved14 = 0x00004000;
        public static final int Reserved15 = 0x00008000;
        public static final int User16 = 0x00010000;
        public static final int User17 = 0x00020000;
        public static final int User18 = 0x00040000;
        public static final int User19 = 0x00080000;
        public static final int User20 = 0x00100000;
        public static final int User21 = 0x00200000;
        public static final int User22 = 0x00400000;
        public static final int User23 = 0x00800000;
        public static final int User24 = 0x01000000;
        public static final int User25 = 0x02000000;
        public static final int User26 = 0x04000000;
        public static final int User27 = 0x08000000;
        public static final int User28 = 0x10000000;
        public static final int User29 = 0x20000000;
        public static final int User30 = 0x40000000;
        /**
         * 0x80000000 does not fit in a positive int, so User31 equals Integer.MIN_VALUE
         * (-2147483648). Widened to long it sign-extends to 0xFFFFFFFF80000000.
         */
        public static final int User31 = 0x80000000;
        /**
         * The int literal 0xFFFFFFFF is -1. Compared against a long it widens to -1L.
         */
        public static final int All = 0xFFFFFFFF;

        /**
         * The int constant widens to long before the AND. The result is true whenever the Speaking
         * bit 0x2 is set, whatever other bits are present: 0x42 gives true and 0x40 gives false.
         */
        public static boolean isSpeaking(long endpointFlags) {
            return ((endpointFlags & Speaking) == Speaking);
        }

        /**
         * True when bit 0x40 is set. For 0x42 it is true, for 0x02 false.
         */
        public static boolean isVisible(long endpointFlags) {
            return ((endpointFlags & Visible) == Visible);
        }

        /**
         * True when bit 0x800 is set. For 0x0840 it is true, for 0x0040 false.
         */
        public static boolean isSelf(long endpointFlags) {
            return ((endpointFlags & Self) == Self);
        }

        /**
         * True when bit 0x1000 is set. For 0x3000 it is true, and isGone is also true for that
         * value.
         */
        public static boolean isPoint2Point(long endpointFlags) {
            return ((endpointFlags & Point2Point) == Point2Point);
        }

        /**
         * True when bit 0x2000 is set, independently of the other bits.
         */
        public static boolean isGone(long endpointFlags) {
            return ((endpointFlags & Gone) == Gone);
        }

        /**
         * Builds readable text for a flag mask. An exact None gives "None" and an exact All gives
         * "All". Anything else lists the names of the set bits in ascending bit order, separated
         * by '|' and wrapped in parentheses. For 0x0842 the checks find Speaking (0x2), Visible
         * (0x40) and Self (0x800), giving "(Speaking|Visible|Self)".
         */
        public static String toString(long endpointFlags) {
            // The raw Vector collects names in the order the bit checks run, lowest bit first.
            // Reordering the if blocks below would reorder the output text.
            Vector flagsVector = new Vector();
            // Every path through the branches below assigns flagString, so this "?" is never
            // returned.
            String flagString = "?";

            // Exact equality is checked first, so a zero mask prints as a word rather than as
            // empty parentheses.
            if (endpointFlags == None) {
                flagString = "None";
            } else if (endpointFlags == All) {
                flagString = "All";
            } else {
                // Each block tests one bit on its own, with no else, so every matching bit is
                // reported and not just the first.
                if ((endpointFlags & Moderator) == Moderator) {
                    flagsVector.addElement("Moderator");
                }
                if ((endpointFlags & Speaking) == Speaking) {
                    flagsVector.addElement("Speaking");
                }
                if ((endpointFlags & Typing) == Typing) {
                    flagsVector.addElement("Typing");
                }
                if ((endpointFlags & AudioTxMute) == AudioTxMute) {
                    flagsVector.addElement("AudioTxMute");
                }
                if ((endpointFlags & TextMute) == TextMute) {
                    flagsVector.addElement("TextMute");
                }
                if ((endpointFlags & Unavailable) == Unavailable) {
                    flagsVector.addElement("Unavailable");
                }
                if ((endpointFlags & Visible) == Visible) {
                    flagsVector.addElement("Visible");
                }
                if ((endpointFlags & AudioRxMute) == AudioRxMute) {
                    flagsVector.addElement("AudioRxMute");
                }
                if ((endpointFlags & TxSilence) == TxSilence) {
                    flagsVector.addElement("TxSilence");
                }
                if ((endpointFlags & RxSilence) == RxSilence) {
                    flagsVector.addElement("RxSilence");
                }
                if ((endpointFlags & EmergencyTx) == EmergencyTx) {
                    flagsVector.addElement("EmergencyTx");
                }
                if ((endpointFlags & Self) == Self) {
                    flagsVector.addElement("Self");
                }
                if ((endpointFlags & Point2Point) == Point2Point) {
                    flagsVector.addElement("Point2Point");
                }
                if ((endpointFlags & Gone) == Gone) {
                    flagsVector.addElement("Gone");
                }
                // Reserved and user bits are listed under their constant names, continuing the
                // same ascending bit order.
                if ((endpointFlags & Reserved14) == Reserved14) {
                    flagsVector.addElement("Reserved14");
                }
                if ((endpointFlags & Reserved15) == Reserved15) {
                    flagsVector.addElement("Reserved15");
                }
                if ((endpointFlags & User16) == User16) {
                    flagsVector.addElement("User16");
                }
                if ((endpointFlags & User17) == User17) {
                    flagsVector.addElement("User17");
                }
                if ((endpointFlags & User18) == User18) {
                    flagsVector.addElement("User18");
                }
                if ((endpointFlags & User19) == User19) {
                    flagsVector.addElement("User19");
                }
                if ((endpointFlags & User20) == User20) {
                    flagsVector.addElement("User20");
                }
                if ((endpointFlags & User21) == User21) {
                    flagsVector.addElement("User21");
                }
                if ((endpointFlags & User22) == User22) {
                    flagsVector.addElement("User22");
                }
                if ((endpointFlags & User23) == User23) {
                    flagsVector.addElement("User23");
                }
                if ((endpointFlags & User24) == User24) {
                    flagsVector.addElement("User24");
                }
                if ((endpointFlags & User25) == User25) {
                    flagsVector.addElement("User25");
                }
                if ((endpointFlags & User26) == User26) {
                    flagsVector.addElement("User26");
                }
                if ((endpointFlags & User27) == User27) {
                    flagsVector.addElement("User27");
                }
                if ((endpointFlags & User28) == User28) {
                    flagsVector.addElement("User28");
                }
                if ((endpointFlags & User29) == User29) {
                    flagsVector.addElement("User29");
                }
                if ((endpointFlags & User30) == User30) {
                    flagsVector.addElement("User30");
                }
                if ((endpointFlags & User31) == User31) {
                    flagsVector.addElement("User31");
                }
                // The separator goes before every name except the first, so a single flag prints
                // as "(Speaking)" with no '|'.
                StringBuffer flagStringBuffer = new StringBuffer();
                flagStringBuffer.append('(');
                for (int flagIndex = 0; flagIndex < flagsVector.size(); ++flagIndex) {
                    String nextFlag = (String) flagsVector.elementAt(flagIndex);
                    if (flagIndex != 0) {
                        flagStringBuffer.append('|');
                    }
                    flagStringBuffer.append(nextFlag);
                }
                // If the mask is neither None nor All and no bit test matched, the result is the
                // empty pair "()". For example, the long 0x100000000L sets only a bit above bit 31
                // and gives "()".
                flagStringBuffer.append(')');
                flagString = flagStringBuffer.toString();
            }
            return flagString;
        }
    }

    /**
     * Channel flags are 16-bit short masks with one bit each. Literals above 0x7FFF need the
     * (short) cast, which makes Reserved15 equal -32768 and All equal -1. Widened to int, both
     * sign-extend, so mask with 0xFFFF wherever an unsigned 16-bit view is needed.
     */
    public interface WtcpChannelFlags {
        public static final short None = (short) 0x0000;
        public static final short Active = (short) 0x0001;
        public static final short RemoteMute = (short) 0x0002;
        public static final short ClientSpeaking = (short) 0x0004;
        public static final short RemoteSpeaking = (short) 0x0008;
        public static final short Reserved4 = (short) 0x0010;
        public static final short Reserved5 = (short) 0x0020;
        public static final short Reserved6 = (short) 0x0040;
        public static final short Reserved7 = (short) 0x0080;
        public static final short Reserved8 = (short) 0x0100;
        public static final short Reserved9 = (short) 0x0200;
        public static final short Reserved10 = (short) 0x0400;
        public static final short Reserved11 = (short) 0x0800;
        public static final short Reserved12 = (short) 0x1000;
        public static final short Reserved13 = (short) 0x2000;
        public static final short Reserved14 = (short) 0x4000;
        public static final short Reserved15 = (short) 0x8000;
        public static final short All = (short) 0xFFFF;
    }

    /**
     * Call-type codes stored as bytes. getName takes an int, and these byte constants work as its
     * case labels because they are compile-time constants that widen to int.
     */
    public static class WtcpCallType {
        public static final byte Endpoint = 0x01;
        public static final byte E164 = 0x02;

        /**
         * Maps a call type to its constant name. Any other value, including 0, leaves the "?"
         * default in place.
         */
        public static String getName(int callType) {
            String typeString = "?";
            switch (callType) {
                case Endpoint:
                    typeString = "Endpoint";
                    break;
                case E164:
                    typeString = "E164";
                    break;
            }
            return typeString;
        }

        /**
         * Fixes the format code to 'd', so the decimal form is what callers get when they pass no
         * format.
         */
        public static String toString(int callType) {
            String result;
            char formatCode = 'd';
            result = toString(callType, formatCode);
            return result;
        }

        /**
         * Produces the quoted name followed by the number in parentheses. 'd' formats the number
         * with WtcString.formatNumber and width argument 1. For callType 2 with 'd', the text
         * begins with "E164" in quotes.
         */
        public static String toString(int callType, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = "\"" + getName(callType) + "\"(" + WtcString.formatNumber(callType, 1) + ")";
                }
                break;
                case 'x':
                // 'x' shares its body with default, so any unrecognized format code, such as 'q',
                // still produces the hex form with a 0x prefix and width argument 2 instead of
                // failing.
                default: {
                    result = "\"" + getName(callType) + "\"(0x" + WtcString.toHexString(callType, 2) + ")";
                }
                break;
            }
            return result;
        }
    }

    /**
     * Call progress states are numbered 0 to 3. Disconnected is 0, so an int field left at its
     * default value reads as Disconnected.
     */
    public static class WtcpCallProgressState {
        public static final byte Disconnected = 0x00;
        public static final byte Proceeding = 0x01;
        public static final byte Ringing = 0x02;
        public static final byte Connected = 0x03;

        /**
         * Follows the same lookup pattern as the call-type names. Negative values and values above
         * 3 return "?".
         */
        public static String getName(int progress) {
            String progressString = "?";
            switch (progress) {
                case Disconnected:
                    progressString = "Disconnected";
                    break;
                case Proceeding:
                    progressString = "Proceeding";
                    break;
                case Ringing:
                    progressString = "Ringing";
                    break;
                case Connected:
                    progressString = "Connected";
                    break;
            }
            return progressString;
        }

        /**
         * Defaults to the decimal form by passing 'd'.
         */
        public static String toString(int progress) {
            String result;
            char formatCode = 'd';
            result = toString(progress, formatCode);
            return result;
        }

        /**
         * Same layout as the call-type form: decimal through formatNumber with width 1, and hex
         * through toHexString with width 2 for 'x' or any unknown code.
         */
        public static String toString(int progress, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = "\"" + getName(progress) + "\"(" + WtcString.formatNumber(progress, 1) + ")";
                }
                break;
                case 'x':
                default: {
                    result = "\"" + getName(progress) + "\"(0x" + WtcString.toHexString(progress, 2) + ")";
                }
                break;
            }
            return result;
        }

    }

    /**
     * Error codes run from 0 to 66 with no gaps, and each one has a case in getName. Only values
     * outside that range map to "?".
     */
    public static class WtcpErrorCodes {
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
        /**
         * unused32 and unused33 still have cases in getName, so a received 32 or 33 prints as its
         * constant name rather than "?".
         */
        public static final byte unused32 = 32;
        public static final byte unused33 = 33;
        public static final byte SessionOpenTimeout = 34;
        public static final byte CredentialsTimeout = 35;

        public static final byte ReadOnly = 36;
        public static final byte InvalidEndpointPropFilterType = 37;
        public static final byte InvalidEndpointPropFilterString = 38;
        public static final byte Empty = 39;

        public static final byte InitSequenceFailed = 40;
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

        public static final byte UnknownErrorCode = 64;
        public static final byte NullPtr = 65;
        public static final byte XmlParsingError = 66;

        /**
         * The case order differs from the declaration order: Error comes last and ChannelNotActive
         * comes before NoSuchPage. A switch does not care about order, only that labels are
         * distinct, and the compiler rejects duplicate labels. A new code that reuses an existing
         * value would therefore fail to build once it is given a case here.
         */
        public static String getName(int errorCode) {
            String result;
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
                    // Code 52 maps to a full user-facing sentence instead of its constant name,
                    // while every other case returns the bare identifier. Text built from getName,
                    // including both toString forms, carries that sentence for this code.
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
                case Error:
                    result = "Error";
                    break;
                // Reached for negative values and for anything above 66.
                default:
                    result = "?";
                    break;

            }
            return result;
        }

        /**
         * Defaults to 'd', which for this group means the bare name with no number.
         */
        public static String toString(int errorCode) {
            String result;
            char formatCode = 'd';
            result = toString(errorCode, formatCode);
            return result;
        }

        /**
         * Unlike the other groups, the 'd' form returns only the name, without the number: 7 gives
         * InvalidUsernameOrPassword. The hex form, used for 'x' and any other code, quotes the
         * name and appends the code through WtcString.toHexString with width argument 2.
         */
        public static String toString(int errorCode, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = getName(errorCode);
                }
                break;
                case 'x':
                default: {
                    result = "\"" + getName(errorCode) + "\"(0x" + WtcString.toHexString(errorCode, 2) + ")";
                }
                break;
            }
            return result;
        }
    }

    /**
     * Sub error codes.
     */
    public static class WtcpSubErrorCodes {

        /**
         * Zero means there is no sub-code.
         */
        public static final byte None = 0;

        /**
         * Sub-codes jump from 0 straight to 120 and 121. getName reports every other value as "?".
         */
        public static final byte List_Truncated = 120;

        public static final byte Filter_Disabled = 121;

        /**
         * The display names use spaces, as in "List Truncated", rather than the underscored
         * constant names, so log text does not match the identifiers character for character.
         */
        public static String getName(int errorSubCode) {
            String result;
            switch (errorSubCode) {
                case None:
                    result = "None";
                    break;
                case List_Truncated:
                    result = "List Truncated";
                    break;
                case Filter_Disabled:
                    result = "Filter Disabled";
                    break;
                default:
                    result = "?";
                    break;
            }
            return result;
        }

        public static String toString(int errorCode) {
            String result;
            char formatCode = 'd';
            result = toString(errorCode, formatCode);
            return result;
        }

        /**
         * The parameter is named errorCode but receives a sub-code. The 'd' form returns the bare
         * name, and any other format code gives the quoted name plus a hex value, the same way
         * WtcpErrorCodes does.
         */
        public static String toString(int errorCode, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = getName(errorCode);
                }
                break;
                case 'x':
                default: {
                    result = "\"" + getName(errorCode) + "\"(0x" + WtcString.toHexString(errorCode, 2) + ")";
                }
                break;
            }
            return result;
        }
    }

    /**
     * Addressing kinds are numbered 0 to 2. This group has no name lookup, so its values can only
     * print as raw numbers.
     */
    public static class WtcpPrivateTextMessageType {
        public static final byte GROUP = 0;
        public static final byte ENDPOINT = 1;
        public static final byte USERNAME = 2;
    }

    /**
     * Configuration change codes run from 1 to 6. Zero is not assigned.
     */
    public static class WtcpConfigChange {
        public static final byte ChannelAdded = 0x01;
        public static final byte ChannelRemoved = 0x02;
        public static final byte ChannelChangedReactivateRequired = 0x03;
        public static final byte ChannelChangedReactivateNotRequired = 0x04;
        public static final byte ProfileNameUpdated = 0x05;
        public static final byte PhoneLinesUpdated = 0x06;

        /**
         * The parentheses around the case labels only group the constants. Zero, negative values
         * and anything above 6 keep the "?" default.
         */
        public static String getName(int changeType) {
            String typeString = "?";
            switch (changeType) {
                case (ChannelAdded):
                    typeString = "ChannelAdded";
                    break;
                case (ChannelRemoved):
                    typeString = "ChannelRemoved";
                    break;
                case (ChannelChangedReactivateRequired):
                    typeString = "ChannelChangedReactivateRequired";
                    break;
                case (ChannelChangedReactivateNotRequired):
                    typeString = "ChannelChangedReactivateNotRequired";
                    break;
                case (ProfileNameUpdated):
                    typeString = "ProfileNameUpdated";
                    break;
                case (PhoneLinesUpdated):
                    typeString = "PhoneLinesUpdated";
                    break;
            }
            return typeString;
        }

        /**
         * Defaults to the decimal form by passing 'd'.
         */
        public static String toString(int changeType) {
            String result;
            char formatCode = 'd';
            result = toString(changeType, formatCode);
            return result;
        }

        /**
         * Unlike the call-type and progress groups, the hex branch passes width argument 1 to
         * toHexString. Decimal also uses width 1.
         */
        public static String toString(int changeType, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = "\"" + getName(changeType) + "\"(" + WtcString.formatNumber(changeType, 1) + ")";
                }
                break;
                case 'x':
                default: {
                    result = "\"" + getName(changeType) + "\"(0x" + WtcString.toHexString(changeType, 1) + ")";
                }
                break;
            }
            return result;
        }
    }

    /**
     * HeaderControl and AddressBook share the value 1, so a bare 1 cannot tell which of the two it
     * came from. The byte casts are not needed for values this small, but they keep the type
     * explicit.
     */
    public interface WtcpVersion {
        public static final byte HeaderMain = (byte) 0x02;
        public static final byte HeaderControl = (byte) 0x01;

        public static final byte AddressBook = (byte) 0x01;
    }

    /**
     * Operation kinds are numbered 0 to 4, and 0 is held as Reserved0.
     */
    public static class WtcpOpType {
        public static final byte Reserved0 = 0;
        public static final byte Request = 1;
        public static final byte Response = 2;
        public static final byte Unsolicited = 3;
        public static final byte Error = 4;

        /**
         * All five declared values have names, so only values outside 0 to 4 keep the "?" default.
         */
        public static String getName(int opType) {
            String typeString = "?";
            switch (opType) {
                case Reserved0:
                    typeString = "Reserved0";
                    break;
                case Request:
                    typeString = "Request";
                    break;
                case Response:
                    typeString = "Response";
                    break;
                case Unsolicited:
                    typeString = "Unsolicited";
                    break;
                case Error:
                    typeString = "Error";
                    break;
            }
            return typeString;
        }

        public static String toString(int opType) {
            String result;
            char formatCode = 'd';
            result = toString(opType, formatCode);
            return result;
        }

        /**
         * Both the decimal and the hex branches use width argument 1.
         */
        public static String toString(int opType, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = "\"" + getName(opType) + "\"(" + WtcString.formatNumber(opType, 1) + ")";
                }
                break;
                case 'x':
                default: {
                    result = "\"" + getName(opType) + "\"(0x" + WtcString.toHexString(opType, 1) + ")";
                }
                break;
            }
            return result;
        }
    }

    // Op-codes
    public static class WtcpOpCode {
        /**
         * Op-codes are short values grouped by area, with gaps between the groups. The numbers 4,
         * 9, 17 to 19, 26 to 29, 40 to 49 and 51 are not assigned.
         */
        public static final short WTCPControlSignaling = 1;

        public static final short Ping = 2;
        public static final short ReKex = 3;
        //Session Control
        public static final short SessionOpen = 5;
        public static final short SessionClose = 6;
        public static final short SetCredentials = 7;
        public static final short SessionResume = 8;
        //Channel Control
        public static final short ChannelSetActive = 10;
        public static final short ConfigChange = 11;
        public static final short ChannelActivity = 12;
        public static final short ChannelPushToTalk = 13;
        public static final short ChannelMute = 14;
        public static final short ChannelPropertiesGet = 15;
        public static final short ChannelPropertiesSet = 16;
        // Endpoint Control
        public static final short EndpointPropertiesSet = 20;
        public static final short EndpointLookup = 21;
        public static final short EndpointPropertiesGet = 22;
        public static final short EndpointPropertyFilterSet = 23;
        public static final short EndpointFilterClear = 24;
        public static final short EndpointFilterSet = 25;
        //Phone Line Control
        public static final short PhoneLinesSetActive = 30;
        public static final short PhoneLineStatus = 31;
        //Call Control
        public static final short CallMake = 32;
        public static final short CallOffer = 33;
        public static final short CallAnswer = 34;
        public static final short CallHangup = 35;
        public static final short CallDtmf = 36;
        public static final short CallProgress = 37;
        public static final short CallPushToTalkOn = 38;
        public static final short CallPushToTalkOff = 39;
        //Address Book
        public static final short AddressBook = 50;
        //Private Text
        public static final short TextMessage = 52;

        /**
         * Every declared op-code has a case. The phone-line cases come before the endpoint filter
         * cases here, unlike the declaration order, which the switch ignores. Unassigned numbers
         * such as 4 or 51 return "?".
         */
        public static String getName(int opCode) {
            String result;
            switch (opCode) {
                case WTCPControlSignaling:
                    result = "WTCPControlSignaling";
                    break;
                case Ping:
                    result = "Ping";
                    break;
                case ReKex:
                    result = "ReKex";
                    break;

                case SessionOpen:
                    result = "SessionOpen";
                    break;
                case SessionClose:
                    result = "SessionClose";
                    break;
                case SetCredentials:
                    result = "SetCredentials";
                    break;
                case SessionResume:
                    result = "SessionResume";
                    break;

                case ChannelSetActive:
                    result = "ChannelSetActive";
                    break;
                case ConfigChange:
                    result = "ConfigChange";
                    break;
                case ChannelActivity:
                    result = "ChannelActivity";
                    break;
                case ChannelPushToTalk:
                    result = "ChannelPushToTalk";
                    break;
                case ChannelMute:
                    result = "ChannelMute";
                    break;
                case ChannelPropertiesGet:
                    result = "ChannelPropertiesGet";
                    break;
                case ChannelPropertiesSet:
                    result = "ChannelPropertiesSet";
                    break;

                case EndpointPropertiesSet:
                    result = "EndpointPropertiesSet";
                    break;
                case EndpointLookup:
                    result = "EndpointLookup";
                    break;
                case EndpointPropertiesGet:
                    result = "EndpointPropertiesGet";
                    break;

                case PhoneLinesSetActive:
                    result = "PhoneLinesSetActive";
                    break;
                case PhoneLineStatus:
                    result = "PhoneLineStatus";
                    break;
                case EndpointPropertyFilterSet:
                    result = "EndpointPropertyFilterSet";
                    break;
                case EndpointFilterClear:
                    result = "EndpointFilterClear";
                    break;
                case EndpointFilterSet:
                    result = "EndpointFilterSet";
                    break;

                case CallMake:
                    result = "CallMake";
                    break;
                case CallOffer:
                    result = "CallOffer";
                    break;
                case CallAnswer:
                    result = "CallAnswer";
                    break;
                case CallHangup:
                    result = "CallHangup";
                    break;
                case CallDtmf:
                    result = "CallDtmf";
                    break;
                case CallProgress:
                    result = "CallProgress";
                    break;

                case CallPushToTalkOn:
                    result = "CallPushToTalkOn";
                    break;
                case CallPushToTalkOff:
                    result = "CallPushToTalkOff";
                    break;

                case AddressBook:
                    result = "AddressBook";
                    break;

                case TextMessage:
                    result = "TextMessage";
                    break;
                default:
                    result = "?";
                    break;
            }
            return result;
        }

        /**
         * Defaults to the decimal form by passing 'd'.
         */
        public static String toString(int opCode) {
            String result;
            char formatCode = 'd';
            result = toString(opCode, formatCode);
            return result;
        }

        /**
         * The decimal form passes width argument 4 to formatNumber, wider than the width 1 the
         * other groups use. The hex form keeps width argument 2.
         */
        public static String toString(int opCode, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = "\"" + getName(opCode) + "\"(" + WtcString.formatNumber(opCode, 4) + ")";
                }
                break;
                case 'x':
                default: {
                    result = "\"" + getName(opCode) + "\"(0x" + WtcString.toHexString(opCode, 2) + ")";
                }
                break;
            }
            return result;
        }

    }

    /**
     * Eight message types, 0 to 7, each with a case in getName.
     */
    public static class WtcpMessageType {

        public static final byte Reserved0 = 0;
        public static final byte Hello = 1;
        public static final byte UdpHello = 2;
        public static final byte KeyExchange = 3;
        public static final byte Control = 4;
        public static final byte Media = 5;
        public static final byte Reserved6 = 6;
        public static final byte Reserved7 = 7;

        /**
         * Takes a byte rather than an int, so callers holding an int must cast first. Negative
         * bytes have no case and return "?".
         */
        public static String getName(byte messageType) {
            String messageString = "?";
            switch (messageType) {
                case Reserved0:
                    messageString = "Reserved0";
                    break;
                case Hello:
                    messageString = "Hello";
                    break;
                case UdpHello:
                    messageString = "UdpHello";
                    break;
                case KeyExchange:
                    messageString = "KeyExchange";
                    break;
                case Control:
                    messageString = "Control";
                    break;
                case Media:
                    messageString = "Media";
                    break;
                case Reserved6:
                    messageString = "Reserved6";
                    break;
                case Reserved7:
                    messageString = "Reserved7";
                    break;
            }
            return messageString;
        }

        /**
         * Defaults to the decimal form by passing 'd'.
         */
        public static String toString(byte messageType) {
            String result;
            char formatCode = 'd';
            result = toString(messageType, formatCode);
            return result;
        }

        /**
         * Both branches use width argument 1. Any format code other than 'd' produces hex.
         */
        public static String toString(byte messageType, char formatCode) {
            String result;
            switch (formatCode) {
                case 'd': {
                    result = "\"" + getName(messageType) + "\"(" + WtcString.formatNumber(messageType, 1) + ")";
                }
                break;
                case 'x':
                default: {
                    result = "\"" + getName(messageType) + "\"(0x" + WtcString.toHexString(messageType, 1) + ")";
                }
                break;
            }
            return result;
        }
    }

    /**
     * Codec identifiers are bytes grouped by tens: PCM at 1, GSM in the 10s, G.711 in the 20s, AMR
     * from 30 to 38 and Speex from 40 to 46. Invalid is 0.
     */
    public interface WtcpAudioCodec {
        //        1   PCM Mono 16-bit Big Endian 8kHz12 Bit Samples in a 16-bit Word
        //        10  GSM full rate
        //        11  MSGSM
        //        20  G.711 U-Law 64kbps
        //        21  G.711 A-Law 64kbps
        //        30  AMR MR 4.75 kbps
        //        31  AMR MR 5.15 kbps
        //        32  AMR MR 5.90 kbps
        //        33  AMR MR 6.70 kbps
        //        34  AMR MR 7.40 kbps
        //        35  AMR MR 7.95 kbps
        //        36  AMR MR 10.2 kbps
        //        37  AMR MR 12.2 kbps
        //        38  AMR Silence descriptor
        public final static byte Invalid = 0;
        public final static byte PCM_Mono16bBigEndian8kHz = 1;
        public final static byte GSM_full_rate = 10;
        public final static byte MSGSM = 11;
        public final static byte G711_Ulaw64k = 20;
        public final static byte G711_Alaw64k = 21;
        public final static byte AMR_MR0475 = 30;
        public final static byte AMR_MR0515 = 31;
        public final static byte AMR_MR0590 = 32;
        public final static byte AMR_MR0670 = 33;
        public final static byte AMR_MR0740 = 34;
        public final static byte AMR_MR0795 = 35;
        public final static byte AMR_MR1020 = 36;
        public final static byte AMR_MR1220 = 37;
        public final static byte AMR_MRDTX = 38;

        //        40 Speex Narrowband 2.15 kbps
        //        41 Speex Narrowband 5.95 kbps
        //        42 Speex Narrowband 8.00 kbps
        //        43 Speex Narrowband 11.00 kbps
        //        44 Speex Narrowband 15.00 kbps
        //        45 Speex Narrowband 18.20 kbps
        //        46 Speex Narrowband 24.60 kbps
        public final static byte Speex_NB_2150 = 40;
        public final static byte Speex_NB_5950 = 41;
        public final static byte Speex_NB_8000 = 42;
        public final static byte Speex_NB_11000 = 43;
        public final static byte Speex_NB_15000 = 44;
        public final static byte Speex_NB_18200 = 45;
        public final static byte Speex_NB_24600 = 46;

        /**
         * OPUS takes 47, the value right after Speex_NB_24600. A new codec needs a value not used
         * above, because nothing in this interface checks for duplicates.
         */
        public final static byte OPUS = 47;

    }

    /**
     * Result codes are declared out of numeric order, so check values by number. GENERIC_UNKNOWN
     * is -1, the other outcomes fill 1 to 30 with 19 unassigned, and SUCCESS stands apart at 100.
     */
    public static class ActivityResultCode {
        public static final short FAIL_CREDENTIALS = 1;
        public static final short FAIL_SERVER = 2;
        public static final short FAIL_DATA = 3;
        public static final short FAIL_LIMIT_REACHED = 14;
        public static final short FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED = 25;
        public static final short FAIL_CLOUD_LOCATOR_TIMEOUT = 26;
        public static final short FAIL_CLOUD_LOCATOR_ACCOUNT_EXPIRED = 27;
        /**
         * Kept well above every other code, which all stay below 31.
         */
        public static final short SUCCESS = 100;

        /**
         * Negative, so it cannot collide with any of the positive result codes.
         */
        public static final short GENERIC_UNKNOWN = -1;
        public static final short FAIL_LOCATOR = 17;
        public static final short CELL_CALL = 4;
        public static final short SIGN_OUT = 5;

        public static final short FAIL_NO_PROFILES = 6;
        public static final short CANCEL_ONCONNECTING = 7;
        public static final short PROFILE_CHANGE = 8;
        public static final short SERVER_UNREACHABLE = 9;
        public static final short CLIENT_DISCONNECTED = 10;
        public static final short PERSON_GONE = 11;
        public static final short CLIENT_HANGUP = 12;
        public static final short REMOTE_HANGUP = 13;
        public static final short REMOTE_DISCONNECT = 15;
        public static final short NO_TALKGROUP_OR_PHONENUMBER = 16;
        public static final short CONNECTION_TIMEOUT = 18;
        public static final short FAIL_LICENSE_EXPIRED = 20;

        public static final short DOZE_ENABLED = 22;

        public static final short FAIL_CLOUD_LOCATOR_CREDENTIALS = 23;
        public static final short FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS = 24;
        public static final short SSL_HANDSHAKE_EXCEPTION = 21;
        public static final short FAIL_CLOUD_LOCATOR_INVALID_SCOPES = 29;

        public static final short WIFI_NOT_ALLOWED = 28;
        public static final short WIFI_NOT_ALLOWED_WITH_PROFILE = 30;

        /**
         * Returns true only for the codes listed in the cases. Any code not listed returns false,
         * for example SUCCESS (100), SIGN_OUT (5) and CLIENT_HANGUP (12), and so does an
         * unassigned number such as 19. GENERIC_UNKNOWN (-1) counts as a failure.
         */
        public static boolean isFailureResultCode(int result) {
            switch (result) {
                case FAIL_CREDENTIALS:
                case FAIL_SERVER:
                case FAIL_DATA:
                case CELL_CALL:
                case FAIL_NO_PROFILES:
                case SERVER_UNREACHABLE:
                case FAIL_LIMIT_REACHED:
                case REMOTE_DISCONNECT:
                case NO_TALKGROUP_OR_PHONENUMBER:
                case FAIL_LOCATOR:
                case CONNECTION_TIMEOUT:
                case DOZE_ENABLED:
                case GENERIC_UNKNOWN:
                case FAIL_CLOUD_LOCATOR_CREDENTIALS:
                case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS:
                case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED:
                case FAIL_CLOUD_LOCATOR_TIMEOUT:
                case FAIL_CLOUD_LOCATOR_ACCOUNT_EXPIRED:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Maps a result code back to its constant name for logs. Values without a case, such as
         * the unassigned 19 or 999, keep "DEFAULT_UNKNOWN" rather than the "?" the other groups
         * use.
         */
        public static String getStringValue(int value) {
            String result = "DEFAULT_UNKNOWN";
            switch (value) {
                case SUCCESS:
                    result = "SUCCESS";
                    break;

                case FAIL_CREDENTIALS:
                    result = "FAIL_CREDENTIALS";
                    break;
                case FAIL_SERVER:
                    result = "FAIL_SERVER";
                    break;
                case FAIL_DATA:
                    result = "FAIL_DATA";
                    break;
                case FAIL_LIMIT_REACHED:
                    result = "FAIL_LIMIT_REACHED";
                    break;
                case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED:
                    result = "FAIL_CLOUD_LOCATOR_NO_VOICESTACK_DEFINED";
                    break;
                case FAIL_CLOUD_LOCATOR_TIMEOUT:
                    result = "FAIL_CLOUD_LOCATOR_TIMEOUT";
                    break;
                case FAIL_CLOUD_LOCATOR_ACCOUNT_EXPIRED:
                    result = "FAIL_CLOUD_LOCATOR_ACCOUNT_EXPIRED";
                    break;
                case CELL_CALL:
                    result = "CELL_CALL";
                    break;
                case SIGN_OUT:
                    result = "SIGN_OUT";
                    break;
                case FAIL_NO_PROFILES:
                    result = "FAIL_NO_PROFILES";
                    break;
                case CANCEL_ONCONNECTING:
                    result = "CANCEL_ONCONNECTING";
                    break;
                case PROFILE_CHANGE:
                    result = "PROFILE_CHANGE";
                    break;
                case SERVER_UNREACHABLE:
                    result = "SERVER_UNREACHABLE";
                    break;
                case CLIENT_DISCONNECTED:
                    result = "CLIENT_DISCONNECTED";
                    break;
                case PERSON_GONE:
                    result = "PERSON_GONE";
                    break;
                case CLIENT_HANGUP:
                    result = "CLIENT_HANGUP";
                    break;
                case REMOTE_HANGUP:
                    result = "REMOTE_HANGUP";
                    break;
                case REMOTE_DISCONNECT:
                    result = "REMOTE_DISCONNECT";
                    break;
                case NO_TALKGROUP_OR_PHONENUMBER:
                    result = "NO_TALKGROUP_OR_PHONENUMBER";
                    break;
                case FAIL_LOCATOR:
                    result = "FAIL_LOCATOR";
                    break;
                case CONNECTION_TIMEOUT:
                    result = "CONNECTION_TIMEOUT";
                    break;
                case DOZE_ENABLED:
                    result = "DOZE_ENABLED";
                    break;
                case FAIL_CLOUD_LOCATOR_CREDENTIALS:
                    result = "FAIL_CLOUD_LOCATOR_CREDENTIALS";
                    break;
                case FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS:
                    result = "FAIL_CLOUD_LOCATOR_NO_VOICESTACK_ACCESS";
                    break;
                case WIFI_NOT_ALLOWED:
                    result = "WIFI_NOT_ALLOWED";
                    break;
                case GENERIC_UNKNOWN:
                    result = "GENERIC_UNKNOWN";
                    break;
                case WIFI_NOT_ALLOWED_WITH_PROFILE:
                    result = "WIFI_NOT_ALLOWED_WITH_PROFILE";
                    break;
            }
            return result;
        }
    }

}

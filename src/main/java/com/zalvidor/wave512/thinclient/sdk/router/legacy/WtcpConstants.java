/*
 * Groups the numeric codes and key strings of the WTCP wire protocol into nested holders: channel
 * flag bits, opcodes, message types, private text targets, configuration change kinds, user types,
 * endpoint property keys and header versions. The opcode, message type and configuration change
 * holders pair their constants with getName, which switches from a value back to its constant
 * name, and toString, which quotes that name and follows it with the number in decimal or, for any
 * modifier other than 'd', hexadecimal via WtcString. Other classes in the package read these
 * values when building, parsing and logging messages.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;

public class WtcpConstants {

    /**
     * Bit masks for a 16-bit flag word, with interface fields implicitly public static final;
     * 0x0001 through 0x0008 carry named meanings (RemoteSpeaking, declared last, takes 0x0008) and
     * 0x0010 through 0x8000 are reserved, so flags combine with OR and are tested with AND.
     */
    public interface WtcpChannelFlags {
        short None = 0x0000;
        short Active = 0x0001;
        short RemoteMute = 0x0002;
        short ClientSpeaking = 0x0004;
        short Reserved4 = 0x0010;
        short Reserved5 = 0x0020;
        short Reserved6 = 0x0040;
        short Reserved7 = (short)0x0080;
        short Reserved8 = (short)0x0100;
        short Reserved9 = (short)0x0200;
        short Reserved10 = (short)0x0400;
        short Reserved11 = (short)0x0800;
        short Reserved12 = (short)0x1000;
        short Reserved13 = (short)0x2000;
        short Reserved14 = (short)0x4000;
        /**
         * 0x8000 and 0xFFFF exceed Short.MAX_VALUE (32767), so the cast is required and wraps
         * them: Reserved15 holds -32768 and All holds -1, which still has all 16 bits set.
         */
        short Reserved15 = (short)0x8000;
        short RemoteSpeaking = 0x0008;
        short All = (short)0xFFFF;
    }

    public static class ActivityResultCode {
        public static final short SHOW_ER_GROUPS_RESULT_CODE = 37;

        /**
         * Returns "DEFAULT_UNKNOWN" for every value other than 37.
         */
        public static String getStringValue(int value) {
            if (value == SHOW_ER_GROUPS_RESULT_CODE) {
                return "SHOW_ER_GROUPS_RESULT_CODE";
            } else {
                return "DEFAULT_UNKNOWN";
            }
        }
    }

    /**
     * Opcodes fall in numeric bands, 1 to 8, 10 to 16, 20 to 25, 30 to 31 and 50 to 56, and the
     * gaps between them (4, 9, 17 and so on) have no constant.
     */
    public static class WtcpOpCode
    {
        public static final short WTCPControlSignaling = 1;
        public static final short Ping = 2;
        public static final short ReKex = 3;
        public static final short SessionOpen = 5;
        public static final short SessionClose = 6;
        public static final short SetCredentials = 7;
        public static final short SessionResume = 8;

        public static final short ChannelSetActive = 10;
        public static final short ConfigChange = 11;
        public static final short ChannelActivity = 12;
        public static final short ChannelPushToTalk = 13;
        public static final short ChannelMute = 14;
        public static final short ChannelPropertiesGet = 15;
        public static final short ChannelPropertiesSet = 16;

        public static final short PhoneLinesSetActive = 30;
        public static final short PhoneLineStatus = 31;

        public static final short EndpointPropertiesSet = 20;
        public static final short EndpointLookup = 21;
        public static final short EndpointPropertiesGet = 22;
        public static final short EndpointPropertyFilterSet = 23;
        public static final short EndpointFilterClear = 24;
        public static final short EndpointFilterSet = 25;

        public static final short AddressBook = 50;
        public static final short TextMessage = 52;
        public static final short PrivateMultimediaMessage = 54;

        public static final short EmergencyAlarm = 55;
        public static final short ApplicationEventMessage = 56;

        /**
         * Defaults to decimal, so toString(2) yields the quoted name Ping followed by 2 as
         * formatted by WtcString.formatNumber with width 4.
         */
        public static String toString(final int value)
        {
            return toString(value, 'd');
        }

        public static String toString(final int value, final char modifier)
        {
            // The test is case-sensitive: any modifier except lowercase 'd', including 'x', 'a' or
            // 'D', selects the 0x form.
            if (modifier != 'd') {
                return "\"" + getName(value) + "\"(0x" + WtcString.toHexString(value, 2) + ")";
            } else {
                return "\"" + getName(value) + "\"(" + WtcString.formatNumber(value, 4) + ")";
            }
        }

        /**
         * A switch on these constants compiles because static final shorts are compile-time
         * constants widened to int; a value without a case returns "?", and AddressBook (50) and
         * PrivateMultimediaMessage (54) are among those values.
         */
        public static String getName(final int value)
        {
            switch (value)
            {
                case 	WTCPControlSignaling		: return "WTCPControlSignaling";
                case 	Ping						: return "Ping";
                case 	ReKex						: return "ReKex";
                case 	SessionOpen				    : return "SessionOpen";
                case 	SessionClose				: return "SessionClose";
                case 	SetCredentials				: return "SetCredentials";
                case 	SessionResume				: return "SessionResume";
                case 	ChannelSetActive			: return "ChannelSetActive";
                case 	ConfigChange				: return "ConfigChange";
                case 	ChannelActivity				: return "ChannelActivity";
                case 	ChannelPushToTalk			: return "ChannelPushToTalk";
                case 	ChannelMute					: return "ChannelMute";
                case 	ChannelPropertiesGet		: return "ChannelPropertiesGet";
                case 	ChannelPropertiesSet 		: return "ChannelPropertiesSet";
                case 	EndpointPropertiesSet		: return "EndpointPropertiesSet";
                case 	EndpointLookup				: return "EndpointLookup";
                case 	EndpointPropertiesGet		: return "EndpointPropertiesGet";
                case 	EndpointPropertyFilterSet	: return "EndpointPropertyFilterSet";
                case 	EndpointFilterClear			: return "EndpointFilterClear";
                case 	EndpointFilterSet 			: return "EndpointFilterSet";
                case 	PhoneLinesSetActive 		: return "PhoneLinesSetActive";
                case 	PhoneLineStatus		 		: return "PhoneLineStatus";
                case 	TextMessage 				: return "TextMessage";
                case 	ApplicationEventMessage 	: return "ApplicationEventMessage";
                case 	EmergencyAlarm			 	: return "EmergencyAlarm";
                default								: return "?";
            }
        }
    }

    /**
     * Message types carried in the main header; 5 has no constant, and WtcpMessageInputStream
     * accepts only Control (4) on input.
     */
    public static class WtcpMessageType
    {
        public static final byte Reserved0 = 0;
        public static final byte Hello = 1;
        public static final byte UdpHello = 2;
        public static final byte KeyExchange = 3;
        public static final byte Control = 4;
        public static final byte Reserved6 = 6;
        public static final byte Reserved7 = 7;


        public static String toString(final byte value)
        {
            return toString(value, 'd');
        }

        public static String toString(final byte value, final char modifier)
        {
            if (modifier != 'd') {
                // Widening a byte to short sign-extends it, so a negative byte such as -1 reaches
                // toHexString as short -1 rather than 255.
                return "\"" + getName(value) + "\"(0x" + WtcString.toHexString((short)value, 1) + ")";
            } else {
                return "\"" + getName(value) + "\"(" + WtcString.formatNumber(value, 1) + ")";
            }
        }

        /**
         * Returns "?" for 5, for anything above 7 and for every negative byte.
         */
        public static String getName(final byte value)
        {
            switch (value)
            {
                case 	Reserved0			: return "Reserved0";
                case 	Hello				: return "Hello";
                case 	UdpHello			: return "UdpHello";
                case 	KeyExchange			: return "KeyExchange";
                case 	Control				: return "Control";
                case 	Reserved6			: return "Reserved6";
                case 	Reserved7			: return "Reserved7";
                default						: return "?";
            }
        }
    }

    public static class WtcpPrivateTextMessageType {
        public static final byte GROUP = 0x00;
        public static final byte ENDPOINT = 0x01;
        public static final byte USERNAME = 0x02;
    }

    /**
     * Change kinds are numbered 1 to 6; getName returns "?" for 0 and any other value, and
     * toString formats like the opcodes but with width 1.
     */
    public static class WtcpConfigChange
    {
        public static final byte ChannelAdded = 0x01;
        public static final byte ChannelRemoved = 0x02;
        public static final byte ChannelChangedReactivateRequired = 0x03;
        public static final byte ChannelChangedReactivateNotRequired = 0x04;
        public static final byte ProfileNameUpdated = 0x05;
        public static final byte PhoneLinesUpdated = 0x06;

        public static String toString(final int value)
        {
            return toString(value, 'd');
        }

        public static String toString(final int value, final char modifier)
        {
            if (modifier != 'd') {
                return "\"" + getName(value) + "\"(0x" + WtcString.toHexString(value, 1) + ")";
            } else {
                return "\"" + getName(value) + "\"(" + WtcString.formatNumber(value, 1) + ")";
            }
        }

        public static String getName(final int value)
        {
            switch (value)
            {
                case 	ChannelAdded						: return "ChannelAdded";
                case 	ChannelRemoved						: return "ChannelRemoved";
                case 	ChannelChangedReactivateRequired	: return "ChannelChangedReactivateRequired";
                case 	ChannelChangedReactivateNotRequired	: return "ChannelChangedReactivateNotRequired";
                case 	ProfileNameUpdated					: return "ProfileNameUpdated";
                case 	PhoneLinesUpdated					: return "PhoneLinesUpdated";
                default										: return "?";
            }
        }
    }

    public static class WtcpUserTypes
    {
        public static final int WRG = 2;
        public static final int WDC = 10;
        public static final int WTC56 = 14;
    }

    /**
     * The string values are the keys themselves, so editing one changes the key in use, not just a
     * label.
     */
    public interface WtcpEndpointPropertyKeys {
        String DisplayName = "N";
        String Disposition = "D";
        String Frequency = "FRQ";
        String Location = "LOC";
        String UniqueId = "UG";
        String Encrypted = "RFEnc";
        String EP_SPC_ID = "%EP_SPC_ID";
        String UserType = "Type";
        String CallAlias = "CallAlias";
        String Username = "UN";
        String Speaking = "speaking";
    }

    public static final int TG_MEMBER_COUNT_LIMITATION = 200;

    /**
     * HeaderControl (1) is the default opcode version that WtcpMessageFactory puts into control
     * sub headers, and HeaderMain (2) is the only main header version WtcpMessageInputStream
     * accepts.
     */
    public interface WtcpVersion
    {
        byte HeaderControl = 1;
        byte HeaderMain = 2;

        byte AddressBook = 1;
    }
}

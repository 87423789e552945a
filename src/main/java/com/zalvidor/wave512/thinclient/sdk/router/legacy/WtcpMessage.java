/*
 * Holds one WTCP message as bytes in a growable memory stream, alongside a main header object and
 * a reusable control sub header object. The first four bytes of the stream belong to the main
 * header; setSubHeader writes the control sub header and records message type and payload length
 * in the header object, payloadAppend serializes values after it, and dumpHeaderHostToNetworkOrder
 * writes the header object into the stream. getSubHeader and toString read the sub header back
 * from the stream for inspection and logging. WtcpMessageFactory builds instances, and the stream
 * classes read and write the buffer directly.
 */
package com.zalvidor.wave512.thinclient.sdk.router.legacy;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcScalar;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt16;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt32;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcUInt8;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.IWtcpSubHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.WtcMemoryStream;
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId;

public class WtcpMessage {

    public IWtcMemoryStream stream = new WtcMemoryStream();

    protected IWtcMemoryStream getStream() {
        return stream;
    }

    /**
     * Both header objects are created once and reused: setHeader copies into header instead of
     * replacing it, and getSubHeader reloads subHeaderControl from the stream on each call.
     */
    private final WtcpHeader header = new WtcpHeader();
    private final WtcpControlHeader subHeaderControl = new WtcpControlHeader();

    protected void makeStream() {
        stream = new WtcMemoryStream();
    }


    /**
     * A new message starts with a stream of length 4 and position 0, leaving room for the main
     * header before anything else is written.
     */
    protected WtcpMessage() {
        makeStream();
        reset();
    }

    @Override
    public String toString()
    {
        return toString('a');
    }

    /**
     * Renders h(size)=header, then c(size)=sub header for Control messages, then p(size)=payload;
     * 'a' prints printable ASCII, 'd' prints decimal bytes and any other modifier prints hex, and
     * lowercasing makes 'A' act like 'a'.
     */
    public String toString(final char modifier)
    {
        char safeModifier = Character.toLowerCase(modifier);

        byte[] buffer = this.getStream().getBuffer();
        int bufferUsed = this.getStream().getLength();

        StringBuffer builder = new StringBuffer();

        int headerSize = this.header.getSize();

        builder.append("{h");

        if (this.header == null)
            builder.append("=NULL");
        else
        {
            builder.append('(').append(headerSize).append(")=").append(this.header.toString(safeModifier));

            int originalPosition = this.getStream().getPosition();

            if (this.header.getMessageType() == WtcpConstants.WtcpMessageType.Control)
            {
                WtcpControlHeader subHeader = (WtcpControlHeader)this.getSubHeader();

                builder.append(",c");

                if (subHeader == null)
                    builder.append("=NULL");
                else
                {
                    int subHeaderSize = subHeader.getSize();

                    builder.append('(').append(subHeaderSize).append(")=").append(subHeader.toString(safeModifier));

                    // Adding the sub header size makes the payload slice start after both headers.
                    headerSize += subHeaderSize;
                }
            }

            // Reading the sub header moves the stream position
            this.getStream().setPosition(originalPosition);

            // For example, a 30-byte buffer with header size 4 and sub header size 12 gives a
            // 14-byte payload; a payload of 0 prints p=NULL.
            int payloadSize = bufferUsed - headerSize;

            builder.append(",p");

            if (payloadSize == 0)
                builder.append("=NULL");
            else			
            {
                builder.append('(').append(payloadSize).append(")=");

                if (safeModifier == 'a' || safeModifier == 'd')
                {
                    for (int j = headerSize; j < headerSize + payloadSize; j++)
                    {
                        switch (safeModifier)
                        {
                            case 	'a'	:  final byte c = buffer[j];
                                // Bytes are signed, so values 128 to 255 arrive negative and fail
                                // the 32..126 test; they and control bytes print as a backslash
                                // plus the signed decimal (0x0A as \10, 0xC8 as \-56), and a
                                // literal backslash is doubled to keep escapes unambiguous.
                                if (32 <= c && c < 127)
                                {
                                    if (c == (byte)'\\')
                                        builder.append("\\\\");
                                    else
                                        builder.append(WtcString.getString(buffer, j, 1));
                                }
                                else
                                    builder.append('\\').append(c);
                                break;

                            // Each number gets one leading space and, after the first, one more,
                            // so entries are separated by two spaces.
                            case 	'd'	:  if (j != headerSize)
                                builder.append(' ');
                                builder.append(' ').append(WtcString.formatNumber(buffer[j], 3));
                                break;
                        }
                    }
                }
                else
                    builder.append(WtcString.toHexString(buffer, headerSize, payloadSize, true));
            }
        }

        return builder.append('}').toString();
    }

    public void dumpHeaderHostToNetworkOrder()
    {
        header.dumpHostToNetworkOrder(getStream());
    }

    public boolean getHasHeader()
    {
        // Reports false until the stream position reaches 4, the end of the main header bytes.
        return (getStream().getPosition() >= 4);
    }

    public boolean getHasSubHeader()
    {
        return this.getSubHeader() != null;
    }

    public byte getMessageType()
    {
        return this.header.getMessageType();
    }

    public int reset()
    {
        getStream().setPosition(0);
        getStream().setLength(0);
        getStream().setLength(4);

        return getStream().getLength();
    }

    public WtcpHeader getHeader() {
        return header;
    }

    /**
     * Truncates the stream to zero length and copies the given fields into the existing header
     * object without writing header bytes, so the caller must set the position (the factory uses
     * header.getSize()) and dump the header later.
     */
    public void setHeader(final WtcpHeader value) {
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }

        getStream().setLength(0);

        header.copyFrom(value);
    }

    /**
     * Loads the control sub header from the stream, under a lock on the stream.
     * @return the sub header, or null if there is none or the stream is too short
     */
    public IWtcpSubHeader getSubHeader()
    {
        // Locking on the stream keeps the length check and the load, which moves the stream
        // position, together for callers that also synchronize on the stream.
        synchronized (getStream()) {
            IWtcpSubHeader result;

            if (this.getMessageType() != WtcpConstants.WtcpMessageType.Control)
                result = null;
            else
                result = subHeaderControl;

            if (result != null)
            {
                int length = getStream().getLength();

                // A stream shorter than the sub header's payload offset yields null even for a
                // Control message.
                if (length >= result.getPayloadOffset()) {
                    result.loadNetworkToHostOrder(getStream());

                    return result;
                }
            }

            return null;
        }
    }

    public void setSubHeader(final IWtcpSubHeader value) {
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }
        // The sub header is written at the current position; afterwards the position must equal
        // its payload offset, or a RuntimeException is thrown before the header object is changed.
        value.dumpHostToNetworkOrder(getStream());

        if (getStream().getPosition() != value.getPayloadOffset())
        {
            throw new RuntimeException("buffer.getPosition() != value.getOffsetPayload()");
        }

        header.setMessageType(value.getMessageType());
        // The recorded payload length is everything in the stream after the four header bytes at
        // this moment, which is the sub header plus any bytes already present.
        header.setPayloadLength(getStream().getLength() - 4);
    }

    public void payloadAppend(final Object[] values) {
        // A null array appends nothing, which lets the factory pass null payloads; elements are
        // written in array order and a null element throws.
        if (values != null) {
            for (int j = 0; j < values.length; j++) {
                payloadAppend(values[j]);
            }
        }
    }

    public void payloadAppend(final Object value) {
        if (value == null) {
            throw new IllegalArgumentException("payloadAppend: null values are not allowed; try using a \"EMPTY\" property");
        }

        // IWtcpSendable is tested first, so a value implementing it serializes itself even if it
        // also matches a later type.
        if (value instanceof IWtcpSendable) {
            ((IWtcpSendable)value).dumpHostToNetworkOrder(getStream());
        } else if (value instanceof IWtcMemoryStream) {
            IWtcMemoryStream memoryStream = (IWtcMemoryStream)value;

            byte[] other = memoryStream.getBuffer();
            // Only the unread part of the other stream is copied: position 2 and length 10 append
            // 8 bytes.
            int otherOffset = memoryStream.getPosition();
            int otherLength = memoryStream.getLength() - otherOffset;

            getStream().write(other, otherOffset, otherLength);
        } else if (value instanceof String) {
            getStream().writeString((String)value);
        } else if (value instanceof WtcScalar) {
            if (value instanceof WtcInt8) {
                getStream().writeInt8(((WtcInt8)value).value);
            } else if (value instanceof WtcUInt8) {
                getStream().writeUInt8(((WtcUInt8)value).value);
            } else if (value instanceof WtcInt16) {
                getStream().writeInt16(((WtcInt16)value).value);
            } else if (value instanceof WtcUInt16) {
                getStream().writeUInt16(((WtcUInt16)value).value);
            } else if (value instanceof WtcInt32) {
                getStream().writeInt32(((WtcInt32)value).value);
            } else if (value instanceof WtcUInt32) {
                getStream().writeUInt32(((WtcUInt32)value).value);
            } else {
                throw new IllegalArgumentException("unhandled WtcScalar type");
            }
        } else if (value instanceof WtcpAnchorInfo) {
            WtcpAnchorInfo anchor = (WtcpAnchorInfo)value;

            // An anchor is written in this fixed order as a 4-byte value, a 1-byte type and two
            // 2-byte fields, 9 bytes in all.
            getStream().writeInt32(anchor.anchorValue.value);
            getStream().writeInt8(anchor.anchorType.value);
            getStream().writeInt16(anchor.before.value);
            getStream().writeInt16(anchor.after.value);
        } else if (value instanceof ChannelId) {
            getStream().writeUInt32(((ChannelId)value).value());
        } else {
            throw new IllegalArgumentException("unhandled type");
        }
    }
}

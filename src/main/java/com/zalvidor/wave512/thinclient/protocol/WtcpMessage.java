/*
 * Builds and inspects one protocol message held in a memory stream laid out as follows: a 4-byte
 * main header slot, then an optional control (type 4) or media (type 5) sub-header, then the
 * payload. A writer places a sub-header with setSubHeader, which also records the message type and
 * payload length in the header object, and then adds payload with payloadAppend or payloadSet.
 * dumpHeaderHostToNetworkOrder writes the header object into the stream. getSubHeader re-reads the
 * sub-header from the stream bytes on each call, which moves the stream position; toString saves
 * and restores that position. The header and both sub-header objects last as long as the message,
 * and reset clears the stream between uses.
 */
package com.zalvidor.wave512.thinclient.protocol;

import com.zalvidor.wave512.thinclient.logging.WtcLog;
import com.zalvidor.wave512.thinclient.protocol.headers.IWtcpSubHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpControlHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpHeader;
import com.zalvidor.wave512.thinclient.protocol.headers.WtcpMediaHeader;
import com.zalvidor.wave512.thinclient.protocol.types.IWtcpSendable;
import com.zalvidor.wave512.thinclient.protocol.types.WtcpAnchorInfo;
import com.zalvidor.wave512.thinclient.util.IWtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcInt16;
import com.zalvidor.wave512.thinclient.util.WtcInt32;
import com.zalvidor.wave512.thinclient.util.WtcInt8;
import com.zalvidor.wave512.thinclient.util.WtcMemoryStream;
import com.zalvidor.wave512.thinclient.util.WtcScalar;
import com.zalvidor.wave512.thinclient.util.WtcString;
import com.zalvidor.wave512.thinclient.util.WtcUInt16;
import com.zalvidor.wave512.thinclient.util.WtcUInt32;
import com.zalvidor.wave512.thinclient.util.WtcUInt8;

import junit.framework.Assert;

public class WtcpMessage {
	private static final String TAG = WtcLog.TAG(WtcpMessage.class);
	
	/**
	 * Public and replaceable through makeStream; the other members of this class reach it through
	 * getStream.
	 */
	public IWtcMemoryStream stream = new WtcMemoryStream();
	private final WtcpHeader header = new WtcpHeader();
	private final WtcpControlHeader subHeaderControl = new WtcpControlHeader();
	private final WtcpMediaHeader subHeaderMedia = new WtcpMediaHeader();

	/**
	 * makeStream replaces the stream made by the field initializer before reset sizes it, so an
	 * override of makeStream decides which stream receives the header slot.
	 */
	protected WtcpMessage() {
		makeStream();
		reset();
	}

	protected void makeStream() {
		this.stream = new WtcMemoryStream();		
	}
	
	@Override
	public String toString() {
		return toString('a');
	}
	
	/**
	 * Renders header, sub-header and payload for logging; the format letter is case-insensitive:
	 * 'a' prints the payload as text, 'd' as decimal numbers, and any other letter as hex.
	 */
	public String toString(char format) {
		format = Character.toLowerCase(format);

		byte[] buffer = getStream().getBuffer();
		int length = getStream().getLength();
		// offset marks where the payload begins: the header size, plus the sub-header size once a
		// sub-header is found.
		int offset = header.getSize();

		// header
		StringBuffer bufferReturn = new StringBuffer();
		bufferReturn.append("{h");
		if (header == null) {
			bufferReturn.append("=NULL");
		} else {
			bufferReturn.append('(').append(offset).append(")=").append(
					header.toString(format));

			int temp;
			int mediaLength;
			
			// sub-header ("Control" or "Media")
			temp = getStream().getPosition();
			// getSubHeader loads its fields from the stream and moves the stream position, which
			// is why the position saved just above is restored after this switch.
			switch (header.getMessageType()) {
			case 4:
				WtcpControlHeader subHeaderControl = (WtcpControlHeader) getSubHeader();
				bufferReturn.append(",c");
				if (subHeaderControl == null) {
					bufferReturn.append("=NULL");
				} else {
					offset += mediaLength = subHeaderControl.getSize();
					bufferReturn.append('(').append(mediaLength).append(")=")
							.append(subHeaderControl.toString(format));
				}
				break;
			case 5:
				WtcpMediaHeader subHeaderMedia = (WtcpMediaHeader) getSubHeader();
				bufferReturn.append(",m");
				if (subHeaderMedia == null) {
					bufferReturn.append("=NULL");
				} else {
					// For a media message the payload shown is cut to at most 16 bytes: if the
					// payload starts at offset 20 in a 200-byte stream, length becomes min(36,
					// 200) = 36.
					offset += mediaLength = subHeaderMedia.getSize();
					bufferReturn.append('(').append(mediaLength).append(")=")
							.append(subHeaderMedia.toString(format));
				}

				// don't show too much of the raw data
				length = Math.min(offset + 16, length);
				break;
			default:
				break;
			}

			// restore settings as to where there "byte pointer" is
			getStream().setPosition(temp);

			// payload
			mediaLength = length - offset;

			bufferReturn.append(",p");
			if (mediaLength == 0) {
				bufferReturn.append("=NULL");
			} else {
				bufferReturn.append('(').append(mediaLength).append(")=");
				switch (format) {
				case 'a':
				case 'd':
					for (int i = offset; i < length; i++) {
						switch (format) {
						case 'a':
							byte ch = buffer[i];
							// Bytes 0x20 to 0x7E print as themselves, with a backslash doubled;
							// other bytes print as a backslash followed by their signed decimal
							// value, so 0x0A gives \10 and 0xFF gives \-1.
							if ((0x20 <= ch) && (ch < 0x7F)) {
								if (ch == '\\') {
									bufferReturn.append("\\\\");
								} else {
									bufferReturn.append(WtcString.getString(
											buffer, i, 1));
								}
							} else {
								bufferReturn.append('\\').append(ch);
							}
							break;
						case 'd':
							// Each number gets one leading space, plus one more from the second
							// byte on, so values end up separated by two spaces.
							if (i != offset) {
								bufferReturn.append(' ');
							}
							bufferReturn.append(' ').append(
									WtcString.formatNumber(buffer[i], 3));
							break;
						}
					}
					break;
					default:
					bufferReturn.append(WtcString.toHexString(buffer, offset, mediaLength, true));
					break;
				}
			}
		}
		bufferReturn.append('}');
		return bufferReturn.toString();
	}

	public void dumpHeaderHostToNetworkOrder() {
		header.dumpHostToNetworkOrder(getStream());
	}

	/**
	 * Tests the position, not the length, so a freshly reset message at position 0 reports no
	 * header even though the 4-byte slot exists.
	 */
	public boolean getHasHeader() {
		return (getStream().getPosition() >= 4 ? true
				: false);
	}

	public boolean getHasSubHeader() {
		return (getSubHeader() != null ? true : false);
	}

	public byte getMessageType() {
		return header.getMessageType();
	}

	public void setMessageType(byte value) {
		header.setMessageType(value);
	}

	public boolean getIsMessageType(int messageType) {
		return (getHasHeader() && (getMessageType() == messageType) ? true
				: false);
	}

	/**
	 * Only control and media messages qualify, and only while getHasHeader holds.
	 */
	public boolean getShouldBeCrypted() {
		if (getIsMessageType(4)
				|| getIsMessageType(5)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the resulting length, 4; the position stays at 0, so getHasHeader is false until a
	 * write moves past the slot.
	 */
	public int reset() {
		getStream().setPosition(0);
		getStream().setLength(0);

		// pre-reserve header space (although "00"s for now)
		// "clean" value so that before any writes against the stream
		// headers are with zeros until they can be properly set and not from old messages
		getStream().setLength(4); 
		
		return getStream().getLength();
	}

	public WtcpHeader getHeader() {
		return header;
	}

	/**
	 * Copies the fields into the existing header object rather than keeping value, and truncates
	 * the stream to zero length, discarding any sub-header and payload; the caller must then set
	 * the position, as the pool does.
	 */
	public void setHeader(WtcpHeader value) {
		if (value == null) {
			throw new IllegalArgumentException("value cannot be null");
		}

		getStream().setLength(0);
		header.copyFrom(value);
	}

	/**
	 * Picks the sub-header object by message type and returns null for any other type, or when the
	 * stream is shorter than that sub-header's payload offset. Otherwise it reloads the object's
	 * fields from the stream bytes, which moves the stream position.
	 */
	public IWtcpSubHeader getSubHeader() {
		IWtcpSubHeader subHeader = null;

		switch (getMessageType()) {
		case 4:
			subHeader = subHeaderControl;
			break;
		case 5:
			subHeader = subHeaderMedia;
			break;
		}

		if ((subHeader == null)
				|| (getStream().getLength() < subHeader.getPayloadOffset())) {
			subHeader = null;
		} else {
			subHeader.loadNetworkToHostOrder(getStream());
		}

		return subHeader;
	}
	
	// Easy/late access to stream / member var
	protected IWtcMemoryStream getStream() {
		return this.stream;
	}

	/**
	 * After the write, the stream position must equal the sub-header's payload offset; the
	 * assertion throws otherwise.
	 */
	public void setSubHeader(IWtcpSubHeader value) {
		if (value == null) {
			throw new IllegalArgumentException("value cannot be null");
		}

		int temp;
		value.dumpHostToNetworkOrder(getStream());
		temp = getStream().getPosition();

		Assert.assertEquals("buffer.getPosition() != value.getOffsetPayload()", temp,
				value.getPayloadOffset());

		header.setMessageType(value.getMessageType());
		// Counts every byte after the 4-byte header slot at this moment, sub-header included: a
		// stream length of 16 gives 12. Bytes appended later are not counted here.
		temp = getStream().getLength() - 4;
		header.setPayloadLength(temp);
	}

	/**
	 * Writes from the payload offset of the sub-header, or of the header when there is none,
	 * overwriting what is there instead of appending at the current position.
	 */
	public void payloadSet(short[] source) {
		IWtcpSubHeader subHeader = getSubHeader();
		getStream().setPosition(
				subHeader == null ? header.getPayloadOffset()
						: subHeader.getPayloadOffset());
		getStream().write(source);
	}
	
	public void payloadSet(byte[] buffer, int length) {
		IWtcpSubHeader subHeader = getSubHeader();
		getStream().setPosition(
				subHeader == null ? header.getPayloadOffset()
						: subHeader.getPayloadOffset());
		getStream().write(buffer, 0, length);
	}

	/**
	 * A null array is ignored, but a null element throws from the single-value overload.
	 */
	public void payloadAppend(Object[] values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				payloadAppend(values[i]);
			}
		}
	}

	/**
	 * Writes at the current stream position, choosing the encoding by runtime type in the order
	 * checked, so a value matching several branches uses the first one.
	 */
	public void payloadAppend(Object value) {
		if (value == null) {
			throw new IllegalArgumentException(
					"payloadAppend: null values are not allowed; try using a \"EMPTY\" property");
		} else if (value instanceof IWtcpSendable) {
			((IWtcpSendable) value).dumpHostToNetworkOrder(getStream());
		} else if (value instanceof IWtcMemoryStream) {
			IWtcMemoryStream tempStream = (IWtcMemoryStream)value;
			byte[] buffer = tempStream.getBuffer();
			// Copies only the part of the other stream from its position up to its length.
			int offset = tempStream.getPosition();
			int length = tempStream.getLength() - offset;
			getStream().write(buffer, offset, length);
		} else if (value instanceof String) {
			getStream().writeString((String) value);
		} else if (value instanceof WtcScalar) {

			if (value instanceof WtcInt8) {
				getStream().writeInt8(((WtcInt8) value).value);
			} else if (value instanceof WtcUInt8) {
				getStream().writeUInt8(((WtcUInt8) value).value);
			} else if (value instanceof WtcInt16) {
				getStream().writeInt16(((WtcInt16) value).value);
			} else if (value instanceof WtcUInt16) {
				getStream().writeUInt16(((WtcUInt16) value).value);
			} else if (value instanceof WtcInt32) {
				getStream().writeInt32(((WtcInt32) value).value);
			} else if (value instanceof WtcUInt32) {
				getStream().writeUInt32(((WtcUInt32) value).value);
			} else {
				throw new IllegalArgumentException("unhandled WtcScalar type");
			}
		} else if (value instanceof WtcpAnchorInfo) {
			// Anchor info goes out as 9 bytes: a 4-byte value, a 1-byte type, then the 2-byte
			// before and after fields.
			WtcpAnchorInfo anchorInfo = (WtcpAnchorInfo) value;
			getStream().writeInt32(anchorInfo.anchorValue.value);
			getStream().writeInt8(anchorInfo.anchorType.value);
			getStream().writeInt16(anchorInfo.before.value);
			getStream().writeInt16(anchorInfo.after.value);
		} else {
			throw new IllegalArgumentException("unhandled type");
		}
	}	
}

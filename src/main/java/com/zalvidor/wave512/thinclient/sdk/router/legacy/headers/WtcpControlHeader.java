package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.OpTypes;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * WTCP headers are copied directly into the data stream for transmission and
 * therefore are endianness dependent. All values stored must be stored using an
 * order compatible with that of the target system. For control headers, this
 * will be network byte order (big endian).
 * <p>
 * A control header is used to place control data to control its peers.
 */
public class WtcpControlHeader extends IWtcpSubHeader {
	/** The maximum transaction ID. */
	public static final int TRANSACTION_ID_MAX = 65535;

	/** The number of bits used for the latency data. */
	public static final int LATENCY_NUMBER_BITS = 14;

	/** The number of bits used for the reserved data. */
	public static final int RESERVED_NUMBER_BITS = 2;

	/** The number of bits used for the sequence number. */
	public static final int SEQUENCE_NUMBER_BITS = 16;

	/** The number of bits used for the transaction id number. */
	public static final int TRANSACTION_ID_NUMBER_BITS = 16;

	/** The reserved and latency bits. */
	public WtcpLatencyHeader reservedAndLatencyBits;

	/** The API header sequence number. */
	public int sequenceNumber;

	/** The versioned op code. */
	public WtcpVersionedOpCode verOpCode;

	/** Transaction id and continuation bit object. */
	public WtcpTransactionIdAndContinuationBit transactionIDAndContinuationBit;

	/**
	 * Creates a wtcp control header. Note that for a wtcp control header, the
	 * message type is 4 and the offset is 4.
	 */
	public WtcpControlHeader() {
		this(new WtcpLatencyHeader(), new WtcpVersionedOpCode(),
				new WtcpTransactionIdAndContinuationBit());
	}

	/**
	 * Creates a wtcp control header using the <code>sequenceNumber</code> value
	 * is set to zero.
	 * 
	 * @param reservedAndlatencyBits
	 *            the reserved and latency bits
	 * @param versionedOpCodeBits
	 *            the version and op-code header
	 * @param transactionIdAndContinuationBit
	 *            the transaction id and the continuation bit
	 * @throws IllegalArgumentException if <code>versionedOpCodeBits</code> is null
	 */
	public WtcpControlHeader(
			final WtcpLatencyHeader reservedAndlatencyBits,
			final WtcpVersionedOpCode versionedOpCodeBits,
			final WtcpTransactionIdAndContinuationBit transactionIdAndContinuationBit) {
		this(reservedAndlatencyBits, 0, versionedOpCodeBits,
				transactionIdAndContinuationBit);
	}

	/**
	 * Creates a wtcp control header using most defaults - useful for setting up
	 * header objects ready for access to become available.
	 * 
	 * @param reservedAndlatencyBits
	 *            the reserved and latency bits
	 * @param sequenceNumber
	 *            the API header sequence number
	 * @param versionedOpCodeBits
	 *            the version and op-code header
	 * @param transactionIdAndContinuationBit
	 *            the transaction id and the continuation bit
	 * @throws IllegalArgumentException if <code>versionedOpCodeBits</code> is null
	 */
	public WtcpControlHeader(
			final WtcpLatencyHeader reservedAndlatencyBits,
			final int sequenceNumber,
			final WtcpVersionedOpCode versionedOpCodeBits,
			final WtcpTransactionIdAndContinuationBit transactionIdAndContinuationBit) {
		super();

		// Only the op-code part is checked; the latency and transaction parts may be null here.
		// dump, load and toString dereference all three, so a null part must be replaced first,
		// which reset() does.
		if (versionedOpCodeBits == null) {
			throw new IllegalArgumentException("verOpCode cannot be null");
		}

		// The parts are stored by reference, so later changes made through the caller's objects
		// show up in this header.
		this.reservedAndLatencyBits = reservedAndlatencyBits;
		this.sequenceNumber = sequenceNumber;
		this.verOpCode = versionedOpCodeBits;
		this.transactionIDAndContinuationBit = transactionIdAndContinuationBit;
	}

	/**
	 * Creates a wtcp control header.
	 * 
	 * @param reservedAndlatencyBits
	 *            the reserved and latency bits
	 * @param sequenceNumber
	 *            the sequence number
	 * @param opType
	 *            the op type (wtcp op type)
	 * @param opCode
	 *            the op code (wtcp op code)
	 * @param continuationBit
	 *            the continuation bit value
	 * @param transactionId
	 *            the transation id
	 */
	public WtcpControlHeader(final WtcpLatencyHeader reservedAndlatencyBits,
			final int sequenceNumber, final int opType, final int opCode,
			final int continuationBit, final int transactionId) {
		// Builds the op-code part at WtcpVersionedOpCode.CURRENT_VERSION. The setters mask op
		// type, op code and transaction ID to their bit widths and ignore a continuation bit
		// outside 0-1.
		this(reservedAndlatencyBits, sequenceNumber,
				new WtcpVersionedOpCode(opType, opCode),
				new WtcpTransactionIdAndContinuationBit(continuationBit,
						transactionId));
	}

	/**
	 * Creates a wtcp control header.
	 * 
	 * @param memoryStream
	 *            the memory stream
	 */
	public WtcpControlHeader(final IWtcMemoryStream memoryStream) {
		// The three part fields have no initializers and are not set here; unless the base
		// constructor assigns them through an overridden method, they stay null until reset() is
		// called.
		super(memoryStream);
	}

	@Override
	public void dumpHostToNetworkOrder(final IWtcMemoryStream outputStream) {
		// The base class writes first, then four 16-bit fields in this fixed order: latency,
		// sequence number, versioned op code, transaction ID. loadNetworkToHostOrder reads them in
		// the same order, so changing one without the other shifts every later field. Four 16-bit
		// fields make 8 bytes, the SIZE of this header.
		super.dumpHostToNetworkOrder(outputStream);

		this.reservedAndLatencyBits.dumpHostToNetworkOrder(outputStream);
		outputStream.writeUInt16(this.sequenceNumber);
		this.verOpCode.dumpHostToNetworkOrder(outputStream);
		this.transactionIDAndContinuationBit
				.dumpHostToNetworkOrder(outputStream);
	}

	@Override
	public boolean loadNetworkToHostOrder(final IWtcMemoryStream inputStream) {
		// If the base load fails, none of this header's fields are touched.
		if (!super.loadNetworkToHostOrder(inputStream)) {
			return false;
		}

		this.reservedAndLatencyBits.loadNetworkToHostOrder(inputStream);
		this.sequenceNumber = inputStream.readUInt16();
		this.verOpCode.loadNetworkToHostOrder(inputStream);
		this.transactionIDAndContinuationBit
				.loadNetworkToHostOrder(inputStream);
		// The nested loads report no failure, so true means only that the base load succeeded.
		return true;
	}

	@Override
	public void reset() {
		// Null parts are created; existing parts are reset in place, so objects handed in through
		// a constructor remain the ones this header uses.
		this.sequenceNumber = 0;

		if (this.reservedAndLatencyBits == null) {
			this.reservedAndLatencyBits = new WtcpLatencyHeader();
		} else {
			this.reservedAndLatencyBits.reset();
		}

		if (this.verOpCode == null) {
			this.verOpCode = new WtcpVersionedOpCode();
		} else {
			this.verOpCode.reset();
		}

		if (this.transactionIDAndContinuationBit == null) {
			this.transactionIDAndContinuationBit = new WtcpTransactionIdAndContinuationBit();
		} else {
			this.transactionIDAndContinuationBit.reset();
		}
	}

	/**
	 * Gets the next transaction ID.
	 * 
	 * @param currentID
	 *            the current ID
	 * @return the next transaction ID, wrapping to 0 past the 15-bit
	 *         transaction ID field
	 */
	public static int getNextTransactionId(final int currentID) {
		// Wraps by modulo 0x8000: (32767 + 1) % 32768 = 0, so the largest value
		// returned is 32767, which fits the 15-bit transaction ID field.
		return (currentID + 1) % (1 << (TRANSACTION_ID_NUMBER_BITS - 1));
	}

	/**
	 * Gets the op type.
	 * 
	 * @return the op type
	 */
	public int getOpType() {
		return this.verOpCode.getOpType();
	}

	/**
	 * Gets the op code.
	 * 
	 * @return the op code (wtcp op code)
	 */
	public int getOpCode() {
		return this.verOpCode.getOpCode();
	}

	/**
	 * Returns true if the current op type is a request.
	 * 
	 * @return true if the current op type is a request
	 */
	public boolean isRequest() {
		return this.getOpType() == 1;
	}

	/**
	 * Returns true if the current op type is a response.
	 * 
	 * @return true if the current op type is a response
	 */
	public boolean isResponse() {
		return this.getOpType() == 2;
	}

	/**
	 * Returns true if the current op type is an unsolicited message.
	 * 
	 * @return true if the current op type is an unsolicited message
	 */
	public boolean isUnsolicited() {
		return this.getOpType() == 3;
	}

	/**
	 * Returns true if the current op type is an error.
	 * 
	 * @return true if the current op type is an error
	 */
	public boolean isError() {
		return this.getOpType() == 4;
	}

	@Override
	public String toString(final char toStringType) {
		// Lower-casing lets 'D' select decimal too; any type other than 'd' gives the hex form.
		final char type = Character.toLowerCase(toStringType);

		final StringBuffer retValue = new StringBuffer().append('{');

		if (type != 'd') {
			// Only the sequence number is formatted here; the other parts format themselves with
			// the same type, and their text follows the "0x" prefixes.
			retValue.append("l=0x")
					.append(this.reservedAndLatencyBits.toString(type))
					.append(",s=0x")
					.append(WtcString.toHexString(this.sequenceNumber, 2))
					.append(",o=")
					.append(this.verOpCode.toString(type))
					.append(",t=0x")
					.append(this.transactionIDAndContinuationBit
							.toString(type));
		} else {
			retValue.append("l=")
					.append(this.reservedAndLatencyBits.toString(type))
					.append(",s=")
					.append(WtcString.formatNumber(this.sequenceNumber, 5))
					.append(",o=")
					.append(this.verOpCode.toString(type))
					.append(",t=")
					.append(this.transactionIDAndContinuationBit
							.toString(type));
		}

		retValue.append('}');

		return retValue.toString();
	}

	@Override
	public int getMessageType() {
		// 4 is one of the two message types for which WtcpHeader.getPayloadLength returns
		// messageInfo.
		return 4;
	}

	@Override
	public int getOffset() {
		// 4 equals WtcpHeader.SIZE.
		return 4;
	}

	@Override
	public int getSequenceNumberBits() {
		// 16 bits, matching the writeUInt16 used for sequenceNumber; the sequence field of
		// WtcpHeader has 10.
		return SEQUENCE_NUMBER_BITS;
	}

	@Override
	public int getSize() {
		return SIZE;
	}

	/** The size of a control header. */
	public static final int SIZE = 8;

	/**
	 * Nested class encapsulating the reserved and latency bits portion of the
	 * header.
	 */
	public static class WtcpLatencyHeader {

		/** The reserved and latency bits. */
		private int reservedAndLatencyBits;

		/** Reserved bits mask. */
		private int reservedMask = 0xC000;

		/** Latency bits mask. */
		private int latencyMask = 0x3FFF;

		/**
		 * Creates a new WtcpLatencyHeader.
		 */
		protected WtcpLatencyHeader() {
			this.reset();
		}

		/**
		 * Creates a wtcp latency header object.
		 * 
		 * @param latency
		 *            the latency
		 */
		public WtcpLatencyHeader(final int latency) {
			// The masks are field initializers, which run before this constructor body, so the
			// setters already see them.
			this.setLatency(latency);
			this.setReservedBits(0);
		}

		/**
		 * Gets the reserved bits.
		 * 
		 * @return the reserved bits
		 */
		public int getReservedBits() {
			// Layout of the 16-bit word: bits 15-14 reserved (mask 0xC000), bits 13-0 latency
			// (mask 0x3FFF). Example: reserved 2 and latency 100 give 0x8064.
			return (this.reservedAndLatencyBits & this.reservedMask) >> LATENCY_NUMBER_BITS;
		}

		/**
		 * Sets the 2 reserved bits to the specified value only if
		 * <code>reserved >= 0</code> and <code>reserved <= 3</code>. So the
		 * maximum value that can be stored here is decimal 3 or hexidecimal
		 * 0x03.
		 * 
		 * @param reserved
		 *            the reserved bits to store if valid (valid range 0-3)
		 */
		public void setReservedBits(final int reserved) {
			// Values outside 0-3 are ignored without error, keeping the previous reserved bits.
			// Shift binds tighter than &, and & tighter than |, so this is ((reserved << 14) &
			// 0xC000) | latency.
			if (reserved >= 0 && reserved <= 3) {
				final int latencyValue = this.reservedAndLatencyBits & this.latencyMask;
				this.reservedAndLatencyBits = reserved << LATENCY_NUMBER_BITS
						& this.reservedMask | latencyValue;
			}
		}

		/**
		 * Gets the latency.
		 * 
		 * @return the latency
		 */
		public int getLatency() {
			return this.reservedAndLatencyBits & this.latencyMask;
		}

		/**
		 * Sets the 14 bit latency value.
		 * 
		 * @param latency
		 *            the latency
		 */
		public void setLatency(final int latency) {
			final int reserved = this.reservedAndLatencyBits & this.reservedMask;
			// Latency keeps only its low 14 bits and the reserved bits are preserved: 16385
			// becomes 1, and -1 becomes 16383.
			this.reservedAndLatencyBits = latency & this.latencyMask | reserved;
		}

		/**
		 * Dumps the current host to network order for this object to the
		 * specified output stream.
		 * 
		 * @param outputStream
		 *            the output stream to append data
		 */
		public void dumpHostToNetworkOrder(
				final IWtcMemoryStream outputStream) {
			outputStream.writeUInt16(this.reservedAndLatencyBits);
		}

		/**
		 * Loads network to host order for this object from the specified input
		 * stream.
		 * 
		 * @param inputStream
		 *            the input stream to read
		 */
		public void loadNetworkToHostOrder(
				final IWtcMemoryStream inputStream) {
			// Replaces both reserved and latency bits with the 16 bits read.
			this.reservedAndLatencyBits = inputStream.readUInt16();
		}

		/**
		 * Resets this object back to default values (all zeros).
		 */
		public void reset() {
			this.reservedAndLatencyBits = 0 & 0xFFFF;
		}

		@Override
		public String toString() {
			return this.toString('x');
		}

		/**
		 * Gets a string representation for this latency header. The format is
		 * the same for every toString type.
		 * 
		 * @param toStringType
		 *            the toString type ('d' for decimal, 'x' for hex)
		 * @return the string representation
		 */
		public String toString(final char toStringType) {
			final StringBuffer retValue = new StringBuffer().append('{');

			retValue.append("ReservedBits=").append(getReservedBits())
					.append(',')
					.append("Latency=")
					.append(WtcString.formatNumber(getLatency(), 5));

			retValue.append('}');

			return retValue.toString();
		}

	}

	/**
	 * Nested class encapsulating the version and op-code portion of the header.
	 */
	public static class WtcpVersionedOpCode {
		/** The current op code version. */
		public static final int CURRENT_OPCODE_VERSION = 1;

		/** The current API version. */
		public static final int CURRENT_VERSION = 1;

		/** The version, type and op code bits. */
		private int versionTypeAndOpCodeBits;

		/** The version mask. */
		private int versionMask = 0xE000;

		/** The op type mask. */
		private int opTypeMask = 0x1C00;

		/** The op code mask. */
		private int opCodeMask = 0x03FF;

		/**
		 * Creates a new WtcpVersionedOpCode.
		 */
		protected WtcpVersionedOpCode() {
			this.reset();
		}

		/**
		 * Creates a new WtcpVersionedOpCode.
		 * 
		 * @param version
		 *            the wtcp version (valid range 1-8)
		 * @param opType
		 *            the wtcp op type
		 * @param opCode
		 *            the wtcp op code (@see WtcpConstants.WtcpOpCode)
		 */
		protected WtcpVersionedOpCode(final int version, final int opType,
				final int opCode) {
			// Layout: bits 15-13 version minus 1 (mask 0xE000), bits 12-10 op type (0x1C00), bits
			// 9-0 op code (0x03FF). Example: version 1, op type 2, op code 5 give 0x0805. Each
			// setter replaces only its own field.
			this.setVersion(version);
			this.setOpType(opType);
			this.setOpCode(opCode);
		}

		/**
		 * Gets the version.
		 * 
		 * @return the version
		 */
		public int getVersion() {
			// Version is stored minus 1 in 3 bits, so 1-8 round-trip; setVersion(9) reads back as
			// 1 and setVersion(0) as 8.
			return ((this.versionTypeAndOpCodeBits & this.versionMask) >> 13) + 1;
		}

		/**
		 * Sets the version (major and minor are the same).
		 * 
		 * @param version
		 *            the version
		 */
		public void setVersion(final int version) {
			this.versionTypeAndOpCodeBits = ((version - 1) << 13)
					& this.versionMask | (this.versionTypeAndOpCodeBits & ~this.versionMask);
		}

		/**
		 * Gets the op code type.
		 * 
		 * @return the op code type
		 */
		public int getOpType() {
			// Returns the 3-bit field as mapped by OpTypes.getOpType, not the raw bits.
			return OpTypes
					.getOpType((this.versionTypeAndOpCodeBits & this.opTypeMask) >> 10);
		}

		/**
		 * Sets the op code type.
		 * 
		 * @param opType
		 *            the op code type
		 */
		public void setOpType(final int opType) {
			// Only the low 3 bits of opType survive the mask, with or without the byte cast: op
			// type 9 is stored as 1.
			this.versionTypeAndOpCodeBits = ((byte) (opType) << 10)
					& this.opTypeMask | (this.versionTypeAndOpCodeBits & ~this.opTypeMask);
		}

		/**
		 * Gets the op code.
		 * 
		 * @return the op code (@see WtcpConstants.WtcpOpCode)
		 */
		public int getOpCode() {
			return this.versionTypeAndOpCodeBits & this.opCodeMask;
		}

		/**
		 * Sets the op code.
		 * 
		 * @param opCode
		 *            the op code (@see WtcpConstants.WtcpOpCode)
		 */
		public void setOpCode(final int opCode) {
			// Op codes keep only their low 10 bits; 1024 reads back as 0.
			this.versionTypeAndOpCodeBits = opCode & this.opCodeMask | (this.versionTypeAndOpCodeBits & ~this.opCodeMask);
		}

		/**
		 * Creates a wtcp versioned op code object using the current version.
		 * 
		 * @param opType
		 *            the wtcp op type
		 * @param opCode
		 *            the wtcp op code (@see WtcpConstants.WtcpOpCode)
		 * 
		 * @see #CURRENT_VERSION
		 */
		public WtcpVersionedOpCode(final int opType, final int opCode) {
			// CURRENT_VERSION 1 is stored as 0 in the version bits.
			this(CURRENT_VERSION, opType, opCode);
		}

		/**
		 * Dumps the current host to network order for this object to the
		 * specified output stream.
		 * 
		 * @param outputStream
		 *            the output stream to append data
		 */
		public void dumpHostToNetworkOrder(
				final IWtcMemoryStream outputStream) {
			outputStream.writeUInt16(this.versionTypeAndOpCodeBits);
		}

		/**
		 * Loads network to host order for this object from the specified input
		 * stream.
		 * 
		 * @param inputStream
		 *            the input stream to read
		 */
		public void loadNetworkToHostOrder(
				final IWtcMemoryStream inputStream) {
			this.versionTypeAndOpCodeBits = inputStream.readUInt16();
		}

		/**
		 * Resets this object back to default values (all zeros).
		 */
		public void reset() {
			this.versionTypeAndOpCodeBits = 0 & 0xFFFF;
		}

		@Override
		public String toString() {
			return this.toString('x');
		}

		/**
		 * Gets a string representation for this versioned op code.
		 * 
		 * @param toStringType
		 *            the toString type ('d' for decimal, 'x' for hex)
		 * @return the string representation
		 */
		public String toString(final char toStringType) {
			final char type = Character.toLowerCase(toStringType);

			final StringBuffer retValue = new StringBuffer().append('{');

			// Both branches produce the same text; only the op code text depends on the type.
			if (type != 'd') {
				retValue.append("v=")
						.append(WtcString.formatNumber(getVersion(), 1))
						.append(',').append("t=")
						.append(OpTypes.toString(getOpType()))
						.append(',')
						.append("c=")
						.append(WtcpConstants.WtcpOpCode.toString(getOpCode(),
								type));
			} else {
				retValue.append("v=")
						.append(WtcString.formatNumber(getVersion(), 1))
						.append(',').append("t=")
						.append(OpTypes.toString(getOpType()))
						.append(',')
						.append("c=")
						.append(WtcpConstants.WtcpOpCode.toString(getOpCode(),
								type));
			}

			retValue.append('}');

			return retValue.toString();
		}
	}

	/**
	 * Nested class encapsulating a transaction id and continuation bit portion
	 * of the header.
	 */
	public static class WtcpTransactionIdAndContinuationBit {
		/** The continuation and transaction id bits. */
		private int contAndTransIDBits;

		/** The continuation bit mask. */
		private int continuationMask = 0x8000;

		/** The transaction id mask. */
		private int transactionIDMask = 0x7FFF;

		/**
		 * Creates a new transaction id and continuation bit header.
		 */
		protected WtcpTransactionIdAndContinuationBit() {
			this.reset();
		}

		/**
		 * Creates a new transaction id and continuation bit header.
		 * 
		 * @param contBit
		 *            the continuation bit value
		 * @param transactionId
		 *            the transaction id
		 */
		public WtcpTransactionIdAndContinuationBit(final int contBit,
				final int transactionId) {
			this.setContinuationBit(contBit);
			this.setTransactionId(transactionId);
		}

		/**
		 * Gets the continuation bit.
		 * 
		 * @return the continuation bit
		 */
		public int getContinuationBit() {
			// Layout: bit 15 continuation (mask 0x8000), bits 14-0 transaction ID (mask 0x7FFF).
			// Example: continuation 1 and ID 10 give 0x800A.
			return (this.contAndTransIDBits & this.continuationMask) >> 15;
		}

		/**
		 * Sets the continuation bit.
		 * 
		 * @param contBit
		 *            the continuation bit (if >= 0 and <= 1)
		 */
		public void setContinuationBit(final int contBit) {
			// Values other than 0 or 1 are ignored, keeping the previous bit.
			if (contBit >= 0 && contBit <= 1) {

				this.contAndTransIDBits = (int) (((contBit << 15) & this.continuationMask) | (this.contAndTransIDBits & ~this.continuationMask));
			}
		}

		/**
		 * Gets the transaction id.
		 * 
		 * @return the transaction id
		 */
		public int getTransactionId() {
			return this.contAndTransIDBits & this.transactionIDMask;
		}

		/**
		 * Sets the transaction id.
		 * 
		 * @param transactionId
		 *            the transaction id
		 */
		public void setTransactionId(final int transactionId) {
			// Only the low 15 bits are kept: ID 32768 reads back as 0, and 32769 as 1.
			this.contAndTransIDBits = (int) ((transactionId & this.transactionIDMask) | (this.contAndTransIDBits & ~this.transactionIDMask));
		}

		/**
		 * Dumps the current host to network order for this object to the
		 * specified output stream.
		 * 
		 * @param outputStream
		 *            the output stream to append data
		 */
		public void dumpHostToNetworkOrder(
				final IWtcMemoryStream outputStream) {
			outputStream.writeUInt16(this.contAndTransIDBits);
		}

		/**
		 * Loads network to host order for this object from the specified input
		 * stream.
		 * 
		 * @param inputStream
		 *            the input stream to read
		 */
		public void loadNetworkToHostOrder(
				final IWtcMemoryStream inputStream) {
			this.contAndTransIDBits = inputStream.readUInt16();
		}

		/**
		 * Resets this object back to default values (all zeros).
		 */
		public void reset() {
			this.contAndTransIDBits = 0 & 0xFFFF;
		}

		@Override
		public String toString() {
			return this.toString('x');
		}

		/**
		 * Gets a string representation for this transaction id and continuation
		 * bit header.
		 * 
		 * @param toStringType
		 *            the toString type ('d' for decimal, 'x' for hex)
		 * @return the string representation
		 */
		public String toString(final char toStringType) {
			final char type = Character.toLowerCase(toStringType);

			final StringBuffer retValue = new StringBuffer().append('{');

			if (type != 'd') {
				retValue.append("continuationBit")
						.append('=')
						.append(WtcString.formatNumber(
								this.getContinuationBit(), 1)).append(',')
						.append("transactionID").append('=')
						.append(WtcString.formatNumber(this.getTransactionId(), 1));
			} else {
				retValue.append("continuationBit")
						.append('=')
						.append(WtcString.formatNumber(
								this.getContinuationBit(), 1)).append(',')
						.append("transactionID").append('=')
						.append(WtcString.formatNumber(this.getTransactionId(), 1));
			}

			retValue.append('}');

			return retValue.toString();
		}
	}

}

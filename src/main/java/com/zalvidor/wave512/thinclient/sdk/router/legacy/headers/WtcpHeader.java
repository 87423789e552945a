package com.zalvidor.wave512.thinclient.sdk.router.legacy.headers;

import com.zalvidor.wave512.thinclient.sdk.router.legacy.WtcpConstants;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.datatypes.WtcString;
import com.zalvidor.wave512.thinclient.sdk.router.legacy.util.IWtcMemoryStream;

/**
 * WTCP headers are copied directly into the data stream for transmission and
 * therefore are endianness dependent. All values stored must be stored using an
 * order compatible with that of the target system. For control headers, this
 * will be network byte order (big endian).
 * <p>
 * 
 * The base header for WTCP messages.
 * 
 */
public class WtcpHeader extends IWtcpHeader {

  /** The current WTCP version. */
  public static final int CURRENT_VERSION = 0x02;

  /** The WTCP maximum length. */
  public static final int MAX_LENGTH = 0xffff;

  /** The WTCP maximum payload length. */
  public static final int MAX_PAYLOAD_LENGTH = MAX_LENGTH
      - WtcpHeader.SIZE;

  /**
   * The number of bits used for the sequence number. The sequence number is 10
   * bits in this version.
   */
  public static final int SEQUENCE_NUMBER_BITS = 10;

  /** The size of a WTCP header (a 32-bit (4-byte) word). */
  public static final int SIZE = 4;

  /** The version, message type and sequence number. */
  private int versionTypeAndSequenceBits;

  /** The message info (payload length for some message types). */
  private int messageInfo;  
  
  
  /**
   * Layout of versionTypeAndSequenceBits: bits 15-13 version minus 1, bits 12-10 message type,
   * bits 9-0 sequence number. Example: version 2, type 4, sequence 5 give 0x3005.
   */
  private static final int versionMask = 0xE000;
  
  
  private static final int sequenceMask = 0x03FF;
  
  private static final int messageTypeMask = 0x1C00;
  

  public int getVersion(){
    // Version is stored minus 1, so 1-8 round-trip; after reset() this reads 1, not
    // CURRENT_VERSION (2).
    return(byte)(((versionTypeAndSequenceBits & versionMask) >> 13)+1);
  }
  
  public void setVersion(int version){
    this.versionTypeAndSequenceBits = ((version-1) << 13) & versionMask | (this.versionTypeAndSequenceBits & ~versionMask);    
  }

  public byte getMessageType(){
    return (byte)((this.versionTypeAndSequenceBits & messageTypeMask)>>10);
  }
  
  public void setMessageType(int messType){
    // Only the low 3 bits of messType are kept; 8 is stored as 0.
    this.versionTypeAndSequenceBits = (messType << 10) & messageTypeMask | (this.versionTypeAndSequenceBits & ~messageTypeMask);    
  }
  
  public int getSequenceNumber(){
    return (this.versionTypeAndSequenceBits & sequenceMask);
  }
  
  public void setSequenceNumber(int seqNumber){
    // Sequence numbers wrap at 10 bits: 1024 is stored as 0, 1025 as 1.
    this.versionTypeAndSequenceBits = (int)(seqNumber & sequenceMask | (this.versionTypeAndSequenceBits & ~sequenceMask));    
  }
  
  /**
   * Gets the payload length. Only message types 3 and 4 carry one.
   * 
   * @return the payload length, or 0 for other message types
   */
  public int getPayloadLength()
  {
    // messageInfo is kept and written for every message type; only this getter reports 0 for types
    // other than 3 and 4, while getMessageInfo always returns it.
    int messType = getMessageType();
    if (messType == 3 || messType == 4)
      return this.messageInfo;
    else
      return 0;
  }
  
  public void setPayloadLength(int payload)
  {
    this.messageInfo = payload;
  }
  
  public int getMessageInfo()
  {
    return this.messageInfo;
  }
  
  /**
   * Creates a default WTCP header with message type 4. The sequence number
   * will default to 0. The caller is responsible for modifying values as
   * required.
   */
  public WtcpHeader()
  {
    // SIZE is 4, so this passes message type 4, with sequence number and message info 0 at
    // CURRENT_VERSION.
    this(WtcpHeader.SIZE);
  }

  /**
   * Creates a WTCP header based on the values provided.
   * 
   * @param messageType
   *          the message type
   */
  public WtcpHeader(final int messageType)
  {
    this(messageType, 0x00, 0x0);
  }

  /**
   * Creates a WTCP header based on the values provided, using the current
   * version.
   * 
   * @param messageType
   *          the message type
   * @param sequenceNumber
   *          the sequence number
   * @param messageInfo
   *          the message info
   */
  public WtcpHeader(final int messageType, final int sequenceNumber,
      final int messageInfo)
  {
	this(CURRENT_VERSION, messageType, sequenceNumber,messageInfo);
  }
  
  /**
   * Creates a WTCP header based on the values provided.
   * @param version version
   * @param messageType message type
   * @param sequenceNumber sequence number
   * @param messageInfo message info
   */
  public WtcpHeader(int version, int messageType, int sequenceNumber, int messageInfo){
	setVersion(version);
	setMessageType(messageType);
	setSequenceNumber(sequenceNumber);	
	setPayloadLength(messageInfo);

  }

  /**
   * Creates a wtcp header.
   * 
   * @param memoryStream
   *          the memory stream
   */
  public WtcpHeader(final IWtcMemoryStream memoryStream)
  {
    super(memoryStream);
  }

  public void copyFrom(WtcpHeader wh)
  {
	// Copies only the two fields declared here, not any state held by the base class.
	this.versionTypeAndSequenceBits = wh.versionTypeAndSequenceBits;
	this.messageInfo = wh.messageInfo;
  }
  
  /**
   * Returns the appropriate offset within the header based on the message type.
   * 
   * @return the offset
   */
  @Override
  public int getOffset()
  {
    return 0;
  }

  /**
   * Gets the number of bits associated with the sequence number.
   * 
   * @return the number of bits associated with the sequence number
   */
  @Override
  public int getSequenceNumberBits()
  {
    return SEQUENCE_NUMBER_BITS;
  }

  /**
   * @see #SIZE
   */
  @Override
  public int getSize()
  {
    return SIZE;
  }

  @Override
  public void dumpHostToNetworkOrder(final IWtcMemoryStream outputStream)
  {
    super.dumpHostToNetworkOrder(outputStream);
    // Two 16-bit words, 4 bytes in all, matching SIZE; loadNetworkToHostOrder reads them in the
    // same order.
    outputStream.writeUInt16(this.versionTypeAndSequenceBits);
    outputStream.writeUInt16(this.messageInfo);
  }

  @Override
  public boolean loadNetworkToHostOrder(final IWtcMemoryStream inputStream)
  {
    // If the base load fails, the fields here are left unchanged.
    if (!super.loadNetworkToHostOrder(inputStream)) 
    {
      return false;
    }

    this.versionTypeAndSequenceBits = inputStream.readUInt16();
    this.messageInfo = inputStream.readUInt16();

    return true;
  }

  @Override
  public void reset()
  {
    this.messageInfo = 0;
    this.versionTypeAndSequenceBits = 0;
  }

  @Override
  public String toString(final char toStringType)
  {
    final char type = Character.toLowerCase(toStringType);

    StringBuilder retValue = new StringBuilder();
    retValue.append('{')
    .append("v=")
    .append(WtcString.formatNumber(this.getVersion(), 1))
    .append(',')
    .append("t=")
    .append(WtcpConstants.WtcpMessageType.toString(this.getMessageType(),type));
    
    // Only 'd', in either case, gives decimal; any other type gives hex for sequence and info.
    if(type == 'd'){
    	retValue.append(",s=")
            .append(WtcString.formatNumber(this.getSequenceNumber(), 4))
            .append(",i=")
            .append(WtcString.formatNumber(this.getMessageInfo(), 5));
    }  
    else{
    	retValue.append(",s=0x")
        .append(WtcString.toHexString(this.getSequenceNumber(), 2))
        .append(",i=0x")
        .append(WtcString.toHexString(this.getMessageInfo(), 2));
    }
    retValue.append('}');

    return retValue.toString();
  }

}

package com.sun.jme.toolkit.wmatool.api;

/**
 * This is a superclass interface for all single part messages. 
 */
public interface SinglePartMessage extends Message {

  // ports
  /**
   * Sets the source port number of the message.
   * @param port The source port from which you want to send this message.
   * @see #getSourcePort()
   */
  public void setSourcePort(int port);

  /**
   * Gets the source port of the message.
   * @see #setSourcePort(int)
   * @return The source port from which the message was received.
   */
  public int getSourcePort();

  // type
  /**
   * This enumeration contains the different encoding types possible for communication
   * through this interface.
   */
  public enum EncodingType {

    /**
     * The UCS2 (UTF16) encoding scheme is the most widely supported encoding scheme.
     * Because of this we advice the use of this encodingscheme.
     */
    UCS2,

    /**
     * The GSM7BIT (7BIT Data) encoding scheme is a very specific encodingscheme. In this
     * case each 7 bits of information will represent a character and not the common 8 bits
     * of information. Because this is Java, you will still get a byte[], but keep in mind
     * that each byte is encoded in 7 bits.
     */
    GSM7BIT
  }

  /**
   * This enumeration contains the type of data that the message is carrying
   */
  public enum DataType {
    /**
     * The datatype for a character (or multi-byte character) based message
     */
    TEXT,
    /**
     * The datatype for a binary data based message. This data is encoded in a single byte
     * for each byte as we send/receive it. That way when we decode bytecharacter by
     * byte character we get out our original bytearray.
     */
    BINARY
  }

  /**
   * Sets the <code>EncodingType</code> of the message. If you use the
   * <code>setTextData()</code> method, this <code>EncodingType</code> will be assigned to
   * the data.
   * @see #setTextData(String)
   * @param encodingType Sets the text encoding you want to use for the textmessages. 
   */
  public void setTextEncoding(EncodingType encodingType);

  /**
   * Gets the text encoding for this message.
   * @return The text encoding for this message.
   */
  public EncodingType getTextEncoding();

  /**
   * This method sets the binary data part of the message. Storing the binary data
   * will set the <code>DataType</code> of this message to binary.
   * @throws MaximumSizeExceededException Thrown when either the <code>setBinaryData</code>
   *         or <code>setTextData</code> methods are called and the length of either the
   *         binary or the the text data parts sums up to more than getMaximumSize()
   *         returns.
   * @see #getDataType
   * @param data The binary data which you want to store for the message.
   */
  public void setBinaryData(byte[] data) throws MaximumSizeExceededException;

  /**
   * Sets the text data part of the message. Update the <code>DataType</code> of this
   * message to type text.
   * @throws MaximumSizeExceededException Thrown when either the <code>setBinaryData</code>
   *         or <code>setTextData</code> methods are called and the length of either the
   *         binary or the the text data parts sums up to more than getMaximumSize()
   *         returns.
   * @see #getDataType
   * @param textData The <code>String</code> object containing the text data of the
   *        message
   */
  public void setTextData(String textData) throws MaximumSizeExceededException;

  /**
   * Gets the defined <code>DataType</code> of the message.
   * @return The <code>DataType</code> of the message.
   */
  public DataType getDataType();

  /**
   * Gets the binary data from this message.
   * @return The binary data from this message.
   */
  public byte[] getBinaryData();

  /**
   * Gets the text data from this message. 
   * @return The text data from this message.
   */
  public String getTextData();
}

package com.sun.jme.toolkit.wmatool.api;

/**
 * Interface of a message part. A message part is a peice of data within the MMS message.
 */
public interface MessagePart {

  /**
   * Gets the content of this part.
   * @return The content of this part.
   */
  public byte[] getContent();

  /**
   * Sets the content of this MessagePart.
   * @param content The content of this MessagePart.
   */
  public void setContent(byte[] content);

  /**
   * Gets the content ID of this MessagePart.
   * @return The content ID of this MessagePart.
   */
  public String getContentId();

  /**
   * Sets the content ID of this MessagePart.
   * @param contentId The content ID of this <code>MessagePart</code>.
   */
  public void setContentId(String contentId);

  /**
   * Gets the content location of this <code>MessagePart</code>.
   * @return The content location of this <code>MessagePart</code>.
   */
  public String getContentLocation();

  /**
   * Sets the content location of this <code>MessagePart</code>.
   * @param contentLocation The content location for this <code>MessagePart</code>.
   */
  public void setContentLocation(String contentLocation);

  /**
   * Gets the encoding of the data of this <code>MessagePart</code>.
   * @return The encoding of the data of this <code>MessagePart</code>.
   */
  public String getEncoding();

  /**
   * Sets the encoding of the data of this <code>MessagePart</code>.
   * @param encoding The encoding for the data of this <code>MessagePart</code>.
   */
  public void setEncoding(String encoding);

  /**
   * Gets the length of the content of this <code>MessagePart</code>.
   * @return The length of the content of this <code>MessagePart</code>.
   */
  public int getLength();

  /**
   * Gets the mime type of the content of this <code>MessagePart</code>.
   * @return The mime type of the content of this <code>MessagePart</code>.
   */
  public String getMimeType();

  /**
   * Sets the mime type of the content of this <code>MessagePart</code>.
   * @param mimeType The mime type of the content of this <code>MessagePart</code>.
   */
  public void setMimeType(String mimeType);
}

package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.MessagePart;

/**
 * A part of an MMS message.
 */
public class MessagePartImpl implements MessagePart {
    /**
     * Kept as given: the caller's later changes to the array show in this part.
     */
    private byte[] content;
    private String contentId;
    private String contentLocation;
    private String encoding;
    private String mimeType;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public void setContentLocation(String contentLocation) {
        this.contentLocation = contentLocation;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * The length always follows the content: 0 with no content, else the array's length. There is
     * no separate length to set.
     */
    public int getLength() {
        return content == null ? 0 : content.length;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}

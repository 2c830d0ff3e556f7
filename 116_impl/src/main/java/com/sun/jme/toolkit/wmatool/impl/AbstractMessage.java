package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.Message;

/**
 * Abstract Message Class
 */
public abstract class AbstractMessage implements Message {
    /**
     * The limit is fixed per instance and every subclass shares it; nothing here splits content
     * into segments of this length.
     */
    private final int maxSegmentLength = 1024;
    
    private String sourcePhoneNumber;
    
    /**
     * Zero means no time was set, and MMSImpl.getHeader then omits the Date header.
     */
    private long timeStamp;
    
    public AbstractMessage() {}
    
    /**
     * Sets the phone number of the device that sent message. 
     * @param n phone number of the device that sent message.
     */
    public void setSourcePhoneNumber(String n) {
        sourcePhoneNumber = n;
    }
    
    /**
     * Gets the phone number of the device that sent message.
     * @return phone number of the device that sent message
     */
    public String getSourcePhoneNumber() {
        return sourcePhoneNumber;
    }
    
    /**
     * Sets the time in milliseconds when message has been sent. 
     * @param stamp time stamp of when message has been sent 
     */
    public void setTimeStamp(long stamp) {
        timeStamp = stamp;
    }
    
    /**
     * Sets the time stamp for message to current time. 
     */
    public void setTimeStampToNow() {
        timeStamp = System.currentTimeMillis();
    }
    
    /**
     * Gets the time in milliseconds when message has been sent.
     * @return time stamp in milliseconds when message was sent
     */
    public long getTimeStamp() {
        return timeStamp;
    }
    
    /**
     * Gets the maximum length of a segment.
     * @return maximum number of characters per segment
     * @see com.sun.jme.toolkit.wmatool.api.Message#getMaxSegmentLength
     */
    public int getMaxSegmentLength() {
        return maxSegmentLength;
    }
}

/*
 * Holds one payload, either text together with its encoded bytes or raw binary, and enforces a
 * size limit read from a system property. Setting text encodes it at once, so getData and
 * getFullSize return stored bytes without encoding again, while setting binary clears the text.
 * Subclasses supply the address scheme through getProtocol, which getAddress joins with a phone
 * number and port.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.MaximumSizeExceededException;
import com.sun.jme.toolkit.wmatool.api.SinglePartMessage;
import com.sun.kvem.midp.io.j2se.wma.common.TextEncoder;

/**
 * Abstract simple message
 */
public abstract class SimpleMessage extends AbstractMessage implements SinglePartMessage {
    private DataType dataType;
    private EncodingType encodingType;
    
    private int sourcePort;
    
    /**
     * textData and encodedTextData are kept as a pair: each change of text or encoding stores the
     * matching bytes, and getData returns encodedTextData only while dataType is TEXT.
     */
    private String textData;
    private byte[] encodedTextData;
    private byte[] binaryData;
    
    public void setSourcePort(int port) {
        sourcePort = port;
    }
    
    /**
     * An array exactly at the limit is accepted; only a longer one is rejected, and in that case
     * no field is changed.
     */
    public void setBinaryData(byte[] data) throws MaximumSizeExceededException {
        if (data.length > getMaximumSize())
            throw new MaximumSizeExceededException("Binary data is bigger than maximum SMS/MMS size");
        
        dataType = DataType.BINARY;
        binaryData = data;
        textData = null;
    }
    
    /**
     * With no text set yet, only the encoding is recorded for a later setTextData; a failing check
     * throws before any field is assigned, so the previous encoding and bytes remain.
     */
    public void setTextEncoding(EncodingType tencoding) throws IllegalArgumentException {
        // Text set earlier is re-encoded in the new encoding and its size checked again.
        byte[] enc = textData == null ? null : textToBinary(textData, tencoding);
        if ((textData != null) && (enc == null) && (tencoding == EncodingType.GSM7BIT))
            throw new IllegalArgumentException("Cannot convert specified text message to GSM7BIT");
        if ((enc != null) && (enc.length > getMaximumSize()))
            throw new IllegalArgumentException("A text message is bigger than maximum SMS/CBS size ("+getMaximumSize()+"B)");
        
        encodingType = tencoding;
        if (enc != null)
            encodedTextData = enc;
    }
    
    public void setTextData(String data) throws MaximumSizeExceededException {
        // With no encoding chosen, GSM 7-bit is tried first; a null result is taken to mean the
        // text cannot be written that way, and the code falls back to UCS2 unless GSM 7-bit was
        // chosen explicitly, in which case it throws.
        EncodingType tencoding = encodingType == null ? EncodingType.GSM7BIT : encodingType;
        byte[] enc = textToBinary(data, tencoding);
        if (enc == null) {
            if (encodingType == EncodingType.GSM7BIT)
                throw new IllegalArgumentException("Specified text cannot be converted to GSM7Bit");
            
            tencoding = EncodingType.UCS2;
            enc = textToBinary(data, tencoding);
        }
        
        // Every check runs before any field is assigned, so a rejected text leaves the previous
        // payload untouched.
        if (enc.length > getMaximumSize())
            throw new MaximumSizeExceededException("A text message is bigger than maximum SMS/CBS size ("+getMaximumSize()+"B)");
        
        encodingType = tencoding;
        encodedTextData = enc;
        dataType = DataType.TEXT;
        textData = data;
        binaryData = null;
    }
    
    public DataType getDataType() {
        return dataType;
    }
    
    public byte[] getBinaryData() {
        return binaryData;
    }
    
    public byte[] getData() {
        if (dataType == DataType.TEXT) {
            return encodedTextData;
        } else {
            return getBinaryData();
        }
    }
    
    public String getTextData() {
        return textData;
    }
    
    public EncodingType getTextEncoding() {
        return encodingType;
    }
    
    public int getSourcePort() {
        return sourcePort;
    }
    
    public String getSourceAddress() {
        String source = getSourcePhoneNumber();
        if (source == null) return null;
        
        return getAddress(source, sourcePort);
    }
    
    protected String getAddress(String phoneNumber, int port) {
        StringBuilder builder = new StringBuilder();
        builder.append(getProtocol());
        builder.append("://");
        builder.append(phoneNumber == null ? "" : phoneNumber);
        builder.append(":");
        builder.append(Integer.toString(port));
        
        return builder.toString();
    }
    
    protected abstract String getProtocol();
    
    /**
     * converts String to bytes in the given encoding
     * @param text text to convert
     */
    public static byte[] textToBinary(String text, EncodingType encoding) {
        // Any encoding other than the two handled cases yields null, which callers treat as a
        // failed conversion.
        switch (encoding) {
            case GSM7BIT:
                return TextEncoder.encode(TextEncoder.toByteArray(text));

            case UCS2:
                return TextEncoder.toByteArray(text);

            default:
                return null;
        }
    }
    
    /**
     * converts byte array to String
     * @param data byte array to convert to String
     */
    public static String binaryToText(byte[] data, EncodingType encoding) {
        switch (encoding) {
            case GSM7BIT:
                return TextEncoder.toString(TextEncoder.decode(data));
            case UCS2:
                return TextEncoder.toString(data);

            default:
                return null;
        }
    }
    
    public int getRecommendedMaximumSize() {
        return Integer.parseInt(System.getProperty("jsr120.sms.recommended.size"));
    }
    
    /**
     * SMS and CBS both read the same "jsr120.sms.maximum.size" property on every call; if it is
     * unset or not a number, Integer.parseInt throws NumberFormatException.
     */
    public int getMaximumSize() {
        return Integer.parseInt(System.getProperty("jsr120.sms.maximum.size"));
    }
    
    public int getFullSize() {
        return dataType == DataType.TEXT ? encodedTextData.length : binaryData.length;
    }
}

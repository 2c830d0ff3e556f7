/*
 * Builds and reads a multipart MMS message as a sequence of modified-UTF strings from
 * DataOutputStream, mostly label/value pairs. getHeader writes the fixed fields, addresses and
 * content type; getData writes a part count and then each part through writeMessagePart. parseData
 * expects both outputs back to back and fills this instance, reading each part through
 * createMessagePart. Writer and reader must keep the same field order, because the reader tests
 * optional labels only in sequence. The total part size is limited by a system property checked
 * whenever a part is added.
 */
package com.sun.jme.toolkit.wmatool.impl;

import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.MaximumSizeExceededException;
import com.sun.jme.toolkit.wmatool.api.MessagePart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * MMS message
 */
public class MMSImpl extends AbstractMessage implements MMS {
    /**
     * Only the TO, CC and BCC keys exist, created by the constructor; addAddress, getAddresses,
     * getHeader and parseData all look the vectors up by these keys.
     */
    private Map<AddressType, Vector<String>> addresses = new HashMap<AddressType, Vector<String>>();
    
    private Vector<MessagePart> parts;
    
    private String appId;
    private String replyToAppId;
    private String subject;
    
    private static final String STREAM_SIGNATURE = "application/vnd.wap.mms-message";
    private static final String CONTENT_TYPE__NAME_PREFIX = "; name=\"";
    private static final String CONTENT_TYPE__CHARSET_PREFIX = "; charset=\"";
    
    private static final String HEADER_CONTENT_ID = "Content-ID";
    
    public MMSImpl() {
        addresses.put(AddressType.TO, new Vector<String>());
        addresses.put(AddressType.CC, new Vector<String>());
        addresses.put(AddressType.BCC, new Vector<String>());
        
        parts = new Vector<MessagePart>();
    }
    
    public MessageType getMessageType() {
        return MessageType.MMS;
    }
    
    public String getReplyToAppId() {
        return replyToAppId;
    }
    
    public void setReplyToAppId(String replyToAppId) {
        this.replyToAppId = replyToAppId;
    }
    
    public String getApplicationId() {
        return appId;
    }
    
    public void setApplicationId(String appId) {
        this.appId = appId;
    }
    
    /**
     * Duplicates are kept; each added value becomes its own entry in the "; "-joined header list.
     */
    public void addAddress(AddressType type, String value) {
        addresses.get(type).add(value);
    }
    
    /**
     * The stored vector itself is returned, so changes made through it change this message and
     * what getHeader writes.
     */
    public List<String> getAddresses(AddressType type) {
        return addresses.get(type);
    }
    
    public String getSubject() {
        return subject;
    }
    
    public void setSubject(String subject) {
        this.subject = subject;
    }
    
    /**
     * Only the sum of part lengths is checked, not the header. Example: limit 300000 and 250000
     * already used, a 50000-byte part reaches exactly 300000 and is added, while 50001 bytes is
     * rejected.
     */
    public void addPart(MessagePart part) throws MaximumSizeExceededException {
        if (part.getLength() + getFullSize() > getMaximumSize())
            throw new MaximumSizeExceededException("Part cannot be added, MMS size would be exceeded");
        
        parts.add(part);
    }
    
    public void removePart(MessagePart part) {
        parts.remove(part);
    }
    
    public List<MessagePart> getParts() {
        return parts;
    }
    
    public String getDestinationAddress() {
        return "mms://:"+appId;
    }

    /**
     * Joins values with "; " into one UTF string, so ["a","b"] becomes "a; b"; readVector splits
     * on the same separator, so a value that itself contains "; " reads back as two entries.
     */
    private static void writeVector(DataOutputStream des, Vector<String> v) throws IOException {
        StringBuffer buffer = new StringBuffer();
        boolean first = true;
        
        for (String value : v) {
            if (first) {
                first = false;
            } else {
                buffer.append("; ");
            }
            
            buffer.append(value);
        }
        
        des.writeUTF(buffer.toString());
    }
    
    /**
     * lastBreak starts at -2 so lastBreak+2 is 0 for the first search. Trace "a; b": the first
     * search finds the break at 1 and adds "a", the next search from 3 finds none and adds "b". An
     * empty string yields one empty entry.
     */
    private static void readVector(DataInputStream is, Vector<String> v) throws IOException {
        String value = is.readUTF();
        
        int lastBreak = -2;
        int nextBreak = -2;
        String data = null;
        while (nextBreak != -1) {
            nextBreak = value.indexOf("; ", lastBreak+2);
            
            if (nextBreak == -1) {
                data = value.substring(lastBreak+2);
            } else {
                data = value.substring(lastBreak+2, nextBreak);
            }
            
            v.addElement(data);
            lastBreak = nextBreak;
        }
    }
    
    /**
     * extracts a MMS message header, excluding attachments
     * @return bytes of MMS header
     */
    public byte[] getHeader() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //DataOutputStream is used because there are writeUFT and readUFT method in it,
        //in order to write data only in Java environment
        DataOutputStream des = new DataOutputStream(baos);
        
        try {
            // The signature goes first; parseData refuses any stream whose first string differs.
            des.writeUTF(STREAM_SIGNATURE);
            des.writeUTF("X-Mms-Message-Type");
            des.writeUTF("m-send-req");
            des.writeUTF("X-Mms-Transaction-ID");
            // The transaction id is the current time in milliseconds, so two calls produce
            // different bytes.
            des.writeUTF(String.valueOf(System.currentTimeMillis()));
            des.writeUTF("X-Mms-Version");
            des.writeUTF("1.0");
            des.writeUTF("X-Mms-Priority");
            des.writeUTF("Normal");

            // Optional fields are written only when set, in the order From, To, Cc, Bcc, Date,
            // Subject, which is the order parseData tests for them.
            if (getSourcePhoneNumber() != null) {
                des.writeUTF("From");
                des.writeUTF(getSourcePhoneNumber());
            }

            Vector<String> value = addresses.get(AddressType.TO);
            if (value.size() != 0) {
                des.writeUTF("To");
                writeVector(des, value);
            }

            value = addresses.get(AddressType.CC);
            if (value.size() != 0) {
                des.writeUTF("Cc");
                writeVector(des, value);
            }

            value = addresses.get(AddressType.BCC);
            if (value.size() != 0) {
                des.writeUTF("Bcc");
                writeVector(des, value);
            }

            // A time stamp of 0 counts as unset and is left out; parseData also stores 0 for a
            // date it cannot parse.
            long date = getTimeStamp();
            if (date != 0) {
                des.writeUTF("Date");
                des.writeUTF(String.valueOf(date));
            }

            if (subject != null) {
                des.writeUTF("Subject");
                des.writeUTF(subject);
            }
            
            des.writeUTF("Content-Type");
            
            // The content type is a list: the multipart type first, then the optional ids, which
            // parseData picks out by their "Application-ID = " and "Reply-To-Application-ID = "
            // prefixes.
            Vector<String> contentType = new Vector<String>();
            contentType.addElement("application/vnd.wap.multipart.mixed");
            
            if (appId != null) {
                contentType.addElement("Application-ID = "+appId);
            }
            
            if (replyToAppId != null) {
                contentType.addElement("Reply-To-Application-ID = "+replyToAppId);
            }
            
            writeVector(des, contentType);

            des.close();

            byte[] binData = baos.toByteArray();
            baos.close();

            return binData;
        } catch (IOException e) {
        }
        
        // Reached when a write fails, for example writeUTF throwing UTFDataFormatException for a
        // string whose encoding is over 65535 bytes, such as a very long subject.
        return null;
    }
    
    /**
     *  extracts data
     * @return bytes of the message parts
     */
    public byte[] getData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream is = new DataOutputStream(baos);
        
        try {
            // The count is written as text; parseData reads it back with Integer.parseInt and
            // treats a non-numeric value as zero parts.
            is.writeUTF("nEntries");
            is.writeUTF(String.valueOf(parts.size()));
            
            for (MessagePart part : parts) {
                writeMessagePart(is, part);
            }
            
            is.close();
            
            byte[] binData = baos.toByteArray();
            baos.close();
            
            return binData;
        } catch (IOException e) {
        }
        
        return null;
    }
    
    /**
     * extracts and returns address from which the message was received
     * @return address from which the message was received
     */
    public String getSourceAddress() {
        if (getSourcePhoneNumber() == null) {
            return null;
        }
        
        String appId = getReplyToAppId();
        return "mms://" + getSourcePhoneNumber() + ((appId == null || appId.trim().isEmpty()) ? "" : (":"+appId));
    }
    
    /**
     * Writes one part as Content-Type, optional Content-ID, optional Encoding, Content-Length as a
     * 4-byte int, then the "Content" label and the raw bytes; createMessagePart reads them back in
     * that order.
     */
    private void writeMessagePart(DataOutputStream is, MessagePart part) throws IOException {
        is.writeUTF("Content-Type");
        
        // Location and encoding are added to the content type as name and charset parameters, e.g.
        // text/plain; name="a.txt"; charset="utf-8".
        StringBuffer contentTypeBuffer = new StringBuffer(part.getMimeType());
        
        String location = part.getContentLocation();
        if (location != null) {
            contentTypeBuffer.append(CONTENT_TYPE__NAME_PREFIX);
            contentTypeBuffer.append(location);
            contentTypeBuffer.append("\"");
        }
        
        String encoding = part.getEncoding();
        if (encoding != null) {
            contentTypeBuffer.append(CONTENT_TYPE__CHARSET_PREFIX);
            contentTypeBuffer.append(encoding);
            contentTypeBuffer.append("\"");
        }
        
        is.writeUTF(contentTypeBuffer.toString());
        
        String contentId = part.getContentId();
        if (contentId != null) {
            is.writeUTF(HEADER_CONTENT_ID);
            is.writeUTF(contentId);
        }
        
        // The encoding is written both here and as the charset parameter above; when reading, the
        // charset value takes precedence.
        if (part.getEncoding() != null) {
            is.writeUTF("Encoding");
            is.writeUTF(part.getEncoding());
        }
        
        is.writeUTF("Content-Length");
        is.writeInt(part.getLength());
        
        is.writeUTF("Content");
        is.write(part.getContent());                    
    }
    
    private MessagePart createMessagePart(DataInputStream is) throws IOException {
        // This read consumes the "Content-Type" label; the later "Content-Length" and "Content"
        // labels are also read without being compared.
        String nextHeader = is.readUTF();
        String contentType = is.readUTF();
        String encoding = null;
        
        nextHeader = is.readUTF();
        
        String id = null;
        if (nextHeader.equals(HEADER_CONTENT_ID)) {
            id = is.readUTF();
            nextHeader = is.readUTF();            
        }
        if (nextHeader.equals("Encoding")) {
            encoding = is.readUTF();
            nextHeader = is.readUTF();
        }
        
        int length = is.readInt();
        // available() on a byte-array stream is the number of bytes left, so a negative length or
        // one larger than the remaining input is refused before the array is allocated.
        if (length < 0 || length > is.available()) {
            throw new IOException("invalid part length");
        }
        byte[] content = new byte[length];
        
        nextHeader = is.readUTF();
        is.readFully(content);
        String location = null;
        
        String type = contentType;
        // Trace "text/plain; name=\"a.txt\"; charset=\"utf-8\"": separator is 10, the name lookup
        // returns a.txt, and the charset search starts at 10+8+5+1=24, the semicolon after the
        // closing quote, and returns utf-8.
        int separator = contentType.indexOf(';');
        // check for part header
        if (separator != -1) {
            type = contentType.substring(0, separator);
            location = getSubheader(contentType, CONTENT_TYPE__NAME_PREFIX, separator);
            String newEncoding;
            if (location == null)
                newEncoding = getSubheader(contentType, CONTENT_TYPE__CHARSET_PREFIX, separator);
            else
                newEncoding = getSubheader(contentType, CONTENT_TYPE__CHARSET_PREFIX, separator+CONTENT_TYPE__NAME_PREFIX.length()+location.length()+1);
            
            // A charset parameter overrides any separate Encoding header read above.
            if (newEncoding != null) {
                encoding = newEncoding;
            }
        }
        
        MessagePart part = new MessagePartImpl();
        part.setContent(content);
        part.setMimeType(type);
        part.setContentId(id);
        part.setContentLocation(location);
        part.setEncoding(encoding);
        
        return part;
    }
    
    /**
     * offset must point at the ';' that opens the wanted parameter: the prefix test uses the first
     * ';' at or after offset, but the value is cut from offset plus the prefix length up to the
     * next '"'. Returns null when there is no ';', no matching prefix or no closing quote.
     */
    private String getSubheader(String last, String toSearch, int offset) {
        int newOffset = last.indexOf(';', offset);
        if (newOffset == -1) {
            return null;
        }

        String part = last.substring(newOffset);
        
        if (!part.startsWith(toSearch)) {
            return null;
        }
        
        int range = last.indexOf('"', offset + toSearch.length());
        
        if (range == -1) {
            return null;
        } else {
            return last.substring(offset + toSearch.length(), range);
        }
    }
    
    /**
     *  parses data
     * @throws java.io.IOException when data in the MMS header is errorneous
     * @param data serialized MMS message
     */
    public void parseData(byte[] data) throws IOException {
        // Results are added to this instance, so addresses and parts are appended to any already
        // present.
        ByteArrayInputStream baos = new ByteArrayInputStream(data);
        DataInputStream is = new DataInputStream(baos);
        
        String currentHeader = is.readUTF();
        
        if (!currentHeader.equals(STREAM_SIGNATURE)) {
            throw new IOException("invalid data format");
        }
        
        // Skips the six strings of the three fixed pairs after the signature: message type,
        // transaction id and version.
        for (int i=0; i < 6; i++) {
            is.readUTF();
        }
        
        String nextHeader = is.readUTF();

        // Each optional label is tested once, in this order; a label that does not match is passed
        // to the next test, so a header out of this order is not recognised.
        if (nextHeader.equals("X-Mms-Delivery-Time")) {
            is.readUTF();
            nextHeader = is.readUTF();
        }
        
        if (nextHeader.equals("X-Mms-Priority")) {
            is.readUTF();
            nextHeader = is.readUTF();
        }

        if (nextHeader.equals("From")) {
            setSourcePhoneNumber(is.readUTF());
            nextHeader = is.readUTF();
        }

        if (nextHeader.equals("To")) {
            readVector(is, addresses.get(AddressType.TO));
            nextHeader = is.readUTF();
        }

        if (nextHeader.equals("Cc")) {
            readVector(is, addresses.get(AddressType.CC));
            nextHeader = is.readUTF();
        }

        if (nextHeader.equals("Bcc")) {
            readVector(is, addresses.get(AddressType.BCC));
            nextHeader = is.readUTF();
        }

        if (nextHeader.equals("Date")) {
            long date = 0;
            String time;

            time = is.readUTF();
            try {
                date = Long.parseLong(time);
            } catch (NumberFormatException ignore) {
            }

            setTimeStamp(date);
            nextHeader = is.readUTF();
        }

        if (nextHeader.equals("Subject")) {
            subject = is.readUTF();
            nextHeader = is.readUTF();
        }

        String contentType = null;

        // nextHeader should now hold the "Content-Type" label, and readVector reads its value
        // list.
        Vector<String> v = new Vector<String>();
        readVector(is, v);
        int len = v.size();

        String part;
        // Only entries starting with one of the checked prefixes are used; all others, including
        // the multipart type, are skipped.
        for (int i = 0; i < len; i++) {
            part = v.elementAt(i);
            if (part.startsWith("start = <")) {
                contentType = part.substring(9);
                contentType.substring(0, contentType.length() - 1);
            } else if (part.startsWith("Application-ID = ")) {
                // 17 and 26 are the lengths of the prefixes "Application-ID = " and
                // "Reply-To-Application-ID = ", so only the id values remain.
                appId = part.substring(17);
            } else if (part.startsWith("Reply-To-Application-ID = ")) {
                replyToAppId = part.substring(26);
            }
        }

        // Consumes the "nEntries" label that getData writes first.
        nextHeader = is.readUTF();

        String nEntries = is.readUTF();
        int numberOfParts;
        try {
            numberOfParts = Integer.parseInt(nEntries);
        } catch (NumberFormatException ignore) {
            numberOfParts = 0;
        }

        for (int i = 0; i < numberOfParts; i++) {
            parts.addElement(createMessagePart(is));
        }
        
        is.close();
        baos.close();
    }

    /**
     * returns maximum recommended message size
     * @return maximum recommended message size (only MMS)
     */
    public int getRecommendedMaximumSize() {
        // Each limit is read from a system property on every call; an unset or non-numeric
        // property makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(System.getProperty("jsr120.mms.recommended.size"));
    }
    
    /**
     * returns maximum message size
     * @return maximum message size (only MMS)
     */
    public int getMaximumSize() {
        return Integer.parseInt(System.getProperty("jsr120.mms.maximum.size"));
    }
    
    /**
     * returns maximum message part size
     * @return maximum message part size (only MMS)
     */
    public int getMaximumPartSize() {
        return Integer.parseInt(System.getProperty("jsr120.mms.maximum.part.size"));
    }
    
    /**
     * returns full message size
     * @return full message size
     */
    public int getFullSize() {
        // Counts only the content lengths of the parts; header bytes and per-part labels are not
        // included.
        int fullSize = 0;
        for (MessagePart part : parts) {
            fullSize += part.getLength();
        }

        return fullSize;
    }
}

package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * <code>MMSMessage</code> is the proxy analog to a MMS message. It is one of the data transport classes
 * for MMS traffic. The message is representable in an object or serialized form where no checking or 
 * interactions with the MMS proxy is performed.
 */
public class MMSMessage implements Externalizable{
    /** <code>serialVersionUID</code> */
    static final long serialVersionUID = 2596206691212927260L;
    
    
    /**
     * MMS Header fields.
     */
    public static final String FROM = "From";
    public static final String TO = "To";
    public static final String CC = "CC";
    public static final String BCC = "Bcc";
    public static final String SUBJECT = "Subject";
    public static final String DATE = "Date";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String TYPE = "Type";
    public static final String APPLICATION_ID = "Application-ID";
    public static final String REPLY_TO_APPLICATION_ID = "Reply-To-Application-ID";
    public static final String START_CONTENT_ID = "Start-Content-ID";
    
    /**
     * The MIME identifier for the start of a stream.
     */
    public static final String STREAM_SIGNATURE = "application/vnd.wap.mms-message";
    
    /**
     * A list of the header fields passed through with the message.
     * WARNING:  Adding or removing fields will change the initial entries in the return from getHeaderValues().
     */
    public static final String[] ALLOWED_HEADER_FIELDS = {
        "X-Mms-Delivery-Time",
        "X-Mms-Priority"
    };

    /**
     * A list of the default values which correspond to the allowable header fields.
     */
    public static final String[] DEFAULT_HEADER_VALUES = {
        null,     // DELIVERY_TIME
        "Normal"  // PRIORITY
    };
    
    /**
     * The Time stamp given when this message was sent.  This is the same as the X-Mms-Transaction-ID header.
     */
    long sendTime;
    
    /**
     * The address of the sender of this MMS message.
     */
    String fromAddress = null;
    
    /**
     * The addresses of the recipients of this MMS message.
     * This is a Vector of Strings.
     */
    Vector to = new Vector();
    
    /**
     * The addresses of the recipients of this MMS message via carbon copy.
     * This is a Vector of Strings.
     */
    Vector cc = new Vector();
    
    /**
     * The addresses of the recipients of this MMS message via blind carbon copy.
     * This is a Vector of Strings.
     */
    Vector bcc = new Vector();
    
    /**
     * The parts that make up this MMS message.
     * This is a Vector of MMSMessagePart objects.
     */
    Vector parts = new Vector();
    
    /**
     * The multipart content ID of the start part of this message.
     */
    String startContentID = null;
    
    /**
     * The subject of this MMS message.
     */
    String subject = null;
    
    /**
     * The MMS message header field values, indexed like ALLOWED_HEADER_FIELDS.
     */
    String[] headerValues;

    /**
     * The MMS header field APPLICATION_ID.
     */
    String applicationID = null;
    
    /**
     * The MMS header field REPLY_TO_APPLICTION_ID.
     */
    String replyToApplicationID = null;
    
    
    /**
     * The HTTP header field CONTENT_TYPE.
     */
    String contentType = null;
    
    /**
     * The HTTP header field TYPE.
     */
    String type = null;
    
    /**
     * A simple constructor.
     */
    public MMSMessage() {
        // Sizes headerValues to ALLOWED_HEADER_FIELDS and fills in the defaults, because
        // writeExternal indexes headerValues by that array's positions.
        super();
        setupHeaderFields();
    }
    
    /**
     * @return Send time of the message in milliseconds (as defined in java.util.Date).
     */
    public long getSendTime() {
        return sendTime;
    }
    

    /**
     * Set the send time of message in milliseconds (as defined in java.util.Date).
     * @param sendTime The send time of message in milliseconds (as defined in java.util.Date).
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
    /**
     * @return the application ID of the message.
     */
    public String getApplicationID() {
        return applicationID;
    }
    

    /**
     * Set the application ID for the message.
     * @param applicationID The application ID the message.
     */
    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }
    
    /**
     * @return A Vector of Strings representing the bcc addresses for the message.
     */
    public Vector getBcc() {
        return bcc;
    }
    

    /**
     * Set the bcc addresses for the message.
     * @param bcc A Vector of Strings representing the bcc addresses for the message.
     */
    public void setBcc(Vector bcc) {
        this.bcc = bcc;
    }
    

    /**
     * @return The from address for the message.
     */
    public String getFromAddress() {
        return fromAddress;
    }
    

    /**
     * Set the from address for the message.
     * @param fromAddress The from address for the message.
     */
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }
    

    /**
     * @return The header value array for the message.
     */
    public String[] getHeaderValues() {
        return headerValues;
    }
    

    /**
     * Set the header values for the message.
     * @param headerValues The header values for the message.
     */
    public void setHeaderValues(String[] headerValues) {
        // Stored without copying. It is indexed like ALLOWED_HEADER_FIELDS and must be at least
        // that long.
        this.headerValues = headerValues;
    }
    

    /**
     * @return A Vector of MMSMessagePart objects for the message.
     */
    public Vector getParts() {
        return parts;
    }
    

    /**
     * Set the list of MMSMessagePart objects for the message.
     * @param parts A Vector of MMSMessagePart objects for the message.
     */
    public void setParts(Vector parts) {
        this.parts = parts;
    }
    

    /**
     * @return The reply-to-application-id header value.
     */
    public String getReplyToApplicationID() {
        return replyToApplicationID;
    }
    
    
    /**
     * Set the reply-to-application-id for the message
     * @param replyToApplicationID
     */
    public void setReplyToApplicationID(String replyToApplicationID) {
        this.replyToApplicationID = replyToApplicationID;
    }
    

    /**
     * @return The start-content-id for the message.
     */
    public String getStartContentID() {
        return startContentID;
    }
    

    /**
     * Set the start-content-id for the message.
     * @param startContentID The start-content-id for the message.
     */
    public void setStartContentID(String startContentID) {
        this.startContentID = startContentID;
    }
    

    /**
     * @return The subject text for the message.
     */
    public String getSubject() {
        return subject;
    }
    

    /**
     * Set the subject text for the message.
     * @param subject The subject text for the message.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }


    /**
     * @return A Vector of Strings representing the to addresses for the message.
     */
    public Vector getTo() {
        return to;
    }
    

    /**
     * Set the to addresses for the message.
     * @param to
     */
    public void setTo(Vector to) {
        // The Vector is stored and returned as is. writeExternal calls size() on it, so it must
        // not be null.
        this.to = to;
    }
    

    /**
     * @return A Vector of Strings representing the cc addresses for the message.
     */
    public Vector getCc() {
        return cc;
    }
    

    /**
     * Set the cc addresses for the message.
     * @param cc A Vector of Strings representing the cc addresses for the message.
     */
    public void setCc(Vector cc) {
        this.cc = cc;
    }

    
    /**
     * @return A String representing the content type for the message.
     */
    public String getContentType() {
        return contentType;
    }
    

    /**
     * Set the content type for the message.
     * @param contentType A String representing the content type for the message.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    

    /**
     * @return A String representing the type for the message.
     */
    public String getType() {
        return type;
    }
    

    /**
     * Set the type for the message.
     * @param type A String representing the type for the message.
     */
    public void setType(String type) {
        this.type = type;
    }
    
    
    /**
     * @override Object.clone(). Make a deep copy of this object.
     */
    public Object clone() throws CloneNotSupportedException {
        // Deep copy by a round trip through writeExternal and readFromInputStream. The clone
        // therefore gets freshly read parts and the re-derived type and contentType, and any
        // failure is reported as CloneNotSupportedException.
        MMSMessage clone = new MMSMessage();
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();        
            ObjectOutputStream oos = new ObjectOutputStream(baos);
        
            writeExternal(oos);
            oos.close();
            byte[] serializedMMS = baos.toByteArray();
        
            // Create an input stream from this array.
            ByteArrayInputStream bais = new ByteArrayInputStream(serializedMMS);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // This works because ObjectInputStream is a DataInput and its readUTF matches the
            // writeUTF calls made above.
            clone.readFromInputStream(ois);
            ois.close();
        } catch (Exception e) { 
            e.printStackTrace();
            throw new CloneNotSupportedException("failed to clone MMSMessage object");    
        }
        
        return clone;
    }


    /**
     * Construct an MMSMessage object from data returned from RecordStore.getRecord(RecordID).
     * @param recordData
     */
    public void deserializeFromNative(byte[] recordData) throws IOException {
        // Create a data stream from this array.
        ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
        // Expects the same sequence of modified-UTF strings that writeExternal writes, starting
        // with STREAM_SIGNATURE.
        DataInput dataInput = new DataInputStream(bais);
        readFromInputStream(dataInput);
    }
    
    
    /**
     * @see java.io.Externalizable
     */
    public void writeExternal(ObjectOutput out) throws IOException {

        // Write the stream identifier.
        out.writeUTF(STREAM_SIGNATURE);

        // Write the message type.
        String MESSAGE_TYPE = "X-Mms-Message-Type";
        out.writeUTF(MESSAGE_TYPE);
        // Note:  This is hardcoded because message type is always fixed in our transcriptions.
        String MESSAGE_VALUE = "m-send-req";
        out.writeUTF(MESSAGE_VALUE);
        
        // Write the transaction ID.
        String TRANSACTION_ID = "X-Mms-Transaction-ID";
        out.writeUTF(TRANSACTION_ID);
        // The transaction ID is the send time in decimal, e.g. 1000 gives "1000". The reader
        // discards it.
        String TRANSACTION_VALUE = String.valueOf(getSendTime());
        out.writeUTF(TRANSACTION_VALUE);
        
        // Write the version ID.
        String VERSION_ID = "X-Mms-Version";
        out.writeUTF(VERSION_ID);
        String VERSION_VALUE = "1.0";   
        out.writeUTF(VERSION_VALUE);

        // Write the header fields here.
        for (int i=0 ; i < ALLOWED_HEADER_FIELDS.length ; i++) {
            // headerValues must have at least ALLOWED_HEADER_FIELDS.length entries. Null entries
            // are left out of the stream.
            String value = headerValues[i];
            if (value != null) {
                String name = ALLOWED_HEADER_FIELDS[i];
                out.writeUTF(name);
                out.writeUTF(value);
            }
        }

        //-------------------------------------------------------------------------------------------
        // The order is critical here; readFromInputStream expects the fields in this sequence:
        //-------------------------------------------------------------------------------------------
        
        // Write the sender's address.
        String FROM = "From";
        if (fromAddress!=null) {
            out.writeUTF(FROM);
            out.writeUTF(getDevicePortionOfAddress(fromAddress));
        }
        
        // Write the destination address.
        String TO = "To";
        // Empty recipient lists are left out entirely, and the reader then leaves them as empty
        // Vectors.
        if (to.size() !=0) {
            out.writeUTF(TO);
            writeVector(out, to, true);
        }
        
        // Write the addresses to which carbon copies of this MMS messages was sent.
        String CC = "Cc";
        if (cc.size() != 0) {
            out.writeUTF(CC);
            writeVector(out, cc, true);
        }
        
        // Write the addresses to which blind carbon copies of this MMS messages was sent.
        String BCC = "Bcc";
        if (bcc.size() != 0) {
            out.writeUTF(BCC);
            writeVector(out, bcc, true);
        }

        // Write the message date.
        String DATE = "Date";
        long time = getSendTime();
        // A send time of 0 writes no Date entry, and the reader then restores 0.
        if (time != 0) {
            out.writeUTF(DATE);
            out.writeUTF(String.valueOf(time));
        }
        
        // Write the MMS message subject.
        String SUBJECT = "Subject";
        if (subject != null) {
            out.writeUTF(SUBJECT);
            out.writeUTF(subject);
        }
        
        // Write the content type.
        String CONTENT_TYPE = "Content-Type"; 
        // The Content-Type label and its field list are always written, so the reader can always
        // expect them.
        out.writeUTF(CONTENT_TYPE);
        Vector contentTypeFields = new Vector();
        if (startContentID != null) {
            contentTypeFields.addElement("application/vnd.wap.multipart.related"); 
        } else {
            contentTypeFields.addElement("application/vnd.wap.multipart.mixed");
        }
        if (startContentID != null) {
            contentTypeFields.addElement("start = <" + startContentID + ">");
            // The start content ID has to name a part in parts, because the MIME type of that part
            // is read here.
            contentTypeFields.addElement("type = " + (getMessagePart(startContentID)).getMIMEType());
        }
        
        if (applicationID != null) {
            contentTypeFields.addElement("Application-ID = " + applicationID);
        }
        
        if (replyToApplicationID != null) {
            contentTypeFields.addElement("Reply-To-Application-ID = " + replyToApplicationID);
        }

        writeVector(out, contentTypeFields, false);
        
        // Write the number of entries in the stream.
        out.writeUTF("nEntries");
        // The count is written as text; the reader treats an unparsable count as zero parts.
        int nEntries = parts.size();
        // Write the number of parts in the stream.
        out.writeUTF(String.valueOf(nEntries));
        for (int i=0 ; i < nEntries ; i++) {
            MMSMessagePart mmsPart = (MMSMessagePart)parts.elementAt(i);
            mmsPart.writeExternal(out);
        }
    }
    
    
    
    /**
     * @see java.io.Externalizable
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        readFromInputStream(in);
    }

    
    public void readFromInputStream(DataInput in) throws IOException {
        // Read the stream identifier.
        String signature = in.readUTF();
        if (!signature.equals(STREAM_SIGNATURE)) {
            throw new IOException("invalid data format");
        }

        // Read the message type.
        in.readUTF();       // Skip label for message type.
        in.readUTF();   // Actual value for message type (not kept but perhaps this should be).
        
        // Read the transaction ID.
        in.readUTF();  // Skip transaction ID text.
        in.readUTF();  // Actual value for transaction ID (not kept but perhaps this should be).
        
        // Read the version.
        in.readUTF();       // Skip label for version.
        in.readUTF();       // Actual value for version (not kept but perhaps this should be).
        
        // The following optional header fields are stored in an array.  The fields are not interpreted
        // locally -- they are maintained for pass-through.
        String[] values = new String[MMSMessage.ALLOWED_HEADER_FIELDS.length];
        
        // Read until the FROM field.
        String field = in.readUTF();
        int fieldID;
        // Name/value pairs are read until a name is not in ALLOWED_HEADER_FIELDS (matched ignoring
        // case); that name stays in field as the first label of the ordered section. Headers that
        // are absent stay null, because the defaults are not applied again here.
        while ((fieldID = getHeaderFieldIndex(field)) != -1) {
            // Read the value in to the correct slot of the header values array.
            String value = in.readUTF();
            values[fieldID] = value;
            field = in.readUTF();
        }
        
        //-------------------------------------------------------------------------------------------
        // The order is critical here; it mirrors writeExternal:
        //-------------------------------------------------------------------------------------------
        
        // The field will currently be pointing to "From" but it may be omitted.
        String fromAddress = null;
        if (field.equals(FROM)) {
            fromAddress = in.readUTF();
            field = in.readUTF();
        }
        
        // Read the recipient addresses.
        Vector to = new Vector();
        if (field.equals(TO)) {
            readVector(in, to, true);
            field = in.readUTF();
        }

        // Read the carbon copy addresses.
        Vector cc = new Vector();
        // The literal "Cc" must match the label written by writeExternal, not the CC constant
        // "CC".
        if (field.equals("Cc")) {
            readVector(in, cc, true);
            field = in.readUTF();
        }
        
        // Read the blind carbon copy addresses.
        Vector bcc = new Vector();
        if (field.equals("Bcc")) {
            readVector(in, bcc, true);
            field = in.readUTF();
        }
        
        // Read the date.
        long date = 0;
        if (field.equals("Date")) {
            String dateString = in.readUTF();
            try {
                // An unparsable date is read as 0, the same as no date.
                date = Long.parseLong(dateString);
            } catch (NumberFormatException e) {
                date = 0;
            }
            field = in.readUTF();
        }
        
        // Read the subject.
        String subject = null;
        if (field.equals("Subject")) {
            subject = in.readUTF();
            // With no subject, field already holds the Content-Type label read by the previous
            // step, so only this branch has to consume it.
            in.readUTF();           // Skip over the Content-Type field.
        }
        
        // These values are pulled out of the content type.
        String startContentID = null;
        String applicationID = null;
        String replyToApplicationID = null;
        StringBuffer contentTypeBuf = new StringBuffer();
        String type = null;
        
        Vector contentFields = new Vector();
        readVector(in, contentFields, false);
        int count = contentFields.size();
        for (int i = 0 ; i < count ; i++) {
            String contentField = (String)(contentFields.elementAt(i));
            if (contentField.startsWith("start = <")) {
                // 9 is the length of "start = <"; the trailing ">" is then dropped, so "start =
                // <img1>" gives "img1".
                String tempContentID = contentField.substring(9);
                startContentID = tempContentID.substring(0, tempContentID.length()-1);
            } else if (contentField.startsWith("Application-ID = ")) {
                // 17 is the length of "Application-ID = ".
                applicationID = contentField.substring(17);
            } else if (contentField.startsWith("Reply-To-Application-ID = ")) {
                // 26 is the length of "Reply-To-Application-ID = ".
                replyToApplicationID = contentField.substring(26);
            } else if (contentField.startsWith("type = ")) {
                // 7 is the length of "type = ". The type comes back as the start part's MIME type,
                // not as the value passed to setType.
                type = contentField.substring(7);
            } else if (contentField != null && contentField.length() > 0) {
                contentTypeBuf.append(contentField);
                contentTypeBuf.append(";");
            }
        }
        
        // Read and discard the "nEntries" label.
        in.readUTF();
        
        
        // Read the number of stored parts.
        String partCountStr = in.readUTF();
        int partCount;
        try {
            partCount = Integer.parseInt(partCountStr);
        } catch (NumberFormatException e) {
            partCount = 0;
        }

        Vector parts = new Vector();
        for (int i = 0 ; i < partCount ; i++) {
            // Parts follow the count in the stream in the order writeExternal wrote them.
            MMSMessagePart part = MMSMessagePart.createMessagePart(in);
            parts.addElement(part);
        }
        
        // Install the values into the new message.
        setFromAddress(fromAddress);
        setSendTime(date);
        headerValues = values;
        this.subject = subject;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.type = type;
        this.contentType = contentTypeBuf.toString();
        this.startContentID = startContentID;
        this.applicationID = applicationID;
        this.replyToApplicationID = replyToApplicationID;
        this.parts = parts;
    }

    
    
    
    //===========================================================================
    // Convenience methods.
    //===========================================================================

    
    public MMSMessagePart getMessagePart(String contentID) {
        if (contentID == null) {
            throw new NullPointerException("contentID must not be null");
        } else {
            int nParts = parts.size();
            for (int i=0 ; i < nParts ; i++) {
                MMSMessagePart part = (MMSMessagePart)parts.elementAt(i);
                if (contentID.equals(part.getContentID())) {
                    return part;
                }
            }
            return null;
        }
    }
    
    
    
    static int getHeaderFieldIndex(String field) {
        // Header names match regardless of case, e.g. "x-mms-priority" gives index 1. A null field
        // throws NullPointerException.
        String testField =field.toLowerCase();
        for (int i = 0 ; i < MMSMessage.ALLOWED_HEADER_FIELDS.length ; i++) {
            if (testField.equals(MMSMessage.ALLOWED_HEADER_FIELDS[i].toLowerCase())) {
                return i;
            }
        }
        return -1;
    }
    
    
    void setupHeaderFields() {
        headerValues = new String[MMSMessage.ALLOWED_HEADER_FIELDS.length];
        
        // Initialize the header values.
        for (int i = 0 ; i < MMSMessage.DEFAULT_HEADER_VALUES.length ; i++) {
            // The loop runs over DEFAULT_HEADER_VALUES, so that array must be the same length as
            // ALLOWED_HEADER_FIELDS.
            headerValues[i] = MMSMessage.DEFAULT_HEADER_VALUES[i];
        }
    }

    
    /**
     * Every address written by writeExternal and writeVector passes through here; it is currently
     * returned unchanged.
     */
    static String getDevicePortionOfAddress(String address)
    throws IllegalArgumentException {
        // Addresses are passed through unchanged.
        return address;
    }
    
    
    
    /**
     * Joins the elements with "; ", so ["a", "b"] becomes "a; b". The whole list is one writeUTF
     * string, which limits its encoded length to 65535 bytes.
     */
    static void writeVector(ObjectOutput out, Vector vector, boolean parseForDevice) throws IOException {
        // Build a single string -- separate elements by semicolons and a space.
        StringBuffer buffer = new StringBuffer();
        int count = vector.size();
        if (count > 0) {
            String str = (String)(vector.elementAt(0));
            if (parseForDevice) {
                str = MMSMessage.getDevicePortionOfAddress(str);
            }
            buffer.append(str);
        }
        for (int i = 1 ; i < count ; i++) {
            buffer.append("; ");
            String str = (String)(vector.elementAt(i));
            if (parseForDevice) {
                str = MMSMessage.getDevicePortionOfAddress(str);
            }            
            buffer.append(str);
        }
        out.writeUTF(buffer.toString());
        
    }
    
    
    // Takes a string with semicolon separated values and pulls them out into a vector.
    static void readVector(DataInput in, Vector vec, boolean isAddressList) throws IOException {
        String readString = in.readUTF();
        // Starting at -2 makes the first search and substring begin at index 0. Each later start
        // points at a "; " separator, and +2 skips it. "a; b" gives ["a", "b"], and "" gives one
        // empty element. An element that itself contains "; " comes back split.
        int start = -2;
		String str = "";
        if (isAddressList) {
    		str = "";
        }

        while (start != -1) {
            int next = readString.indexOf("; ", start+2);
            String appendString = null;
            if (next == -1) {
                appendString = str + readString.substring(start+2);
                
            } else {
                appendString = str + readString.substring(start+2, next);

            }
            vec.addElement(appendString);
            start = next;
        }
    }




}

package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Data element used for serialization.
 * 
 */
public class DataElement implements Externalizable {

    /** type of this data element */
    private int type;
    /** value for the integer types held in a long */
    private long longValue;
    /** value for type == boolean */
    private boolean booleanValue;
    /** value for the 8 and 16 byte integer types */
    private byte[] byteArrayValue;
    /** value for type == string, URL, UUID */
    private String stringValue;

    /** optional list of elements for type == sequence */
    private List<DataElement> elements;

    /**
     * Fixed stream version for this class; changing it makes previously serialized elements
     * unreadable.
     */
    private static final long serialVersionUID = 8917397582331175667L;

    /** DE built in types */
    public static final int NULL = 0x00;
    /**
     * Kinds up to INT_8 keep their value in longValue. U_INT_8, U_INT_16 and INT_16 keep raw bytes
     * in byteArrayValue, because unsigned 64-bit and 128-bit values do not fit a signed long.
     */
    public static final int U_INT_1 = 0x08;
    public static final int U_INT_2 = 0x09;
    public static final int U_INT_4 = 0x0a;
    public static final int U_INT_8 = 0x0b;
    public static final int U_INT_16 = 0x0c;
    public static final int INT_1 = 0x10;
    public static final int INT_2 = 0x11;
    public static final int INT_4 = 0x12;
    public static final int INT_8 = 0x13;
    public static final int INT_16 = 0x14;
    public static final int URL = 0x40;
    public static final int UUID = 0x18;
    public static final int BOOL = 0x28;
    public static final int STRING = 0x20;
    public static final int DATSEQ = 0x30;
    public static final int DATALT = 0x38;

    /** special netmon stream types */
    public static final int NETMON_STR = -1;
    /**
     * Negative so they cannot collide with the built-in codes. NETMON_STR ends a child list in
     * deserialize. Both markers carry no payload in the external form.
     */
    public static final int NETMON_SEQ = -2;

    /** Creates a new instance */
    public DataElement() {
    }

    /**
     * Gets the type of this DataElement
     * 
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Gets an array of enclosed data elements. For sequences and alternatives
     * copies of all elements are returned
     * 
     * @return the elements (if any, otherwise zero length array)
     */
    public DataElement[] getDataElements() {

        // none?
        if (elements == null) {
            // Non-sequence elements also land here, so callers always get an array and never null.
            return new DataElement[0];
        }

        DataElement[] results = new DataElement[elements.size()];

        int index = 0;
        for (DataElement element : elements) {
            try {
                // Each slot gets a deep copy, so changes made through the returned array never
                // reach this element's own list.
                results[index++] = (DataElement) element.clone();
            }
            catch (CloneNotSupportedException ex) {
                // no problem;
            }
        }

        return results;
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {

        // use serialization to create a deep copy
        DataElement copy = new DataElement();

        // The deep copy is a round trip through writeExternal and readExternal, so nested children
        // are copied too. If the round trip fails, the error is printed and the partly filled copy
        // is returned instead of an exception.
        try {

            // write this element to the stream
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytesOut);
            this.writeExternal(out);

            // get the bytes and close the stream
            byte[] bytes = bytesOut.toByteArray();
            bytesOut.close();

            // open a input stream
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
            // Must be built after the bytes exist, because its constructor reads the stream header
            // that ObjectOutputStream wrote.
            ObjectInputStream input = new ObjectInputStream(bytesIn);

            // read the bytes
            copy.readExternal(input);

            // close the stream
            bytesIn.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return copy;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {

        // verbose format, followed by the enclosed elements
        StringBuffer result = new StringBuffer();

        // set this sequences header
        result.append(String.format(
                "type=%d, longValue=%d, booleanValue=%b, byteArrayValue length=%d, stringValue=%s\n",
                this.type, this.longValue, this.booleanValue, this.byteArrayValue != null
                        ? this.byteArrayValue.length
                        : 0, this.stringValue));

        // has elements?
        if (this.elements != null) {

            // Each child's text follows a "+", and each text ends in a newline. A sequence holding
            // two ints prints as "type=48,...\n|+type=18,...\n+type=18,...\n".
            result.append("|");

            for (DataElement element : elements) {
                result.append("+");
                result.append(element);
            }
        }

        return result.toString();
    }

    /**
     * Deserializes the data element from the specified input
     * 
     * @param in the input
     * @throws IOException on I/O failures
     */
    public void deserialize(DataInput in) throws IOException {

        // read the data element type
        this.type = in.readInt();

        // depending on type...
        switch (this.type) {

            // 1 byte
            case U_INT_1:
            // In this format every integer kind up to INT_8 arrives as a full 8-byte long,
            // whatever its nominal width, so one read serves them all.
            case INT_1:

                // 2 byte
            case U_INT_2:
            case INT_2:

                // 4 byte
            case U_INT_4:
            case INT_4:

                // 8 byte signed
            case INT_8:

                // longs are enough to handle these cases
                this.longValue = in.readLong();
                break;

            // URL, UUID and string
            case URL:
            case UUID:
            case STRING:
                // readUTF expects a 2-byte length prefix followed by modified UTF-8.
                this.stringValue = in.readUTF();
                break;

            // boolean
            case BOOL:
                this.booleanValue = in.readBoolean();
                break;

            // U_INT8, U_INT16 and INT16
            case U_INT_8:
            // Fixed widths, because no length is sent: U_INT_8 takes 8 bytes, U_INT_16 and INT_16
            // take 16.
            case U_INT_16:
            case INT_16:

                // set correct size
                int size = (this.type == U_INT_8) ? 8 : 16;

                // read the bytes
                this.byteArrayValue = new byte[size];
                // Throws EOFException if fewer bytes remain than the type requires.
                in.readFully(this.byteArrayValue);

                break;

            // sequence and alternative
            case DATSEQ:
            case DATALT:

                // create list of elements
                this.elements = new LinkedList<DataElement>();

                // deserialize the elements (we do not know the count...)
                int element = 0;
                // This format has no child count. Children are read until one of type NETMON_STR,
                // which is consumed but not stored, or until the input ends. A child cut off by
                // end of input is dropped, and the children read so far are kept.
                try {
                    for (;; element++) {

                        // create new element
                        DataElement next = new DataElement();

                        // deserialize this element
                        next.deserialize(in);

                        // do we have end of DE streams?
                        if (next.type == NETMON_STR) {
                            break;
                        }

                        // add this element
                        this.elements.add(next);
                    }
                }
                catch (EOFException ignore) {
                    // ignore this end of the stream
                }
                // NULL, NETMON_SEQ and unknown codes consume only the type int.
                break;
        }
    }

    /**
     * Gets the value of this data element as a string
     * 
     * @return the value
     */
    public String getValueAsString() {

        // the value
        String value;

        // depending on type...
        switch (this.type) {

            // 1 byte
            case U_INT_1:
            case INT_1:

                // 2 byte
            case U_INT_2:
            case INT_2:

                // 4 byte
            case U_INT_4:
            case INT_4:

                // 8 byte signed
            case INT_8:

                // longs enough to hold these cases
                value = Long.toString(this.longValue);
                break;

            // URL, UUID and string
            case URL:
            case UUID:
            case STRING:
                value = this.stringValue;
                break;

            // boolean
            case BOOL:
                value = Boolean.toString(this.booleanValue);
                break;

            // Byte-array, sequence, NULL and marker types have no string form here and give an
            // empty string.
            default:
                value = "";
        }

        return value;
    }

    /**
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {

        // write the data element type
        out.writeInt(this.type);

        // depending on type...
        switch (this.type) {

            // Special streams
            case NETMON_SEQ:
            case NETMON_STR:
                // Markers are written as the type int alone.
                break;

            // 1 byte
            case U_INT_1:
            case INT_1:

                // 2 byte
            case U_INT_2:
            case INT_2:

                // 4 byte
            case U_INT_4:
            case INT_4:

                // 8 byte signed
            case INT_8:

                // longs are enough to handle these cases
                out.writeLong(this.longValue);
                break;

            // unsigned 8 byte and 16 byte
            case U_INT_8:
            case U_INT_16:
            case INT_16:
                // Written without a length. The reader infers 8 bytes for U_INT_8 and 16
                // otherwise, so the array must be exactly that long or every later field is
                // misread.
                out.write(this.byteArrayValue);
                break;

            // URL, UUID and string
            case URL:
            case UUID:
            case STRING:
                out.writeUTF(this.stringValue);
                break;

            // boolean
            case BOOL:
                out.writeBoolean(this.booleanValue);
                break;

            // sequence and alternative
            case DATSEQ:
            case DATALT:

                // Unlike deserialize, this form puts the child count first, so readExternal knows
                // when to stop. For sequence types elements must be non-null here.
                out.writeInt(this.elements.size());

                // write the elements
                for (DataElement element : this.elements) {
                    element.writeExternal(out);
                }
                // NULL and unknown codes write only the type.
                break;
        }

        // flush on all types
        out.flush();
    }

    /**
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // read the data element type
        this.type = in.readInt();

        // depending on type...
        switch (this.type) {

            // Special streams
            case NETMON_SEQ:
            case NETMON_STR:
                break;

            // 1 byte
            case U_INT_1:
            case INT_1:

                // 2 byte
            case U_INT_2:
            case INT_2:

                // 4 byte
            case U_INT_4:
            case INT_4:

                // 8 byte signed
            case INT_8:

                // longs are enough to handle these cases
                this.longValue = in.readLong();

                break;

            // U_INT8, U_INT16 and INT16
            case U_INT_8:
            case U_INT_16:
            case INT_16:

                // set correct size
                int size = (this.type == U_INT_8) ? 8 : 16;

                // read the bytes
                this.byteArrayValue = new byte[size];
                // Every case here must read in the same order and width as writeExternal writes.
                in.readFully(this.byteArrayValue);

                break;

            // URL, UUID and string
            case URL:
            case UUID:
            case STRING:
                this.stringValue = in.readUTF();

                break;

            // boolean
            case BOOL:
                this.booleanValue = in.readBoolean();

                break;

            // sequence and alternative
            case DATSEQ:
            // A count of zero leaves an empty list, not null.
            case DATALT:

                // create list of elements
                this.elements = new LinkedList<DataElement>();

                // get the number of elements to deserialize
                int length = in.readInt();

                // deserialize the elements
                for (int index = 0; index < length; index++) {

                    // create new element
                    DataElement next = new DataElement();

                    // deserialize this element
                    next.readExternal(in);

                    // add this element
                    this.elements.add(next);
                }
                break;
        }
    }
}

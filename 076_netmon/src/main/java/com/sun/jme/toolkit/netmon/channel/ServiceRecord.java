/*
 * Holds service record attributes as a map from integer id to DataElement. Entries arrive either
 * from a native stream of id and element pairs or through Java externalization, which writes a
 * count followed by the pairs. clone runs a write and a read through memory to build an
 * independent copy. getRecord returns the stored element, while getRecords hands out clones.
 */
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
import java.util.HashMap;
import java.util.Map;

public class ServiceRecord implements Externalizable {

    private final static long serialVersionUID = 1675735640595901278L;
    /** list of records: (id -> DataElement) */
    private Map<Integer, DataElement> records = new HashMap();

    /**
     * Makes a deep copy by serializing into a byte buffer and reading back into a new record. If
     * any step throws, the trace is printed and the new record keeps whatever entries were read
     * before the failure.
     */
    public Object clone() throws CloneNotSupportedException {
        ServiceRecord sr = new ServiceRecord();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            writeExternal(oos);
            oos.close();
            byte[] bytes = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            sr.readExternal(ois);
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }

    public ServiceRecord() {
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public DataElement getRecord(int id) {
        return records.get(id);
    }

    /**
     * Id order follows HashMap iteration and is therefore unspecified.
     */
    public int[] getIds() {
        if (records == null || records.isEmpty()) {
            return new int[0];
        }
        int[] ret = new int[records.size()];
        int i = 0;
        for (Integer id : records.keySet()) {
            ret[i++] = id;
        }
        return ret;
    }

    public DataElement[] getRecords() {
        if (records == null || records.isEmpty()) {
            return new DataElement[0];
        }
        DataElement[] ret = new DataElement[records.size()];
        int i = 0;
        try {
            for (DataElement r : records.values()) {
                ret[i++] = (DataElement) r.clone();
            }
        } catch (CloneNotSupportedException ce) {
        }
        return ret;
    }

    /**
     * Reads an int id and then an element, repeatedly, until the stream ends. An element cut short
     * by EOF is never stored, and a repeated id replaces the earlier element.
     */
    public void deserializeFromNative(DataInput di) throws IOException {
        int i = 0;
        try {
            for (;;) {
                int id = di.readInt();
                DataElement de = new DataElement();
                de.deserialize(di);
                records.put(id, de);
                i++;
            }
        } catch (EOFException eofe) {
        }
    }

    public String toString() {
        int id;
        StringBuffer sb = new StringBuffer();
        if (records != null) {
            for (Map.Entry<Integer, DataElement> entry : records.entrySet()) {
                id = entry.getKey();
                DataElement record = (DataElement) entry.getValue();
                sb.append(String.format("id: %d -> %s\n", id, record));
            }
        }
        return sb.toString();
    }

    /**
     * Writes the entry count, then each entry's id followed by the element's own external form.
     * readExternal reads in the same order.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(records.size());
        for (Map.Entry<Integer, DataElement> entry : records.entrySet()) {
            int id = entry.getKey();
            DataElement record = (DataElement) entry.getValue();
            out.writeInt(id);
            record.writeExternal(out);
        }
    }

    /**
     * Entries are added to the current map, so ids already present are overwritten and other
     * existing entries are kept.
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        int nRecords = in.readInt();
        for (int i = 0; i < nRecords; i++) {
            int id = in.readInt();
            DataElement record = new DataElement();
            record.readExternal(in);
            records.put(id, record);
        }
    }
}

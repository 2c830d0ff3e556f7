/*
 * Monitor channel for SIP messages, holding a header map of string arrays along with a URI,
 * method, status code and message text. Construction marks the channel non-flushing and inactive,
 * with end time equal to start time. writeExternal and readExternal carry the base fields, then
 * the header, then the four scalars. getStaticData writes the scalars first and the header last
 * with a plain DataOutputStream. Each flush advances the per-channel id, and close does nothing.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SipNetmonChannel extends AbstractNetmonChannel {

    static final long serialVersionUID = -5002505924335010373L;
    /**
     * Each key maps to an array of values, and readExternal rejects a key with no values.
     */
    private Map<String, String[]> header;
    String uri;
    String method;
    private int statusCode;
    private String message;

    public SipNetmonChannel() {
        setCommonFields();
    }

    public SipNetmonChannel(String logname,
            long use_color_stream) {
        super(logname, use_color_stream);
        setCommonFields();
    }

    public SipNetmonChannel(String logname, long use_color_stream,
            int simulationPort) {
        super(logname, use_color_stream, simulationPort);
        setCommonFields();
    }

    /**
     * @param header the header to set
     */
    public void setHeader(Map<String, String[]> header) {
        this.header = header;
    }

    /**
     * @return the header
     */
    public Map<String, String[]> getHeader() {
        return header;
    }

    /**
     * @param uri the uri to set
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @param method the method to set
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return the method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Base fields go through copy. The header is rebuilt by dclone, so the clone's arrays can be
     * changed without touching this channel's, while the strings themselves are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        SipNetmonChannel p = new SipNetmonChannel();
        copy(p);
        p.setMethod(method == null ? null : method);
        p.setMessage(message == null ? null : message);
        p.setStatusCode(statusCode);
        p.setUri(uri == null ? null : uri);
        p.setHeader(dclone(header));
        return p;
    }

    public String getProtocol() {
        return "sip";
    }

    private void setCommonFields() {
        /* The way SIP works, the BEGIN and END message
         *  in netmon will be created at the same time.
         */
        setFlushing(false);
        active = false;
        endTime = startTime;
    }

    /**
     * After the base fields comes the header key count, then for each key its name, value count
     * and values. Then come the message, URI and method, each null written as "", and finally the
     * status code. writeUTF throws if a string encodes to more than 65535 bytes.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        String[] values;
        super.writeExternal(out);
        if (header == null) {
            out.writeInt(0);
        } else {
            Set hs = header.keySet();
            out.writeInt(hs.size());
            for (String key : (Set<String>)hs) {
                out.writeUTF(key);
                values = header.get(key);
                out.writeInt(values.length);
                for (String v : values) {
                    out.writeUTF(v);
                }
            }
        }
        // A null field comes back from readExternal as "", not null.
        out.writeUTF(message == null ? "" : message);
        out.writeUTF(uri == null ? "" : uri);
        out.writeUTF(method == null ? "" : method);
        out.writeInt(statusCode);
    }

    /**
     * Replaces any existing header with a new map. A zero value count fails the read with an
     * IOException naming the key.
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        String key;
        String[] values;
        super.readExternal(in);
        header = new HashMap<String, String[]>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            key = in.readUTF();
            int nValues = in.readInt();
            if (nValues == 0) {
                throw new IOException(String.format("Number of values for key \"%s\" " +
                        "can't be 0\n", key));
            }
            values = new String[nValues];
            for (int j = 0; j < nValues; j++) {
                values[j] = in.readUTF();
            }
            header.put(key, values);
        }
        message = in.readUTF();
        uri = in.readUTF();
        method = in.readUTF();
        statusCode = in.readInt();
    }

    /**
     * Uses DataOutputStream, so unlike the OBEX and socket getStaticData, no object stream header
     * precedes the data. The order is message, URI, method, status, then the header in the
     * writeExternal layout. An IOException prints its trace and returns whatever bytes were
     * written before it.
     */
    public byte[] getStaticData() {
        String[] values;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(message == null ? "" : message);
            dos.writeUTF(uri == null ? "" : uri);
            dos.writeUTF(method == null ? "" : method);
            dos.writeInt(statusCode);
            if (header == null) {
                dos.writeInt(0);
            } else {
                Set hs = header.keySet();
                dos.writeInt(hs.size());
                for (String key : (Set<String>)hs){
                    dos.writeUTF(key);
                    values = header.get(key);
                    dos.writeInt(values.length);
                    for (String v : values) {
                        dos.writeUTF(v);
                    }
                }
            }
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * The id advances only after the base flush returns normally.
     */
    public synchronized void flush(boolean purge) throws Exception {
        super.flush(purge);
        specialId++;
    }

    /**
     * Overrides the base close with no action.
     */
    public void close(boolean purge) throws Exception {
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(String.format("message=%s\n", message));
        sb.append(String.format("uri=%s\n", uri));
        sb.append(String.format("method=%s\n", method));
        sb.append(String.format("statusCode=%d\n", statusCode));
        sb.append(String.format("header:\n%s\n", header2string(header)));
        return sb.toString();
    }

    /**
     * Values are appended with no separator: key "Via" with values "a" and "b" prints "Via -> [ ab
     * ]". A null map gives "".
     */
    private String header2string(Map<String, String[]> header) {
        if (header == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (String key : header.keySet()) {
            sb.append(key);
            sb.append(" -> [ ");
            String[] av = header.get(key);
            for (String v : av) {
                sb.append(v);
            }
            sb.append(" ]\n");
        }
        return sb.toString();
    }

    /**
     * Copies each value array element by element into a new map; a null map stays null.
     */
    private Map<String, String[]> dclone(Map<String, String[]> header){
        if(header == null){
            return null;
        }
        Map<String, String[]> header2 = new HashMap<String, String[]>();
        for (String key : header.keySet()) {
            String[] values = header.get(key);
            int len = values.length;
            String[] values2 = new String[len];
            for (int i = 0; i < len; i++) {
                values2[i] = values[i];
            }
            header2.put(key, values2);
        }
        return header2;
    }
}

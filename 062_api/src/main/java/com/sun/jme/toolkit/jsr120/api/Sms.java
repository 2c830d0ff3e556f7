/*
 * Holds an SMS message's phone numbers, ports, timestamp, encoding type and payload, and converts
 * it to and from a big-endian binary layout built with DataOutput and DataInput. encode writes the
 * fields in a fixed order and decode reads them back in exactly that order, so any change to one
 * must be mirrored in the other. Each byte-array field is written as an int length, the bytes,
 * then a zero byte, and decodeByteArray checks that terminator. fromByteArray wraps decode to
 * build a fresh instance.
 */
package com.sun.jme.toolkit.jsr120.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Serializable representation of an SMS message, with methods
 * to encode it to and decode it from its wire format.
 */

public class Sms implements Serializable {

    /**
     * Phone numbers are kept as raw bytes, and all three arrays must be non-null before encode or
     * toString is called.
     */
    private byte[] sourcePhoneNumber;
    private byte[] destinationPhoneNumber;
    private byte[] message;
    private int sourcePort;
    private int destinationPort;
    private long timeStamp;
    private int encodingType;

    public Sms() {
    }

    public void setEncodingType(int encodingType) {
        this.encodingType = encodingType;
    }

    public int getEncodingType(){
        return encodingType;
    }

    /**
     * Setters store the caller's array reference, so later changes to that array change this
     * message.
     */
    public void setSourcePhoneNumber(byte[] phoneNumber) {
        this.sourcePhoneNumber = phoneNumber;
    }

    public byte[] getSourcePhoneNumber() {
        return this.sourcePhoneNumber;
    }

    public int getSourcePort() {
        return sourcePort;
    }

    public void setSourcePort(int sourcePort) {
        this.sourcePort = sourcePort;
    }

    public void setDestinationPhoneNumber(byte[] phoneNumber){
        this.destinationPhoneNumber = phoneNumber;
    }

    public byte[] getDestinationPhoneNumber(){
        return destinationPhoneNumber;
    }

    public void setDestinationPort(int destinationPort){
        this.destinationPort = destinationPort;
    }

    public int getDestinationPort(){
        return destinationPort;
    }

    public void setTimeStamp(long timeStamp){
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp(){
        return timeStamp;
    }

    public void setMessage(byte[] message){
        this.message = message;
    }

    public byte[] getMessage(){
        return message;
    }

    /** Network byte ordered encoding of this Sms message */

    public byte[] encode() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        encode(dos);
        // Flushing before toByteArray ensures everything written through the data stream wrapper
        // is in the buffer.
        dos.flush();
        return baos.toByteArray();
    }

    public void encode(DataOutput bos) throws IOException {
        // Field order here defines the wire layout and must match decode.
        bos.writeInt(encodingType);
        bos.writeLong(timeStamp);
        bos.writeInt(destinationPort);
        encodeByteArray(bos, destinationPhoneNumber);
        bos.writeInt(sourcePort);
        encodeByteArray(bos, sourcePhoneNumber);
        encodeByteArray(bos, message);
    }

    // Length-prefixed bytes followed by a zero terminator
    private void encodeByteArray(DataOutput bos, byte[] data) throws IOException{
        // A null array throws NullPointerException here; a 3-byte array takes 4 + 3 + 1 = 8 bytes
        // on the wire.
        bos.writeInt(data.length);
        bos.write(data);
        bos.write(0);
    }

    public void decode(byte[] bytes) throws IOException{
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        decode(dis);
        dis.close();
    }

    public void decode(DataInput dis) throws IOException{
        // Truncated input makes these reads throw EOFException, leaving the fields assigned so far
        // already changed.
        encodingType = dis.readInt();
        timeStamp = dis.readLong();
        destinationPort = dis.readInt();
        destinationPhoneNumber = decodeByteArray(dis);
        sourcePort = dis.readInt();
        sourcePhoneNumber = decodeByteArray(dis);
        message = decodeByteArray(dis);
    }

    private byte[] decodeByteArray(DataInput dis) throws IOException{
        int length = dis.readInt();
        // A negative length is rejected before any allocation.
        if(length < 0){
            throw new IOException("Invalid length: " + length);
        }
        byte[] result = readBytes(dis, length);
        // A non-zero terminator raises the unchecked IllegalStateException, not IOException, so
        // callers catching only IOException will not see it.
        if(dis.readByte()!=0){
            throw new IllegalStateException();
        }
        return result;
    }

    // Reads in chunks so that memory grows only with the data actually present
    private static byte[] readBytes(DataInput dis, int length) throws IOException{
        // For length 20000 the buffer is 8192 and the loop reads 8192, 8192, then 3616 bytes; for
        // length 0 the loop is skipped and an empty array results. A declared length larger than
        // the available data fails in readFully before the full size is ever allocated.
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while(remaining > 0){
            int n = Math.min(remaining, buffer.length);
            dis.readFully(buffer, 0, n);
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /** Creates a new Sms message from an encoded representation of
     * that message. Throws if the data could not be decoded properly.
     */

    public static Sms fromByteArray(byte[] bytes) throws IOException {
        // Any decode failure propagates, so no partially filled Sms is returned.
        Sms result = new Sms();
        result.decode(bytes);
        return result;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("SmsMessage[");
        result.append("timeStamp=").append(timeStamp).append(',');
        result.append("encodingType=").append(encodingType).append(',');
        // new String decodes with the platform default charset, and a null field throws
        // NullPointerException.
        result.append("sourcePhoneNumber="). append(new String(sourcePhoneNumber)).append(',');
        result.append("sourcePort=").append(sourcePort).append(',');
        result.append("destinationPhoneNumber=").append(new String(destinationPhoneNumber)).append(',');
        result.append("destinationPort=").append(destinationPort).append(',');
        result.append("message=").append(new String(message));
        result.append(']');
        return result.toString();
    }
}

package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Channel for JCRMI messages and method calls.
 * 
 * 
 */
public class JCRMINetmonChannel extends AbstractNetmonChannel {
    
    /** name of the method called */
    private String method;
    
    /**
     * Default constructor
     */
    public JCRMINetmonChannel() {
        // initialize runs after the base constructor, so its specialId of -1 replaces whatever
        // value the base set.
        super();
        
        // set the initial state
        this.initialize();
    }
    
    /**
     * Constructor with incoming connection's URL, startTime and instance ID
     * @param url The connection's URL
     * @param startTime The connection's start time
     * @param instanceId The connection's instance ID
     */
    public JCRMINetmonChannel(String url, long startTime, int instanceId) {
        super(url, startTime, instanceId);
        
        // set the initial state
        this.initialize();
    }
    
    /**
     * Constructor with incoming connection's URL and start time
     * @param url The connection's URL
     * @param startTime The connection's start time
     */
    public JCRMINetmonChannel(String url, long startTime) {
        super(url, startTime);
        
        // set the initial state
        this.initialize();
    }
    
    /**
     * Disables flushing and resets the special ID.
     */
    private void initialize() {
        // no flushing for now.
        this.setFlushing(false);
        
        // no messages counted yet
        this.specialId = -1;
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#getProtocol()
     */
    public String getProtocol() {
        // Constant protocol name reported for every channel of this class.
        return "jcrmi"; //$NON-NLS-1$
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        JCRMINetmonChannel channel = new JCRMINetmonChannel();
        copy(channel);
        return channel;
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#copy(com.sun.jme.toolkit.netmon.channel.NetmonChannel)
     */
    protected void copy(NetmonChannel channel) {
        super.copy(channel);
        // method is set only when the target is a JCRMI channel. Other targets receive only the
        // base fields.
        if (channel instanceof JCRMINetmonChannel) {
            ((JCRMINetmonChannel)channel).method = this.method;
        }
    }
    
    /**
     * Sets the method name.
     * 
     * @param method name of the method
     */
    public void setMethod(String method) {
        this.method = method;
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel#getStaticData()
     */
    public byte[] getStaticData() {
        
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        
        try {
            
            // write the url
            dataOut.writeUTF(this.url);
            
            // the method is only added for direction 0 with counted messages
            if (this.direction == 0 && this.specialId >= 0) {
                // specialId starts at -1, each write raises it and close resets it, so it is >= 0
                // only after a message since creation or the last close; after 3 writes it is 2.
                // The same test guards writeExternal and readExternal, and method must be set
                // whenever it holds.
                dataOut.writeUTF(this.method);
            }
            
            dataOut.close();
            // Closing first flushes the data stream before its bytes are taken.
            return bytesOut.toByteArray();
        }
        catch (IOException e) {
            // just return an empty array as descriptor
            return new byte[0];
        }
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        
        // write first all in the super class
        super.writeExternal(out);
        
        // the method is only added for direction 0 with counted messages
        if (this.direction == 0 && this.specialId >= 0) {
            // readExternal runs the same test after super.readExternal. Reader and writer stay in
            // step only while direction and specialId come back from the stream with the same
            // values.
            out.writeUTF(this.method);
        }
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.NetmonChannel#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        
        // read first all from the super class
        super.readExternal(in);
        
        // the method is only present for direction 0 with counted messages
        if (this.direction == 0 && this.specialId >= 0) {
            // Mirrors writeExternal; reading here when nothing was written would consume the next
            // field.
            this.method = in.readUTF();
        }
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel#write(byte[], int, int)
     */
    synchronized public void write(byte[] buffer, int offset, int length) throws Exception {
        
        // count the number of messages through this channel (returned in specialID)
        this.specialId++;
        
        // save information in state when last message was sent
        this.startTime = System.currentTimeMillis();
        
        // no duration yet
        this.endTime = this.startTime;
        
        // now write to the super class
        super.write(buffer, offset, length);
    }
    
    /**
     * Sets this channel as inactive
     */
    public void setInactive() {
        // Clears only the active flag. The message counter and times stay as they are, unlike
        // close, which resets the counter.
        this.active = false;
    }
    
    /**
     * @see com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel#close(boolean)
     */
    public void close(boolean assumeActive) throws Exception {
        // reset the message counter
        this.specialId = -1;
        
        // super class closing
        super.close(assumeActive);
    }
    
}

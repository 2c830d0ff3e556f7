package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * 
 *         MMSNetmonChannel is a network channel to monitor data and events
 *         associated with MMS network activity.
 *         
 *         This object holds references to high-level protocol info and
 *         data for the channel - it does not try to deal with its underlying
 *         traffic.
 */
public class MMSNetmonChannel extends AbstractNetmonChannel {
    /** <code>serialVersionUID</code> */
    static final long serialVersionUID = -2323836637158694214L;
    
    // MMS specific attributes.
    protected MMSMessage mmsMessage;



    public MMSNetmonChannel() {
        super();
        mmsMessage = new MMSMessage();        
    }

    /**
     * @param url
     * @param groupId 
     */
    public MMSNetmonChannel(String url, long groupId) {
        super(url, groupId);
        mmsMessage = new MMSMessage();        
    }

    /**
     * @param url
     * @param groupId  
     * @param direction
     */
    public MMSNetmonChannel(String url, long groupId, int direction) {
        super(url, groupId, direction);
        mmsMessage = new MMSMessage();
    }

    
    /**
     * Get the value of mmsMessage.
     * @return value of mmsMessage.
     */
    public MMSMessage getMmsMessage() {
        return mmsMessage;
    }
    
    /**
     * Set the value of mmsMessage.
     * @param mmsMessage Value to assign to mmsMessage.
     */
    public void setMmsMessage(MMSMessage mmsMessage) {
        this.mmsMessage = mmsMessage;
    }
    
    
    /**
     * Used to override the url of the channel.
     * @param url The URL to set on the channel.
     */
    public void setURL(String url) {
        this.url = url;
    }
    

    
    //----------------------------------------------------------------
    // AbstractNetmonChannel method overrides/implementations
    //----------------------------------------------------------------

    
    public String getProtocol() {
        return "mms";
    }

    
    public Object clone() throws CloneNotSupportedException {
        MMSNetmonChannel copy = new MMSNetmonChannel();
        copy(copy);
        // The message is cloned through its serialized form, so the copy never shares the message
        // or its parts with this channel.
        copy.setMmsMessage((MMSMessage)mmsMessage.clone());
        return copy;
    }

    
    public byte[] getStaticData() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The bytes include the ObjectOutputStream stream header ahead of the message fields.
            mmsMessage.writeExternal(oos);
            oos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            // An IOException yields an empty array rather than an exception.
            return new byte[0];
        }
    }


    //===========================================================================
    // Externalization methods.
    //===========================================================================
    
    public void writeExternal(ObjectOutput out) throws IOException {

        // The base channel fields come first and the message after; readExternal must read them in
        // the same order.
        super.writeExternal(out);
        mmsMessage.writeExternal(out);
        
        out.flush();

    }
    
    

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        
        super.readExternal(in);
        // Reads into the existing message, which every constructor creates, so the no-argument
        // constructor used for externalization leaves a target in place.
        mmsMessage.readExternal(in);

    }


}

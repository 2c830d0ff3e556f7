package com.sun.impngemulator;

import java.util.EventListener;
import java.util.EventObject;

/* This interface provides a means for event generators
 * or listeners to be notified of device access from iMlet.
 * It can be used by GUI tabs for particular devices
 * to read/write device state.
*/
public interface DevAccessEventGenerator {
    // It can be generated on iMlets write/read operations
    public static enum DevAccessEventType {WRITE, READ};
    
    /**
     * Listeners receive one event per iMlet read or write. The generator fills in the slave id,
     * data and type before delivering it.
     */
    interface DevAccessEventListener extends EventListener {
        public void devAccessEventOccured(DevAccessEvent event);
    }
    
    public void addDevAccessEventListener(DevAccessEventListener l);
    public void removeDevAccessEventListener(DevAccessEventListener l);
    
    public static class DevAccessEvent extends EventObject {
        
        private int slaveId;
        private byte data[];
        private DevAccessEventType type;
        
        /**
         * Until the setters are called, the slave id stays 0 and the data and type stay null.
         */
        public DevAccessEvent(Object source) {
            super(source);
        }
        
        public void setSlaveId(int slaveId) {
            this.slaveId = slaveId;
        }
        
        /**
         * The array is kept as given, not copied. Later changes made by the caller are therefore
         * visible through getData.
         */
        public void setData(byte[] data) {
            this.data = data;
        }
        
        public void setType(DevAccessEventType type) {
            this.type = type;
        }
        
        public int getSlaveId() {
            return slaveId;
        }
        
        public byte[] getData() {
            return data;
        }
        
        public DevAccessEventType getType() {
            return type;
        }
        
    }
    
}

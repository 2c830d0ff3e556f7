/*
 * Maps a one-character hex CID ('0' to '9', 'a' to 'f') to one of 16 Marker slots and empties
 * slots, with every slot change done while holding the lock on the array itself.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.elvelix.cop.Marker;

/** Special routing class for CID commands.*/
final class CidListenerTable{

    Marker[]listeners=new Marker[16];
    Log log;
    /**
     * Example: 'c' gives 10+2=12. Uppercase hex letters and every other character throw
     * IllegalArgumentException.
     */
    static int cidToIndex(char cid){
        if(cid>='0'&&cid<='9'){
            return cid-48;
        }else if(cid>='a'&&cid<='f'){
            return 10+(cid-'a');
        }else{
            throw new IllegalArgumentException("Invalid CID: "+cid);
        }
    }
    CidListenerTable(WlanModuleManager module,Log log){
        super();
        byte[]escapeZ={27,90};
        this.log=log;
    }
    
    public void clearAll(){
        synchronized(listeners){
            for(int cmd=0;cmd<listeners.length;cmd++){
                removeListener(cmd);
            }
        }
    }
    
    /**
     * Returns whether the slot held a listener. An index outside 0 to 15 throws
     * ArrayIndexOutOfBoundsException.
     */
    boolean removeListener(int idx){
        synchronized(listeners){
            if(listeners[idx]==null){
                return false;
            }
            listeners[idx]=null;
            return true;
        }
    }
}

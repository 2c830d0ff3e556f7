/*
 * Thin wrapper that forwards every call to one InPort built from the given pin vector, so pin
 * values and listener registration come straight from that port.
 */
package fi.elvelix.gpio;

import com.galsatia.io.InPort;
import com.galsatia.io.InPortListener;

import java.util.Vector;

public class InputPort{
	InPort port;
	
	public int getValue(){
		return port.getValue();
	}
	public void addListener(InPortListener listener){
		port.addListener(listener);
	}
	public void removeListener(InPortListener listener){
		port.removeListener(listener);
	}
	public void clearListeners(){
		port.clearListener();
	}
	public Vector getPins(){
		return port.getPins();
	}
	public void release(){
		port.release();
	}
	public InputPort(Vector pins){
		port = new InPort(pins);
	}
}

/*
 * Thin wrapper that forwards reads, writes, pin lookup and release to one OutPort built from the
 * given pin and value vectors.
 */
package fi.elvelix.gpio;

import com.galsatia.io.OutPort;

import java.util.Vector;

public class OutputPort{
	OutPort port;
	
	public int getValue(){
		return port.getValue();
	}
	public Vector getPins(){
		return port.getPins();
	}
	public void release(){
		port.release();
	}
	public void setValue(int value){
		port.setValue(value);
	}
	public OutputPort(Vector pins, Vector values){
		port = new OutPort(pins, values);
	}
}

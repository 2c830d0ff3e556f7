/*
 * Adapts the library OutPort to IOutPort by passing each call straight to the wrapped port.
 */
package fi.elvelix.a1.system.io;

import com.galsatia.io.OutPort;

import java.io.IOException;
import java.util.Vector;

public class OutPortWrapper implements IOutPort {

	private OutPort m_in;

	/**
	 * Builds the OutPort from the pin list and the enable-pin list; any IOException from the
	 * library propagates.
	 */
	public OutPortWrapper(Vector vectorOfIntegers, Vector enablePins) throws IOException{
		m_in = new OutPort(vectorOfIntegers, enablePins);
	}

	public Object getOutPort() {
		return m_in;
	}

	public int getValue() throws IOException {
		return m_in.getValue();
	}

	public void setValue(int value) throws IOException {
		m_in.setValue(value);
	}

	public Vector getPins() {
		return m_in.getPins();
	}

	public void release() throws IOException {
		m_in.release();
	}

}

/*
 * Adapts the library InPort to IInPort by passing each call straight to the wrapped port, so other
 * code depends only on the interface.
 */
package fi.elvelix.a1.system.io;

import com.galsatia.io.InPort;
import com.galsatia.io.InPortListener;

import java.io.IOException;
import java.util.Vector;

public class InPortWrapper implements IInPort {

	private InPort m_in;

	/**
	 * The InPort is built from the pin list at construction, and any IOException it throws
	 * propagates from this constructor.
	 */
	public InPortWrapper(Vector vectorOfIntegers) throws IOException {
		m_in = new InPort(vectorOfIntegers);
	}

	/**
	 * Returns the raw InPort typed as Object for callers that need the library type.
	 */
	public Object getInPort() {
		return m_in;
	}

	public int getValue() throws IOException {
		return m_in.getValue();
	}

	public void addListener(InPortListener listener) {
		m_in.addListener(listener);
	}

	public void removeListener(InPortListener listener) {
		m_in.removeListener(listener);
	}

	public void clearListener() {
		m_in.clearListener();
	}

	public Vector getPins() {
		return m_in.getPins();
	}

	public void release() throws IOException {
		m_in.release();
	}

}

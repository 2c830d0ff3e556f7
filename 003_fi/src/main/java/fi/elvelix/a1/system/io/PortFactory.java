/*
 * Creates input and output port wrappers. If a port was injected through the package-private
 * setters, that same instance is returned on every call and the arguments are ignored.
 */
package fi.elvelix.a1.system.io;

import java.io.IOException;
import java.util.Vector;

public class PortFactory {

	IInPort in;
	IOutPort out;

	public IInPort createInport(Vector vectorOfIntegers) throws IOException {
		if(in != null) return in;
		// Without an injected port, each call builds a new wrapper, so repeated calls do not share
		// one.
		return new InPortWrapper(vectorOfIntegers);
	}

	public IOutPort createOutPort(Vector vectorOfIntegers, Vector enablePins) throws IOException {
		if(out != null) return out;
		return new OutPortWrapper(vectorOfIntegers, enablePins);
	}

	void setInPortQueue(IInPort in) {
		this.in = in;
	}

	void setPortOutQueue(IOutPort out) {
		this.out = out;
	}
}

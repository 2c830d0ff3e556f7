/*
 * Creates InputPort and OutputPort instances directly from pin vectors, without caching or
 * validation.
 */
package fi.elvelix.gpio;

import java.util.Vector;

public final class PortFactory{
	public final InputPort  createInputPort(Vector pins){
		return new InputPort(pins);
	}
	public final OutputPort createOutputPort(Vector pins, Vector vals){
		return new OutputPort(pins, vals);
	}
}

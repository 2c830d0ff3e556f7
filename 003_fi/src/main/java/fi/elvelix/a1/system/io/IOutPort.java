package fi.elvelix.a1.system.io;

import java.io.IOException;
import java.util.Vector;

/**
 * This interface defines functions from OutPort class.
 */
public interface IOutPort {

	public Object getOutPort();

	public int getValue() throws IOException;

	public void setValue(int value) throws IOException;

	public Vector getPins();

	public void release() throws IOException;

}

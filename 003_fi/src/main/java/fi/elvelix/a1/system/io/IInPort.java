/*
 * Abstracts a multi-pin input port so that callers, such as a pin that listens for changes, depend
 * on this interface instead of the library InPort. getInPort still exposes the wrapped object.
 */
package fi.elvelix.a1.system.io;

import com.galsatia.io.InPortListener;

import java.io.IOException;
import java.util.Vector;

/**
 * This interface defines functions from InPort class.
 */
public interface IInPort {

	public Object getInPort();

	public int getValue() throws IOException;

	public void addListener(InPortListener listener);

	public void removeListener(InPortListener listener);

	public void clearListener();

	public Vector getPins();

	public void release() throws IOException;

}

/*
 * Sets up a CAN port from per-port configuration properties, then sends and reads frames through a
 * controller. configure reads four flag bits and a numbered list of hex-encoded message elements.
 * setActive builds a CanProtocol from those flags and elements, hands it to the controller and
 * starts or stops the port thread. exchange writes the active protocol through a caller's
 * transport, and readFrames reads into a fresh Frame transport and returns its frames. configFlags
 * and listItems are the state these calls share, so configure and send must come before the
 * setActive whose protocol should include them.
 */
package fi.elvelix.a11.a.b.frame;

import fi.elvelix.aseries.system.configure.IConfigurable;
import fi.elvelix.aseries.system.configure.IConfiguration;
import org.apache.commons.logging.Log;
import fi.elvelix.a11.can.core.AbstractCanPort;
import fi.elvelix.a11.can.core.CanConfigFlags;
import fi.elvelix.a11.can.core.CanController;
import fi.elvelix.a11.can.core.CanFrame;
import fi.elvelix.a11.can.core.CanMessageElement;
import fi.elvelix.a11.can.core.CanMessageElementImpl;
import fi.elvelix.a11.can.core.CanProtocol;
import fi.elvelix.a11.can.core.CanTransport;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * CAN port configured from the port's ".cif." properties.
 */
public final class CifSession extends AbstractCanPort implements Runnable, IConfigurable {
	private CanProtocol activeProtocol;
	private CanProtocol pendingProtocol;
	/**
	 * Maps each element to itself, so an element equal to one already stored replaces it rather
	 * than being added twice.
	 */
	private Hashtable listItems = new Hashtable();

	public CifSession(CanController controller, Log log) {
		super(controller, log);
	}

	public synchronized void configure(IConfiguration store) {
		conf = store;
		if (conf == null) return;

		pollOnce();
		configFlags.setFlag(3, readFlag("extended"));
		configFlags.setFlag(2, readFlag("pgn"));
		configFlags.setFlag(4, readFlag("buffer"));
		configFlags.setFlag(1, readFlag("unique"));
		int i = 0;
		// Reads listItem.0, listItem.1 and so on, stopping at the first missing or empty key; a
		// value that fails to parse is logged and skipped without ending the loop.
		for (String s = readProperty(new StringBuffer().append("listItem.").append(i).toString()); s != null && !"".equals(s);
			s = readProperty(new StringBuffer().append("listItem.").append(++i).toString())) {
			try {
				CanMessageElementImpl elem = new CanMessageElementImpl();
				elem.parse(0, HexUtils.convert(s));
				listItems.put(elem, elem);
			} catch (Exception e) {
				log.warn("[CIF] configuration failed parsing listItem:" + i + " " + s);
			}
		}
	}

	private void pollOnce() {
		if (configFlags == null) {
			configFlags = new CanConfigFlags();
		}

	}

	private String readProperty(String key) {
		if (conf != null) {
			return conf.getProperty(new StringBuffer().append(controller.getPortId()).append(".cif.").append(key).toString());
		}
		return null;
	}

	private int readFlag(String key) {
		// Keys here carry a "can." prefix that readProperty keys lack, e.g. port id p reads
		// can.p.cif.extended; anything but the exact string true gives 0.
		return conf == null || !"true".equals(conf.getProperty(new StringBuffer().append("can.").append(controller.getPortId()).append(".cif.").append(key).toString()))
			? 0 : 1;
	}

	public synchronized void setActive(boolean flag) throws IOException {
		pollOnce();
		// The CIF protocol's active bit; exchange checks it, so sending is refused unless the last
		// setActive was true.
		configFlags.setAutoShutdown(flag);
		CanProtocol pc = new CanProtocol();
		pc.setFlags(configFlags);

		Enumeration iter = listItems.elements();
		while (iter.hasMoreElements()) {
			pc.addElement((CanMessageElement) iter.nextElement());
		}
		controller.configureProtocol(pc, flag);
		activeProtocol = pc;
		pendingProtocol = new CanProtocol();
		pendingProtocol.setFlags(configFlags);
		setThreadActive(flag, this);
	}

	public void send(CanMessageElement element) {
		listItems.put(element, element);
	}

	public synchronized void exchange(CanTransport transport) throws IOException {
		if (activeProtocol == null || !configFlags.isAutoShutdown()) {
			throw new IllegalArgumentException("[CIF] invalid protocol or not active");
		}
		controller.write(activeProtocol, transport);
	}

	public synchronized CanFrame[] readFrames() throws IOException {
		Frame frame = new Frame();
		pendingProtocol.clear();
		controller.read(pendingProtocol, frame);
		CanFrame[] frames = frame.getChildren();
		// pendingProtocol is only created by setActive; the timeout it holds after the read goes
		// to handleError before the frames are returned.
		handleError(pendingProtocol.getTimeout());
		return frames;
	}
}

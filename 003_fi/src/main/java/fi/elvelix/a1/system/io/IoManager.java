/*
 * Manages the module's GPIO driver over AT commands. setObjects wires the AT manager and log, also
 * into Tc65Gpio's static AT manager. initialize closes and reopens the driver with ^SPIO,
 * getNewTc65Gpio hands out one Tc65Gpio per pin, and release closes every pin and optionally the
 * driver. IO_DRIVER_ENABLED gates pin creation, so initialize must run first, and it requires the
 * COP driver to be set beforehand.
 */
package fi.elvelix.a1.system.io;

import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.aseries.system.io.AbstractIoManager;

import java.io.IOException;

import org.apache.commons.logging.Log;

public final class IoManager extends AbstractIoManager {
	/**
	 * @param atManager
	 * @param logger
	 */
	public IoManager(IAtManager atManager, Log logger) {
		setObjects(atManager, logger);

		// One slot per pin number from 0 to 23; getNewTc65Gpio caches pins here.
		m_gpios = new IGpio[24];
	}

	public IoManager() {
		super();
	}

	/**
	 * Use this in case this class was constructed with no parameters
	 * @param atManager
	 * @param logger
	 */
	public void setObjects(IAtManager atManager, Log logger) {
		// Cleared so that pins cannot be created until initialize succeeds again.
		IO_DRIVER_ENABLED = false;
		m_atManager = atManager;
		// Tc65Gpio holds the AT manager statically, so this setting applies to every pin object.
		Tc65Gpio.setAtManager(m_atManager);
		m_log = logger;
	}

	public void initialize() {
		if (m_copDriver == null) {
			throw new IllegalArgumentException("cop");
		}

		StringBuffer sb = new StringBuffer("^SPIO=0");
		String resp;

		try {
			resp = m_atManager.sendAt(sb.toString());

			if (resp.indexOf("OK") == -1) {
				m_log.warn("[IOMgr] close fail");
			}

			// Index 6 is the digit after '=', so ^SPIO=0 becomes ^SPIO=1 and the driver is
			// reopened after being closed.
			sb.setCharAt(6, '1');
			resp = m_atManager.sendAt(sb.toString());

			if (resp.indexOf("OK") == -1) {
				sb.delete(0, sb.length());
				m_log.warn("[IOMgr] IO drv open err.");
			}

			// The flag is set even when either response lacks OK. Only an exception leaves it
			// false, and that exception is rethrown as IllegalStateException.
			IO_DRIVER_ENABLED = true;
		} catch (Exception e) {
			sb.delete(0, sb.length());
			sb.append("[IOMgr] ").append(e);
			m_log.error(sb);

			throw new IllegalStateException(sb.toString());
		}
	}

	public IAtManager getATManager() {
		return m_atManager;
	}


	public IGpio getNewTc65Gpio(int pinNumber, int direction, int value) throws IOException {
		if (!IO_DRIVER_ENABLED)
			throw new IllegalStateException("[IOMgr] init");

		// Same pin may not be opened twice!
		if (m_gpios[pinNumber] != null)
			return m_gpios[pinNumber];

		// The first request for a pin decides its direction and initial value; later requests get
		// the same object regardless of their arguments.
		m_gpios[pinNumber] = new Tc65Gpio(pinNumber, direction, value);

		return m_gpios[pinNumber];
	}

	public void release(boolean reset) {
		if (m_atManager != null) {
			m_atManager.removeUrcHandler("[IOMgr] ");

			if (m_gpios != null) {
				for (int i = 0; i < m_gpios.length; i++) {
					if (m_gpios[i] != null) {
						m_gpios[i].closePin();
						m_gpios[i] = null;
					}
				}
			}

			// Only with reset is the driver closed and the flag cleared; otherwise the pins are
			// closed but the driver stays enabled.
			if (reset) {
				try {
					IO_DRIVER_ENABLED = false;
					m_atManager.sendAt("^SPIO=0");
				} catch (Exception e) {
					m_log.warn("IO close", e);
				}
			}
		}
	}

	public boolean isIntBattAvailable() {
		return false;
	}

	public boolean isMainPowerAvailable() {
		return false;
	}
}

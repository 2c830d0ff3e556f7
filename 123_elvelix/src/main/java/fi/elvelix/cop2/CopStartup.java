/*
 * Runs the modem start-up steps for CopContext: AT commands set GPIO and serial interface modes
 * and, when supported, jamming indication, then the base class start-up continues. Also offers a
 * reset that starts a watchdog and blocks.
 */
package fi.elvelix.cop2;

import com.galsatia.misc.Watchdog2;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.a.a.io.ProviderConfig;
import org.apache.commons.logging.Log;

final class CopStartup extends AbstractModem {

	private final CopContext context;

	protected final String buildInitCommand() {
		return "+CCID";
	}

	/**
	 * Starts the watchdog, then blocks this thread for 11000 ms; any exception, an interrupt
	 * included, is printed and the method returns.
	 */
	public final void initiateInternalReset() {
		try {
			Watchdog2 wd2 = new Watchdog2();
			wd2.start(10);
			Thread.sleep(11000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	protected final void onSimReady(final Log logger) {
		logger.debug("A11 fw " + atHandler.getAt().sendAt("ATI1"));
	}

	public final void initAtCommands(PropertyTable settings,
			IAtManager cmdBus) {

		// Each step counts as success when OK appears anywhere in the reply; failures are only
		// logged, so later steps and super.initAtCommands still run.
		if (cmdBus.sendAt("^SCFG=\"GPIO/mode/SPI\",\"gpio\"").indexOf("OK") == -1) {
			CopContext.loggerOf(context).fatal("COP serial GPIO initialization failed!");
		}
		if (cmdBus.sendAt("^SCFG=\"GPIO/mode/ASC1\",\"std\"").indexOf("OK") == -1) {
			CopContext.loggerOf(context).fatal("COP serial port initialization failed!");
		}
		if (cmdBus.sendAt("^SCFG=\"Serial/Interface/Allocation\",\"1\"").indexOf("OK") == -1) {
			CopContext.loggerOf(context).fatal("COP serial port initialization failed!");
		}
		if (cmdBus.sendAt("^SCFG=\"Gpio/mode/SYNC\",\"std\"").indexOf("OK") == -1) {
			CopContext.loggerOf(context).warn("LED pin initialization failed!");
		}
		if (CopStartup.isJammingSupported(cmdBus)) {
			if (cmdBus.sendAt("^SIND=\"lsta\",1,3").indexOf("OK") == -1) {
				CopContext.loggerOf(context).warn("GSM jamming activation failed!");
			}
		}

		super.initAtCommands(settings, cmdBus);
	}

	/**
	 * Trace: with gsm 6 and the reply "A-REVISION 00.000.42\nOK", startIx is 11 and endIx is 20,
	 * so the substring is 00.000.42 and the result is false. Any exception while sending or
	 * parsing also gives false.
	 */
	private static boolean isJammingSupported(IAtManager cmdBus) {
		boolean isSupported = false;
		// Jamming indication is attempted only when gsm is 5 or 6. For 6 it is turned off
		// when the ATI1 revision contains 00.000.42.
		if (ProviderConfig.gsm == 5 || ProviderConfig.gsm == 6) {
			isSupported = true;
			try {
				String revStr = cmdBus.sendAt("ATI1");
				int startIx = revStr.indexOf("A-REVISION ") + 11;
				int endIx = revStr.indexOf("\n", startIx+1);
				if (startIx > 0 && endIx > 0) {
					revStr = revStr.substring(startIx, endIx);
					if(ProviderConfig.gsm == 6 && revStr.indexOf("00.000.42") >= 0 )
						isSupported = false;
				}
			} catch (Exception e) {
				isSupported = false;
			}
		}
		
		return isSupported;
	}

	private CopStartup(final CopContext context) {
		this.context = context;
	}

	CopStartup(final CopContext context, final byte foo) {
		this(context);
	}

}

/*
 * Tracks network registration and the operator. startMonitoring starts the worker thread,
 * registers for URCs and parses one +CREG? reply directly. onUnsolicited hands +CREG URCs to run
 * through the single pendingResponse slot, so a newer URC replaces one that has not been processed
 * yet. parseCreg reads the status digit, queries the operator with +COPS? and fires event 9 when
 * the {status, operator} pair changes. The dispatcher, AT sender, logger and last status are
 * static, so each constructor call overwrites the sender and logger for every instance.
 */
package fi.elvelix.file.store;

import com.galsatia.io.ATStringConverter;
import fi.elvelix.atcommand.session.AtCommandApi;
import fi.elvelix.atcommand.session.UrcListener;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;
import org.apache.commons.logging.Log;

import java.io.IOException;

public final class NetworkMonitor extends Thread implements UrcListener {
	private int retryCount = 0;
	private static AtCommandApi atSender = null;

	private long pollInterval = 1800000;
	private long lastPollTime = 0;

	private static NetworkMonitor instance;

	private static Log log;
	// {registration status, operator code}
	private static int[] lastStatus = new int[] { 6, 0 };
	private static boolean initialized = true;

	private boolean running = false;

	private String pendingResponse = null;

	public NetworkMonitor(AtCommandApi atManager, Log logger) {
		atSender = atManager;
		this.log = logger;
	}

	private static IEventDispatcher eventDispatcher = null;

	public static void setEventDispatcher(IEventDispatcher l) {
		eventDispatcher = l;
	}

	public final void startMonitoring() {
		instance = this;
		// Only run sets running, so this starts the thread only before the worker has begun.
		if (!this.running) {
			start();
		}
		atSender.addListener("[NetMon] ", instance); // listen to CREG: URCs

		try {
			String response = atSender.sendCommand("+CREG?"); // get current
																// status

			if (response.indexOf("OK") != -1) {
				parseCreg(response, false);
			} else {
				throw new IOException("[NetMon] Init err: " + response);
			}
		} catch (Exception first) {
			log.error("[NetMon] init");
		}
	}

	public final void onUnsolicited(String urcString) {	
		if (urcString.indexOf("+CREG:") >= 0) {
			// run waits on this same string literal. Java interns the literal, so both methods
			// lock the same object.
			synchronized ("+CREG:") {
				pendingResponse = urcString;
				"+CREG:".notifyAll();
			}
		}
	}

	private void parseCreg(String response, boolean isUrc) {
		// Status 6 and operator 0 remain if parsing throws before they are replaced.
		int[] newStatus = new int[] { 6, 0 }; // 6 == unknown
		try {

			// last +CREG: entry of the response
			String lastCregString = response.substring(response.lastIndexOf("+CREG:")).trim();

			System.out.println("parseRegistrationStatus lastCregString: " + lastCregString);

			
			int newRegistrationStatus = 6;
			if(isUrc){
				// A short URC carries the status two characters after the colon. For "+CREG: 1"
				// the colon is at index 5, so the digit at index 7 gives 1.
				if(lastCregString.length() == 8 || lastCregString.length() == 28){
					System.out.println("parseRegStatusFromCregUrc");
					newRegistrationStatus = Character.digit(
							lastCregString.charAt(lastCregString.indexOf(':') + 2), 10);
				}else if(lastCregString.length() == 30){
					System.out.println("parseRegStatusFromAtResponse");
					// A 30-character URC is read like a query reply, taking the digit after the
					// first comma.
					newRegistrationStatus = parseLac(lastCregString);

				}else{
					throw new IllegalArgumentException("Invalid CREG string!");
				}
			}else{
				System.out.println("parseRegStatusFromAtResponse");
				newRegistrationStatus = parseLac(lastCregString);
			}
			

			newStatus[0] = newRegistrationStatus;
			newStatus[1] = readOperator();
			log.debug(new StringBuffer("[NetMon] LAI:").append(newStatus[1]).append(",").append(response.trim()));

			if (newStatus[0] == 3)
				log.warn("[NetMon] Network Registration denied");

			// A change in either the status or the operator counts as a change.
			if (!(lastStatus[0] == newStatus[0] && lastStatus[1] == newStatus[1])) {
				// REGISTRATION STATUS CHANGED

				if (newStatus[0] == 1 || newStatus[0] == 5) // 5 == roaming
				{
					try {
						if (initialized) {

							// BGS5, EHS5 or ELS61
							if (ModemConfig.modelCode == 5
									|| ModemConfig.modelCode == 6
									|| ModemConfig.modelCode == 7) {
								log.info("[NetMon] GPRS Class 10:"
										+ atSender.sendCommand("^SGCONF=10"));
							} else {
								log.info("[NetMon] GPRS Class 10:"
										+ atSender.sendCommand("^SGCONF=,,10"));
							}

						}
					} catch (Exception ignore) {
					}
				}

				// The event also fires on deregistration, carrying the new array as its data.
				fireEvent(9, newStatus); // changed
			}

			// The array is replaced even when nothing changed.
			lastStatus = newStatus;
		} catch (IllegalArgumentException e) {
			log.warn("[NetMon] " + e.getMessage());
		}
	}

	private static int parseLac(String message) {
		// Character.digit returns -1 when the character after the comma is not a decimal digit.
		// For "+CREG: 0,5" it returns 5.
		return Character.digit(message.charAt(message.indexOf(',') + 1), 10);
	}

	public final void run() {

		running = true;
		while (running) {
			synchronized ("+CREG:") {
				if (pendingResponse != null) {
					parseCreg(pendingResponse, true);
					pendingResponse = null;
				}
				// The wait is bounded, so the loop wakes every 15 s. A URC stored before the wait
				// starts is still seen, because the check happens under the same lock.
				if (pendingResponse == null) {
					try {
						"+CREG:".wait(15000);
					} catch (InterruptedException ignore) {
					}
				}
			}
		}
	}

	private int readOperator() {
		try {
			return parseOperatorCode(atSender.sendCommand("+COPS?"));
		} catch (Exception e) {
		}
		return 0;
	}

	private static int parseOperatorCode(String lastCopsString) {
		int ret = 0;
		// Only a reply containing OK and at least 14 characters long is parsed. Any other reply
		// gives 0.
		if (lastCopsString.indexOf("OK") != -1 && lastCopsString.length() >= 14) {
			int first = lastCopsString.indexOf(',');
			if (first == -1) {
				return 0;
			}
			try {
				// The name is taken to start four characters after the first comma. For "+COPS:
				// 0,2,"12345"" the comma is at index 8, so the text from index 12 up to the
				// closing quote is parsed as 12345.
				int second = lastCopsString.indexOf('\"', first + 4);
				String operatorString = lastCopsString.substring(first + 4, second);
				// A 20-character string is treated as UCS2 hex and converted before parsing.
				if (operatorString.length() == 20) {
					operatorString = ATStringConverter.UCS2Hex2Java(operatorString);
					ret = Integer.parseInt(operatorString);
				} else {
					ret = Integer.parseInt(operatorString);
				}

			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
		return ret;
	}

	private static void fireEvent(int type, Object param) {
		// Events are dropped when no dispatcher has been set.
		if (eventDispatcher != null) {
			SimpleEvent e = new SimpleEvent(type);
			e.setDataObject(param);
			eventDispatcher.dispatchEvent(e);
		}
	}
}

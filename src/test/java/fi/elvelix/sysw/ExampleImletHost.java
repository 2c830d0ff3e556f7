package fi.elvelix.sysw;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandListener;
import devicehost.DeviceHost;
import devicehost.cop.Coprocessor;

/** Runs an example IMlet in the MIDP host while feeding the device stand-ins what the IMlet waits for. */
public final class ExampleImletHost {

	public static void main(String[] args) throws Exception {
		DeviceHost.loadNatives();
		final Coprocessor cop = Coprocessor.get();
		// args[0] is the scenario name and args[1] the IMlet class handed to the host.
		final String scenario = args[0];
		if (scenario.equals("basic")) {
			ATCommand at = new ATCommand(false);
			// Prints each URC so that a test can wait for "URC ^SHUTDOWN".
			at.addListener(new ATCommandListener() {
				public void ATEvent(String event) {
					System.out.println("URC " + event.trim());
				}

				public void RINGChanged(boolean s) {
				}

				public void DCDChanged(boolean s) {
				}

				public void DSRChanged(boolean s) {
				}

				public void CONNChanged(boolean s) {
				}
			});
		} else if (scenario.equals("ble")) {
			// The beacon is registered before the IMlet starts so that its scan finds it.
			cop.ble().beacon("D0F01A2B3C4D", -60, "020106050954616731");
		} else if (scenario.equals("general_status")) {
			cop.setPosition(60.17, 24.94, 3);
		} else if (scenario.equals("airplane")) {
			ATCommand at = new ATCommand(false);
			// Puts the modem into airplane mode before start; the IMlet is expected to find it on
			// and clear it.
			at.send("AT+CFUN=4\r");
			at.release();
		}
		// Started before the host, because feed waits on the IMlet's own actions.
		new Thread(new Runnable() {
			public void run() {
				try {
					feed(scenario, cop);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		DeviceHost.main(new String[] { "--usesystemclassloader", args[1] });
	}

	private static void feed(String scenario, Coprocessor cop) throws InterruptedException {
		if (scenario.equals("basic")) {
			// Starts at -1 so the first mode read is printed. The loop never ends; the process is
			// killed in stopAll.
			for (int mode = -1;; Thread.sleep(50)) {
				if (cop.powerMode() != mode) {
					mode = cop.powerMode();
					System.out.println("COP power mode " + mode);
				}
			}
		} else if (scenario.equals("ble_connected")) {
			// Retries until the IMlet advertises and a connection is accepted.
			while (!cop.ble().connect("C0FFEE000001")) {
				Thread.sleep(100);
			}
			// Gives the IMlet 3.5 s to send test data before the peer's messages are printed.
			Thread.sleep(3500);
			System.out.println("Peer received " + cop.ble().peerReceived());
			cop.ble().peerDisconnects();
		} else if (scenario.equals("event_listener")) {
			// Waits until the IMlet has configured serial channel 3.
			while (cop.serial().config(3) == null) {
				Thread.sleep(100);
			}
			Thread.sleep(1000);
			cop.serial().receive(0, "hello".getBytes());
			cop.serial().receive(3, "0123456789".getBytes());
		}
	}
}

package fi.elvelix.sysw.examples;

import static org.junit.jupiter.api.Assertions.assertTrue;

import devicehost.DeviceHost;
import devicehost.cop.Coprocessor;
import devicehost.wlan.WlanModule;
import fi.elvelix.aseries.system.serial.CopSerialReservation;
import fi.elvelix.sysw.ImletProcess;
import java.lang.reflect.Proxy;
import javax.microedition.io.CommConnection;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** The SYSW example IMlet in the MIDP host: set-up and loop log what the stand-ins hold; destroyApp powers down. */
class SyswExampleImletTest {

	@Test
	void setUpAndLoopLogTheStandInsAndDestroyReleasesThePlatform() throws Exception {
		// Passing this test class means its own static main, below, is the one run in the host.
		String log = ImletProcess.run(SyswExampleImletTest.class);
		// Each entry is checked as a substring, so order does not matter. Several entries echo
		// values set in main: addPulses(1, 7) gives "Pulse 1 = 7", and the six iButton bytes
		// appear as hex in the driver ID.
		String[] expected = { "WLAN module initialized", "1 access points available", "Access point 0: HomeAP, RSSI: -50",
				"ConnectorJava getSerial:comm:COM5", "HW platform: A11, module: EHS5", "CAN2 send", "Driver ID = 0102030405a6",
				"Pulse 1 = 7", "Registered to network", "GPS info = 0,3,", ",60.17,24.94,", "AD 1 voltage: 1200",
				"Main PWR voltage: 24000", "2 state: true", "CAN1: CIF CAN DATA ID: ", "Sysw release. Wakeup time: 0, peripherals: 34, mode: 2",
				"COP power mode 24", "IO status: 3", "1 state: true" };
		for (String line : expected) {
			// The failure message carries the whole log for diagnosis.
			assertTrue(log.contains(line), line + " in:\n" + log);
		}
	}

	@Test
	void aSerialPortInUseLeavesTheRestOfSetUpAndTheLoopRunning() throws Exception {
		String log = ImletProcess.run(SerialPortInUse.class);
		for (String line : new String[] { "Failed to configure serial ports", "Configuring IO...", "3PAD config written.", "IO status: " }) {
			assertTrue(log.contains(line), line + " in:\n" + log);
		}
	}

	/** In the host process: COM3 (the COP's serial port 1) held by another connection, the IMlet destroyed after its first loop. */
	public static class SerialPortInUse {
		public static void main(String[] args) throws Exception {
			DeviceHost.loadNatives();
			// Reserving port 1 before the IMlet starts makes its serial configuration fail; every
			// method of the proxy connection returns null.
			CopSerialReservation.reservePort(Integer.valueOf(1), (CommConnection) Proxy.newProxyInstance(
					CommConnection.class.getClassLoader(), new Class<?>[] { CommConnection.class }, (proxy, method, arguments) -> null));
			DeviceHost.main(new String[] { "--usesystemclassloader", SyswExampleImlet.class.getName() });
			Thread.sleep(9000);
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
			System.exit(0);
		}
	}

	/** In the host process: the stand-ins' state, the IMlet, destroyed after its first loops. */
	public static void main(String[] args) throws Exception {
		DeviceHost.loadNatives();
		Coprocessor cop = Coprocessor.get();
		cop.setPosition(60.17, 24.94, 3);
		cop.firstGen().setIButton(new byte[] { 1, 2, 3, 4, 5, (byte) 0xa6 });
		cop.io().setAd(1, 1200);
		cop.io().setMainPower(24000);
		cop.io().addPulses(1, 7);
		cop.io().setInput(2, true);
		WlanModule.get().addAccessPoint("HomeAP", "secret", -50);
		DeviceHost.main(new String[] { "--usesystemclassloader", SyswExampleImlet.class.getName() });
		Thread.sleep(6000);
		// The CAN frame and input 1 change arrive after set-up, so only later loops can log them.
		cop.can().receive(1, true, 0x18FEF100, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		cop.io().setInput(1, true);
		Thread.sleep(8000);
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
		// Printed after destroyApp so it shows the power mode the release left.
		System.out.println("COP power mode " + cop.powerMode());
		System.exit(0);
	}
}

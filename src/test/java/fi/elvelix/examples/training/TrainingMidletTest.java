package fi.elvelix.examples.training;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsatia.io.ATStringConverter;
import devicehost.DeviceHost;
import devicehost.cop.Coprocessor;
import devicestub.module.Modem;
import fi.elvelix.sysw.ImletProcess;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** The training IMlet in the MIDP host: the status read through the COP engine goes out encoded as SMS. */
class TrainingMidletTest {

	@Test
	void statusMessageIsEncodedAndHandedToTheSmsSender() throws Exception {
		String log = ImletProcess.run(TrainingMidletTest.class);
		String[] expected = { "Elvelix A1 Example Application 2 Starting", "AT+CMGS=\"\"", "SMS to \"\": IMEI:4999010640000",
				"GPS:gps,diff", "LAT:60.17", "LON:24.94", "Sysw release. Wakeup time: 0, peripherals: 34, mode: 2" };
		for (String line : expected) {
			assertTrue(log.contains(line), line + " in:\n" + log);
		}
		assertTrue(!log.contains("exception in main loop"), log);
	}

	/** In the host process: a GPS fix on the stand-in, the IMlet, destroyed once its worker has run. */
	public static void main(String[] args) throws Exception {
		DeviceHost.loadNatives();
		Coprocessor.get().setPosition(60.17, 24.94, 2);
		DeviceHost.main(new String[] { "--usesystemclassloader", TrainingMidlet.class.getName() });
		Thread.sleep(4000);
		StringBuilder sms = new StringBuilder();
		for (String m : Modem.sentMessages()) {
			sms.append(ATStringConverter.UCS2Hex2Java(m.substring(m.indexOf(": ") + 2)));
		}
		System.out.println("SMS to \"\": " + sms);
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
		System.exit(0);
	}
}

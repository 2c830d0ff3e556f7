package fi.elvelix.examples.training;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsatia.io.ATStringConverter;
import devicehost.DeviceHost;
import devicehost.cop.Coprocessor;
import devicestub.module.Modem;
import fi.elvelix.a1.examples.sms.SmsService;
import fi.elvelix.atcommand.session.AtCommandManager;
import fi.elvelix.sysw.ImletProcess;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.commons.logging.impl.NoOpLog;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** The training IMlet in the MIDP host: the status read through the COP engine goes out encoded as SMS. */
class TrainingMidletTest {

	@Test
	void statusMessageIsEncodedAndHandedToTheSmsSender() throws Exception {
		// Runs this class's main in a JVM of its own and returns everything that process printed.
		String log = ImletProcess.run(TrainingMidletTest.class);
		String[] expected = { "Elvelix A1 Example Application 2 Starting", "AT+CMGS=\"\"", "SMS to \"\": IMEI:4999010640000",
				"GPS:gps,diff", "LAT:60.17", "LON:24.94", "Sysw release. Wakeup time: 0, peripherals: 34, mode: 2" };
		for (String line : expected) {
			assertTrue(log.contains(line), line + " in:\n" + log);
		}
		// Any failure the IMlet logs in its loop fails the test, even when every expected line is
		// present.
		assertTrue(!log.contains("exception in main loop"), log);
	}

	@Test
	void textWithTwoByteLettersIsSentWhole() throws Exception {
		DeviceHost.loadNatives();
		SmsService.setLogger(new NoOpLog());
		// 14 characters times 10 gives 140 characters; each repeat holds five 'ä', so in UTF-8 the
		// byte array is 190 bytes.
		String text = "Hyvää päivää! ".repeat(10);
		new SmsService(new AtCommandManager(new NoOpLog(), false)).send("", text.getBytes());
		// Only the first sent message is decoded, so the whole text must have gone out in one
		// message.
		String sent = Modem.sentMessages().get(0);
		// A sent line holds the recipient, then ": ", then the text as UCS2 hex.
		assertEquals(text, ATStringConverter.UCS2Hex2Java(sent.substring(sent.indexOf(": ") + 2)));
	}

	@Test
	void twoCodesInOneChunkReachTheListenerEachWithItsCrLf() throws Exception {
		List<String> heard = new CopyOnWriteArrayList<String>();
		AtCommandManager at = new AtCommandManager(new NoOpLog(), false);
		at.addListener(this, heard::add);
		// One chunk carries two unsolicited codes, and the second has no trailing CRLF.
		at.onUnsolicited("\r\n+CREG: 1\r\n+CMTI: \"SM\",1");
		// The listener is called on another thread; this polls for at most 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && heard.size() < 2; i++) {
			Thread.sleep(50);
		}
		// Each code keeps its leading CRLF, so the chunk is split where the next CRLF starts.
		assertEquals(List.of("\r\n+CREG: 1", "\r\n+CMTI: \"SM\",1"), heard);
	}

	/** In the host process: a GPS fix on the stand-in, the IMlet, destroyed once its worker has run. */
	public static void main(String[] args) throws Exception {
		DeviceHost.loadNatives();
		// The fix must be set before the IMlet starts so that its first status read already holds
		// it.
		Coprocessor.get().setPosition(60.17, 24.94, 2);
		DeviceHost.main(new String[] { "--usesystemclassloader", TrainingMidlet.class.getName() });
		Thread.sleep(4000);
		StringBuilder sms = new StringBuilder();
		for (String m : Modem.sentMessages()) {
			// The messages are joined, so a text sent as several SMS still prints as one line.
			sms.append(ATStringConverter.UCS2Hex2Java(m.substring(m.indexOf(": ") + 2)));
		}
		System.out.println("SMS to \"\": " + sms);
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
		// Exits at once because host threads would otherwise keep the process alive until the 90 s
		// kill in ImletProcess.
		System.exit(0);
	}
}

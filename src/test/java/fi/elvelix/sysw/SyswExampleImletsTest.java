/*
 * Starts each example IMlet scenario once in @BeforeAll as a separate JVM running ExampleImletHost
 * with its own temporary module file system, collects its merged output lines, and has each test
 * wait for expected texts; @AfterAll kills every host. The scenario name keys both maps and goes
 * to the host with the IMlet class, so airplane runs the general_status IMlet under another
 * scenario. The last three tests run in this JVM instead.
 */
package fi.elvelix.sysw;

import static org.junit.jupiter.api.Assertions.*;

import devicehost.DeviceHost;
import devicehost.cop.Coprocessor;
import fi.elvelix.a.a.io.PropertyTable;
import fi.elvelix.config.props.PropertyManager;
import fi.elvelix.config.props.PropertyOwner;
import fi.elvelix.config.props.PropertySet;
import fi.elvelix.cop.cache.message.TableMessage;
import fi.elvelix.stream.PortRegistry;
import fi.elvelix.sysw.example.event_listener.EventListenerTask;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.*;

/** The five example IMlets, each started in the MIDP host (a JVM of its own) on the device stand-ins. */
class SyswExampleImletsTest {

	static final Map<String, Process> HOSTS = new HashMap<String, Process>();
	/**
	 * Filled in start before any test runs; each list is a CopyOnWriteArrayList because a reader
	 * thread appends while expect scans it.
	 */
	static final Map<String, List<String>> OUTPUT = new HashMap<String, List<String>>();

	@BeforeAll
	static void startAll() throws Exception {
		start("basic", "fi.elvelix.a11.example.basic.SyswExampleImlet", false);
		start("ble", "fi.elvelix.a11.example.ble.SyswExampleImlet", false);
		// Only ble_connected gets the log-level file.
		start("ble_connected", "fi.elvelix.a11.example.ble_connected.SyswExampleImlet", true);
		start("general_status", "fi.elvelix.sysw.example.general_status.SyswExampleImlet", false);
		start("event_listener", "fi.elvelix.sysw.example.event_listener.SyswExampleImlet", false);
		start("airplane", "fi.elvelix.sysw.example.general_status.SyswExampleImlet", false);
	}

	@AfterAll
	static void stopAll() throws Exception {
		for (Process host : HOSTS.values()) {
			// waitFor after destroyForcibly makes sure each host has exited before the class ends.
			host.destroyForcibly().waitFor();
		}
	}

	@Test
	void basicSaysHelloWorldThenPowersDownThroughCopAndSmso() throws Exception {
		expect("basic", "Hello World!", "Shutdown counter: 0 seconds", "COP power mode 27", "URC ^SHUTDOWN");
	}

	@Test
	void bleScanPrintsTheBeaconsInRange() throws Exception {
		expect("ble", "Beacons found: 1", "Address:  D0F01A2B3C4D", "RSSI:     -60", "Adv data: 020106050954616731");
	}

	@Test
	void bleConnectedSendsTestDataWhileAPeerIsConnected() throws Exception {
		expect("ble_connected", "BLE advertising started!", "BLE event: CONNECTED", "Peer received [Test data 0, Test data 1",
				"BLE event: DISCONNECTED");
	}

	@Test
	void generalStatusLogsThePosition() throws Exception {
		expect("general_status", "Position coordinates from general status: 60.17,24.94");
	}

	@Test
	void eventListenerCountsTheBytesOfEachUsart() throws Exception {
		expect("event_listener", "Read 5 bytes from USART0/COM2", "Read 10 bytes from USART3/COM5");
	}

	@Test
	void startClearsTheModemsAirplaneMode() throws Exception {
		expect("airplane", "Airplane mode is ON", "Airplane mode set OFF");
	}

	@Test
	void settingsAndIoTablesReadOnlyWhatTheyHold() {
		// toString keeps insertion order; loading into the set named io keeps only keys starting
		// with io. and strips that prefix, so iox.a and the bare io are left out.
		PropertyTable source = new PropertyTable();
		source.put("io.in1", "1");
		source.put("iox.a", "2");
		source.put("io", "3");
		assertEquals("io.in1: 1\niox.a: 2\nio: 3\n", source.toString());
		PropertySet io = new PropertySet("io", null);
		io.loadFrom(source);
		assertEquals("io props:\nin1: 1\n", io.toString());

		TableMessage table = new TableMessage();
		table.parseResponse(new byte[] { 0, 0, 0, 0, 0, 2, 0, 2 });
		assertEquals(-1, table.getOutputSetting(1));
		assertEquals(-1, table.getInputSetting(1));
	}

	@Test
	void overridesReachTheSettingsOfAManagerWithNoRoot() {
		// The owner is fetched before the overrides are loaded, and still sees io.in1 as in1.
		PropertyManager settings = new PropertyManager(null);
		PropertyOwner io = settings.getOwner("io");
		PropertyTable overrides = new PropertyTable();
		overrides.put("io.in1", "1");
		settings.loadFrom(overrides);
		assertEquals("1", io.get("in1"));
	}

	@Test
	void aStoppedEventListenerTaskReleasesItsPorts() throws Exception {
		System.setProperty("module.product", "EHS5");
		// This test runs in this JVM, so it sets the module properties and a fresh file system
		// itself before loading natives.
		System.setProperty("module.fs", Files.createTempDirectory("module-fs").toString());
		DeviceHost.loadNatives();
		Thread task = new Thread(new EventListenerTask());
		task.start();
		// A configuration on serial channel 3 is taken as the task having opened its ports; it
		// then runs a second before being interrupted.
		while (Coprocessor.get().serial().config(3) == null) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		task.interrupt();
		task.join(10000);
		// Ports 0 and 3 must be free again once the task has ended or the 10 s join has passed.
		assertTrue(PortRegistry.isAvailable(0) && PortRegistry.isAvailable(3));
	}

	/** Starts ExampleImletHost on the A11 module (EHS5) with its own flash; debug sets log level 2 in a:/log/sysw-log.properties. */
	static void start(String scenario, String imlet, boolean debug) throws Exception {
		Path fs = Files.createTempDirectory("module-fs");
		if (debug) {
			Files.createDirectories(fs.resolve("a:/log"));
			// Written only for debug scenarios, inside this host's own file system.
			Files.write(fs.resolve("a:/log/sysw-log.properties"), "<int>-2ecb6b53: 2\n".getBytes());
		}
		// Starts the same java binary as the running JVM; stderr is merged into stdout so one
		// reader thread sees everything.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process host = new ProcessBuilder(java, "-Dmodule.product=EHS5", "-Dmodule.fs=" + fs, "-cp",
				"target/classes:target/test-classes:target/lib/microemulator-2.0.4.jar:target/lib/*",
				ExampleImletHost.class.getName(), scenario, imlet).redirectErrorStream(true).start();
		final List<String> lines = new CopyOnWriteArrayList<String>();
		HOSTS.put(scenario, host);
		OUTPUT.put(scenario, lines);
		// Appends lines until the stream ends; an exception just ends the collection.
		new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(host.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
			}
		}).start();
	}

	/** Waits (at most 90 s) until each text has shown up in a line of the scenario's output. */
	static void expect(String scenario, String... texts) throws Exception {
		List<String> lines = OUTPUT.get(scenario);
		long end = System.currentTimeMillis() + 90000;
		for (String text : texts) {
			// The 90 s deadline is shared by all texts, and each text may appear in any line, so
			// the order of appearance is not checked; on timeout the message lists every line read
			// so far.
			while (lines.stream().noneMatch(line -> line.contains(text))) {
				assertTrue(System.currentTimeMillis() < end, scenario + ": no \"" + text + "\" in\n" + String.join("\n", lines));
				Thread.sleep(100);
			}
		}
	}
}

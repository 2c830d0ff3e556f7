/*
 * Brings up one Sysw instance for the whole class on the devicehost Coprocessor and WlanModule,
 * then checks its COP driver, IO manager, CAN, BLE, WLAN, logging, storage and serial connectors
 * against what those device objects see. The Order annotations fix the sequence: startup first,
 * then COP, CAN and BLE/WLAN tests building on the same sysw and cop, then the order-5 group, and
 * power-down through release last, since it shuts the system down. waitFor polls a condition for
 * up to 10 s, and fakeCop gives tests a proxy driver to swap in.
 */
package fi.elvelix.a1.system;

import static org.junit.jupiter.api.Assertions.*;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandListener;
import devicehost.DeviceHost;
import devicehost.cop.Coprocessor;
import devicehost.wlan.WlanModule;
import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopAccConfigRead;
import fi.elvelix.a1.system.cop.commands.CopAccConfigWrite;
import fi.elvelix.a1.system.cop.commands.CopAdReadAll;
import fi.elvelix.a1.system.cop.commands.CopConfigurationCommand;
import fi.elvelix.a1.system.cop.commands.CopIButtonRead;
import fi.elvelix.a1.system.io.CopSetWakeup;
import fi.elvelix.a1.system.io.IGpio;
import fi.elvelix.a1.system.io.IIoManager;
import fi.elvelix.a1.system.logging.ILogManager;
import fi.elvelix.a1.system.utils.FileUtil;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a1.system.utils.PropertiesUtil;
import fi.elvelix.a1.system.utils.SysTime;
import fi.elvelix.a11.system.bluetooth.ble.IBleManager;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleBeaconScanSettings;
import fi.elvelix.a11.system.bluetooth.ble.beacon.ScannedBeaconsList;
import fi.elvelix.a11.system.bluetooth.ble.connected.IBleConnectedModeManager;
import fi.elvelix.a11.system.can.ICanDataRecord;
import fi.elvelix.a11.system.can.ICanFactory;
import fi.elvelix.a11.system.can.ICanProtocolManager;
import fi.elvelix.a11.system.can.cif.CanCifDataRecord;
import fi.elvelix.a11.system.can.cif.CanCifSimpleSettings;
import fi.elvelix.a11.system.can.fms.CanFmsDataRecord;
import fi.elvelix.a11.system.can.sae.CanSaeDataRecord;
import fi.elvelix.a11.system.cop.commands.CopAdConfigRead;
import fi.elvelix.a11.system.cop.commands.CopAdConfigWrite;
import fi.elvelix.a11.system.cop.commands.CopIoConfigReadV2;
import fi.elvelix.a11.system.cop.commands.CopIoConfigWriteV2;
import fi.elvelix.a11.system.wlan.IWlanManager;
import fi.elvelix.a11.system.wlan.WlanHttpResponse;
import fi.elvelix.a11.system.wlan.client.WlanAccessPoint;
import fi.elvelix.aseries.system.io.AbstractIoManager;
import fi.elvelix.aseries.system.io.IModemPins;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import javax.microedition.io.StreamConnection;
import org.junit.jupiter.api.*;

/** The platform's jobs in the MIDP host's device stand-ins: one SYSW brought up once, powered down last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SyswJobsTest {

	/**
	 * Shared by every test and assigned only in start, so outputs, settings and listeners left by
	 * one test are still there for the next.
	 */
	static Sysw sysw;
	static Coprocessor cop;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("module.product", "EHS5");
		DeviceHost.loadNatives();
		// Set before the instance is created; later tests read and write sysw.prop, keep.txt,
		// eq.prop and wakeup.bin under this same a:/sysw/ prefix.
		Sysw.setPathToApplicationStorage("a:/sysw/");
		sysw = Sysw.getInstance();
		sysw.initialize(false);
		cop = Coprocessor.get();
	}

	@Test
	@Order(1)
	void startUpBringsUpAtCopIoWatchdogAndLogging() {
		assertTrue(sysw.isInitialized());
		assertEquals(4999010640000L, Sysw.IMEI.longValue());
		assertEquals(2, Sysw.getCopSwVersion()[0]);
		assertNotNull(sysw.getIoManager());
		assertEquals(120, cop.watchdogTime());
		// module.fs falls back to target/module-fs when unset; startup logging must already have
		// put at least one file in a:/log there.
		assertTrue(new File(System.getProperty("module.fs", "target/module-fs"), "a:/log").list().length > 0);
	}

	@Test
	@Order(2)
	void copCommandsGoOutAsFramesAndAnswersAreParsed() throws Exception {
		ICopDriver driver = sysw.getCopDriver();
		cop.setPosition(60.17, 24.94, 3);
		assertEquals(60.17, driver.readGeneralStatus().getPosition().getLatitude(), 1e-6);
		assertEquals("COPSW 2.3.4", sysw.getInfoBlock(1)[0]);

		// Each write is followed by a fresh read command, so the value checked comes from the
		// coprocessor's answer and not from the write object.
		CopIoConfigWriteV2 ioWrite = new CopIoConfigWriteV2();
		ioWrite.setOutputConfig(2, 3);
		driver.sendCommand(ioWrite);
		CopIoConfigReadV2 ioRead = new CopIoConfigReadV2();
		driver.sendCommand(ioRead);
		assertEquals(3, ioRead.getOutputConfig(2));

		CopAdConfigWrite adWrite = new CopAdConfigWrite();
		adWrite.setAdConfig(5);
		driver.sendCommand(adWrite);
		CopAdConfigRead adRead = new CopAdConfigRead();
		driver.sendCommand(adRead);
		assertEquals(5, adRead.getAdConfig());

		CopAccConfigWrite accWrite = new CopAccConfigWrite();
		accWrite.setRange(4);
		accWrite.setAccEventLimit(300);
		driver.sendCommand(accWrite);
		CopAccConfigRead accRead = new CopAccConfigRead();
		driver.sendCommand(accRead);
		assertEquals(4, accRead.getRange());
		assertEquals(300, accRead.getAccEventLimit());

		// No coprocessor here: parseResponse gets a built 40-byte answer (4 + 2 × 18) with byte 2
		// set to 2 and bytes 22 and 23 holding 0x01 0x2C, which read high byte first give 256 + 44
		// = 300, the latest value expected for AD input 2.
		CopAdReadAll adAll = new CopAdReadAll(false, 2, 0);
		byte[] adAnswer = new byte[4 + 2 * 18];
		adAnswer[2] = 2;
		adAnswer[22] = 0x01;
		adAnswer[23] = 0x2c;
		adAll.parseResponse(adAnswer);
		assertEquals(300, adAll.getAdInput(2).getLatestValue());

		IIoManager io = sysw.getIoManager();
		// Output 1 set through the IO manager must show on the coprocessor, and coprocessor input
		// 2 must show as input status 1 in readIo, so the two sides number inputs differently.
		io.setOutputState(1, true);
		assertNotEquals(0, cop.io().output(1));
		cop.io().setInput(2, true);
		assertTrue(io.readIo().getInputStatus(1));

		CopV1Command rtcSet = new CopV1Command(0x86, 7);
		long hourAhead = System.currentTimeMillis() / 1000 + 3600;
		// Epoch seconds an hour ahead go in four bytes, most significant first, followed by a byte
		// 3, written from offset 2.
		rtcSet.setBytes(2, new byte[] { (byte) (hourAhead >> 24), (byte) (hourAhead >> 16), (byte) (hourAhead >> 8), (byte) hourAhead, 3 });
		driver.sendCommand(rtcSet);
		sysw.reSetSysTime();
		// reSetSysTime must pick up the clock just written, so SysTime's deviation is 3600 s,
		// allowing 2 s for time passing during the exchange.
		assertEquals(3600, SysTime.getDeviation() / 1000, 2);
	}

	@Test
	@Order(3)
	void canFramesAreDecodedPerProtocol() throws Exception {
		ICanFactory can = sysw.getCanFactory();
		// Bus speed and activation are set on port 1 before the three protocol managers are
		// created on it and activated, so each of them receives the one injected frame.
		can.getPortManager(1).setBusSpeed(250000);
		can.getPortManager(1).activateCanBus(true);
		ICanProtocolManager cif = can.createCIFBasicProtocolManager(1);
		ICanProtocolManager fms = can.createFMSProtocolManager(1);
		ICanProtocolManager sae = can.createSaeProtocolManager(1);
		cif.activate(true);
		fms.activate(true);
		sae.activate(true);
		byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8 };
		cop.can().receive(1, true, 0x18FEF100, data);

		CanCifDataRecord cifRecord = new CanCifDataRecord(cif.read()[0]);
		assertEquals(0x18FEF100, cifRecord.getMessageId());
		assertTrue(cifRecord.isMessageIdExtended());
		assertArrayEquals(data, cifRecord.getData());
		assertTrue(cifRecord.getPortActiveStatus() && cifRecord.getProtocolActiveStatus());
		CanFmsDataRecord fmsRecord = new CanFmsDataRecord(fms.read()[0]);
		assertTrue(fmsRecord.isStatusUpdated() && fmsRecord.isDataUpdated());
		assertArrayEquals(data, fmsRecord.getData());
		CanSaeDataRecord saeRecord = new CanSaeDataRecord(sae.read()[0]);
		assertArrayEquals(data, saeRecord.getData());
		assertEquals(0, cif.read().length);

		// Polling stopped and later started again resumes and delivers new frames.
		List<ICanDataRecord> polled = new CopyOnWriteArrayList<ICanDataRecord>();
		cif.setMessageListener(this, records -> polled.addAll(List.of(records)));
		cif.setPollInterval(200);
		cif.start();
		// 300 ms covers one 200 ms poll interval; the 1 s pause after stop covers five before the
		// restart.
		Thread.sleep(300);
		cif.stop();
		Thread.sleep(1000);
		cif.start();
		// The frame is injected only after the restart, and the earlier one was already read, so a
		// record in polled shows polling resumed.
		cop.can().receive(1, true, 0x18FEF100, data);
		waitFor(() -> !polled.isEmpty());
		cif.stop();
	}

	@Test
	@Order(4)
	void bleAndWlanServeTheirPeers() throws Exception {
		IBleManager ble = sysw.getBleManager();
		ble.startBleModule();
		ble.enableBeaconScanning(new BleBeaconScanSettings());
		cop.ble().beacon("D0F01A2B3C4D", -60, "020106050954616731");
		// The beacon is injected after scanning is enabled; the first scanned entry must carry its
		// address and the name from its advertising data.
		ScannedBeaconsList beacons = ble.readScannedBeacons();
		assertEquals("D0F01A2B3C4D", beacons.elementAt(0).getBeaconPeerAddress());
		assertEquals("Tag1", beacons.elementAt(0).getBeaconName());

		IBleConnectedModeManager connected = ble.getConnectedModeManager();
		List<String> heard = new CopyOnWriteArrayList<String>();
		connected.addEventListener(this, event -> heard.add("event " + event));
		connected.addDataListener(this, data -> heard.add(data));
		connected.startAdvertising();
		// The peer connects once advertising has started; data the peer sends and events reach the
		// listeners asynchronously, hence the waitFor below.
		assertTrue(cop.ble().connect("C0FFEE000001"));
		cop.ble().peerSends("ping");
		connected.sendData("pong");
		assertEquals(List.of("pong"), cop.ble().peerReceived());
		waitFor(() -> heard.contains("event 1") && heard.contains("ping"));
		// A malformed event line from the module is dropped; later data is still read.
		cop.serial().receive(8, "$E;\r".getBytes());
		// The pause gives the reader time to take in the malformed line before new data arrives,
		// so the last check shows reading went on past it.
		Thread.sleep(1500);
		cop.ble().peerSends("ping again");
		waitFor(() -> heard.contains("ping again"));

		WlanModule radio = WlanModule.get();
		// The access point has to exist on the radio before the client connects with the matching
		// password; the radio then reports its SSID.
		radio.addAccessPoint("HomeAP", "secret123", -55);
		IWlanManager wlan = sysw.getWlanManager();
		wlan.getWlanModuleManager().initializeModule();
		wlan.getWlanClientModeManager().connectToAccessPoint(new WlanAccessPoint("HomeAP", "secret123"), false);
		assertTrue(wlan.getWlanClientModeManager().connected());
		assertEquals("HomeAP", radio.ssid());
		wlan.getWlanClientModeManager().disconnect();

		wlan.getWlanLimitedAccessPointManager().setUpLimitedAccessPoint("A11-AP", "password1", null, null, 8, 6);
		// The handler answers every request with 200 OK and a body naming the requested URL, which
		// the station's request checks below.
		wlan.getWlanHttpServer().setWlanHttpRequestListener(request -> {
			WlanHttpResponse response = new WlanHttpResponse();
			response.setStatusCode(200);
			response.setStatusPhrase("OK");
			response.setDataContent(("you asked " + request.getUrl()).getBytes());
			return response;
		});
		wlan.getWlanHttpServer().startServer("status", "", "", 80);
		// An escape of unknown type from the module is dropped; later data is still read.
		java.lang.reflect.Method send = devicehost.comm.SerialDevice.class.getDeclaredMethod("send", byte[].class);
		send.setAccessible(true);
		send.invoke(radio, (Object) "\u001bX\r\n".getBytes());
		assertTrue(radio.join("00:24:d7:aa:bb:cc"));
		// A station joins with this MAC address and requests /status; the answer's first element
		// is the status line and its last the body.
		String[] answer = radio.request("GET", "/status", new String[] { "Host: 192.168.8.1" }, null, 10000);
		assertEquals("Status:200 OK", answer[0]);
		assertEquals("you asked /status", answer[answer.length - 1]);
		wlan.getWlanLimitedAccessPointManager().tearDownLimitedAccesspoint();
		wlan.release();
	}

	@Test
	@Order(5)
	void logsGoToConsoleAndFileAndSettingsSurviveReload() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is replaced only around the log call and put back in finally, so a failing
		// call cannot leave the console redirected.
		System.setOut(new PrintStream(printed, true));
		try {
			sysw.getLogManager().getLogger().info("job five");
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("job five"));
		File log = new File(System.getProperty("module.fs", "target/module-fs"), "a:/log");
		// Writing the file can lag the console, so the a:/log files are polled until one holds the
		// message.
		waitFor(() -> {
			for (File f : log.listFiles()) {
				if (new String(Files.readAllBytes(f.toPath())).contains("job five")) {
					return true;
				}
			}
			return false;
		});

		ICanProtocolManager cif = sysw.getCanFactory().createCIFBasicProtocolManager(2);
		cif.getBasicSettings().setSetting(CanCifSimpleSettings.SETTING_USE_EXTENDED, 1);
		// Port 2's extended-id setting, given as 1, is persisted and read back by a fresh
		// PropertiesUtil as the string "true".
		cif.persistSettings();
		PropertiesUtil stored = new PropertiesUtil(new FileUtil(), "sysw.prop", "a:/sysw/");
		stored.load();
		assertEquals("true", stored.getProperty("can.2.cif.extended"));
	}

	@Test
	@Order(5)
	void storedFilesSurviveFailedRenameAndOwnSeparator() throws Exception {
		FileUtil files = new FileUtil();
		files.saveAsString("a:/sysw/keep.txt", "data", 0);
		// Renaming into a:/nodir must return false and leave the source file and its content in
		// place.
		assertFalse(files.rename("a:/sysw/keep.txt", "a:/nodir/keep.txt"));
		assertEquals("data", files.loadAsString("a:/sysw/keep.txt", 0));

		fi.elvelix.a1.system.utils.Properties cfg = new fi.elvelix.a1.system.utils.Properties();
		cfg.setProperty("valueSeparator", "=");
		PropertiesUtil written = new PropertiesUtil(files, "eq.prop", "a:/sysw/");
		// Writer and reader get the same configuration, so both use '=' between key and value.
		written.configure(cfg);
		written.setProperty("speed", "50");
		written.store(false);
		PropertiesUtil read = new PropertiesUtil(files, "eq.prop", "a:/sysw/");
		read.configure(cfg);
		read.load();
		assertEquals("50", read.getProperty("speed"));
	}

	@Test
	@Order(5)
	void echoPortReadsWhatArrivedAroundAWrite() throws Exception {
		StreamConnection port = (StreamConnection) Platform.createConnector().open("comm:COM3;baudrate=115200;echo=true");
		OutputStream out = port.openOutputStream();
		InputStream in = port.openInputStream();
		cop.serial().receive(1, "0123456789".getBytes());
		// Ten bytes arrive before any read: 4 are read and 6 remain; the write of 'x' on this echo
		// port must not change that, so a 10-byte read returns the 6 left.
		assertEquals(4, in.read(new byte[4]));
		assertEquals(6, in.available());
		out.write('x');
		assertEquals(6, in.read(new byte[10]));
		port.close();
	}

	@Test
	@Order(5)
	void blockingPortWaitsForDataInsteadOfEndOfStream() throws Exception {
		StreamConnection port = (StreamConnection) Platform.createConnector().open("comm:COM4;baudrate=115200;blocking=on");
		InputStream in = port.openInputStream();
		// The byte arrives 500 ms after the read starts; with blocking on, the read must wait for
		// it instead of reporting end of stream.
		CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS).execute(() -> cop.serial().receive(2, "A".getBytes()));
		assertEquals('A', in.read());
		port.close();
	}

	@Test
	@Order(5)
	void watchdogResetReleasesTheCopResetPin() throws Exception {
		sysw.getWatchdog().resetCop();
		IGpio reset = ((IModemPins) sysw.getIoManager()).getTc65Gpio(Platform.PIN_COPROCESSOR_RESET);
		// After resetCop the reset pin must sit at the inactive level; 1 − RESET_PIN_ACTIVE gives
		// it for levels 0 and 1.
		assertEquals(1 - Platform.RESET_PIN_ACTIVE, reset.getPinState());
	}

	@Test
	@Order(5)
	void failedIoReadIsReportedNotReturnedAsStatus() throws Exception {
		AbstractIoManager io = (AbstractIoManager) sysw.getIoManager();
		// The driver is swapped for one whose sendCommand always throws, and the real one is
		// restored in finally so later tests keep a working IO manager.
		io.setCopDriver(fakeCop(false, new CopyOnWriteArrayList<Object>(), true));
		try {
			assertThrows(IOException.class, io::readIo);
		} finally {
			io.setCopDriver(sysw.getCopDriver());
		}
	}

	@Test
	@Order(5)
	void wakeUpRefusedForALoggedInIButtonIsSentOnRetry() throws Exception {
		FileUtil files = new FileUtil();
		CopSetWakeup wakeup = new CopSetWakeup();
		wakeup.filename = "a:/sysw/wakeup.bin";
		// Deleting wakeup.bin starts the run without a stored file; the first call, iButton logged
		// in, must throw, and the retry with it logged out must end by sending a configuration
		// command.
		new File(System.getProperty("module.fs", "target/module-fs"), wakeup.filename).delete();
		List<Object> sent = new CopyOnWriteArrayList<Object>();
		assertThrows(IOException.class, () -> wakeup.setResetWakeup(files, fakeCop(true, sent, false), true));
		wakeup.setResetWakeup(files, fakeCop(false, sent, false), true);
		assertInstanceOf(CopConfigurationCommand.class, sent.get(sent.size() - 1));
	}

	@Test
	@Order(5)
	void rawLevelBelowDebugDoesNotEnableTrace() {
		ILogManager logs = sysw.getLogManager();
		int level = logs.getLevel();
		logs.setLevel(0);
		try {
			assertFalse(logs.getLogger().isTraceEnabled());
		} finally {
			logs.setLevel(level);
		}
	}

	/** A COP driver that records or fails each command and answers the iButton status. */
	static ICopDriver fakeCop(boolean iButtonLoggedIn, List<Object> sent, boolean failing) {
		// Only sendCommand and getIButtonStatus are handled; every other method returns null,
		// which for a primitive return type makes the proxy throw NullPointerException.
		return (ICopDriver) Proxy.newProxyInstance(ICopDriver.class.getClassLoader(), new Class<?>[] { ICopDriver.class }, (p, m, a) -> {
			if (m.getName().equals("sendCommand")) {
				if (failing) {
					throw new IOException("COP link down");
				}
				sent.add(a[0]);
			} else if (m.getName().equals("getIButtonStatus")) {
				CopIButtonRead read = new CopIButtonRead();
				// An 18-byte iButton answer, first byte 66, with bit 0x04 of the third byte set
				// when logged in and every other byte zero.
				read.setBuffer(new byte[] { 66, 0, (byte) (iButtonLoggedIn ? 0x04 : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
				return read;
			}
			return null;
		});
	}

	@Test
	@Order(6)
	void releasePowersDownThroughCopAndAt() throws Exception {
		List<String> urcs = new CopyOnWriteArrayList<String>();
		ATCommand at = new ATCommand(false);
		at.addListener(new ATCommandListener() {
			public void ATEvent(String event) {
				urcs.add(event.trim());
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
		// Power-down must reach both the coprocessor, whose power mode becomes 0x1b, and the
		// modem, which sends the ^SHUTDOWN URC seen trimmed by the listener.
		sysw.release(Sysw.MODE_POWERDOWN, 0, 60);
		assertEquals(0x1b, cop.powerMode());
		waitFor(() -> urcs.contains("^SHUTDOWN"));
		at.release();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Checks every 50 ms and fails with "timed out" once 10 s have passed; a condition already
	 * true returns before any sleep.
	 */
	static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}
}

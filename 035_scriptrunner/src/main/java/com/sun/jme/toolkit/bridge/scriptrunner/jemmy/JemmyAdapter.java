/*
 * Gives scripts one entry point to the emulator GUI through Jemmy. It finds the device frame and
 * its menu bar, opens the External Events Generator through the Device menu, and wraps its tabs in
 * sensor or location operators. The found frames and menu bar are cached in static fields, so
 * every adapter instance shares them and later calls skip the search. Each open method first
 * pushes a menu item and then builds an operator that searches the generator frame for its tab.
 */
package com.sun.jme.toolkit.bridge.scriptrunner.jemmy;

import org.apache.log4j.Logger;
import org.netbeans.jemmy.image.FileImageComparator;
import org.netbeans.jemmy.image.PNGImageLoader;
import org.netbeans.jemmy.image.RoughImageComparator;
import org.netbeans.jemmy.operators.JFrameOperator;
import org.netbeans.jemmy.operators.JMenuBarOperator;
import org.netbeans.jemmy.operators.JTabbedPaneOperator;
import org.netbeans.jemmy.operators.JTableOperator;

public class JemmyAdapter {
	private static final String EEG_TITLE = "External Events Generator";
	private static final String SENSORS_PATH = "Device|Sensors";
	private static final String LOCATION_PATH = "Device|Location";
	
	private static final FileImageComparator strictImageComparator = new FileImageComparator(new DiffingImageComparator("c:\\temp"), new PNGImageLoader());
	private static final FileImageComparator roughImageComparator = new FileImageComparator(new RoughImageComparator(2), new PNGImageLoader());

	private final static Logger LOGGER = Logger.getLogger(JemmyAdapter.class);
	
	/**
	 * These caches are filled on first use and never cleared, so a closed window keeps its old
	 * operator.
	 */
	private static JFrameOperator deviceFrameOperator;
	private static JMenuBarOperator deviceMenuOperator;
	private static JFrameOperator externalEventsGeneratorOperator;
	
	public JFrameOperator findDeviceFrame() {
		// Index 0 takes the first frame Jemmy finds, which this adapter treats as the device
		// window.
		if(deviceFrameOperator == null)
			deviceFrameOperator = new JFrameOperator(0);
		return deviceFrameOperator;
	}
	
	public JMenuBarOperator findDeviceMenu() {
		// Called so the device frame cache is filled, because the menu bar search runs inside that
		// frame.
		findDeviceFrame();
		if(deviceMenuOperator == null) {
			deviceMenuOperator = new JMenuBarOperator(deviceFrameOperator);
		}
		return deviceMenuOperator;
	}
	
	public JFrameOperator findExternalEventsGeneratorFrame() {
		if(externalEventsGeneratorOperator == null) {
			externalEventsGeneratorOperator = new JFrameOperator(EEG_TITLE);
		}
		return externalEventsGeneratorOperator;
	}
	
	public void closeExternalEventsGeneratorFrame() {
		// Only hides the frame, and the cached operator is reused by the next open call.
		findExternalEventsGeneratorFrame().setVisible(false);
	}
	
	/**
	 * Finds sensor tab
	 * @param sensor - name of the sensor to select in the sensors table.
	 * @return - not <code>null</code> if tab was found.
	 */
	public JTabbedPaneOperator openSensor(String sensor) {
		try {
			// The | separates menu levels. The no-block push returns without waiting for the menu
			// action to finish.
			findDeviceMenu().pushMenuNoBlock(SENSORS_PATH);
			JTabbedPaneOperator newOperator = new JTabbedPaneOperator(findExternalEventsGeneratorFrame(), "Sensors");
			JTableOperator tableOperator = new JTableOperator(newOperator, 0);
			int row = tableOperator.findCellRow(sensor);
			tableOperator.setRowSelectionInterval(row, row);
			return newOperator;
		} catch (Exception e) {
			// Any failure, including a search that finds nothing, is logged and turned into a null
			// result.
			LOGGER.error(e);
			return null;
		}
	}
	
	/** Finds Acceleration tab
	 * @return - not <code>null</code> if tab was found.
	 */
	public AccelerationSensorOperator openAccelerationSensor() {
		try {
			findDeviceMenu().pushMenuNoBlock(SENSORS_PATH);
			return new AccelerationSensorOperator(findExternalEventsGeneratorFrame());
		} catch (Exception e) {
			LOGGER.error(e);
			return null;
		}
	}
	
	/** Finds Network Field Intensity tab
	 * @return - not <code>null</code> if tab was found.
	 */
	public NetworkFieldSensorOperator openNetworkFieldIntensitySensor() {
		try {
			findDeviceMenu().pushMenuNoBlock(SENSORS_PATH);
			return new NetworkFieldSensorOperator(findExternalEventsGeneratorFrame());
		} catch (Exception e) {
			LOGGER.error(e);
			return null;
		}
	}
	
	/** Finds Temperature tab
	 * @return - not <code>null</code> if tab was found.
	 */
	public TemperatureSensorOperator openTemperatureSensor() {
		try {
			findDeviceMenu().pushMenuNoBlock(SENSORS_PATH);
			return new TemperatureSensorOperator(findExternalEventsGeneratorFrame());
		} catch (Exception e) {
			LOGGER.error(e);
			return null;
		}
	}
	
	/** Finds Location tab
	 * @return - the Location tab operator.
	 */
	public JTabbedPaneOperator openLocation() {
		// Unlike the sensor methods, failures here are not caught and reach the caller.
		findDeviceMenu().pushMenuNoBlock(LOCATION_PATH);
		return new LocationOperator(findExternalEventsGeneratorFrame());
	}
	
	public void pause(long period) {
		try {
			// Any exception, including an interrupt, is ignored, so the pause may end early.
			Thread.sleep(period);
		} catch (Exception e) {}
	}
	
	public boolean compareScreenshots(String expectedScreenshotFile, String takedScreenshotFile, String outfile) {
		// A fresh comparator made for each call writes its diff image into the directory given as
		// outfile. Both files are loaded as PNG.
		boolean result = new FileImageComparator(new DiffingImageComparator(outfile), new PNGImageLoader()).compare(expectedScreenshotFile, takedScreenshotFile);
		LOGGER.info(String.format("Result of comparing \"%s\" to \"%s\" is: %s\n", expectedScreenshotFile, takedScreenshotFile, result ? "equals" : "differ"));
		return result;
	}
}

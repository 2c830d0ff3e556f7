package com.sun.ams;

import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.midletsuite.SuiteProperties;

import java.io.IOException;
import java.util.Vector;

/**
 * View of the installed suite of a vendor and name; the store keeps the download URL under
 * "ams.url" and the auto-start mark under "ams.autostart".
 */
class AppSuiteImpl implements AppSuite {
	private String name;
	private String vendor;
	private MidpSuiteStoreHelper helper;
	/**
	 * Stays 0 unless built from SuiteProperties; it is used only when the store no longer finds
	 * the suite.
	 */
	private int id;

	AppSuiteImpl(String name, String vendor, MidpSuiteStoreHelper helper) {
		this.name = name;
		this.vendor = vendor;
		this.helper = helper;
	}

	AppSuiteImpl(SuiteProperties props, MidpSuiteStoreHelper helper) {
		this(props.getProperty("MIDlet-Name"), props.getProperty("MIDlet-Vendor"), helper);
		id = props.getSuiteId();
	}

	public String getName() {
		return name;
	}

	public String getVendor() {
		return vendor;
	}

	public int getID() {
		// A suite already removed from the store keeps the id it was built with.
		int found = helper.getSuiteID(vendor, name);
		// The helper gives 0 when no suite of this vendor and name is installed.
		return found != 0 ? found : id;
	}

	private SuiteProperties props() throws SuiteNotFoundException {
		// Properties are read anew on each call, so a suite removed since this object was made
		// surfaces as SuiteNotFoundException.
		SuiteProperties props = MidpSuiteStoreHelper.getSuiteProperty(getID());
		if (props == null) {
			throw new SuiteNotFoundException(vendor + " " + name);
		}
		return props;
	}

	public String getProperty(String key) throws SuiteNotFoundException {
		return props().getProperty(key);
	}

	public String getVersion() throws SuiteNotFoundException {
		return getProperty("MIDlet-Version");
	}

	public String getDownloadUrl() throws SuiteNotFoundException {
		return getProperty("ams.url");
	}

	public String[] getMIDlets() throws SuiteNotFoundException {
		SuiteProperties props = props();
		// Numbering starts at 1 and stops at the first missing MIDlet-<n>, so entries after a gap
		// are not listed.
		Vector classes = new Vector();
		String midlet;
		// MIDlet-<n> is "label, icon, class"
		for (int n = 1; (midlet = props.getProperty("MIDlet-" + n)) != null; n++) {
			// Text after the last comma: "Game, /i.png, a.Game" gives "a.Game"; a value with no
			// comma is taken whole.
			classes.addElement(midlet.substring(midlet.lastIndexOf(',') + 1).trim());
		}
		String[] result = new String[classes.size()];
		classes.copyInto(result);
		return result;
	}

	public boolean isAutoStart() throws SuiteNotFoundException {
		// Anything but exactly "true", an absent attribute included, reads as false.
		return "true".equals(getProperty("ams.autostart"));
	}

	public void setAutoStart(boolean autoStart) throws SuiteNotFoundException {
		try {
			// The id comes from freshly read properties, so a removed suite throws before anything
			// is written.
			helper.setSuiteProperty(props().getSuiteId(), "ams.autostart", String.valueOf(autoStart));
		} catch (IOException e) {
			// A failed store write is reported as SuiteNotFoundException, the only checked
			// exception the interface allows.
			throw new SuiteNotFoundException(vendor + " " + name + ": " + e.getMessage());
		}
	}

	public void remove() throws SuiteNotFoundException {
		// A false from the helper is reported the same way as a suite already gone.
		if (!helper.removeSuite(props().getSuiteId())) {
			throw new SuiteNotFoundException(vendor + " " + name);
		}
	}
}

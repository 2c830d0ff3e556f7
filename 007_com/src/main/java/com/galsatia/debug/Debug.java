package com.galsatia.debug;

/**
 * The module's debug channels. A channel's traces go to System.out while the system
 * property com.galsatia.debug is set.
 */
public final class Debug {

	/**
	 * Read once when the class loads, so setting the property later has no effect. Only its
	 * presence counts; any value, even an empty one, enables tracing.
	 */
	private static final boolean ENABLED = System.getProperty("com.galsatia.debug") != null;

	private Debug() {
	}

	public static void AMS(String s) {
		trace("AMS", s);
	}

	public static void I2C(String s) {
		trace("I2C", s);
	}

	public static void JRC(String s) {
		trace("JRC", s);
	}

	public static void LandmStr(String s) {
		trace("LandmStr", s);
	}

	public static void Net(String s) {
		trace("Net", s);
	}

	private static void trace(String channel, String s) {
		if (ENABLED) {
			System.out.println("[" + channel + "] " + s);
		}
	}
}

/*
 * Keeps one process-wide platform factory, loaded by reflection from a platform name, and declares
 * the operations each platform must supply: command-line parsing control, per-device data
 * exchange, data mode and scanner switching. newInstance(platform) must run once before
 * getInstance. getInstance throws IllegalStateException until a platform has been recorded, and a
 * second newInstance throws as well. The RESULT_ constants are the codes callers pass to
 * setCommandResult.
 */
package com.galsatia.jrc;

/**
 * The JRC_Factory class is an abstract base class for platform specific
 * implemenations.
 */
public abstract class JRC_Factory {

	public final static int RESULT_UNKNOWN = 0;

	public final static int RESULT_OK = 1;

	public final static int RESULT_ERROR = 2;

	public final static int RESULT_DO_STANDARD = 3;

	/**
	 * Package prefix that loadFactory joins with "JRC_Factory_" and the platform name.
	 */
	private static final String defaultFactoryPath = "com.galsatia.jrc";

	/**
	 * Holds the factory loaded by newInstance; it is read only through getInstance.
	 */
	private static JRC_Factory m_singleton = null;

	/**
	 * A non-null value marks that a factory exists; getInstance and newInstance test this field,
	 * not m_singleton.
	 */
	private static String m_platform = null;

	public abstract void start();

	public abstract void stop();

	public abstract void setFactoryListener(JRC_FactoryListener listener);

	public abstract void setCommandResult(JRC_Context context, int offset,
			int result);

	/**
	 * Loads the factory class "JRC_Factory_" + platform from this package.
	 */
	private static JRC_Factory loadFactory(String platform) {
		JRC_Factory factory = null;

		// Example: platform "UTA" gives "com.galsatia.jrc.JRC_Factory_UTA". The class needs a
		// public no-argument constructor for newInstance to succeed.
		String className = defaultFactoryPath + ".JRC_" + "Factory_"
				+ platform;

		// Each reflection failure is rethrown as an unchecked exception, so this method either
		// returns a factory or throws.
		try {
			Class factoryClass = Class.forName(className);

			factory = (JRC_Factory) factoryClass.newInstance();

		} catch (ClassNotFoundException e) {
			throw new NullPointerException(
					"no factory implmentation for class: " + className);
		} catch (InstantiationException e) {
			throw new RuntimeException("InstantiationException "
					+ e.getMessage());
		} catch (IllegalAccessException e) {
			throw new RuntimeException("IllegalAccessException "
					+ e.getMessage());
		} catch (ClassCastException e) {
			// Raised when the named class loads but does not extend JRC_Factory.
			throw new RuntimeException("ClassCastException " + e.getMessage());
		}

		return factory;
	}

	public static JRC_Factory getInstance() {
		if (m_platform == null) {
			throw new IllegalStateException("no factory available");
		}
		return m_singleton;
	}

	public static JRC_Factory newInstance(String platform) {
		if (m_platform == null) {
			m_singleton = loadFactory(platform);
			// The platform is recorded only after a load succeeds, so a load that throws leaves
			// both fields unset and newInstance may be called again.
			if (m_singleton != null) {
				m_platform = platform;
			}
		} else {
			throw new IllegalStateException("factory already created");
		}
		return m_singleton;
	}

	public abstract void continueCmdLineParsing(JRC_Context context);

	public abstract void abortCmdLineParsing(JRC_Context context);

	public abstract void finishCmdLineParsing(JRC_Context context,
			boolean success, byte[] responseData);

	public abstract Integer getDataAsInteger(JRC_IoDevice device, String id);

	public abstract boolean setDataAsInteger(JRC_IoDevice device, String id,
			Integer value);

	public abstract String getDataAsString(JRC_IoDevice device, String id);

	public abstract boolean setDataAsString(JRC_IoDevice device, String id,
			String value);

	/**
	 * Uses '+' as the escape character and 1000 as the guard time, and passes echo on as
	 * escape_sequence_echo.
	 */
	public void enableDataMode(JRC_Context context, boolean echo) {
		enableDataMode(context, echo, (byte) '+', (long) 1000);
	}

	public abstract void enableDataMode(JRC_Context context,
			boolean escape_sequence_echo, byte esc_char, long esc_guard_time);

	public abstract void disableDataMode(JRC_Context context);

	public abstract boolean disableScanner(JRC_Context context);

	public abstract boolean enableScanner(JRC_Context context);

	/**
	 * Package-private hooks, so only code in this package can reach them through the factory.
	 */
	abstract void setContextEnable(JRC_Context ctx, boolean enable);

	abstract void runPatchedCommandLine(JRC_Context ctx,
			byte[] completeCmdLine, boolean echo, boolean guardTime);

	abstract void logToJavaDebugChannel(String message);

	abstract void setCommandLineEnd(JRC_Context ctx);
}

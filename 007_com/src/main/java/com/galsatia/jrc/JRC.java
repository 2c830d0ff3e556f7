/*
 * Singleton runtime controller that starts and stops the framework. start records the platform,
 * the optional Notifier and the PropertyData, rejects a JAT-Priority outside [1,999], derives the
 * debug flag from MIDlet-Version, initializes the database and generic context, and then starts a
 * platform factory. The factory's listener posts device availability and termination as events.
 * stop acts at most once, stopping the factory and posting a context-terminate event, and the
 * package-private notify methods forward lifecycle callbacks to the Notifier when one was given.
 */
package com.galsatia.jrc;

public class JRC {

    private JRC_Log m_logCore = JRC_Log.getLogger("core");

    /**
     * Inclusive bounds that start enforces on the JAT-Priority property.
     */
    private static int MAX_PRIORITY = 999;
    private static int MIN_PRIORITY = 1;
    /**
     * Created eagerly when the class loads, so getInstance hands every caller this same object.
     */
    private static JRC m_singleton = new JRC();

    public void setURC(String urc) {
        m_urc = urc;
    }

    public String getUrc() {
        return m_urc;
    }

    private String m_platform;
    private Notifier m_notifier;
    private PropertyData m_properties;
    private JRC_Factory m_factory = null;
    private boolean m_stopped = false;
    private boolean m_isDebugVersion = false;
    public static final String nullStr = "null";
    /**
     * Returned by getUrc until setURC replaces it.
     */
    private String m_urc = "^SYSSTART";

    public interface Notifier {
        void notifyStarted();

        void stop();

        void notifyStartedCb(JRC_Context ctx);
    };

    public interface PropertyData {
        String getProperty(String key);
    };

    public JRC_Log getLogCore() {
        return m_logCore;
    }

    public String getPlatform() {
        return m_platform;
    }

    /**
     * Yields null whenever start was called without a PropertyData, so the MIDlet getters then
     * report the property as missing (null, or -1 for the priority).
     */
    public String getProperty(String key) {
        String value = null;

        if (m_properties == null) {
            return value;
        } else {
            value = m_properties.getProperty(key);

            return value;
        }
    }

    public boolean isDebugVersion() {
        return m_isDebugVersion;
    }

    private boolean checkDebugVersion() {
        String version = getMidletVersion();

        // strip surrounding quotes; an odd number between the first and the last dot marks a debug version
        if (version.startsWith("\"")) {
            version = version.substring(1);
        }
        if (version.endsWith("\"")) {
            version = version.substring(0, version.length() - 1);
        }

        // Example: "1.3.0" becomes 1.3.0, with dots at 1 and 3 and the text 3 between them, which
        // is odd, so true; 1.2.0 gives false, and 1.5 gives false because the first and last dot
        // coincide.
        int firstDot = version.indexOf('.');
        int secondDot = version.lastIndexOf('.');

        if ((firstDot >= 0) && (secondDot >= 0)) {
            firstDot++;
            if (firstDot < secondDot) {
                String numberStr = version.substring(firstDot, secondDot);
                int num = Integer.parseInt(numberStr);

                if ((num % 2) == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @return the MIDlet-Name property, or null if it is missing or empty
     * 
     */
    public String getMidletName() {

        String ret = getProperty("MIDlet-Name");

        if ((ret != null) && (ret.length() == 0)) {
            ret = null;
        }
        return ret;
    }

    public String getMidletVendor() {

        String ret = getProperty("MIDlet-Vendor");

        if ((ret != null) && (ret.length() == 0)) {
            ret = null;
        }
        return ret;
    }

    public int getMidletPriority() {

        int intValue = -1;

        String ret = getProperty("JAT-Priority");

        // The test reduces to a non-null, non-empty value; a missing or non-numeric value,
        // including one of only spaces, yields -1, which start then rejects.
        if ((ret != null) && ((ret == null) || (ret.length() != 0))) {

            try {
                intValue = Integer.parseInt(ret.trim());
            } catch (NumberFormatException e) {
                intValue = -1;
            }
        }

        return intValue;
    }

    public String getMidletVersion() {

        String ret = getProperty("MIDlet-Version");

        if ((ret != null) && (ret.length() == 0)) {
            ret = null;
        }
        return ret;
    }

    private JRC() {
    } // SINGLETON

    public static JRC getInstance() {
        return m_singleton;
    }

    /**
     * The m_stopped flag makes every call after the first return at once, so a terminate the
     * factory reports after an explicit stop does nothing more.
     */
    public void stop() {
        if(m_stopped) {
            return;
        }
        m_stopped = true;
        m_factory.stop();
        JRC_GenericContext.getInstance().JRC_PostEvent(new JRC_Event_CONTEXT_TERMINATE_IND());
    }

    /**
     * Bridges factory callbacks into the event flow: a newly available device becomes an
     * IO-channel-enable event, and termination runs stop.
     */
    JRC_FactoryListener m_factory_listener = new JRC_FactoryListener() {
        public void handleIoDeviceAvailable(JRC_IoDevice device, JRC_LogicalDevice logicalDevice, int channel) {
            JRC_GenericContext.getInstance().JRC_PostEvent(new JRC_Event_IO_CHANNEL_ENABLE_IND(device, logicalDevice, channel));
        }

        public synchronized void handleTerminate() {
            JRC.this.stop();
        }
    };

    public void start(String platform) {
        start(platform, null);
    }

    public void start(String platform, Notifier notifier) {
        start(platform, notifier, null);
    }

    public synchronized void start(String platform, Notifier notifier, PropertyData properties) {
        // A second start throws, because m_factory is assigned on the first call and never
        // cleared.
        if (m_factory != null) throw new IllegalStateException("factory already started");
        m_factory = JRC_Factory.newInstance(platform);
        m_platform = platform;
        m_notifier = notifier;
        m_properties = properties;

        // Read only after m_properties is assigned, because the priority comes from the property
        // source.
        int priority = getMidletPriority();

        if ((priority < MIN_PRIORITY) || (priority > MAX_PRIORITY)) {
            throw new IllegalStateException("Invalid settings for JAT-Priority, it must be within range [" + MIN_PRIORITY + ","
                    + MAX_PRIORITY + "].");
        }

        m_isDebugVersion = checkDebugVersion();
        if (isDebugVersion()) {
            m_logCore.info("JRC - debug version");
        }

        JRC_Database.getInstance().onAppStart();
        JRC_GenericContext.getInstance().init(null, null, 0);
        // Attached before the factory is started, so the listener is in place for whatever the
        // factory reports once running.
        m_factory.setFactoryListener(m_factory_listener);
        m_factory.start();
    }

    /**
     * With no Notifier, this method and the next two do nothing, not even log.
     */
    void notifyStarted() {
        if (m_notifier != null) {
            m_logCore.info("JRC has been started completely");
            m_notifier.notifyStarted();
        }
    }

    void notifyStopped() {
        if (m_notifier != null) {
            m_logCore.info("stop JRC");
            m_notifier.stop();
        }
    }

    void contextStartupCb(JRC_Context ctx) {
        if (m_notifier != null) m_notifier.notifyStartedCb(ctx);
    }

    public void postStartup(JRC_Context ctx) {
        ctx.initHWakeup();
    }
}

// Stand-in: starts the device-side code in the MIDP host after loading the device stand-in's native library.
package devicehost;

import java.io.File;

public final class DeviceHost {

    private static boolean loaded;

    private DeviceHost() {
    }

    /** Loads libdevicestub.so (property devicestub.lib, else target/native) once. */
    public static synchronized void loadNatives() {
        if (!loaded) {
            String lib = System.getProperty("devicestub.lib", "target/native/libdevicestub.so");
            System.load(new File(lib).getAbsolutePath());
            devicestub.module.Flash.mount(); // the cellular module's file:///a:/
            loaded = true;
        }
    }

    /**
     * Same arguments as org.microemu.app.Headless, and -stdoutport/-stderrport <port> (see OutputPorts);
     * the tooling agent listens when odt.port is set.
     */
    public static void main(String[] args) throws Exception {
        loadNatives();
        OdtAgent.start();
        org.microemu.app.Headless.main(OutputPorts.serve(args));
    }
}

// Stand-in for the module's identity (product, IMEI, SIM, network operator); system properties module.* override the defaults.
package devicestub.module;

public final class Identity {

    private Identity() {
    }

    public static String name() {
        return System.getProperty("module.product", "EHS6");
    }

    static String imei() {
        // A fixed default unless -Dmodule.imei is set; a real module reports its own IMEI.
        return System.getProperty("module.imei", "004999010640000");
    }

    static String iccid() {
        return System.getProperty("module.iccid", "89001012012341234012");
    }

    static String operatorCode() {
        return System.getProperty("module.operator", "00101");
    }

    static String operatorName() {
        return System.getProperty("module.operatorName", "Test Network");
    }
}

// Stand-in for the module's flash file system: file:///a:/ is the folder "a:" in the directory named by -Dmodule.fs (default target/module-fs), served by MicroEmulator's JSR-75 file connection.
package devicestub.module;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public final class Flash {

    /** The device VM's file connection drops this suffix of a URL; it only waives the permission check. */
    private static final String SKIP_PERMISSION = "-!skipPermission";

    private Flash() {
    }

    /** Registers the host's file connection with "a:" as its one root. */
    public static void mount() {
        File dir = new File(System.getProperty("module.fs", "target/module-fs")).getAbsoluteFile();
        new File(dir, "a:").mkdirs();
        Map<String, String> settings = new HashMap<>();
        settings.put("fsRoot", dir.getPath() + File.separator);
        settings.put("fsSingle", "a:");
        new FileSystem().registerImplementation(settings);
        ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///a:/");
        ImplFactory.registerGCF("file", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                return freeSpaceOfDrive(files.open(name.endsWith(SKIP_PERMISSION)
                        ? name.substring(0, name.length() - SKIP_PERMISSION.length()) : name, mode, timeouts), dir);
            }
        });
    }

    /** The host answers availableSize() of a file not yet created with 0; the device, with the drive's free space. */
    private static Connection freeSpaceOfDrive(final Connection file, final File dir) {
        return (Connection) Proxy.newProxyInstance(Flash.class.getClassLoader(), new Class<?>[] { FileConnection.class },
                (proxy, method, args) -> {
                    try {
                        Object result = method.invoke(file, args);
                        return method.getName().equals("availableSize") && (Long) result <= 0 ? dir.getFreeSpace() : result;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}

// Stand-in for the device runtime's CDC application manager service: runs an application's main class in the device's VM and tells the observers its id when it ends.
package devicehost;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.cdcappmanager.CdcAppManagerService;
import com.sun.jme.services.cdcappmanager.CdcAppStateObserver;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * startCdcApplication sets the "name=value" entries of its environment as system properties and
 * calls the static main of the class (from the device's class path or the VM's -classpath) with the
 * arguments in a thread of its own; the id counts from 1.
 */
public class CdcApplications implements CdcAppManagerService {

    /** The applications' class path: the device VM's -classpath option. */
    static final String CLASS_PATH = "devicehost.classpath";

    private final List<CdcAppStateObserver> observers = new CopyOnWriteArrayList<CdcAppStateObserver>();
    private int lastId;

    public void addCdcAppStateObserver(CdcAppStateObserver observer) {
        observers.add(observer);
    }

    public void removeCdcAppStateObserver(CdcAppStateObserver observer) {
        observers.remove(observer);
    }

    public synchronized int startCdcApplication(final String classname, String[] args, String[] environmentVars) {
        final int id = ++lastId;
        for (int i = 0; environmentVars != null && i < environmentVars.length; i++) {
            int eq = environmentVars[i].indexOf('=');
            if (eq > 0) {
                System.setProperty(environmentVars[i].substring(0, eq), environmentVars[i].substring(eq + 1));
            }
        }
        final String[] argv = args == null ? new String[0] : args;
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] path = System.getProperty(CLASS_PATH, "").split(File.pathSeparator);
                    URL[] urls = new URL[path.length];
                    for (int i = 0; i < path.length; i++) {
                        urls[i] = new File(path[i]).toURI().toURL();
                    }
                    Class.forName(classname, true, new URLClassLoader(urls)).getMethod("main", String[].class)
                            .invoke(null, (Object) argv);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                for (CdcAppStateObserver observer : observers) {
                    try {
                        observer.handleCdcAppEvent(String.valueOf(id));
                    } catch (CommException e) {
                        observers.remove(observer);
                    }
                }
            }
        }, "CDC application " + id).start();
        return id;
    }
}

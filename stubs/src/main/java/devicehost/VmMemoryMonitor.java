// Stand-in for the device VM's memory monitor service: reports the heap and every finished garbage collection of the host VM in the toolkit's memory monitor stream format (044 BinaryParser).
package devicehost;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.memorymonitor.MemoryMonitorDataListener;
import com.sun.jme.services.memorymonitor.MemoryMonitorService;
import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.midp.ams.VMUtils;

import java.io.ByteArrayOutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

/**
 * Records: 'h' heap start and end, 'g' heap bottom and top after a collection then 'G' its error
 * (0), ints little-endian. A listener gets the records as they come; read() hands over those not
 * yet taken.
 */
public class VmMemoryMonitor implements MemoryMonitorService, NotificationListener {

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile MemoryMonitorDataListener listener;
    private volatile boolean monitoring;

    public VmMemoryMonitor() {
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            ((NotificationEmitter) gc).addNotificationListener(this, null, null);
        }
    }

    public void setDataListener(MemoryMonitorDataListener listener) {
        this.listener = listener;
    }

    public synchronized byte[] read() {
        byte[] data = pending.toByteArray();
        pending.reset();
        return data;
    }

    public void startMonitor() throws CommException {
        monitoring = true;
        MemoryMonitorDataListener l = listener;
        if (l != null) {
            l.currentIsolateChanged(VMUtils.getIsolateId());
        }
        record('h', 0, (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().totalMemory()));
    }

    public void stopMonitor() {
        monitoring = false;
    }

    public void handleNotification(Notification notification, Object handback) {
        if (monitoring && notification.getType().equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION)) {
            long used = 0;
            GarbageCollectionNotificationInfo info =
                    GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
            for (MemoryUsage usage : info.getGcInfo().getMemoryUsageAfterGc().values()) {
                used += usage.getUsed();
            }
            record('g', 0, (int) Math.min(Integer.MAX_VALUE, used));
            record('G', 0);
        }
    }

    private void record(char tag, int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        for (int v : values) {
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
        }
        MemoryMonitorDataListener l = listener;
        try {
            if (l != null) {
                l.processMemoryMonitorData(out.toByteArray());
                return;
            }
        } catch (CommException e) {
            listener = null;
        }
        synchronized (this) {
            pending.write(out.toByteArray(), 0, out.size());
        }
    }
}

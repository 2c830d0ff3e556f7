// Stand-in for the device VM's profiler service: samples the code of the running MIDlets and hands each MIDlet's CPU profile to the profiler observers when it ends; passes the device's network events (NetmonConnector) to the network monitor observer.
package devicehost;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.LoggingObserver;
import com.sun.jme.services.profiler.NetworkMonitorEvent;
import com.sun.jme.services.profiler.NetworkMonitorObserver;
import com.sun.jme.services.profiler.ProfilerObserver;
import com.sun.jme.services.profiler.ProfilerRecord;
import com.sun.jme.services.profiler.ProfilerRecordBuffer;
import com.sun.jme.services.profiler.ProfilerRecordStream;
import com.sun.jme.services.profiler.ProfilerService;
import com.sun.midp.ams.MidletInfo;
import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.ams.MidpTaskManagerHelper;
import com.sun.midp.ams.MidpTaskManagerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;

/**
 * A profile is the call tree of the MIDlet's own methods (the classes of its suite's JAR) seen in
 * samples taken every SAMPLE_MS ms of all threads while a profiler observer is registered. Its
 * records: count = entries into the method seen, cycles = samples in the method itself,
 * time = the milliseconds those samples stand for, the same including callees, begin/end = ms
 * after the start of the profile when the method was first and last seen.
 */
public class VmProfiler implements ProfilerService, MidpTaskManagerListener {

    /** Type of the profile data that the observers get: a CPU profile. */
    public static final int CPU_PROFILE = 0;
    private static final int SAMPLE_MS = 2;
    private static volatile VmProfiler instance;

    private final List<ProfilerObserver> observers = new CopyOnWriteArrayList<>();
    private final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    private final MidpTaskManagerHelper tasks;
    private volatile NetworkMonitorObserver networkMonitorObserver;
    private volatile LoggingObserver loggingObserver;
    private volatile Profile snapshot;

    public VmProfiler() throws IOException {
        tasks = new MidpTaskManagerHelper();
        tasks.addListener(this);
        instance = this;
        NetmonConnector.install();
        Thread sampler = new Thread(this::sample, "vm-profiler");
        sampler.setDaemon(true);
        sampler.start();
    }

    /** Reports a network event of the device; the answer is the event's message descriptor, -1 without a monitor. */
    static int netmon(NetworkMonitorEvent event) {
        NetworkMonitorObserver observer = instance == null ? null : instance.networkMonitorObserver;
        try {
            return observer == null ? -1 : observer.processNetworkMonitorEvent(event);
        } catch (CommException e) {
            return -1;
        }
    }

    public void addProfilerObserver(ProfilerObserver observer) {
        observers.add(observer);
    }

    public void removeProfilerObserver(ProfilerObserver observer) {
        observers.remove(observer);
    }

    public void removeAllObservers() {
        observers.clear();
    }

    public boolean isProfileDataAvailable() {
        return snapshot != null;
    }

    public void freeSnapshotData() {
        snapshot = null;
    }

    public void setLoggingObserver(LoggingObserver observer) {
        loggingObserver = observer;
    }

    public void setNetworkMonitorObserver(NetworkMonitorObserver observer) {
        networkMonitorObserver = observer;
    }

    public void notifyUpdate(MidletInfo info) {
    }

    /** The MIDlet's profile goes to each observer, in a thread of its own: an observer reads it at its pace. */
    public void notifyFinish(MidletInfo info, int midletStatus) {
        final Profile profile = profiles.remove(info.suiteID + ":" + info.className);
        if (profile == null || profile.root.total == 0) {
            return;
        }
        snapshot = profile;
        final List<ProfilerRecord> records = profile.records();
        for (final ProfilerObserver observer : observers) {
            new Thread(() -> {
                try {
                    observer.processProfileData(CPU_PROFILE, profile.name, new RecordStream(records));
                } catch (CommException e) {
                    observers.remove(observer);
                }
            }, "vm-profiler-snapshot").start();
        }
    }

    private void sample() {
        long last = System.currentTimeMillis();
        for (long tick = 0; ; tick++) {
            try {
                Thread.sleep(SAMPLE_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (observers.isEmpty()) {
                continue;
            }
            Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
            long now = System.currentTimeMillis();
            long ms = now - last;
            last = now;
            for (MidletInfo info : tasks.getMidletList()) {
                String key = info.suiteID + ":" + info.className;
                Profile profile = profiles.computeIfAbsent(key, k -> new Profile(info));
                for (StackTraceElement[] stack : stacks.values()) {
                    profile.add(stack, tick, ms);
                }
            }
        }
    }

    /** The call tree of one MIDlet. */
    private static final class Profile {
        final String name;
        final Set<String> classes = new HashSet<>();
        final Node root = new Node(null);
        final long start = System.currentTimeMillis();

        Profile(MidletInfo info) {
            name = info.className;
            try (JarFile jar = new JarFile(MidpSuiteStoreHelper.getSuiteJar(info.suiteID))) {
                for (Enumeration<java.util.jar.JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String entry = e.nextElement().getName();
                    if (entry.endsWith(".class")) {
                        classes.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                    }
                }
            } catch (IOException e) {
                classes.add(info.className);
            }
        }

        /** One thread's stack (innermost frame first); only the MIDlet's own frames count. */
        void add(StackTraceElement[] stack, long tick, long ms) {
            Node node = root;
            long now = System.currentTimeMillis() - start;
            for (int i = stack.length - 1; i >= 0; i--) {
                if (classes.contains(stack[i].getClassName())) {
                    node = node.kid(stack[i].getClassName() + "." + stack[i].getMethodName());
                    node.seen(tick, now, ms);
                }
            }
            if (node != root) {
                root.seen(tick, now, ms);
                node.self++;
                node.selfMs += ms;
            }
        }

        List<ProfilerRecord> records() {
            List<ProfilerRecord> records = new ArrayList<>();
            for (Node kid : root.kids.values()) {
                kid.records(records, -1, 0, root.total);
            }
            return records;
        }
    }

    private static final class Node {
        final String method;
        final Map<String, Node> kids = new LinkedHashMap<>();
        int self;
        int total;
        int count;
        long selfMs;
        long totalMs;
        long lastTick = -2;
        long begin = -1;
        long end;

        Node(String method) {
            this.method = method;
        }

        Node kid(String name) {
            return kids.computeIfAbsent(name, Node::new);
        }

        void seen(long tick, long now, long ms) {
            if (lastTick < tick - 1) {
                count++;
            }
            total++;
            totalMs += ms;
            lastTick = tick;
            begin = begin < 0 ? now : begin;
            end = now;
        }

        void records(List<ProfilerRecord> records, int parent, int depth, int samples) {
            ProfilerRecord r = new ProfilerRecord();
            int id = records.size();
            r.setId(id);
            r.setParentId(parent);
            r.setDepth(depth);
            r.setMethod(method);
            r.setCount(count);
            r.setCycles(self);
            r.setTime(selfMs);
            r.setPercent(self * 100 / samples);
            r.setCyclesIncludingKids(total);
            r.setTimeIncludingKids(totalMs);
            r.setPercentIncludingKids(total * 100 / samples);
            r.setBegin(begin);
            r.setEnd(end);
            records.add(r);
            for (Node kid : kids.values()) {
                kid.records(records, id, depth + 1, samples);
            }
        }
    }

    /** The records of one profile, served to the observer until it closes the stream. */
    private static final class RecordStream implements ProfilerRecordStream {
        private final List<ProfilerRecord> records;
        private int next;

        RecordStream(List<ProfilerRecord> records) {
            this.records = records;
        }

        public synchronized ProfilerRecord getNextRecord() {
            return next < records.size() ? records.get(next++) : null;
        }

        public synchronized void getNextRecords(ProfilerRecordBuffer buffer) {
            while (next < records.size() && buffer.addRecord(records.get(next))) {
                next++;
            }
        }

        public synchronized boolean isEndOfStream() {
            return next >= records.size();
        }

        public synchronized void close() {
            next = records.size();
        }
    }
}

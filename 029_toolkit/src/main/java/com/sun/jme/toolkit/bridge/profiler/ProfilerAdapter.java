/*
 * Exposes a remote profiler service to local listeners and clients. When the remote side calls
 * back with a record stream, ProfilerListenerAdapter gives it a new integer id, stores a
 * ProfilerStreamAdapter under that id and passes only the id to the local listener. It then blocks
 * the callback until the stream is closed or goes ten seconds without access. Clients pull records
 * through getNextRecord, getNextRecords, isEndOfStream and closeStream using that id, and each of
 * those calls marks the stream alive. Logging messages and most network monitor events are handed
 * to one single-thread executor, which stop shuts down after closing streams and removing
 * listeners.
 */
package com.sun.jme.toolkit.bridge.profiler;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.LoggingObserver;
import com.sun.jme.services.profiler.NetworkMonitorEvent;
import com.sun.jme.services.profiler.NetworkMonitorObserver;
import com.sun.jme.services.profiler.ProfilerObserver;
import com.sun.jme.services.profiler.ProfilerRecord;
import com.sun.jme.services.profiler.ProfilerRecordBuffer;
import com.sun.jme.services.profiler.ProfilerRecordStream;
import com.sun.jme.services.profiler.ProfilerService;
import com.sun.jme.toolkit.device.profiler.api.ProfileDataListener;
import com.sun.jme.toolkit.device.profiler.api.ProfileDataRecord;
import com.sun.jme.toolkit.device.vm.trace.api.VMTraceListener;
import com.sun.jme.toolkit.netmon.NetmonAttachListener;
import com.sun.jme.toolkit.netmon.NetmonListener;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.kvem.VMTraceBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * This is a JSE side helper adapter to provide the profiling service.
 *
 */
public class ProfilerAdapter implements ProfilerAdapterMBean {

    private final Logger logger = Logger.getLogger(ProfilerAdapter.class);

    /**
     * Milliseconds a profile-data callback keeps waiting with no access to its stream before it
     * returns; each access restarts the full interval.
     */
    private static final long PROFILER_SNAPSHOT_READ_TIMEOUT = 10000;

    // pointer to the profiler JME service
    private final ProfilerService profilerJmeService;

    // mapping of the stream id (passed to the profiler data listener)
    // to the stream adapter.
    private Map<Integer, ProfilerStreamAdapter> streamAdapters;

    // mapping of the profiler data listener to the adapter.
    private Map<ProfileDataListener, ProfilerListenerAdapter> listenerAdapters;

    // id counter is used to produce a stream id for each profiler callback
    private int idCounter = 0;

    // default buffer size.
    private int bufferSize;

    // executor service is used as main thread pool for running observers' threads
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    // netmon channel proxy.
    private NetmonChannelProxy netmonChannelProxy;

    // vm (kvem) trace flow bridge.
    private VMTraceBridge vmTraceBridge;
    
    /**
     * Used as the capacity of each stream's record buffer, which is created on the first bulk
     * read, so a later change does not resize an existing buffer.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Both observers are registered on the remote service here, so a CommException from those
     * calls aborts construction.
     */
    public ProfilerAdapter(ProfilerService profilerJmeService, AtomicInteger deviceIdHolder)
                throws CommException {
        this.profilerJmeService = profilerJmeService;
        
        this.streamAdapters = new HashMap<Integer, ProfilerStreamAdapter>();
        this.listenerAdapters = new HashMap<ProfileDataListener, ProfilerListenerAdapter>();

        this.profilerJmeService.setNetworkMonitorObserver(new NetworkMonitorObserverImpl());
        this.profilerJmeService.setLoggingObserver(new LoggingObserverImpl());
        this.netmonChannelProxy = new NetmonChannelProxy(deviceIdHolder);
        this.vmTraceBridge = new VMTraceBridge();
    }

    public void setEnabled(boolean enabled) {
        vmTraceBridge.setEnabled(enabled);
    }
    
    public void addVMTraceListener(VMTraceListener listener) {
        vmTraceBridge.addVMTraceListener(listener);
    }

    public void removeVMTraceListener(VMTraceListener listener) {
        vmTraceBridge.removeVMTraceListener(listener);
    }
    
    /**
     * A CommException is rethrown unchecked before the map is updated, so a failed registration
     * leaves no local entry. Adding the same listener twice registers two adapters, but the map
     * keeps only the second.
     */
    public final void addProfileDataListener(ProfileDataListener listener) 
    {
        ProfilerListenerAdapter adapter = new ProfilerListenerAdapter(listener);

        try {
            profilerJmeService.addProfilerObserver(adapter);
        } catch (CommException e) {
            throw new RuntimeException(e);
        }

        listenerAdapters.put(listener, adapter);
    }

    /**
     * The local map is cleared only after the remote removal succeeds.
     */
    public final void removeAllProfileDataListeners() {

        try {
            profilerJmeService.removeAllObservers();
        } catch (CommException e) {
            throw new RuntimeException(e);
        }

        listenerAdapters.clear();
    }

    /**
     * A CommException from the remote removal is swallowed and the local entry is dropped anyway;
     * an unknown listener changes nothing.
     */
    public final void removeProfileDataListener(ProfileDataListener listener) 
    {    
        ProfilerListenerAdapter adapter;

        adapter = listenerAdapters.get(listener);

        if (adapter != null) {
            try {
                profilerJmeService.removeProfilerObserver(adapter);
            } catch (CommException ignored) {

            }
        }

        listenerAdapters.remove(listener);
    }

    public void freeSnapshotData() {
        try {
            profilerJmeService.freeSnapshotData();
        } catch (CommException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isProfileDataAvailable() {
        try {
            return profilerJmeService.isProfileDataAvailable();
        } catch (CommException e) {            
            throw new RuntimeException(e);
        }
    }

    /**
     * Ids come from processProfileData; an id never issued or already closed gives
     * IllegalArgumentException, while a stream already at its end returns null.
     */
    public ProfileDataRecord getNextRecord(int streamId) {
        
        ProfilerStreamAdapter adapter;

        adapter = streamAdapters.get(streamId);

        if (adapter == null) {
            throw new IllegalArgumentException(
                "Profiler data listener asked for record from non-existing stream.");
        }

        return adapter.getNextRecord();
    }

    /**
     * Same lookup rule as getNextRecord, but reads a whole batch into the stream's reusable
     * buffer.
     */
    public ProfileDataRecord[] getNextRecords(int streamId) {
        
        ProfilerStreamAdapter adapter;       

        adapter = streamAdapters.get(streamId);

        if (adapter == null) {
            throw new IllegalArgumentException(
                "Profiler data listener asked for records from non-existing stream.");
        }

        return adapter.getNextRecords();
    }

    public boolean isEndOfStream(final int streamId) {
        ProfilerStreamAdapter adapter = streamAdapters.get(streamId);
        if (adapter == null) {
            throw new IllegalArgumentException(
                "Profiler data listener asked for state of non-existing stream.");
        }
        return adapter.isEndOfStream();
    }

    /**
     * The remote close runs first; if it throws, the entry stays registered and the waiting
     * callback only returns once its timeout runs out.
     */
    public void closeStream(final int streamId) {
        ProfilerStreamAdapter adapter = streamAdapters.get(streamId);
        if (adapter == null) {
            throw new IllegalArgumentException(
                "Profiler data listener asked to close not existing stream.");
        }
        adapter.close();
        // Removal and notifyAll happen while holding the adapter's monitor, the one the callback
        // waits on, so the callback wakes, finds the id gone and returns.
        synchronized (adapter) {
            // some observer has now the confirmation that the stream
            // can be closed. Let's notify it.
            streamAdapters.remove(streamId);
            adapter.notifyAll();
        }
    }

    public void stop() {
        netmonChannelProxy.stop();
        // Keys are copied to an array first because closeStream removes entries from
        // streamAdapters while the loop runs.
        Integer[] integers = streamAdapters.keySet().toArray(new Integer[0]);
        for (Integer integer : integers) {
            closeStream(integer);
        }
        // Copied for the same reason, since removeProfileDataListener removes from
        // listenerAdapters.
        ProfileDataListener[] listeners = listenerAdapters.keySet().toArray(
            new ProfileDataListener[0]);
        for (ProfileDataListener listener : listeners) {
            removeProfileDataListener(listener);
        }
        // After shutdown, queued tasks still run but the executor accepts no new ones.
        executorService.shutdown();
    }

    public boolean hasListeners() {
        return listenerAdapters.size() != 0;
    }
    
    public void addProtocolListener(final NetmonListener listener) {
        netmonChannelProxy.addProtocolListener(listener);
    }

    public void removeProtocolListener(final NetmonListener listener) {
        netmonChannelProxy.removeProtocolListener(listener);
    }

    public boolean hasAttachedNetMonitors() {
        return netmonChannelProxy.hasAttachedNetMonitors();
    }

    public void addNetMonitorAttachListener(NetmonAttachListener listener) {
        netmonChannelProxy.addNetMonitorAttachListener(listener);
    }

    public void removeNetMonitorAttachListener(NetmonAttachListener listener) {
        netmonChannelProxy.removeNetMonitorAttachListener(listener);
    }

    /**
     * Runs VM trace messages processing on the executor thread.
     */
    private class LoggingObserverImpl implements LoggingObserver
    {
        /**
         * StringTokenizer treats each backspace character as a separator and skips empty tokens,
         * so consecutive separators produce no empty trace lines.
         */
        private static final String DELIMETERS="\b";

        public void processLoggingMessages(final String messages) throws CommException 
        {
            // Splitting and forwarding run on the single executor thread, so the remote callback
            // returns at once and message batches are traced in arrival order.
            executorService.execute(new Runnable() 
            {
                public void run() 
                {
                    StringTokenizer tokenizer = new StringTokenizer(messages, DELIMETERS);
                    while (tokenizer.hasMoreTokens()) 
                    {
                        VMTraceBridge.vmTrace(tokenizer.nextToken());
                    }
                }
            });
        }
    }

    /**
     * Runs netmon event processing on the executor thread, except for new
     * connection commands, which are handled directly.
     */
    private class NetworkMonitorObserverImpl implements NetworkMonitorObserver
    {

        /**
         * A new-connection command runs on the caller's thread and its result is returned; any
         * other event is queued and -1 is returned at once.
         */
        public int processNetworkMonitorEvent(final NetworkMonitorEvent event) throws CommException 
        {
            NetworkMonitorEventTask task = new NetworkMonitorEventTask(event);
            if (task.isNewConnectionCommand()) {
                return task.call();
            } else {
                executorService.execute(task);
                return -1;
            }
        }
    }

    /**
     * Wraps one remote record stream. The alive flag records whether the client touched the stream
     * since the waiting callback last checked it.
     */
    public class ProfilerStreamAdapter 
    {
        private ProfilerRecordStream stream;

        private ProfilerRecordBuffer buffer;

        /**
         * Once set, it never goes back to false; a CommException or a short batch that the remote
         * stream confirms as finished sets it.
         */
        private boolean endOfStream;

        private boolean alive;

        public ProfilerStreamAdapter(ProfilerRecordStream stream) 
        {
            alive = false;
            this.stream = stream;
            endOfStream = false;
        }

        /**
         * Marks activity before the end check, so even reads past the end keep the callback
         * waiting.
         */
        public ProfileDataRecord getNextRecord() 
        {
            alive();
            if (endOfStream) {
                return null;
            }

            try {
                return translate(stream.getNextRecord());
            } catch (CommException e) {
                endOfStream = true;
                throw new RuntimeException(
                    "Cannot retrieve profiler record: " + e.getMessage());
            }
        }

        public boolean isAlive() {
            return alive;
        }

        /**
         * Synchronized so that notifyAll holds the monitor; it wakes the callback waiting in
         * processProfileData, which then restarts its timeout.
         */
        private synchronized void alive() {
            alive = true;
            notifyAll();
        }

        /**
         * Called by the waiting callback while it holds this adapter's monitor.
         */
        public void resetAlive() {
            alive = false;
        }

        public ProfileDataRecord[] getNextRecords() 
        {
            alive();
            if (endOfStream) {
                return null;
            }

            // The buffer is created once and reused, so the caller gets fresh arrays while the
            // buffer is refilled on each call.
            if (buffer == null) {
                buffer = new ProfilerRecordBuffer(bufferSize);
            } else {
                //clear old records
                buffer.clear();
            }
            try {
                stream.getNextRecords(buffer);
            } catch (CommException e) {
                endOfStream = true;
                throw new RuntimeException(
                    "Cannot retrieve profiler record: " + e.getMessage());
            }

            int recordCount = buffer.getRecordCount();

            // With a bufferSize of 100, a batch of 37 makes it ask the remote stream whether it
            // has ended, while a full batch of 100 skips that check. A CommException from that
            // check propagates without setting endOfStream.
            if (recordCount < bufferSize) {
                endOfStream = isEndOfStream();
            }

            ProfileDataRecord[] records = new ProfileDataRecord[recordCount];

            for (int i = 0; i < recordCount; i++) {
                records[i] = translate(buffer.getRecord(i));
                // Signals activity after each record, so a long translation loop does not look
                // idle to the waiting callback.
                alive();
            }

            return records;
        }

        public boolean isEndOfStream() {
            alive();
            try {
                return stream.isEndOfStream();
            } catch (CommException e) {
                throw new RuntimeException(
                    "Could not determine state of profiler stream: " + e.getMessage());
            }
        }

        public void close() {
            alive();
            try {
                stream.close();
            } catch (CommException e) {
                throw new RuntimeException("Could not close profiler stream: " +
                    e.getMessage());
            }
        }

        /**
         * Copies each field one to one into the local record type.
         */
        private ProfileDataRecord translate(ProfilerRecord record) 
        {
            ProfileDataRecord result = new ProfileDataRecord();

            result.setBegin(record.getBegin());
            result.setCount(record.getCount());
            result.setCycles(record.getCycles());
            result.setCyclesIncludingKids(record.getCyclesIncludingKids());
            result.setDepth(record.getDepth());
            result.setEnd(record.getEnd());
            result.setId(record.getId());
            result.setInterruptCount(record.getInterruptCount());
            result.setInterruptTime(record.getInterruptTime());
            result.setMethod(record.getMethod());
            result.setParentId(record.getParentId());
            result.setPercent(record.getPercent());
            result.setPercentIncludingKids(record.getPercentIncludingKids());
            result.setTime(record.getTime());
            result.setTimeIncludingKids(record.getTimeIncludingKids());

            return result;
        }
    }

    public class ProfilerListenerAdapter implements ProfilerObserver 
    {
        private ProfileDataListener listener;

        public ProfilerListenerAdapter(ProfileDataListener listener) {
            this.listener = listener;
        }

        public void processProfileData(
            int type, 
            String name, 
            ProfilerRecordStream stream) throws CommException {

            // The pre-increment makes the first stream get id 1.
            int streamId = ++idCounter;

            ProfilerStreamAdapter adapter = new ProfilerStreamAdapter(stream);
            streamAdapters.put(streamId, adapter);

            // The listener receives only the id and must read through this outer adapter with it
            // before the wait below runs out.
            listener.processProfileData(type, name, streamId);
            /* waiting for JSE client to read snapshot:
               keeps waiting while the stream is accessed at least
               every 10 seconds, otherwise stops waiting */
            synchronized (adapter) {
                // The loop ends when closeStream has removed the id or when a wait passes with no
                // access.
                long timeout = PROFILER_SNAPSHOT_READ_TIMEOUT;
                while (streamAdapters.containsKey(streamId) && timeout > 0) {
                    long startTime = System.currentTimeMillis();
                    try {
                        // The wait releases the monitor so that alive() and closeStream can enter
                        // and notify. Example: a read after four seconds sets alive and notifies,
                        // so the flag is reset and a full ten-second wait starts again. Ten
                        // seconds with no access leaves alive false, sets timeout to 0 and returns
                        // while the stream is still registered.
                        adapter.wait(timeout);
                        if (adapter.isAlive()) {
                            adapter.resetAlive();
                            timeout = PROFILER_SNAPSHOT_READ_TIMEOUT;
                        } else {
                            timeout = 0;
                        }
                    } catch (InterruptedException e) {
                        // Only the elapsed time is deducted: an interrupt three seconds into a
                        // ten-second wait leaves seven seconds for the next wait.
                        timeout -= System.currentTimeMillis() - startTime;
                    }
                }
            }
        }
    }
}

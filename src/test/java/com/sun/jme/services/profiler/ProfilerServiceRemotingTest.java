package com.sun.jme.services.profiler;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The device's profiler calls back desktop observers over a loopback socket: profile data with
 * its record stream (read back from the device), VM trace messages and network monitor events.
 */
class ProfilerServiceRemotingTest {

    /**
     * These are volatile because they are written on the device's dispatching thread and read on
     * the test thread.
     */
    private volatile ProfilerObserver profilerObserver;
    private volatile LoggingObserver loggingObserver;
    private volatile NetworkMonitorObserver networkObserver;

    private static ProfilerRecord record(int id) {
        ProfilerRecord record = new ProfilerRecord();
        record.setId(id);
        record.setMethod("m" + id);
        record.setTime(1000L * id);
        return record;
    }

    @Test
    void observersReceiveDeviceCallbacks() throws Exception {
        // The device's profiler is a proxy. It stores the observers it is given, answers true for
        // isProfileDataAvailable, and returns null for every other call.
        ProfilerService deviceProfiler = (ProfilerService) Proxy.newProxyInstance(
                ProfilerService.class.getClassLoader(), new Class[] {ProfilerService.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "addProfilerObserver": profilerObserver = (ProfilerObserver) a[0]; break;
                        case "setLoggingObserver": loggingObserver = (LoggingObserver) a[0]; break;
                        case "setNetworkMonitorObserver": networkObserver = (NetworkMonitorObserver) a[0]; break;
                        case "isProfileDataAvailable": return true;
                    }
                    return null;
                });
        DefaultNamedObjectRegistry device = new DefaultNamedObjectRegistry();
        device.registerRemotableObject("Profiler", deviceProfiler, ProfilerService.class);
        DefaultNamedObjectRegistry desktop = new DefaultNamedObjectRegistry();
        desktop.registerObjectStubClass("Profiler", ProfilerService.class);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket desktopSocket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                Socket deviceSocket = server.accept()) {
            new Thread(RemotingHandler.createInstance(device, deviceSocket.getInputStream(),
                    deviceSocket.getOutputStream())::executeDispatchingLoop).start();
            RemotingHandler handler = RemotingHandler.createInstance(desktop, desktopSocket.getInputStream(),
                    desktopSocket.getOutputStream());
            new Thread(handler::executeDispatchingLoop).start();
            // All calls through this stub cross the socket to the proxy above.
            ProfilerService profiler = (ProfilerService) handler.getRemoteObjectReference("Profiler");
            assertTrue(profiler.isProfileDataAvailable());

            BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
            // This observer runs on the desktop, and each stream call goes back to the device. A
            // buffer of 2 takes m1 and m2, so the count is 2 and record 1 is m2. The next record
            // is the third, with time 3000, after which the stream is at its end, giving "1
            // snapshot 2 m2 3000 true".
            profiler.addProfilerObserver((type, data, stream) -> {
                ProfilerRecordBuffer buffer = new ProfilerRecordBuffer(2);
                stream.getNextRecords(buffer);
                received.add(type + " " + data + " " + buffer.getRecordCount() + " "
                        + buffer.getRecord(1).getMethod() + " " + stream.getNextRecord().getTime()
                        + " " + stream.isEndOfStream());
                stream.close();
            });
            profiler.setLoggingObserver(received::add);
            // The answer is connection type plus command type; for the event below that is 4 + 0 =
            // 4.
            profiler.setNetworkMonitorObserver(event -> event.getConnectionType() + event.getCommandType());

            List<ProfilerRecord> records = new ArrayList<ProfilerRecord>();
            for (int i = 1; i <= 3; i++) {
                records.add(record(i));
            }
            int[] next = {0};
            List<String> closed = new ArrayList<String>();
            // Called from the device side on the desktop observer. The stream stays on the device
            // and is read back remotely.
            profilerObserver.processProfileData(1, "snapshot", new ProfilerRecordStream() {
                public void close() {
                    closed.add("closed");
                }

                public ProfilerRecord getNextRecord() {
                    return records.get(next[0]++);
                }

                public void getNextRecords(ProfilerRecordBuffer buffer) {
                    // A record is consumed only if the buffer accepts it. Filling stops when
                    // addRecord returns false or the records run out.
                    while (next[0] < records.size() && buffer.addRecord(records.get(next[0]))) {
                        next[0]++;
                    }
                }

                public boolean isEndOfStream() {
                    // True once all three records have been handed out.
                    return next[0] == records.size();
                }
            });
            assertEquals("1 snapshot 2 m2 3000 true", received.poll(5, TimeUnit.SECONDS));
            // The close the desktop observer calls must reach this stream on the device.
            assertEquals(List.of("closed"), closed);

            // The \b separator has to pass the round trip unchanged.
            loggingObserver.processLoggingMessages("trace 1\btrace 2");
            assertEquals("trace 1\btrace 2", received.poll(5, TimeUnit.SECONDS));
            NetworkMonitorEvent event = new NetworkMonitorEvent();
            event.setConnectionType((byte) 4);
            event.setCommandType((byte) 0);
            assertEquals(4, networkObserver.processNetworkMonitorEvent(event));

            // A null observer is passed through to the device as null.
            profiler.setLoggingObserver(null);
            assertNull(loggingObserver);
        }
    }
}

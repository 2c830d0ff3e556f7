package com.sun.jme.toolkit.bridge.profiler;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.services.profiler.ProfilerObserver;
import com.sun.jme.services.profiler.ProfilerRecordStream;
import com.sun.jme.services.profiler.ProfilerService;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Job 1: stopping the profiler bridge's adapter ends the stream the device is serving. */
class ProfilerAdapterStopTest {

    @Test
    void stopClosesTheOpenStreamAndReleasesTheDevice() throws Exception {
        // Records, in order, the observer the adapter registers and the name of every call on the
        // stream; it holds at most four entries.
        BlockingQueue<Object> device = new ArrayBlockingQueue<>(4);
        ProfilerService service = (ProfilerService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ProfilerService.class}, (p, m, a) -> {
                    if (m.getName().equals("addProfilerObserver")) {
                        device.add(a[0]);
                    }
                    return null;
                });
        ProfilerRecordStream stream = (ProfilerRecordStream) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ProfilerRecordStream.class}, (p, m, a) -> {
                    device.add(m.getName());
                    // Reporting FALSE keeps the stream open, so only stop() can end it.
                    return m.getName().equals("isEndOfStream") ? Boolean.FALSE : null;
                });
        ProfilerAdapter adapter = new ProfilerAdapter(service, new AtomicInteger(-1));
        adapter.setBufferSize(10);
        BlockingQueue<Integer> streams = new ArrayBlockingQueue<>(1);
        adapter.addProfileDataListener((type, name, streamId) -> streams.add(streamId));
        // By now the adapter has registered its observer with the service.
        ProfilerObserver observer = (ProfilerObserver) device.poll();
        // processProfileData does not return while the stream is open, so it runs on its own
        // thread.
        Thread snapshot = new Thread(() -> {
            try {
                observer.processProfileData(0, "Worker", stream);
            } catch (Exception e) {
                device.add(e);
            }
        });
        snapshot.start();
        int id = streams.poll(5, TimeUnit.SECONDS);
        assertFalse(adapter.isEndOfStream(id));
        assertEquals("isEndOfStream", device.poll());

        // Stopping must close the open stream; close is the next stream call after the
        // isEndOfStream check. It must also let the snapshot thread return.
        adapter.stop();
        assertEquals("close", device.poll(5, TimeUnit.SECONDS));
        snapshot.join(2000);
        assertFalse(snapshot.isAlive());
        assertFalse(adapter.hasListeners());
        // After stop the stream id is no longer known to the adapter.
        assertThrows(IllegalArgumentException.class, () -> adapter.getNextRecords(id));
    }
}

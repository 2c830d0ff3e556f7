package com.galsatia.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsatia.misc.Watchdog2;

import devicehost.DeviceHost;
import devicestub.module.Io;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PortsVendorTest {

    @BeforeAll
    static void device() {
        DeviceHost.loadNatives();
    }

    /**
     * Builds the legacy Vector that the port constructors take, keeping argument order.
     */
    private static Vector vector(Object... items) {
        Vector v = new Vector();
        for (Object item : items) {
            v.addElement(item);
        }
        return v;
    }

    @Test
    void inputsReachListenersAndOutputsReachThePins() throws Exception {
        // Pins are bits in list order, so GPIO1 is bit 0 and GPIO2 is bit 1. Stub input index 1 is
        // GPIO2, so raising it gives value 2.
        InPort in = new InPort(vector("GPIO1", "GPIO2"));
        // The second vector holds one initial value per pin, so GPIO3 starts low.
        OutPort out = new OutPort(vector("GPIO3"), vector(Integer.valueOf(0)));
        try {
            BlockingQueue<Integer> values = new ArrayBlockingQueue<>(4);
            in.addListener(values::add);
            Io.setInput(1, true);
            assertEquals(2, values.poll(5, TimeUnit.SECONDS));
            assertEquals(2, in.getValue());
            out.setValue(1);
            // Stub index 2 is GPIO3, the only pin of this port.
            assertTrue(Io.level(2));
            assertEquals(1, out.getValue());
            // GPIO1 is held by the InPort above, so another port cannot claim it.
            assertThrows(IOException.class, () -> new OutPort(vector("GPIO1"), vector(Integer.valueOf(0))));
            assertThrows(IOException.class, () -> new InPort(vector("GPIO9")));
        } finally {
            in.release();
            out.release();
            // The stub input is put back low so later tests start from a known level.
            Io.setInput(1, false);
        }
    }

    @Test
    void adcDacAndPulseCounters() throws Exception {
        Io.setAdc(0, 1234);
        ADC adc = new ADC(0, 20);
        BlockingQueue<int[]> samples = new ArrayBlockingQueue<>(100);
        adc.addListener(samples::offer);
        assertEquals(1234, adc.getValue());
        // Listener samples arrive as arrays, and the first element carries the reading.
        assertEquals(1234, samples.poll(5, TimeUnit.SECONDS)[0]);
        adc.release();

        DAC dac = new DAC(0, 1000, 50);
        dac.setDutyCycle(75);
        assertEquals(75, Io.dacDutyCycle(0));
        dac.release();

        // The listener fires with 3 once three pulses are counted.
        LimitPulseCounter limit = new LimitPulseCounter(3);
        BlockingQueue<Integer> reached = new ArrayBlockingQueue<>(4);
        limit.addListener(reached::add);
        // A second counter is refused while the limit counter is held. After its release the
        // start/stop counter can be created.
        assertThrows(IOException.class, StartStopPulseCounter::new);
        Io.pulse(3);
        assertEquals(3, reached.poll(5, TimeUnit.SECONDS));
        limit.release();

        StartStopPulseCounter counter = new StartStopPulseCounter();
        counter.start();
        Io.pulse(5);
        assertEquals(5, counter.stop());
        counter.release();
    }

    @Test
    void watchdogStartsIsKickedAndStops() {
        Watchdog2 watchdog = new Watchdog2();
        assertThrows(IllegalStateException.class, watchdog::kick);
        // A positive value arms the watchdog and 0 disarms it. Kicking is allowed only while
        // armed, and negative values are rejected.
        watchdog.start(30);
        watchdog.kick();
        watchdog.start(0);
        assertThrows(IllegalStateException.class, watchdog::kick);
        assertThrows(IllegalArgumentException.class, () -> watchdog.start(-1));
    }
}

// Stand-in for the module's I/O hardware (natives of InPort, OutPort, ADC, DAC and the pulse counters): GPIO lines, ADC values and counters in memory.
package devicestub.module;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Io {

    static final int PINS = 26, ADCS = 2, DACS = 1;

    private static final Object lock = new Object();
    /** Owner of each pin: null when free, else a port handle, or AT for a pin opened with ^SCPIN. */
    private static final Integer[] owner = new Integer[PINS];
    private static final boolean[] output = new boolean[PINS];
    private static final boolean[] level = new boolean[PINS];
    private static final Integer AT = -1;
    private static final Map<Integer, int[]> ports = new HashMap<>();
    private static final Map<Integer, Boolean> polling = new HashMap<>();
    private static final Map<Integer, Channel> pinPolling = new HashMap<>();
    private static final int[] adc = new int[ADCS];
    private static final int[] adcInterval = { -1, -1 };
    private static final int[] dacFrequency = new int[DACS], dacDuty = { -1 };
    private static int nextPort = 1;
    private static int wakeups;
    private static boolean driver;
    /** Pulse counter: 0 free, 1 limit counter, 2 start/stop counter. */
    private static int counterKind;
    private static boolean counting;
    private static int pulses;
    private static int limit;

    private Io() {
    }

    // ---- the device's controls, for the host and tests ----

    /** Drives input pin index (0 = GPIO1) from outside. */
    public static void setInput(int index, boolean high) {
        Channel poller;
        synchronized (lock) {
            if (level[index] == high) {
                return;
            }
            level[index] = high;
            poller = pinPolling.get(index);
            lock.notifyAll();
        }
        if (poller != null) {
            poller.urc("^SCPOL: " + index + "," + (high ? 1 : 0));
        }
    }

    /** @return the level of pin index (0 = GPIO1) */
    public static boolean level(int index) {
        synchronized (lock) {
            return level[index];
        }
    }

    /** The voltage on an ADC input, in mV. */
    public static void setAdc(int channel, int millivolts) {
        synchronized (lock) {
            adc[channel] = millivolts;
        }
    }

    /** @return the duty cycle a DAC channel puts out, -1 while closed */
    public static int dacDutyCycle(int channel) {
        synchronized (lock) {
            return dacDuty[channel];
        }
    }

    /** Pulses arrive at the counter input. */
    public static void pulse(int count) {
        synchronized (lock) {
            if (counting) {
                pulses += count;
                lock.notifyAll();
            }
        }
    }

    // ---- InPort ----

    public static int openInPort(int[] pinIndex, int numIndex) throws IOException {
        return openPort(pinIndex, numIndex, false, null);
    }

    public static void closeInPort(int port) throws IOException {
        closePort(port);
    }

    public static void startInPortPolling(int port) throws IOException {
        synchronized (lock) {
            port(port);
            polling.put(port, true);
        }
    }

    public static void stopInPortPolling(int port) throws IOException {
        synchronized (lock) {
            port(port);
            polling.put(port, false);
            lock.notifyAll();
        }
    }

    public static int getInPortValue(int port) throws IOException {
        synchronized (lock) {
            return value(port(port));
        }
    }

    /** Blocks until the port's value differs from portValue or notifyListener is called, or polling stops. */
    public static int waitListener(int port, int portValue) throws IOException {
        synchronized (lock) {
            int seen = wakeups;
            while (value(port(port)) == portValue && seen == wakeups && Boolean.TRUE.equals(polling.get(port))) {
                waitLock();
            }
            return value(port(port));
        }
    }

    public static void notifyListener(int port) throws IOException {
        synchronized (lock) {
            wakeups++;
            lock.notifyAll();
        }
    }

    // ---- OutPort ----

    public static int openOutPort(int[] pinIndex, int[] pinValue, int num) throws IOException {
        return openPort(pinIndex, num, true, pinValue);
    }

    public static void closeOutPort(int port) throws IOException {
        closePort(port);
    }

    public static void setOutPortValue(int port, int value) throws IOException {
        synchronized (lock) {
            int[] pins = port(port);
            for (int i = 0; i < pins.length; i++) {
                level[pins[i]] = (value & (1 << i)) != 0;
            }
        }
    }

    public static int getOutPortValue(int port) throws IOException {
        synchronized (lock) {
            return value(port(port));
        }
    }

    /** Instance hook of InPort, OutPort, ADC, DAC and the pulse counters; nothing to free here. */
    public static void finalize_2(Object port) {
    }

    private static int openPort(int[] pinIndex, int num, boolean out, int[] values) throws IOException {
        synchronized (lock) {
            for (int i = 0; i < num; i++) {
                if (owner[pinIndex[i]] != null) {
                    throw new IOException("GPIO" + (pinIndex[i] + 1) + " is already used");
                }
            }
            int port = nextPort++;
            int[] pins = new int[num];
            for (int i = 0; i < num; i++) {
                pins[i] = pinIndex[i];
                owner[pins[i]] = port;
                output[pins[i]] = out;
                if (out) {
                    level[pins[i]] = values[i] != 0;
                }
            }
            ports.put(port, pins);
            return port;
        }
    }

    private static void closePort(int port) throws IOException {
        synchronized (lock) {
            for (int pin : port(port)) {
                owner[pin] = null;
            }
            ports.remove(port);
            polling.remove(port);
            lock.notifyAll();
        }
    }

    private static int[] port(int port) throws IOException {
        int[] pins = ports.get(port);
        if (pins == null) {
            throw new IOException("port " + port + " is not open");
        }
        return pins;
    }

    /** Bit i is the level of the port's i-th pin. */
    private static int value(int[] pins) {
        int value = 0;
        for (int i = 0; i < pins.length; i++) {
            value |= level[pins[i]] ? 1 << i : 0;
        }
        return value;
    }

    // ---- pins over AT (^SPIO, ^SCPIN, ^SGIO, ^SSIO, ^SCPOL) ----

    static void driver(boolean open) {
        synchronized (lock) {
            driver = open;
        }
    }

    static void openPin(int pin, boolean out, boolean initial) throws IOException {
        synchronized (lock) {
            if (!driver || owner[pin] != null) {
                throw new IOException("GPIO" + (pin + 1) + " not available");
            }
            owner[pin] = AT;
            output[pin] = out;
            if (out) {
                level[pin] = initial;
            }
        }
    }

    static void closePin(int pin) throws IOException {
        synchronized (lock) {
            atPin(pin);
            owner[pin] = null;
            pinPolling.remove(pin);
        }
    }

    static boolean pin(int pin) throws IOException {
        synchronized (lock) {
            atPin(pin);
            return level[pin];
        }
    }

    static void setPinOutput(int pin, boolean high) throws IOException {
        synchronized (lock) {
            atPin(pin);
            if (!output[pin]) {
                throw new IOException("GPIO" + (pin + 1) + " is an input");
            }
            level[pin] = high;
        }
    }

    static void pollPin(Channel c, int pin, boolean on) throws IOException {
        synchronized (lock) {
            atPin(pin);
            if (on) {
                pinPolling.put(pin, c);
            } else {
                pinPolling.remove(pin);
            }
        }
    }

    private static void atPin(int pin) throws IOException {
        if (owner[pin] != AT) {
            throw new IOException("GPIO" + (pin + 1) + " is not open");
        }
    }

    // ---- ADC ----

    public static void nativeOpen(int channel, int interval) throws IOException {
        synchronized (lock) {
            adcChannel(channel);
            if (adcInterval[channel] >= 0) {
                throw new IOException("ADC " + channel + " is already open");
            }
            adcInterval[channel] = interval;
        }
    }

    public static void nativeClose(int channel) throws IOException {
        synchronized (lock) {
            adcChannel(channel);
            adcInterval[channel] = -1;
            lock.notifyAll();
        }
    }

    public static int nativeGetValue(int channel) throws IOException {
        synchronized (lock) {
            adcChannel(channel);
            return adc[channel];
        }
    }

    /** Takes one sample after the channel's interval; returns 0 when cancelled, closed or sampling is off (interval 0). */
    public static int nativeWaitValues(int channel, int[] posBuffer) {
        synchronized (lock) {
            int seen = wakeups;
            long due = System.currentTimeMillis() + Math.max(adcInterval[channel], 0);
            while (adcInterval[channel] >= 0 && seen == wakeups
                    && (adcInterval[channel] == 0 || System.currentTimeMillis() < due)) {
                waitLock(adcInterval[channel] == 0 ? 0 : Math.max(1, due - System.currentTimeMillis()));
            }
            if (adcInterval[channel] <= 0 || seen != wakeups) {
                return 0;
            }
            posBuffer[0] = adc[channel];
            return 1;
        }
    }

    public static void nativeCancelWaitValues(int channel) {
        synchronized (lock) {
            wakeups++;
            lock.notifyAll();
        }
    }

    private static void adcChannel(int channel) throws IOException {
        if (channel < 0 || channel >= ADCS) {
            throw new IOException("no ADC channel " + channel);
        }
    }

    // ---- DAC ----

    public static void nativeOpen(int channel, int frequency, int dutyCycle) throws IOException {
        synchronized (lock) {
            dacChannel(channel);
            dacFrequency[channel] = frequency;
            dacDuty[channel] = dutyCycle;
        }
    }

    public static void nativeCloseDac(int channel) throws IOException {
        synchronized (lock) {
            dacChannel(channel);
            dacDuty[channel] = -1;
        }
    }

    public static void nativeSetDutyCycle(int channel, int dutyCycle) throws IOException {
        synchronized (lock) {
            dacChannel(channel);
            if (dacDuty[channel] < 0) {
                throw new IOException("DAC " + channel + " is not open");
            }
            dacDuty[channel] = dutyCycle;
        }
    }

    public static int nativeGetDutyCycle(int channel) throws IOException {
        synchronized (lock) {
            dacChannel(channel);
            return dacDuty[channel];
        }
    }

    public static int nativeGetFrequency(int channel) throws IOException {
        synchronized (lock) {
            dacChannel(channel);
            return dacFrequency[channel];
        }
    }

    private static void dacChannel(int channel) throws IOException {
        if (channel < 0 || channel >= DACS) {
            throw new IOException("no DAC channel " + channel);
        }
    }

    // ---- pulse counters (one counter input) ----

    public static void openLimitPctr(int limit) throws IOException {
        synchronized (lock) {
            openCounter(1);
            Io.limit = limit;
            pulses = 0;
            counting = true;
        }
    }

    public static void closeLimitPctr() throws IOException {
        closeCounter(1);
    }

    public static void stopLimitPctr() throws IOException {
        synchronized (lock) {
            counter(1);
            counting = false;
        }
    }

    /** Blocks until the limit is reached, then counts anew; returns the pulses counted, or 0 when woken. */
    public static int waitListener() throws IOException {
        synchronized (lock) {
            counter(1);
            int seen = wakeups;
            while (pulses < limit && seen == wakeups) {
                waitLock();
            }
            if (pulses < limit) {
                return 0;
            }
            int count = pulses;
            pulses = 0;
            return count;
        }
    }

    public static void notifyListener() throws IOException {
        synchronized (lock) {
            wakeups++;
            lock.notifyAll();
        }
    }

    public static void openStartStopPctr() throws IOException {
        synchronized (lock) {
            openCounter(2);
            pulses = 0;
        }
    }

    public static void closeStartStopPctr() throws IOException {
        closeCounter(2);
    }

    public static void startStartStopPctr() throws IOException {
        synchronized (lock) {
            counter(2);
            pulses = 0;
            counting = true;
        }
    }

    public static void resumeStartStopPctr() throws IOException {
        synchronized (lock) {
            counter(2);
            counting = true;
        }
    }

    public static int stopStartStopPctr() throws IOException {
        synchronized (lock) {
            counter(2);
            counting = false;
            return pulses;
        }
    }

    public static int getStartStopPctrValue() throws IOException {
        synchronized (lock) {
            counter(2);
            return pulses;
        }
    }

    private static void openCounter(int kind) throws IOException {
        if (counterKind != 0) {
            throw new IOException("the pulse counter is already used");
        }
        counterKind = kind;
    }

    private static void closeCounter(int kind) throws IOException {
        synchronized (lock) {
            counter(kind);
            counterKind = 0;
            counting = false;
            lock.notifyAll();
        }
    }

    private static void counter(int kind) throws IOException {
        if (counterKind != kind) {
            throw new IOException("the pulse counter is not open");
        }
    }

    private static void waitLock() {
        waitLock(0);
    }

    private static void waitLock(long millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted");
        }
    }
}

/*
 * Owns one ADSampler and one thread per A/D channel, starting, continuing and stopping them, and
 * turns each buffer a sampler delivers into an event dispatched through the ICopDriver.
 * setFuelSampling configures fuel monitoring and registers this object for "fuel" events.
 * handleEvent then starts stationary or moving fuel measurements, and adSample uses the wait and
 * status flags to switch the oc pin's mode around those rounds. In the average modes the buffer is
 * reduced to its trimmed average before dispatch.
 */
package fi.elvelix.aseries.system.io.ad;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.io.AdInput;
import fi.elvelix.a1.system.io.IIoManager;
import fi.calnovan.collect.IntObjectMap;

public class AdSampleControl implements IAdSampleControl, IEventListener, IAdSampleController {

	private int m_fuelMonitor;
	private boolean outOcWaitStatus;
	private boolean outOcStatus;
	private int m_fuelPin;
	private int m_ocPin;
	/**
	 * Static, so a configured interval is shared by every instance.
	 */
	private static int FUEL_SAMPLE_INTERVAL = 1000;
	ICopDriver m_cop;
	IntObjectMap samplers = new IntObjectMap(1,1);
	private IntObjectMap samplerThreads = new IntObjectMap(1,1);
	private IIoManager m_io;
	public AdSampleControl(ICopDriver p_cop, IIoManager p_io) {
		m_cop = p_cop;
		m_io = p_io;
	}
	
	public void setFuelSampling(int conf, int fuelPin, int ocPin) {
		// The low byte picks the mode; bits above it, when set, give the interval in tenths of a
		// second, e.g. conf 0x0502 gives mode 2 and 5 * 100 = 500 ms.
		m_fuelMonitor = conf & 0xFF;
		if ((conf & 0xFFFF00) != 0) {
			FUEL_SAMPLE_INTERVAL = (conf >> 8) * 100;
		}
		m_fuelPin = fuelPin;
		m_ocPin = ocPin;
		if (m_fuelMonitor == FUEL_MONITORING_AP_COLLECTOR_FUEL_MONITORING_SYSTEM) {
			m_cop.addEventListener("fuel", this);
			setPinMode(m_ocPin, false);
			// With ignition on, a stationary measurement starts at once instead of waiting for an
			// event.
			if (m_io.getIgnState() == true) {
				measureFuelLevel(FUEL_MONITORING_SAMPLES_AP_COLLECTOR_STATIONARY, 0, 1);
			}
		} else if (m_fuelMonitor == FUEL_MONITORING_AP_COLLECTOR_AVERAGE_VALUE_CREATOR) {
			m_cop.addEventListener("fuel", this);
			setPinMode(m_ocPin, false);
			if (m_io.getIgnState() == true) {
				measureFuelLevel(FUEL_MONITORING_SAMPLES_AP_COLLECTOR_STATIONARY, 0, 1);
			}
		}
	}
	
	public void updateWithData(int channel, AdInput adInput) {
		ADSampler s = (ADSampler) samplers.getHashed(channel);
		if (s != null)
			s.getLatestValue(adInput);
	}
	
	public void measureFuelLevel(int samples, int pause, int rounds) {
		// Mode 2 stores latest values and averages them; any other nonzero mode stores max values
		// with type 0; mode 0 starts nothing.
		if (m_fuelMonitor == FUEL_MONITORING_AP_COLLECTOR_AVERAGE_VALUE_CREATOR) {
			startSampling(m_fuelPin, FUEL_SAMPLE_INTERVAL, samples, pause, rounds, false, true, AD_SAMPLER_TYPE_AVERAGE);
		} else if (m_fuelMonitor != 0) {
			startSampling(m_fuelPin, FUEL_SAMPLE_INTERVAL, samples, pause, rounds, true, true, 0);
		}
	}
	
    public synchronized boolean startSampling(int ioId, int interval, int bufsize, int delay, int numb, boolean max, boolean startTH, int type) {
		ADSampler s = (ADSampler) samplers.getHashed(ioId);
		if (s == null) {
			s = new ADSampler(this, m_io);
			// The type is set only when the sampler is first created; later calls keep it.
			s.setTypeOfSampler(type);
			samplers.putHashed(ioId, s);
		}
		Thread t = (Thread) samplerThreads.getHashed(ioId);
		// Returns false while the sampler runs or its last thread is alive. With startTH false the
		// sampler is only initialized, and continueSampling can start it later.
		if (s.isSampling() == false && (t == null || t.isAlive() == false)) {
			s.initialize(ioId, interval, bufsize, delay, numb, max);
			if (startTH) {
				t = new Thread(s);
				samplerThreads.putHashed(ioId, t);
				t.start();
			}
			return true;
		}
		return false;
	}
	

	public synchronized boolean continueSampling(int ioId) {
		ADSampler s = (ADSampler) samplers.getHashed(ioId);
		Thread t = (Thread) samplerThreads.getHashed(ioId);
                try {
                    // Does not re-initialize, so run() reuses the last settings; an unknown ioId
                    // throws here and yields false.
                    if (s.isSampling() == true || (t != null && t.isAlive())) 
                            return false;
                    t = new Thread(s);
                    samplerThreads.putHashed(ioId, t);
                    t.start();
                    return true;
                } catch (Exception e) { return false; }
	}
        
	public boolean isSampling(int ioId) {
            try {
		ADSampler s = (ADSampler) samplers.getHashed(ioId);
		return s.isSampling();
            } catch (Exception e) { }
            return false;
	}
        
    public int[] stopSampling(int ioId, boolean stop) {
        try {
		ADSampler s = (ADSampler) samplers.getHashed(ioId);
                int [] ret = s.stop();
                // A stopped sampler's thread is about to end, so a new start is not refused.
                synchronized (this) { samplerThreads.putHashed(ioId, null); }
                // With stop set, a running sampler's partial buffer is dispatched as the final
                // one; its unfilled tail stays zero. An unknown ioId returns null.
                if (stop && ret != null) {
                    adSample(ioId, ret, false, (((ADSampler)samplers.getHashed(ioId)).getType()));
                }
                return ret;
            } catch (Exception e) { }
        return null;
	}
	
	public void adSample(int ch, int buf[], boolean more, int type) {
		int oc = 30;
		float avg = 0;
		// Event type 8 sets outOcWaitStatus, so the next fuel buffer calls setPinMode(true); the
		// first later buffer with more=false calls setPinMode(false).
		if (ch == m_fuelPin && m_fuelMonitor == FUEL_MONITORING_AP_COLLECTOR_FUEL_MONITORING_SYSTEM) {
			if (outOcWaitStatus == true) {
				outOcStatus = true;
				outOcWaitStatus = false;
				setPinMode(m_ocPin, true);
			} else {
				if (outOcStatus == true && more == false) {
					setPinMode(m_ocPin, false);
					outOcStatus = false;
				}
			}
		} else if (ch == m_fuelPin && m_fuelMonitor == FUEL_MONITORING_AP_COLLECTOR_AVERAGE_VALUE_CREATOR) {
			if (outOcWaitStatus == true) {
				outOcStatus = true;
				outOcWaitStatus = false;
				setPinMode(m_ocPin, true);
			} else {
				if (outOcStatus == true && more == false) {
					setPinMode(m_ocPin, false);
					outOcStatus = false;
				}
			}
			avg = averageSamples(buf);
			int [] tmpBuf = {(int)avg};
			buf = tmpBuf;
		} else if (type == AD_SAMPLER_TYPE_AVERAGE) {
			avg = averageSamples(buf);
			int [] tmpBuf = {(int)avg};
			buf = tmpBuf;
		}
		// oc is the event code; floatValue is added only for a nonzero average.
		if (ch == m_fuelPin) {
			oc = 31;
		}
		SimpleEvent event = new SimpleEvent(oc, 1954846341, new Integer(ch), buf);
		event.getParameters().putHashed(-1422950650, more ?  Boolean.TRUE : Boolean.FALSE);
		if (avg != 0)
			event.getParameters().put("floatValue", new Float(avg));
		m_cop.dispatchEvent(event); 
	}

	// Drops the largest and the smallest sample before averaging when there are at least 10 samples
	private float averageSamples(int[] buf) {
		// E.g. samples 1..10: indices 9 and 0 are skipped and 2..9 average to 5.5. Fewer than 10
		// samples are averaged whole.
		if (buf.length >= 10) {
			int[] arr = new int[buf.length-2];
			int maxind = findMax(buf);
			int minind = findMin(buf);
			int filled = 0;
			int i = 0;
			while (filled < arr.length) {
				if (i != maxind && i != minind) {
					arr[filled++] = buf[i];
				}
				i++;
			}
			buf = arr;
		}
		return calculateAverage(buf);
	}
	
	private float calculateAverage(int[] buf) {
		float v = 0;
		for (int i = 0; i < buf.length; i++) {
			v = v + (float)buf[i];
		}
		// An empty buffer gives 0/0, which is NaN in float.
		return v/buf.length;
	}

	private int findMin(int[] buf) {
		int ind = -1;
		int v = Integer.MAX_VALUE;
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] < v) {
				ind = i;
				v = buf[i];
			}
		}
		return ind;
	}

	private int findMax(int[] buf) {
		int ind = -1;
		int v = Integer.MIN_VALUE;
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] > v) {
				ind = i;
				v = buf[i];
			}
		}
		return ind;
	}

	public void setPinMode(int pin, boolean out) {
		try {
			m_io.getIoConfigurationInterface().setOutputSettingType(pin, out);
			// Settings are committed with finalize(false); any failure is ignored.
			m_io.getIoConfigurationInterface().finalize(false);
		} catch (Exception e) {
		}
	}

	public void handleEvent(IEvent event) {
		// Only modes 1 and 2 react. Type 7 clears the pending switch, calls setPinMode(false) and
		// measures 10 samples once. Type 8 measures 30 samples over 2 rounds with a 30000 ms
		// pause. startSampling refuses while a fuel sampler runs, so either request may be
		// dropped.
		if (m_fuelMonitor == FUEL_MONITORING_AP_COLLECTOR_FUEL_MONITORING_SYSTEM || m_fuelMonitor == FUEL_MONITORING_AP_COLLECTOR_AVERAGE_VALUE_CREATOR) {
			if (event.getEventType() == 7) {
				outOcWaitStatus = false;
				setPinMode(m_ocPin, false);
				measureFuelLevel(FUEL_MONITORING_SAMPLES_AP_COLLECTOR_STATIONARY,0, 1);
			} else if (event.getEventType() == 8) {
				outOcWaitStatus = true;
				measureFuelLevel(FUEL_MONITORING_SAMPLES_AP_COLLECTOR_MOVING, 30000, 2);
			}
		}
	}	
}

/*
 * Samples one A/D channel on its own thread, filling a buffer of readings and handing each full
 * buffer to an IAdSampleControl callback. initialize must run before the thread starts, since it
 * takes the reader from the IIoManager and sets the buffer size, wait interval, round count and
 * round pause. run() takes one reading per interval under LOCK, repeats for the requested rounds
 * and ends itself after the last one. stop() ends it early, returning the partly filled buffer and
 * waking the waiting thread through LOCK.
 */
package fi.elvelix.aseries.system.io.ad;

import fi.elvelix.a1.system.io.AdInput;
import fi.elvelix.a1.system.io.IIoManager;

public class ADSampler implements Runnable {

	private Object LOCK = new Object();
	
	private AdInput ad = new AdInput();
	private AdInput adClear = new AdInput();
	private IAdSampleControl control;
	
        /**
         * Milliseconds run() waits on LOCK between readings.
         */
        private int m_interval;
        private int m_bufsize;
        private int [] m_buf;
        private boolean m_run;
        private boolean m_max;
        /**
         * Milliseconds slept between rounds while LOCK is held, so stop() blocks on LOCK until the
         * pause ends.
         */
        private int m_delay;
        private int m_numb;
        /**
         * Rounds still to go after the current one; run() starts it at m_numb - 1.
         */
        private int m_num_count;
        private int m_type; 
        private int m_ioId;
        private int counter;
	private IIoManager m_io;
        
// The last parameter is a manager where to find free IAdReader.
	public ADSampler(IAdSampleControl control, IIoManager m_io) { 
		this.control = control;
		this.m_io = m_io;
	}
	
// interval is the delay between samples, bufsize is the number of samples to read
	public void initialize(int m_ioId, int interval, int bufsize, int delay, int numb, boolean max) {
		this.m_interval = interval;
		this.m_bufsize = bufsize;
		this.m_max = max;
		this.m_ioId = m_ioId;
// Aquire IAdReader from the manager
		cmd = m_io.getAdReader(true);
// Send a Reset command once to prevent first measurement to cause some error (Ad input must be released)
                cmd.setReset(m_ioId, true);
		ad.setChannelNumber(m_ioId);
		adClear.setChannelNumber(m_ioId);
                this.m_delay = delay;// Delay in ms
                this.m_numb = numb;
                // A round count of zero or less is raised to one, so at least one round is run.
                if (this.m_numb <= 0)
                    this.m_numb = 1;
	}
	
	public void getLatestValue(AdInput adInput) {
		ad.copy(adInput);
	}

        
// Set run flag to false and wake up run thread if it falls asleep befor sending the return sample
	public int[] stop() {
                int [] ret = null;
                if (m_run) {
                    ret = m_buf;
                    m_run = false;
                    synchronized (LOCK) {
                        LOCK.notify();
                    }
                }
		return ret;
	}
	
        public boolean isSampling() {
            return m_run;
        }
        
	public void run() {
                counter = 0; 
                m_run = true;
                m_buf = new int[m_bufsize];
                m_num_count = m_numb - 1;
		try {
			// A throwaway read into adClear comes before the first stored sample; any failure is
			// ignored.
			cmd.readAd(m_ioId, adClear);
		} catch (Exception e) {
		}
		while (m_run) {
			synchronized (LOCK) {
				try {
                                    	try {
                                            ad = cmd.readAd(m_ioId, ad);
                                            if(m_max)
                                                m_buf[counter++] = ad.getMaxValue();
                                            else
                                                m_buf[counter++] = ad.getLatestValue();
                                        } catch(Exception e) {
                                        }
                                        if (counter >= m_bufsize) {
                                            control.adSample(ad.getChannelNumber(), m_buf, m_num_count > 0, m_type);
                                            // Post-decrement check. With numb 2, the first full
                                            // buffer reports more=true and drops the count from 1
                                            // to 0; the second reports more=false and ends the
                                            // loop.
                                            if (m_num_count-- <=0) {
                                                m_run = false;
                                                break;
                                            }
                                            m_buf = new int[m_bufsize];
                                            counter = 0;
                                            Thread.sleep(m_delay); //makes longer delays before new sampling
                                            cmd.readAd(m_ioId, adClear);
                                        }
                                        // Skipped once stopped; otherwise the notify in stop()
                                        // cuts this wait short.
                                        if(m_run)
                                            LOCK.wait(m_interval);
                                } 
                                catch (Exception e) {
					// Any other failure, including an interrupt during sleep or wait, ends
					// sampling.
					System.out.println("ADSampler exception:" + e);
                                        m_run = false;
				}
			}
		}
	}

        public synchronized void setTypeOfSampler(int type) {
            m_type = type;
        }
        
        public int getType() {
            return m_type;
        }
	private IAdReader cmd;
}

package com.galsatia.io;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class LimitPulseCounter represents a pulse counter with programmable target.
 * 
 * Note: it is not possible to use the same pulse counter at the same time as this one.
 * 
 * 
 */

public class LimitPulseCounter {

    
	private LimitPulseCounterListenerList m_listenerList;
	private int  counter = -1;
	private int  counterLimit;
	private ListenThread CountingLT = null;
	/**
	 * This lock is static, so constructors on different instances also run one at a time.
	 */
	private static Object lock = new Object(); // Serialises the opening of pulse counters

	/**
	 * Opens the pulse counter and sets the target. Once the pulse 
	 * counter reaches the target it stops counting and calls the
	 * listeners *
	 * 
	 * @param counterLimit
	 *            the limit from which on the counter stops
	 * @exception IOException
	 *            if an error occurs during the initialisation of the pulse 
	 * 			  counter.
	 */
	public LimitPulseCounter(int counterLimit) throws IOException{
		synchronized(lock){
		// The native counter opens before any Java state is set up. If it throws, the constructor
		// fails without starting a thread.
		openLimitPctr(counterLimit);
		this.counterLimit = counterLimit;
		// counter is set to 1 while open and -1 after release. It is not a pulse count.
		this.counter = 1;
		try {
			// Set up Listener
      m_listenerList = new LimitPulseCounterListenerList();
			CountingLT = new ListenThread (this);
			CountingLT.start();
			try {
                        CountingLT.waitForStart();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// catches runtime exceptions from thread start
			e.printStackTrace();
			// Release runs before rethrowing, so the native counter opened above is closed on
			// failure.
			this.release();
			throw(new IOException());
		}
	}
}

	/**
	 * Releases the resource for further use. This means the pulse counter
	 * is closed and unavailable for any kind of use.
	 * <p>
	 * If you acquire such a resource, always use this method to release it when
	 * you have finished using it. It is in the calling application's interest to
	 * do so, otherwise the operating system has to do the clean-up work. It
	 * might not do that the way you would expect (to judge by experience).
	 * 
	 * @exception IOException
	 *                if an error occurs during the release of the resource
	 */
	 /**
	   *<br> After a pulse counter has been released , it could not be used again. If you want to use
	   * the same pin again, you have to acquire the resource first.
	  */
	
	public void release() throws IOException {

		try{
      if (m_listenerList != null) {
          // Listeners are cleared first, so a limit event arriving while the thread stops is not
          // delivered.
          m_listenerList.clearListener();
      }
      if (CountingLT != null) {
          CountingLT.interrupt();
          // The native counter closes only after the listen thread has exited. An interrupted join
          // is only printed, and the close still runs.
          CountingLT.join();
      }
		}
		catch(InterruptedException e)
		{
      System.out.println(e);
		}
		closeLimitPctr();
		this.counter = -1;
	}

	/**
	 * Stops the pulse counter's counting process. (The Limit is not changed!)
	 * @exception IOException If stopping goes wrong.
	 */
	public void stop() throws IOException {
		// Here counting stops before the thread is stopped, the reverse of release(). The native
		// counter stays open, so release() is still needed.
		stopLimitPctr();
		 try{
		      m_listenerList.clearListener();
		      CountingLT.interrupt();
		      CountingLT.join();
		    }
		    catch(InterruptedException e)
		    {
		     System.out.println(e); 
		    }
	}
	
	/**
	 * Get actual Limit from Pulse Counter
	 * @return limit
	 */
	public int getLimit() throws IOException {
		return this.counterLimit;
	}

	/**
	 * Add a listener to the pulse counter.
	 */
	public void addListener(LimitPulseCounterListener listener){
    m_listenerList.addListener(listener);
  }

	/**
	  * Remove a listener from the pulse counter.
	  */
	public void removeListener(LimitPulseCounterListener listener){
    m_listenerList.removeListener(listener);
  }

	/**
	 * Remove all listeners from the pulse counter.
	 */
	public void clearListener(){
    m_listenerList.clearListener();
  }

	/**
	 * Called by the listen thread when the limit of the LimitPulseCounter was reached.
	 */
	private void listenerEvent(int cnt){

		 try{
		      m_listenerList.callListeners(cnt);
		    }
		    catch(IOException e)
		    {
		      System.out.println(e);
		    }
	}

	private class ListenThread extends Thread {

			private final LimitPulseCounter limitPulseCounter;
			private volatile boolean  m_Interrupted;
			private boolean m_Started;

			public ListenThread(LimitPulseCounter pulseCounter){
			  limitPulseCounter = pulseCounter;
				m_Interrupted = false;
				m_Started = false;
			}
      
      public void run(){
				setPriority(Thread.MAX_PRIORITY);
        synchronized(this)
        {
					m_Started = true;
					notifyAll();
        }
				int cnt;
        try {
          while(!m_Interrupted)
          {
            // This blocks in native code until the limit is reached or notifyListener wakes it.
            // The returned count is passed to listeners unchanged.
            cnt=waitListener();
						// A wake-up caused by interrupt() breaks the loop instead of calling
						// listeners.
						if(m_Interrupted) break;
						limitPulseCounter.listenerEvent(cnt);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      
      // Block until thread is ready
      public synchronized void waitForStart() throws InterruptedException {
				while(!m_Started)
					wait();
      }
      
      // For interrupt of native call
      public void interrupt(){
        // set flag
        m_Interrupted = true;
        // Interrupt needs to use this, because native Thread handling...
        try {
          notifyListener();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
  }
  
  private class LimitPulseCounterListenerList {
    private Hashtable m_listenerTable = new Hashtable(10);

    LimitPulseCounterListenerList() {
    }

    public synchronized void addListener(LimitPulseCounterListener listener) {
      m_listenerTable.put(listener, listener);
    }

    public synchronized void removeListener(LimitPulseCounterListener listener) {
      m_listenerTable.remove(listener);
    }

    public synchronized void clearListener() {
      m_listenerTable.clear();
    }

		/**
		 *  The method synchronises only the construction of the listener array.
		 *
		 *  1. copy the listeners into an array while holding the lock
		 *  2. call the listeners without holding the lock
		 *
		 */
    public void callListeners(int val) throws IOException{

    	LimitPulseCounterListener []vec = null;
    	int num = 0;

    	synchronized(this)
    	{
    		num = m_listenerTable.size();
    		if (num > 0)
    		{
					vec = new LimitPulseCounterListener[num];
    			int i=0;
    			for (java.util.Enumeration e = m_listenerTable.elements(); e.hasMoreElements();) {
    				LimitPulseCounterListener any = (LimitPulseCounterListener) e.nextElement();
    				vec[i] = any;
    				i++;
    			}
    		}
    	}

    	for(int i=0; i<num; i++)
    		vec[i].limitReached(val);

    }
  }

	private static native void openLimitPctr(int limit) throws IOException;
	private static native void closeLimitPctr() throws IOException;
	private static native void stopLimitPctr() throws IOException;
	private static native int waitListener() throws IOException;
	private native static void notifyListener() throws IOException;
	private native void finalize_2();
	
}

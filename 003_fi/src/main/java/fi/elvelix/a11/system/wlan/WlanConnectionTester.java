/*
 * Stress-tests TCP connection setup over the access point named in the connection strings, from
 * its own thread. run() calls openAndCloseTcpConnections() again and again; each call holds
 * fifteen sockets open at once. This continues until an exception whose message contains "-137"
 * appears. It then calls openAndCloseTcp() once per second until a single connection succeeds,
 * prints how many attempts each phase took, pauses 30 s and starts over. release(), called from
 * another thread, clears the volatile m_run flag and interrupts the thread to stop the cycle. The
 * UDP methods follow the same batch-and-single pattern with datagram connections, with each batch
 * connection watched by a UdpReceiver thread.
 */
package fi.elvelix.a11.system.wlan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

class WlanConnectionTester extends Thread
{
	/**
	 * APN, USER and PWD are joined into both connection strings when the class loads, so editing
	 * them changes the TCP and UDP targets alike.
	 */
	private static final String APN = "internet";
	private static final String USER = "";
	private static final String PWD = "";
   /**
    * The TCP target uses port 80 and the UDP target port 53; both are Generic Connection Framework
    * URLs whose access_point, password and username parameters come from the constants above.
    */
   private static final String CONN_OPEN_STRING_TCP = "socket://203.0.113.10:" + 80 + ";access_point=" + APN + ";password=" + PWD + ";username=" + USER;
   private static final String CONN_OPEN_STRING_UDP = "datagram://8.8.8.8:" + 53 + ";access_point=" + APN + ";password=" + PWD + ";username=" + USER;
   /**
    * Pause taken before every single-connection retry in run(), including the first one, so the
    * reported recovery time includes each 1000 ms wait.
    */
   private static final int WAIT_TIME_BETWEEN_REOPEN_ATTEMPTS_MS = 1000;
	
	/**
	 * Cleared by release() on another thread and read by run() at the top of each cycle and before
	 * each batch attempt; volatile makes that write visible to the looping thread without locking.
	 */
	private volatile boolean m_run;

	/**
	 * Repeatedly opens and closes TCP connections until a "-137" failure occurs,
	 * then retries single connections until one succeeds and reports the results.
	 */
	public void run()
	{
		// Set on entry so the cycles start; release() is what clears it.
		m_run = true;
		
      // Each cycle runs a stress phase and a recovery phase, prints the results, then waits 30 s
      // before the next cycle.
      while(m_run)
      {
   		System.out.println("**** Opening and closing connection until failure...");
         // Reset per cycle, so the results report attempts for the current cycle only.
         int openAttempt = 0;
   		// This loop ends on an exception whose message contains "-137", or ends run() once m_run
   		// is cleared. Any other failure is logged and the batch is tried again.
   		while(true)
   		{
   			if(!m_run)
   				return;
   			try
   			{
   				// Pre-increment numbers attempts from 1, so if the third batch fails with -137 the
   				// loop breaks with openAttempt equal to 3 and the results read "failed at 3
   				// attempt".
   				System.out.println("Open attempt " + ++openAttempt);
   				openAndCloseTcpConnections();
   			}
   			catch(Exception e)
   			{
   				// A getMessage() of null is treated as an empty message.
   				String check = e.getMessage() == null ? "" : e.getMessage(); 
   				System.out.println("Open attempt " + openAttempt + " failed: " + check.trim());
   				// Substring match anywhere in the message, so a message such as "Error -137" also
   				// ends the stress phase; any other failure, including a missing message, just
   				// repeats the batch.
   				if(check.indexOf("-137") >= 0)
   					break;
   				
   				System.out.println("Not -137, not breaking");
   			}
   		}
   		
   		System.out.println("\n\n\n\n\n\n**** Trying to open a new connection every 10s until success...");
   		int reOpenAttempt = 0;
   		// Taken before the first sleep, so the reported duration counts every 1 s pause plus
   		// connection time; integer division truncates, e.g. 3500 ms prints as 3s.
   		long start = System.currentTimeMillis();
   		while(true)
   		{
   			try
   			{
      			Thread.sleep(WAIT_TIME_BETWEEN_REOPEN_ATTEMPTS_MS);
      			reOpenAttempt++;
   				// An IOException from the single connection counts as a failed retry and loops;
   				// unchecked exceptions are not caught here and leave run().
   				openAndCloseTcp();
            	System.out.println("Re-open attempt " + reOpenAttempt + " succeeded");
   				break;
   			}
   			catch(IOException ioe)
   			{
   				// String.valueOf turns a null message into the text "null", so trim() is always
   				// called on a real string here.
   				System.out.println("Re-open attempt " + reOpenAttempt + " failed: " + String.valueOf(ioe.getMessage()).trim());
   			}
   			catch(InterruptedException ie)
   			{
   				// An interrupt, as sent by release(), ends the retry loop early; the results are
   				// still printed with the attempts made so far.
   				ie.printStackTrace();
   				break;
   			}
   		}
   		
   		System.out.println("***** RESULTS:");
   		System.out.println("Open+close failed at " + openAttempt + " attempt");
   		System.out.println("New open+close succeeded at " + reOpenAttempt + " attempt, took " + (System.currentTimeMillis()-start)/1000 + "s");
   		
   		try
   		{
      		// Pause between cycles; an interrupt here leaves the outer loop, otherwise m_run is
      		// checked again before the next cycle.
      		Thread.sleep(30*1000);
   		}
   		catch(InterruptedException e)
   		{
   			break;
   		}
      }
   }

	/**
	 * Open a batch of TCP connections, write to each of them and close them all.  
	 * @throws IOException
	 */
   private void openAndCloseTcpConnections() throws IOException
	{
		// All fifteen connections are opened and written before any is closed, so the batch holds
		// fifteen sockets open at the same time.
		final int CONN_COUNT_2_OPEN = 15;
		// Parallel arrays indexed by connection number; slots past the point where opening failed
		// stay null, which both close loops rely on.
		StreamConnection[] conn = new StreamConnection[CONN_COUNT_2_OPEN]; 
		InputStream[] is = new InputStream[CONN_COUNT_2_OPEN]; 
		OutputStream[] os = new OutputStream[CONN_COUNT_2_OPEN];

		try
		{
			for(int i=0; i < CONN_COUNT_2_OPEN; i++)
			{
				conn[i] = (StreamConnection)Connector.open(CONN_OPEN_STRING_TCP, Connector.READ_WRITE);
				// These casts succeed for any StreamConnection because that interface extends both
				// InputConnection and OutputConnection.
				is[i] = ((InputConnection)conn[i]).openInputStream();
				os[i] = ((OutputConnection)conn[i]).openOutputStream();
				// Each connection gets the same fixed payload written once; its input stream is
				// opened but never read.
				os[i].write("MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123MOSOO 1231 2312 3123123123123".getBytes());
			}
			
			System.out.println(CONN_COUNT_2_OPEN + " conns and streams opened, write done, closing...");
		} 
      catch(Throwable e)
		{
			// Clean up the partially opened connections and rethrow
			for(int i=0; i < CONN_COUNT_2_OPEN; i++)
			{
				// The null checks skip slots never reached: if openOutputStream fails at i = 4,
				// connections 0 to 4 and input streams 0 to 4 are closed, but only output streams
				// 0 to 3.
				if(conn[i] != null)
					conn[i].close();
				
				if(is[i] != null)
					is[i].close();
				
				if(os[i] != null)
					os[i].close();
			}
			
			System.out.println(CONN_COUNT_2_OPEN + " conns and streams closed");
			
			// Rethrowing passes the exception message to run(), which searches it for -137 to
			// decide whether the stress phase is over.
			throw e;
		} 

		// Normal path: every connection and both of its streams are closed, since a Generic
		// Connection Framework connection with open streams is not released until those streams
		// are closed too.
		for(int i=0; i < CONN_COUNT_2_OPEN; i++)
		{
			if(conn[i] != null)
				conn[i].close();
			
			if(is[i] != null)
				is[i].close();
			
			if(os[i] != null)
				os[i].close();
		}
		
		System.out.println(CONN_COUNT_2_OPEN + " conns and streams closed");
	}

	/**
	 * Try opening and closing a single TCP connection.  
	 * @throws IOException
	 */
   private void openAndCloseTcp() throws IOException
	{
   	StreamConnection conn = null; InputStream is = null; OutputStream os = null;
		try
		{
			// A failure in opening, stream creation or the write propagates as IOException to
			// run()'s retry loop once the finally block has closed whatever was opened.
			conn = (StreamConnection) Connector.open(CONN_OPEN_STRING_TCP, Connector.READ_WRITE);
			is = ((InputConnection)conn).openInputStream();
			os = ((OutputConnection)conn).openOutputStream();
			System.out.println("Writing...");
			os.write("MOSOO".getBytes());
			
			System.out.println("Conn and streams opened, write done, closing...");
		} 
      finally 
      {
			// Nothing is closed when Connector.open itself failed; otherwise the streams are
			// closed before the connection, and each close is logged.
			if(conn != null)
			{
				if(is != null)
				{
					is.close();
					System.out.println("InputStream closed");
				}
				
				if(os != null)
				{
					os.close();
					System.out.println("OutputStream closed");
				}
				
				conn.close();
				System.out.println("Conn closed\n");
			}
		}
	}

	/**
	 * Open a batch of UDP connections, send a datagram on each and close them all.  
	 * @throws IOException
	 */
   void openAndCloseUdpConnections() throws IOException
	{
		// Ten datagram connections are opened; each sends one datagram and gets its own receiver
		// thread before the next one is opened.
		final int CONN_COUNT_2_OPEN = 10;
		DatagramConnection[] conn = new DatagramConnection[CONN_COUNT_2_OPEN]; 
		UdpReceiver[]    rec = new UdpReceiver[CONN_COUNT_2_OPEN];

		try
		{
			for(int i=0; i < CONN_COUNT_2_OPEN; i++)
			{
				conn[i] = (DatagramConnection)Connector.open(CONN_OPEN_STRING_UDP, Connector.READ_WRITE);
				Datagram data = conn[i].newDatagram("MOSOO 1231 2312 3123123123123".getBytes(), 0);
				conn[i].send(data);
				// The receiver shares this connection and blocks in receive(); it is neither
				// joined nor interrupted here, so it ends when receive returns or throws.
				rec[i] = new UdpReceiver(conn[i]);
				rec[i].start();
			}
			
			System.out.println(CONN_COUNT_2_OPEN + " conns and streams opened, write done, closing...");
		} 
      catch(Throwable e)
		{
			// Clean up the partially opened connections and rethrow
			for(int i=0; i < CONN_COUNT_2_OPEN; i++)
			{
				if(conn[i] != null)
					try { conn[i].close(); } catch(Exception ex) { if(ex.getMessage().indexOf("Socket closed") < 0) ex.printStackTrace(); }
			}
			
			System.out.println(CONN_COUNT_2_OPEN + " UDP conns closed");
			
			// Rethrown after cleanup so the caller sees the original failure.
			throw e;
		} 

		for(int i=0; i < CONN_COUNT_2_OPEN; i++)
		{
			if(conn[i] != null)
				try { conn[i].close(); } catch(Exception ex) { if(ex.getMessage().indexOf("Socket closed") < 0) ex.printStackTrace(); }
		}
		
		System.out.println(CONN_COUNT_2_OPEN + " UDP conns closed");
	}

	/**
	 * Try opening and closing a single UDP connection.  
	 * @throws IOException
	 */
   void openAndCloseUdp() throws IOException
	{
   	DatagramConnection conn = null; Thread rec = null;
		try
		{
			conn = (DatagramConnection) Connector.open(CONN_OPEN_STRING_UDP, Connector.READ_WRITE);
			
			conn = (DatagramConnection) Connector.open("datagram://8.8.8.8:53;access_point=internet;password=;username=", Connector.READ_WRITE);
			// One datagram is sent and no reply is awaited before the connection is closed.
			Datagram data = conn.newDatagram("MOSOO 1231 2312 3123123123123".getBytes(), 0);
			conn.send(data);
			
			System.out.println("Conn opened, write done, closing...");
		} 
      finally 
      {
			if(rec != null)
			{
				rec.interrupt();
				System.out.println("UDP rec interrupted");
			}
			
			// The connection is closed even when send throws, and that exception then propagates
			// to the caller.
			if(conn != null)
			{
				conn.close();
				System.out.println("UDP conn closed\n");
			}
		}
	}

	/**
	 * Waits on a connection owned by the caller for at most one datagram, then exits; the caller
	 * opens and closes that connection.
	 */
	private static class UdpReceiver extends Thread
	{
		private DatagramConnection m_conn;

		public UdpReceiver(DatagramConnection conn)
		{
			m_conn = conn;
		}
		
		public void run()
		{
			try
			{
				// The received content is never examined, so the 10-byte size only bounds how much
				// of a reply is kept.
				Datagram datagram = m_conn.newDatagram(10);
				m_conn.receive(datagram); //Blocks until a datagram arrives or the connection fails.
			}
			catch(Exception e)
			{
				//Might occur because we're only testing the conn so doesn't matter if we don't receive anything.
			}
		}
	}
	
	/**
	 * Stop the thread which executes the tests.
	 */
	public void release()
	{
		// Clearing the flag before interrupting means the checks run() makes after waking from an
		// interrupted sleep already see false.
		m_run = false;
		interrupt();
	}
}

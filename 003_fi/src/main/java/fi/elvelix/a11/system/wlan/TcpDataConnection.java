/*
 * Runs one bridged TCP connection on its own thread. TCP segments from the WLAN side are queued,
 * answered with locally built SYN-ACK, ACK, FIN and RST frames, and their payload is written to a
 * stream socket opened through IConnector; bytes read back from that socket are packed into TCP
 * data frames and written to the WLAN module. open() moves a stopped instance to opening and
 * starts the thread, whose loop opens the socket, then alternates between draining the packet
 * queue and reading the server until close(), forceClose() or a failure leads to teardown.
 * Sequence and acknowledgement numbers for both directions live in one
 * TcpServerSequenceNumberHandler, advanced as payload is written to the server and as data frames
 * go to the client. Data sent toward the client is kept until an ACK covers it and is resent after
 * a delay otherwise, and the amount sent is limited by the window from the client's last ACK.
 */
package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.utils.IConnector;
import fi.calnovan.collect.RingBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/*
 * This class handles outstanding TCP connections to server via Gemalto
 */
class TcpDataConnection extends Thread 
{
	/**
	 * Largest payload put into one data frame toward the client; it caps both the bytes gathered
	 * from the server per frame and each chunk of a resend.
	 */
	private static final int MAX_TCP_DATA_SIZE = 1350;
	/**
	 * Wait after an ACK that does not cover all sent bytes before the sent-bytes buffer is resent;
	 * each such ACK moves the deadline this far past its own arrival.
	 */
	private static final int RESEND_DELAY_MS = 20000;

        //max idle timeout (when enough connections)
        static final int IDLE_TIMEOUT_NORMAL = 60000;
        //used when getting short on open connections
        static final int IDLE_TIMEOUT_SHORTER = 30000;
        //used if we have previously got FIN from server, so server has decided to close
        static final int IDLE_TIMEOUT_GOT_FIN = 5000;

        /**
         * Current idle limit in milliseconds used by idleTimeoutPassed; it is switched between the
         * constants above by the connection-count and FIN logic, and set to 0 by close so the
         * limit is already passed.
         */
        private int m_idleTimeout = IDLE_TIMEOUT_NORMAL;
	
	/**
	 * Held as ip:port; the address part before the colon is cut out again with indexOf(':')
	 * whenever frames are built, so the string must keep that form.
	 */
	private String m_serverAddressString;
	/**
	 * The WLAN-side peer in the same ip:port form; frames built here use it as destination.
	 */
	private String m_clientAddressString;
	
	/**
	 * Kept so reOpen can open the same URL again after a failed write.
	 */
	private IConnector m_connector;
	
	/**
	 * The socket and its two streams are opened together in runOpen and reOpen and released in
	 * runClose, each set to null only once its close succeeded.
	 */
	private StreamConnection m_connection;
	private OutputStream m_outputStream;
	private InputStream m_inputStream;
	
	/**
	 * True only between a successful runOpen and the start of runClose; writeToServer refuses to
	 * write while it is false.
	 */
	private volatile boolean m_isOpen;
	/** this is an indicator, which is used when all entries in queue for particular connection
	 * are to be removed.
	 */
	private volatile boolean m_invalidateQueuedData;
	
	/**
	 * Set while resend runs; handleAck returns without any effect while it is true.
	 */
	private volatile boolean m_resending;
	
	/**
	 * Set once the client has sent a FIN; the next plain ACK after that closes the connection
	 * instead of being treated as a data acknowledgement.
	 */
	private boolean m_fin = false;
	/**
	 * Bytes the client can still accept, taken from the window field of its latest ACK and reduced
	 * by each data frame sent; the server is read only while it is above zero.
	 */
	private volatile int m_clearToSend;
	private int m_clientPort;
	private int m_serverPort;
	
	/** the time the connection was last active */
	private volatile long m_lastActiveTime;
	
	// if their sent total including bytes in this buffer
	// equals what is received by gemalto, everything is ok 
	/** bytes that are sent to gemalto, but that have not been confirmed by gemalto
		they wait in this buffer */
	private ByteArrayOutputStream m_sentBytesBuffer = new ByteArrayOutputStream();
	
	//<IPPacket> 
	private RingBuffer m_tcpQueue;
	
	/**
	 * Receives every frame built here: ACK and control replies, data frames and the RST on forced
	 * close.
	 */
	private IWlanModuleWriter m_wlanModuleWriter;
	
	/**
	 * Single source of sequence and acknowledgement numbers for both directions; its counts must
	 * be updated in step with bytes actually written or sent, or the numbers in later frames
	 * drift.
	 */
	private TcpServerSequenceNumberHandler m_seqNumberHandler;
	
	/**
	 * Guards runClose against running again while it is already in progress; it is cleared at the
	 * end of runClose.
	 */
	private boolean m_closing;
	/**
	 * Together with m_isOpen keeps runOpen from starting a second open; reset in a finally block
	 * so a failed open does not leave it set.
	 */
	private boolean m_isOpening;
	
	/**
	 * Thread states: STOPPED before open and after teardown, OPEN until the socket is connected,
	 * RUN while bridging, CLOSE for the one-time teardown inside run.
	 */
	private static final int MODE_STOPPED = 0;
	private static final int MODE_OPEN = 1;
	private static final int MODE_RUN = 2;
	private static final int MODE_CLOSE = 3;
	
	/**
	 * Written by the run thread, by open and by CloserThread, hence volatile; run loops until it
	 * reads STOPPED.
	 */
	private volatile int m_mode = MODE_STOPPED;

	/**
	 * Remembered from close so the run thread's teardown knows whether to send an RST.
	 */
	private boolean m_forceClose;
	/**
	 * Gathers bytes read from the server until at most MAX_TCP_DATA_SIZE are collected for one
	 * frame; emptied after each frame is sent.
	 */
	private ByteArrayOutputStream m_readBuffer;
	/**
	 * Stamped after each data frame is written; zero until the first one.
	 */
	private volatile long m_afterSendTime; //the time data was sent to gemalto
        /**
         * The full socket URL from runOpen, including any credentials, reused by reOpen.
         */
        private String m_url;
        /**
         * Consecutive failed writes to the server; 0 means the next failure still gets a re-open
         * attempt, a higher value closes with RST.
         */
        private int m_writeFailCounter;
        /**
         * Request flag set by close and CloserThread; run checks it at the top of each pass and
         * again after the open step.
         */
        private boolean m_closeCalled = false;
        /**
         * Time the current run loop pass began; with m_wdNumber it tells how long the thread has
         * stayed at its last marked step.
         */
        private long m_wdTime;
        /**
         * Progress marker overwritten before and after steps that can block; getWdPrint reports it
         * together with the age of m_wdTime.
         */
        private int m_wdNumber;

	/**
	 * Builds the ip:port strings for both ends plus an empty queue, read buffer and sequence
	 * handler; the thread is not started until open. The activity time starts now, so a connection
	 * that is never opened still expires through idleTimeoutPassed.
	 */
	public TcpDataConnection(IWlanModuleWriter wlanModuleWriter, IConnector connector, String serverIp, String clientIP, int serverPort, int port) 
	{
		m_clientPort = port;
		m_serverPort = serverPort;

		m_serverAddressString = serverIp + ":" + serverPort; //other side !!!
		m_clientAddressString = clientIP + ":" + m_clientPort; //gemalto !!!

		m_connector = connector;
		
		m_wlanModuleWriter = wlanModuleWriter;
		
		m_seqNumberHandler = new TcpServerSequenceNumberHandler();
		
		// Capacity 20; when full, addIpPacketToQueue drops the oldest packet to make room.
		m_tcpQueue = new RingBuffer(20);
		m_readBuffer = new ByteArrayOutputStream();
		updateLastActiveTime();
	}
	
	/**
	 * Thread body driving the mode state machine: each pass turns a pending close request into
	 * CLOSE, runs the open step, then either the one-time teardown or one round of queue draining
	 * and server reading, followed by a 10 ms pause while running.
	 */
	public void run()
	{
		WlanIpPacketHandler.print("TCP connection started for " + m_clientPort + "->" + m_serverAddressString);
		while (m_mode != MODE_STOPPED)
		{
                        m_wdTime = System.currentTimeMillis();
                        m_wdNumber = 101;
                        // Checked before the open step so a connection closed before its thread
                        // got going never opens the socket.
                        if (m_closeCalled)
                        {
                            m_mode = MODE_CLOSE;
                        }
                        m_wdNumber = 102;
                        if (m_mode == MODE_OPEN)
                        {
				try
                                {
                                    m_wdNumber = 103;
                                    runOpen();
                                    m_wdNumber = 104;
                                    // RUN is set only if runOpen returned normally; on failure
                                    // close(false) below sets the request that the second check
                                    // turns into teardown in this same pass.
                                    m_mode = MODE_RUN;
				}
                                catch (Exception e) 
                                {
                                    m_wdNumber = 105;
                                    e.printStackTrace();
                                    WlanIpPacketHandler.print("TCP connection " + m_clientPort + "->" + m_serverAddressString + " opening failed! Closing...");
                                    //-137 means that GPRS is closed by cell network
                                    //in this case prevent opening for next 10sec
                                    if (e.getMessage().indexOf("-137") >= 0)
                                    {
                                            WlanIpPacketHandler.preventOpeningForAWhile(10*1000);
                                    }
                                    m_wdNumber = 106;
                                    close(false);
                                    m_wdNumber = 107;
				}
			}
                        // Second check catches a close requested during the open step or by its
                        // failure handling, so teardown does not wait for another pass.
                        if (m_closeCalled)
                        {
                            m_wdNumber = 108;
                            m_mode = MODE_CLOSE;
                        }
                        m_wdNumber = 109;
                        if (m_mode == MODE_CLOSE)
                        {
                                try
                                {
                                        m_wdNumber = 110;
                                        // Teardown runs once; afterwards the mode is STOPPED and
                                        // the loop is left even if teardown threw.
                                        runClose(m_forceClose);
                                        m_wdNumber = 111;
                                }
                                catch (Exception e) 
                                {
                                        m_wdNumber = 112;
                                    e.printStackTrace();
                                }
                                m_mode = MODE_STOPPED;
                                m_wdNumber = 113;
                                break;
			}
			else if (m_mode == MODE_RUN)
			{
                            m_wdNumber = 114;
                            // Draining the queue can call close, which only sets the request flag;
                            // the mode is re-checked before reading because CloserThread may
                            // already have set it to STOPPED.
                            handleIpPacketsFromWLAN();
                            m_wdNumber = 115;
                            if (m_mode == MODE_RUN)
                            {
                                m_wdNumber = 116;
                                readFromGemalto();
                                m_wdNumber = 117;
                            }
			}
                        if (m_mode == MODE_RUN)
                        {
                            m_wdNumber = 118;
                            try 
                            {
                                    // Short pause between rounds so polling the queue and the
                                    // input stream does not spin; an interrupt ends the loop
                                    // without the teardown step.
                                    Thread.sleep(10);
                            } 
                            catch (InterruptedException e) 
                            {
                                    e.printStackTrace();
                                    break;
                            }                            
                        }
                        m_wdNumber = 119;
		}
                m_wdNumber = 9999;
	}
	
	public void open()
	{
		// Starts the thread only from STOPPED; a Thread can be started once, so a stopped instance
		// cannot be reopened here. Resetting the activity time gives the new connection a full
		// idle period.
		if (m_mode == MODE_STOPPED)
		{
			m_mode = MODE_OPEN;
			updateLastActiveTime();
			start();
		}
	}
	
	/**
	 * 
	 * @param forceClose causes RST packet to be sent to gemalto
	 */
	public void close(boolean forceClose) 
	{
		// Only records the request; the run thread does the teardown on its next pass. Zeroing the
		// activity time and timeout makes idleTimeoutPassed true at once, since 0 + 0 is below any
		// current time.
		if (m_mode != MODE_STOPPED)
		{
			m_forceClose = forceClose;
			m_closeCalled = true;
			m_lastActiveTime = 0;
			m_idleTimeout = 0;
		}
	}
	
	public boolean isOpen()
	{
		// A connection still connecting reports false here.
		return m_mode == MODE_RUN;
	}
	
	public boolean isOpenOrOpening()
	{
		return m_mode == MODE_RUN || m_mode == MODE_OPEN;
	}

	public boolean isClosed()
	{
            // True only after a close was requested and the mode has reached STOPPED; a connection
            // that was never opened does not count as closed.
            return m_closeCalled && m_mode == MODE_STOPPED;
	}

        public int getWdTimeSeconds()
        {            
            // The long difference is cast to int before dividing, so a 2500 ms gap gives 2
            // seconds.
            return (int) (System.currentTimeMillis()-m_wdTime) / 1000;
        }

	private void runClose(boolean forceClose) 
	{
            // Tears down the connection: clears the packet queue, closes output stream, input
            // stream and socket in that order with each failure only printed, then on force sends
            // an RST toward the client. Activity time and timeout are zeroed first so the
            // connection reads as expired even if the guard below returns early.
            m_lastActiveTime = 0;
            m_idleTimeout = 0;
            m_wdNumber = 301;
            // Returns at once if a teardown is already in progress, so a second caller does not
            // close the streams twice.
            if (m_closing)
            {
                return;
            }
		m_wdNumber = 302;
		WlanIpPacketHandler.print("Closing TCP connection " + m_clientPort + "->" + m_serverPort + (forceClose ? " by force" : ""));
		m_closing = true;
		m_isOpen = false;
		
		// Emptied under its own lock so a producer already inside the lock finishes before the
		// queue is cleared.
		synchronized (m_tcpQueue) 
		{
			m_wdNumber = 303;
			m_tcpQueue.clear();
            m_tcpQueue = null;
			m_wdNumber = 304;
		}
		m_wdNumber = 305;
                // Start of teardown, used only for the duration logged at the end.
                long m_closeCallTime = System.currentTimeMillis();
		
		if (m_outputStream != null)
		{
			try 
			{
				m_wdNumber = 3;
				m_outputStream.close();
				m_outputStream = null;
				m_wdNumber = 3;
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		m_wdNumber = 306;
		
		if (m_inputStream != null)
		{
			try 
			{
				m_wdNumber = 307;
				m_inputStream.close();
				m_inputStream = null;
				m_wdNumber = 308;
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		m_wdNumber = 309;
		
		if (m_connection != null)
		{
			try 
			{
				m_wdNumber = 310;
				m_connection.close();
				m_connection = null;
				m_wdNumber = 311;
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		m_wdNumber = 312;
		
		if (forceClose)
		{
			m_wdNumber = 313;
			try
			{
                            // The RST is built as if sent from the server to the client, carrying
                            // this side's current next sequence and acknowledgement numbers.
                            byte[] srcAddress = WlanHotspotTcpUtil.convertIpAddress(m_serverAddressString.substring(0, m_serverAddressString.indexOf(':')));
                            byte[] destAddress = WlanHotspotTcpUtil.convertIpAddress(m_clientAddressString.substring(0, m_clientAddressString.indexOf(':')));
						
                            byte[]  rst = WlanHotspotTcpUtil.getRst(m_serverPort, srcAddress, m_clientPort, destAddress, getNextServerSeqNumber(), getNextServerAckNumber());
                            // 6 = TCP protocol number
                            byte[] rstFrame = WlanIpPacketHandler.formatIpPacket(WlanIpPacketHandler.IP_PROTOCOL_TCP, srcAddress, destAddress, rst);
                            m_wdNumber = 314;
                            WlanIpPacketHandler.print("TCP connection " + m_clientPort + "->" + m_serverPort + " sending RST frame to client...");
				
				m_wlanModuleWriter.writeToWlanModule(rstFrame, null);
				WlanIpPacketHandler.print("TCP connection " + m_clientPort + "->" + m_serverPort + " RST frame sent");
                                m_wdNumber = 315;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
                m_wdNumber = 316;
                // Cleared on completion, so a later call would run the teardown again.
                m_closing = false;
                m_wdNumber = 317;
		
                WlanIpPacketHandler.print("TCP connection " + m_clientPort + "->" + m_serverPort + " closed in " + (System.currentTimeMillis()-m_closeCallTime) + "ms");
                m_wdNumber = 318;
	}
	
	/**
	 * Opens the socket connection to the server unless it is already open or opening.
	 * @throws IOException if opening fails
	 */
	private void runOpen() throws IOException
	{
            m_wdNumber = 201;
            // Skips silently if already open or opening; run still switches to RUN afterwards.
            if (!m_isOpen && ! m_isOpening)
            {
                m_wdNumber = 203;
                m_isOpening = true;
                try
                {
                    long openStarted = System.currentTimeMillis();
                    m_wdNumber = 204;
					
                    String apn = WlanIpPacketHandler.m_apn;
                    String password = WlanIpPacketHandler.m_password;
                    String username = WlanIpPacketHandler.m_username;
					
                    StringBuffer urlBuffer = new StringBuffer("socket://" + m_serverAddressString);

                    m_wdNumber = 205;
                    if (apn != null && apn.length() > 0)
                    {
                        urlBuffer.append(";access_point=" + apn);
                    }
                    m_wdNumber = 206;
                    if (password != null && password.length() > 0)
                    {
                        urlBuffer.append(";password=" + password);
                    }
                    m_wdNumber = 207;
                    if (username != null && username.length() > 0)
                    {
                        urlBuffer.append(";username=" + username);
                    }
                    m_wdNumber = 208;
                    // mask the password before logging the url
                    String logUrl = urlBuffer.toString();
                    if (password != null && password.length() > 0)
                    {
                        // Builds a masked copy for the log: with ;password=abc;username=u the text
                        // before ;password= is kept, ;password=**** is inserted, and copying
                        // resumes at passwordStart plus 10 plus 3, which is ;username=u.
                        int passwordStart = logUrl.indexOf(";password=" + password);
                        logUrl = logUrl.substring(0, passwordStart) + ";password=****" + logUrl.substring(passwordStart + ";password=".length() + password.length());
                    }
                    WlanIpPacketHandler.print("TcpDataConnection.open: " + m_clientPort + " -> " + logUrl);
                    try
                    {
                        m_url = urlBuffer.toString();
                        m_wdNumber = 209;
                        // Both streams must open for the connection to count as open; m_isOpen is
                        // set only after this block succeeds.
                        m_connection =(StreamConnection) m_connector.open(m_url, Connector.READ_WRITE);
                        m_wdNumber = 210;
                        m_outputStream = m_connection.openOutputStream();
                        m_wdNumber = 211;
                        m_inputStream = m_connection.openInputStream();
                        m_wdNumber = 212;
                    }
                    catch (IOException e)
                    {
                        // Rethrown with both ends appended so the failure log in run identifies
                        // the connection; the original message is kept, so run's check for the
                        // cell-network code still finds it.
                        throw new IOException(e.getMessage()+" TCP: "+m_clientPort+" -> "+m_serverAddressString);
                    }
                    m_wdNumber = 213;
                    WlanIpPacketHandler.print("TcpDataConnection " + m_clientPort + " -> " + m_serverAddressString+" opened, took "+(System.currentTimeMillis()-openStarted)+"ms");
                    m_isOpen = true;               
                    m_wdNumber = 214;
                }
                finally
                {
                    m_isOpening = false;
                }
                m_wdNumber = 215;
            }
            else
            {
                m_wdNumber = 202;
            }
	}


        /**
         * Replaces the socket and streams with new ones on the stored URL after a failed write,
         * leaving all sequence state untouched. It acts only while running with a known URL and
         * while opening is allowed; otherwise it just logs and returns without throwing.
         */
        private void reOpen() throws IOException
        {
            if (m_mode == MODE_RUN && m_connection!=null && m_url!=null && WlanIpPacketHandler.isOpeningAllowed())
            {
                try
                {
                    m_outputStream.close();
                    m_inputStream.close();
                    m_connection.close();

                    m_connection =(StreamConnection) m_connector.open(m_url, Connector.READ_WRITE);
                    m_outputStream = m_connection.openOutputStream();
                    m_inputStream = m_connection.openInputStream();
                    WlanIpPacketHandler.print("Connection "+m_clientAddressString+"->"+m_serverAddressString+" re-opened");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (e.getMessage().indexOf("-137") >= 0)
                    {
                        WlanIpPacketHandler.preventOpeningForAWhile(10*1000);
                    }
                    // Any failure, including one while closing the old streams, is rethrown as
                    // IOException after the same cell-network check used in run.
                    throw new IOException("TCP re-open "+m_clientAddressString+"->"+m_serverAddressString+": "+e.getMessage());
                }
            }
            else
            {
                WlanIpPacketHandler.print("Connection "+m_clientAddressString+"->"+m_serverAddressString+" cannot be re-opened!");
            }
        }
	
	/**
	 * Called from outside the run thread to hand a packet to this connection; packets are dropped
	 * unless the connection is open or opening. The invalidate flag is overwritten by every call,
	 * so it reflects only the latest packet.
	 */
	public void addIpPacketToQueue(byte[] ipPacketData, boolean invalidateQueuedData)
	{
            if (!isOpenOrOpening())
            {
                return;
            }

            m_invalidateQueuedData = invalidateQueuedData;

            synchronized (m_tcpQueue) 
            {
                // On a full queue the oldest packet is removed and the new one offered again; with
                // 20 queued, a 21st arrival leaves 20 with the oldest gone.
                if (!m_tcpQueue.offer(ipPacketData))
                {
                    m_tcpQueue.removeHead();
                    WlanIpPacketHandler.print("Warning! Deleted oldest IP packet from TCP queue " + m_serverAddressString + " because queue was full!");
                    m_tcpQueue.offer(ipPacketData);
                }
            }
	}
	
	boolean invalidateQueuedData()
	{
		// Value passed with the most recent addIpPacketToQueue call.
		return m_invalidateQueuedData;
	}
	
	/**
	 * Writes client payload to the server socket and only then counts it as received from the
	 * client, so the acknowledgements given to the client cover only bytes that reached the
	 * stream; a failed write throws before the count changes.
	 */
	void writeToServer(byte[] data) throws IOException
	{
                m_wdNumber = 900;
		if (!m_isOpen)
		{
			throw new IOException("TCP connection to " + m_serverAddressString + " is not open, cannot write!");
		}
		m_wdNumber = 901;
		m_outputStream.write(data);
		m_wdNumber = 902;
		m_seqNumberHandler.incrementByteCountReceivedFromClient(data.length);
		m_wdNumber = 903;
		updateLastActiveTime();
                m_wdNumber = 904;
	}
	
	/**
	 * 
	 * @return String, e.g. 203.0.113.10:5000
	 */
	public String getDestinationAddressString()
	{
		return m_serverAddressString;
	}
	
	/**
	 * 
	 * @return String, e.g. 203.0.113.10:5000
	 */
	public String getSourceAddressString()
	{
		return m_clientAddressString;
	}
	
	public boolean idleTimeoutPassed()
	{
		// Expired once last activity plus timeout lies in the past; active at 100000 with a 60000
		// ms limit is expired from 160001 on.
		return (m_lastActiveTime + m_idleTimeout < System.currentTimeMillis());
	}
	
	private void updateLastActiveTime()
	{
		m_lastActiveTime = System.currentTimeMillis();
	}

	private void setInitialClientSeqNumber(int initialClientSeqNumber)
	{
		m_seqNumberHandler.setInitialClientSeqNumber(initialClientSeqNumber);
	}
	
	/**
	 * This method returns the ack number from client which is the next byte that should be sent to server
	 * @return next expected ack number from client
	 */
	private int getNextServerAckNumber()
	{
		return m_seqNumberHandler.getCurrentServerSendingAckNumber();
	}

	/**
	 * This method returns the sequence number of the next packet that should be sent from server
	 * <br>Sequence number is count of bytes sent from this server. Internally this is currentAckNumberFromServer + byteCountSentByServer 
	 * @return next expected seq number from server
	 */
	private int getNextServerSeqNumber()
	{
		return m_seqNumberHandler.getCurrentServerSendingSeqNumber();
	}
	
	/**
	 * handleAck treats a match with this value as every sent byte being confirmed.
	 */
	private int getCurrentlyNeededAckNumber()
	{
		return m_seqNumberHandler.getCurrentlyNeededAckNumber();
	}
	
	/**
	 * Same value as getNextServerAckNumber; used for the keep-alive test.
	 */
	private int getLastSentAckNumber()
	{
		return m_seqNumberHandler.getCurrentServerSendingAckNumber();
	}
	
	/**
	 * Processes a pure ACK from the client: unless a resend is running, the window is taken over,
	 * and if the acknowledgement equals the expected value the sent-bytes buffer is emptied and
	 * any pending resend cancelled; otherwise a resend is scheduled RESEND_DELAY_MS from now, so
	 * repeated partial ACKs keep pushing the deadline out.
	 */
	private void handleAck(int ackNumber, int clearToSend) 
	{	
		if (m_resending)
		{
			return;
		}
		
		clearToSend(clearToSend);

		if (ackNumber == getCurrentlyNeededAckNumber())
		{
			m_sentBytesBuffer.reset();
			m_resendTime = 0;
		}
		else
		{
			// set resend
			m_resendTime = System.currentTimeMillis() + RESEND_DELAY_MS;
		}
	}

	/**
	 * Replaces the remaining send allowance with the client's advertised window; the server-read
	 * step then subtracts each frame's size from it.
	 */
	private void clearToSend(int clearToSend) 
	{
		m_clearToSend = clearToSend;
		long timeSinceSend = System.currentTimeMillis() - m_afterSendTime;

		if (m_afterSendTime > 0)
		{
		}
	}
	
	/**
	 * Wraps payload as a TCP data frame in an IP packet from the server address to the client,
	 * using the current numbers; callers advance the sent count after this call, so with next
	 * sequence S and 400 bytes this frame carries S and the next one S+400.
	 */
	private byte[] formatTcpDataFrame(byte[] data)
	{
		byte[] dstAddressBytes = WlanHotspotTcpUtil.convertIpAddress(m_clientAddressString.substring(0, m_clientAddressString.indexOf(":")));
		byte[] srcAddressBytes = WlanHotspotTcpUtil.convertIpAddress(m_serverAddressString.substring(0, m_serverAddressString.indexOf(":")));
		
		byte[] tcpFrame = WlanHotspotTcpUtil.formatTcpDataFrame(data, srcAddressBytes, dstAddressBytes, m_serverPort, m_clientPort, getNextServerSeqNumber(), getNextServerAckNumber());
		return WlanIpPacketHandler.formatIpPacket(WlanIpPacketHandler.IP_PROTOCOL_TCP, srcAddressBytes, dstAddressBytes, tcpFrame);
	}

	/**
	 * Drains the queue one packet at a time, taking each under the queue lock but processing it
	 * outside, so producers are not blocked during socket writes. An exception stops the drain for
	 * this pass; packets still queued are handled on the next pass of run.
	 */
	private void handleIpPacketsFromWLAN()
	{
            try
            {
                byte[] tcpPayloadData = null;
                byte[] ipPacketData = null;
                m_wdNumber = 701;
                synchronized (m_tcpQueue) 
                {
                    m_wdNumber = 702;
                    ipPacketData = (byte[]) m_tcpQueue.poll();
                    m_wdNumber = 703;
                }

                while (ipPacketData != null)
                {
                    m_wdNumber = 704;
                    int firstByteIp = ipPacketData[8];
                    // The low nibble of byte 8 selects where the TCP segment starts: 0x45 gives 5,
                    // so copying starts at offset 28, while 0x46 gives 6 and starts at 32. A
                    // 100-byte packet without options yields a 72-byte segment.
                    int ipHeaderLength = (firstByteIp & 0x0F);

                    boolean haveOptions = ipHeaderLength > 5;
                    tcpPayloadData = null;
                    // strip the leading headers, which are longer when IP options are present
                    if (haveOptions)
                    {
                            tcpPayloadData = new byte[ipPacketData.length - 32];
                            System.arraycopy(ipPacketData, 32, tcpPayloadData, 0, tcpPayloadData.length);
                    }
                    else
                    {
                            tcpPayloadData = new byte[ipPacketData.length - 28];
                            System.arraycopy(ipPacketData, 28, tcpPayloadData, 0, tcpPayloadData.length);
                    }
                    m_wdNumber = 705;
                    // Addresses are passed swapped, the incoming destination as sourceAddress, so
                    // the pseudo header and the replies built in handleTcp point back toward the
                    // sender.
                    handleTcp(tcpPayloadData, WlanHotspotTcpUtil.getDestAddress(ipPacketData), WlanHotspotTcpUtil.getSrcAddress(ipPacketData));
                    m_wdNumber = 706;
                    synchronized (m_tcpQueue) 
                    {
                        m_wdNumber = 707;
                        ipPacketData = (byte[]) m_tcpQueue.poll();
                        m_wdNumber = 708;
                    }
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
	}
	
	/**
	 * Classifies one client segment, builds the replies this side must send, forwards any payload
	 * to the server and writes all replies to the WLAN module. Classification is an else-if chain,
	 * so only the first matching test among keep-alive, SYN, ACK, data and RST applies, while FIN
	 * is checked separately afterwards and adds its replies to any of them.
	 */
	private void handleTcp(byte[] tcpData, byte[] sourceAddress, byte[] destAddress) throws IOException
	{
            m_wdNumber = 801;
            Vector ipReplyPacketsToSendBackToWLAN = new Vector();
            byte[] ippseudoHeader = WlanHotspotTcpUtil.parsePseudoHeader(sourceAddress, destAddress, WlanIpPacketHandler.IP_PROTOCOL_TCP, tcpData.length);

            Vector tcpReplyPackets = new Vector();

            // Window field from bytes 14 and 15, big-endian: 0x16 and 0xD0 give 5840. The sequence
            // number combines bytes 4 to 7 the same way.
            int clearToSend = (0xFF & tcpData[14]) << 8 | (0xFF & tcpData[15]);
            int sequenceNumber = (0xFF & tcpData[4]) << 24 | (0xFF & tcpData[5]) << 16 | (0xFF & tcpData[6]) << 8 | (0xFF & tcpData[7]);

            m_wdNumber = 802;
            // Keep-alive is tested first, against the last acknowledgement sent, and answered with
            // a plain ACK carrying the current numbers.
            if (WlanHotspotTcpUtil.isKeepAlive(tcpData, getLastSentAckNumber()))
            {
                    byte[] keepAliveAck = WlanHotspotTcpUtil.getAck(tcpData, ippseudoHeader, getNextServerSeqNumber(), getNextServerAckNumber());
                    tcpReplyPackets.addElement(keepAliveAck);
            }
            else if (WlanHotspotTcpUtil.isSyn(tcpData))
            {
                    // send syn ack
                    setInitialClientSeqNumber(sequenceNumber);
                    // The client's initial sequence number is recorded before the SYN-ACK is
                    // built, so later acknowledgements count from it.
                    byte[] synAck = WlanHotspotTcpUtil.getSynAck(tcpData, ippseudoHeader);
                    tcpReplyPackets.addElement(synAck);
            }
            else if (WlanHotspotTcpUtil.isAck(tcpData))
            {
                m_wdNumber = 803;
                // After a FIN from the client, the next ACK is taken as the final step and closes
                // without RST.
                if (m_fin)
                {
                    //close connection
                    m_wdNumber = 804;
                    close(false);
                    m_wdNumber = 805;
                }
                else
                {
                    m_wdNumber = 806;
                    handleAck(WlanHotspotTcpUtil.getAckNumber(tcpData), clearToSend);
                    m_wdNumber = 807;
                }
            }
            else if (WlanHotspotTcpUtil.isData(tcpData))
            {
                m_wdNumber = 808;
				//real data here tunnel to server
		int ackNumber = getNextServerAckNumber();

                // ackNumber starts as the current acknowledgement, which is what the reply carries
                // if the segment has no payload to forward.
                byte[] data = WlanHotspotTcpUtil.parseTcpPayloadData(tcpData, ippseudoHeader);

                if (data != null && data.length > 0)
                {
                    try
                    {
                            m_wdNumber = 809;
                            writeToServer(data);
                            m_wdNumber = 810;
                            // Acknowledges exactly what was forwarded: sequence 1000 with 200
                            // bytes gives 1200.
                            ackNumber = WlanHotspotTcpUtil.getSequenceNumber(tcpData) + data.length;
                            //if ACK received was what we were waiting for, we are clear to send our data
                            if (WlanHotspotTcpUtil.getAckNumber(tcpData) == getCurrentlyNeededAckNumber())
                            {
                                clearToSend(clearToSend);
                            }
                            m_writeFailCounter = 0;
                    }
                    catch (IOException e)
                    {

                        // Post-increment: the first failure sees 0 and goes on to re-open and
                        // retry, leaving the counter at 1; a failure while it is still 1 closes
                        // with RST and rethrows. A successful write resets it to 0.
                        if (m_writeFailCounter++ > 0)
                        {
                            // this has happened already multiple times, 
                            //so we are likely unable to write anything to server -> close connection
                            m_wdNumber = 811;
                            close(true);
                            m_wdNumber = 812;
                            throw e;
                        }

                        // writing failed, possibly because connection is closed
                        if (e.getMessage().indexOf("-137") >= 0)
                        {
                            // means that gprs session is lost
                            e.printStackTrace();
                            WlanIpPacketHandler.print("Writing from " + m_clientAddressString + " to " + m_serverAddressString + " failed, closing connection!");                            
                            WlanIpPacketHandler.preventOpeningForAWhile(10*1000);
                            m_wdNumber = 813;
                            close(true);
                            m_wdNumber = 814;
                            throw e;
                        }
                        // try to re-open and write data
                        WlanIpPacketHandler.print("Writing from " + m_clientAddressString + " to " + m_serverAddressString + " failed, trying to re-open connection!");
                        m_wdNumber = 815;
                        // If re-opening is refused it only logs, so the retry below still runs,
                        // and if that retry fails the connection is closed.
                        reOpen();
                        m_wdNumber = 816;
                        try
                        {
                            m_wdNumber = 817;
                            writeToServer(data);
                            m_wdNumber = 818;
                            ackNumber = WlanHotspotTcpUtil.getSequenceNumber(tcpData) + data.length;
                            //if ACK received was what we were waiting for, we are clear to send our data
                            if (WlanHotspotTcpUtil.getAckNumber(tcpData) == getCurrentlyNeededAckNumber())
                            {
                                clearToSend(clearToSend);
                            }
                            m_writeFailCounter = 0;
                        }
                        catch (IOException e2)
                        {
                            m_wdNumber = 819;
                            close(true);
                            m_wdNumber = 820;
                            // After a forced close the first write's exception is rethrown, not
                            // the retry's.
                            throw e;
                        }
                    }

                }
                m_wdNumber = 821;
                // Data segments always get an ACK, even when nothing was forwarded.
                byte[] ack = WlanHotspotTcpUtil.getAck(tcpData, ippseudoHeader, getNextServerSeqNumber(), ackNumber);
                tcpReplyPackets.addElement(ack);
            }
            else if (WlanHotspotTcpUtil.isRst(tcpData))
            {
                // close connection
                m_wdNumber = 822;
                // An RST from the client closes without sending one back.
                close(false);
                m_wdNumber = 823;
            }


            if (WlanHotspotTcpUtil.isFin(tcpData))
            {
                // Two replies are queued, an ACK and a FIN-ACK, both acknowledging sequence plus
                // one, and the idle limit drops to IDLE_TIMEOUT_GOT_FIN so the connection expires
                // quickly if the final ACK never arrives.
                m_fin = true;
                m_idleTimeout = IDLE_TIMEOUT_GOT_FIN;
                byte[] finAck = WlanHotspotTcpUtil.getAck(tcpData, ippseudoHeader, getNextServerSeqNumber(), sequenceNumber+1);
                byte[] finAckFinAck = WlanHotspotTcpUtil.getFinAck(tcpData, ippseudoHeader, getNextServerSeqNumber(), sequenceNumber+1);
                tcpReplyPackets.addElement(finAck);
                tcpReplyPackets.addElement(finAckFinAck);
            }

            if (m_mode == MODE_RUN)
            {
                // Any segment handled while the mode is RUN counts as activity.
                updateLastActiveTime();
            }

            m_wdNumber = 824;
            // Each TCP reply is wrapped in an IP packet with the swapped addresses and all are
            // written in the order added, so for a FIN the ACK goes before the FIN-ACK.
            if (tcpReplyPackets != null && tcpReplyPackets.size() > 0)
            {
                for (int tcpReplyIndex = 0; tcpReplyIndex<tcpReplyPackets.size(); tcpReplyIndex++)
                {
                    byte[] tcpReplyPacket = (byte[]) tcpReplyPackets.elementAt(tcpReplyIndex);
                    byte[] ipReplyPacket = WlanIpPacketHandler.formatIpPacket(WlanIpPacketHandler.IP_PROTOCOL_TCP, sourceAddress, destAddress, tcpReplyPacket);
                    ipReplyPacketsToSendBackToWLAN.addElement(ipReplyPacket);
                }

                if (ipReplyPacketsToSendBackToWLAN != null && ipReplyPacketsToSendBackToWLAN.size() > 0)
                {
                    for (int ipReplyIndex = 0; ipReplyIndex < ipReplyPacketsToSendBackToWLAN.size(); ipReplyIndex++)
                    {
                        m_wdNumber = 825;
                        byte[] ipReplyPacket = (byte[]) ipReplyPacketsToSendBackToWLAN.elementAt(ipReplyIndex);
                        m_wlanModuleWriter.writeToWlanModule(ipReplyPacket, "TCP " + m_clientPort);
                        m_wdNumber = 826;
                    }
                }

            }
            m_wdNumber = 827;
        }
	
	
	/**
	 * Deadline for resending unacknowledged bytes, 0 when none is pending; set and cleared by
	 * handleAck and cleared after a resend.
	 */
	private long m_resendTime;
	
	/**
	 * One pass of the server-to-client direction: either performs a due resend or, if the window
	 * allows, gathers available server bytes into one frame and sends it. Reads are limited to
	 * what available() reports so the pass does not wait on the stream; exceptions are printed and
	 * the pass ends.
	 */
	private void readFromGemalto()
	{
            try
            {
                m_wdNumber = 501;
                //check if we need to resend (=did not receive ack from server)
                if (m_resendTime != 0 && System.currentTimeMillis() > m_resendTime)
                {
                        // The window is zeroed during the resend and afterwards set to one frame's
                        // worth until the next ACK replaces it.
                        m_clearToSend = 0;
                        m_wdNumber = 502;
                        resend();
                        m_wdNumber = 503;
                        m_clearToSend = MAX_TCP_DATA_SIZE;
                        m_resendTime = 0;
                }
                else if (m_clearToSend > 0)
                {
                        m_wdNumber = 504;
						//loop trying to fill up sendable data portion
						int bytesActuallyRead = 0;
                        while (m_mode == MODE_RUN)
                        {
                                int readAvailable = m_inputStream.available();
                                if (readAvailable > 0)
                                {
                                    m_wdNumber = 505;
                                    // Each read is capped by the room left in the frame, the
                                    // window and what is available: window 5840, 400 available and
                                    // an empty buffer read 400, the next check finds nothing and
                                    // the loop ends, and after sending the window is 5440. With
                                    // 3000 available the first read takes 1350 and fills the
                                    // frame.
                                    byte[] readBuffer = new byte[Math.min(MAX_TCP_DATA_SIZE - m_readBuffer.size(), Math.min(m_clearToSend, readAvailable))];
                                    m_wdNumber = 506;
                                    bytesActuallyRead = m_inputStream.read(readBuffer);

                                    m_wdNumber = 507;
                                    if (bytesActuallyRead > 0)
                                    {
                                            m_readBuffer.write(readBuffer, 0, bytesActuallyRead);
                                            if (m_readBuffer.size() >= MAX_TCP_DATA_SIZE)
                                            {
                                                    break;
                                            }
                                    }
                                    else if (bytesActuallyRead == -1)
                                    {
											WlanIpPacketHandler.print("bytesActuallyRead: " + bytesActuallyRead);
                                    }
                                }
                                else
                                {
                                    break;
                                }
                        }
                        m_wdNumber = 508;
                        //send that on gemalto if any data
                        if (m_mode == MODE_RUN && m_readBuffer.size() > 0)
                        {
                                m_wdNumber = 509;
                                // The frame takes the current sequence number first; only then
                                // does the sent count advance by the frame size and the bytes get
                                // kept for a possible resend.
                                byte[] tcpReplyPacket = formatTcpDataFrame(m_readBuffer.toByteArray());
                                m_wdNumber = 510;
                                m_wlanModuleWriter.writeToWlanModule(tcpReplyPacket, "TCP " + m_clientPort);
                                m_wdNumber = 511;
                                m_afterSendTime = System.currentTimeMillis();
                                m_seqNumberHandler.incrementByteCountSentByServer(m_readBuffer.size());
                                m_wdNumber = 512;
                                m_sentBytesBuffer.write(m_readBuffer.toByteArray());
                                m_wdNumber = 513;
                                m_clearToSend = m_clearToSend- m_readBuffer.size();
                                m_readBuffer.reset();
                                updateLastActiveTime();
                                m_wdNumber = 514;
                        }
                            m_wdNumber = 515;
                }
                m_wdNumber = 516;
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            m_wdNumber = 517;
	}
	
	/**
	 * Re-sends every byte not yet acknowledged. The sent count is first rolled back by the whole
	 * buffer so the first frame again carries the sequence number of the oldest unconfirmed byte;
	 * the bytes then go out in frames of at most MAX_TCP_DATA_SIZE, each advancing the count and
	 * being written back to the buffer. When all frames are written, 3000 bytes go out as 1350,
	 * 1350 and 300 and count and buffer end as before. Failures are rethrown as IOException.
	 */
	private void resend() throws IOException
	{
		m_resending = true;
		try {
			byte[] allBytes = m_sentBytesBuffer.toByteArray();			
			m_sentBytesBuffer.reset();
			ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
			m_seqNumberHandler.incrementByteCountSentByServer(-1*allBytes.length);
			WlanIpPacketHandler.print("Re-sending total of " + allBytes.length + " bytes of TCP to " + m_clientAddressString);
			int xbytesToSend = 0;
			for (int x = 0; x < allBytes.length; x += xbytesToSend)
			{
				xbytesToSend = Math.min(MAX_TCP_DATA_SIZE, allBytes.length-x);
				tempBuffer.write(allBytes, x, xbytesToSend);
				byte[] tcpReplyPacketForResend = formatTcpDataFrame(tempBuffer.toByteArray());
				m_wlanModuleWriter.writeToWlanModule(tcpReplyPacketForResend, "TCP " + m_clientPort);
				m_seqNumberHandler.incrementByteCountSentByServer(tempBuffer.size());
				m_sentBytesBuffer.write(allBytes, x, xbytesToSend);
				tempBuffer.reset();
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			m_resending = false;
		}
	}

        /**
         * @param totalConnectionCount
         */
        public void setTimeoutBasedOnConnectionCount(int totalConnectionCount)
        {
            // if getting close to the connection limit => shorten idle timeout            
            if (totalConnectionCount > WlanIpPacketHandler.m_maxNumberOfConnections-3 && m_idleTimeout == IDLE_TIMEOUT_NORMAL)
            {
                // With a limit of 10: more than 7 connections move NORMAL to SHORTER, 7 or fewer
                // move SHORTER back. Only those two values are switched, so the FIN timeout and
                // the zero set by close are left alone.
                m_idleTimeout = IDLE_TIMEOUT_SHORTER;
            }
            else if (totalConnectionCount <=WlanIpPacketHandler.m_maxNumberOfConnections-3 && m_idleTimeout == IDLE_TIMEOUT_SHORTER)
            {
                m_idleTimeout = IDLE_TIMEOUT_NORMAL;
            }
        }

        /**
         * Sets the limit directly, bypassing the NORMAL and SHORTER switching.
         */
        void setIdleTimeout(int timeout)
        {
            m_idleTimeout = timeout;
        }

        public String getConnectionInfo()
        {
            // Seconds since last activity, followed by the current idle limit in milliseconds.
            long timeFromNow = (System.currentTimeMillis() - m_lastActiveTime)/1000;
            return "TCP: "+m_clientPort+" -> "+m_serverAddressString +", last active "+timeFromNow+"sec. ago. Close timeout: "+m_idleTimeout;
        }

        public String getWdPrint()
        {
            // Seconds since the run loop last started a pass, with the last progress marker
            // reached.
            long wdTime = (System.currentTimeMillis() - m_wdTime)/1000;
            return wdTime+" seconds at: "+m_wdNumber;
        }

        /**
         * For a connection not yet closed, runs the teardown on a separate thread, so it proceeds
         * even while the run thread is stuck in a blocking step. No RST is sent.
         */
        public void forceClose()
        {
            if (!isClosed())
            {
                System.out.println("USING FORCE CLOSE!!");
                new CloserThread(this).start();
            }
        }

        /**
         * Setting STOPPED lets the run loop end at its next while check; the teardown itself then
         * runs on this thread with no RST.
         */
        private static class CloserThread extends Thread
        {
            private final TcpDataConnection owner;

            private CloserThread(TcpDataConnection owner)
            {
                this.owner = owner;
            }

            public void run()
            {
                owner.m_closeCalled = true;
			    owner.m_mode = MODE_STOPPED;
                owner.runClose(false);
            }
        }
}

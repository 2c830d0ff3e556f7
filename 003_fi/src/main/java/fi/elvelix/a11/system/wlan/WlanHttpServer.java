package fi.elvelix.a11.system.wlan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * WLAN HTTP Server @see IWlanHttpServer
 */
public class WlanHttpServer implements Runnable, IWlanHttpServer, IWlanHttpServerRequestHandler {

	/** Flag to inform the thread that whole request has now been received */
	private Object WHOLE_REQUEST_RECEIVED_FLAG = new Object();
	
	/** Received headers */
	private Vector m_headers = new Vector(0,1);
	
	/** Request method: POST or GET */
	private int m_requestMethod = 0;
	
	/** Incoming data buffer */
	private ByteArrayOutputStream m_dataBuffer;
	
	/** Lock for HTTP server start/stop operations */
	private Object START_STOP_LOCK = new Object();

	/** Minimum length of HTTP RECEIVED header */
	private static final int HTTP_HEADER_LENGTH = 7;
	
	/** Length of the prefix before an incoming HTTP header */
	private static final int HTTP_HEADER_HEADER_LENGTH = 11;
	
	/** IWlanHttpRequest listener */
	private IWlanHttpRequestListener m_listener;
	
	/** HTTP server thread is running */
	private volatile boolean m_running = false;
	
	/** Default HTTP response */
	private WlanHttpResponse m_defaultResponse;
	
	/** IP address of the server with optional port e.g. "203.0.113.64:80" */
	private String m_serverUrl;
	
	/** URL requested */
	private String m_requestUrl;
	
	/** WLAN deamon */
	private WlanModuleManager m_moduleManager;
	
	/** HTTP server thread */
	private Thread m_serverThread;
	
	/** Pending requests */
	private Vector m_pendingRequests = new Vector(0,1);
	
	/** Connection id */
	private char m_cid;
	
	/** Log */
	private Log m_log;
	
	/**
	 * @param p_moduleManager WLAN module manager
	 * @param logger log
	 */
	WlanHttpServer(IWlanModuleManager p_moduleManager, Log logger) {	
		// The cast means a module manager of any other IWlanModuleManager implementation fails
		// here with ClassCastException.
		m_moduleManager = (WlanModuleManager) p_moduleManager;
		m_dataBuffer = new ByteArrayOutputStream();
		m_log = logger;
		
		// This 500 response is sent whenever the listener is missing, throws, or returns null, so
		// every request still gets an answer.
		m_defaultResponse = new WlanHttpResponse();
		m_defaultResponse.setStatusCode(500);
		m_defaultResponse.setStatusPhrase("Internal Server Error");
		m_defaultResponse.setDataContent("<h1><br>500 Internal Server Error<br></h1>".getBytes());
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanHttpServer */
    public void startServer(String p_serverUrl, String p_gpioPort, String p_deviceNode, int baudrate) throws IOException {
		m_log.trace("startServer, m_running: " + m_running +
				", m_serverThread: " + m_serverThread);
			
		// The running check and the thread start happen under one lock, so two concurrent starts
		// cannot create two server threads.
		synchronized (START_STOP_LOCK) {
			if (m_running == true) {
				throw new IOException("HTTP server already running!");
			} else {
				m_log.debug("Starting HTTP server!");
				m_serverUrl = p_serverUrl;
				m_running = true;
				m_serverThread = new Thread(this);
				m_serverThread.start();	
				// The server thread is already running when the module is started, so requests
				// that arrive at once are already being waited for.
				try {
					m_moduleManager.startHttpServer(this, p_serverUrl, p_gpioPort, p_deviceNode, baudrate);
				} catch (IOException e) {
					m_running = false;
					synchronized (WHOLE_REQUEST_RECEIVED_FLAG) {
						WHOLE_REQUEST_RECEIVED_FLAG.notify();
					}
					try {
						m_serverThread.join();
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					m_serverThread = null;
					throw e;
				}
			}	
		}
	}
	
    /* @see fi.elvelix.a11.system.wlan.IWlanHttpServer */
	public void stopServer() {
		synchronized (START_STOP_LOCK) {			
			if (m_running == true) {
				m_log.debug("Stopping HTTP server!");
				// The flag is cleared before notify, so the woken thread sees false, exits its
				// loop and the join below can return.
				m_running = false;
				synchronized (WHOLE_REQUEST_RECEIVED_FLAG) {
					WHOLE_REQUEST_RECEIVED_FLAG.notify();			// release HTTP server if waiting for request				
				}
				
				// wait for server thread to exit
				try {
					// Joining while holding START_STOP_LOCK blocks startServer and isRunning until
					// the thread has finished its final 50 ms sleep.
					m_serverThread.join();										
					m_serverThread = null;
					m_log.debug("Wlan HTTP Server stopped!");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
	
				try {
					m_moduleManager.stopHttpServer();		
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanHttpServerRequestHandler*/
	public void handleIncomingRequestLine(byte[] request) {		
		// The shortest accepted line is 8 bytes: the connection id is read at index 2, the method
		// digit at index 7 and the URL from index 8.
		if (request == null || request.length < 8) {
			m_log.warn("WlanHttpServer ignoring malformed request line");
			return;
		}
		synchronized (WHOLE_REQUEST_RECEIVED_FLAG) {
			// A new request line overwrites any partly received request, because these fields are
			// reset only when a request is queued.
			m_cid = (char)request[2];
			m_requestMethod = parseRequestMethod(request);
			m_requestUrl = parseRequestUrl(request);
		}
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanHttpServerRequestHandler*/
	public void handleIncomingHeader(byte[] header) {
		if (header == null || header.length < HTTP_HEADER_HEADER_LENGTH) {
			m_log.warn("WlanHttpServer ignoring malformed header");
			return;
		}
		synchronized (WHOLE_REQUEST_RECEIVED_FLAG) {	
			// Headers are collected until the end marker; the Vector is shared with the queued
			// request and is then cleared, so the queued request may lose its headers.
			m_headers.addElement(parseHeader(header));

			// for request method 1 a header with 0000 means no more headers are coming
			if (m_requestMethod == 1
					&& (header[7] == '0' && header[8] == '0' && header[9] == '0' && header[10] == '0')) {
				addIncomingRequestToQueue();
				WHOLE_REQUEST_RECEIVED_FLAG.notify();
			}
		}
	}
	
	/* @see fi.elvelix.a11.system.wlan.IWlanHttpServerRequestHandler*/
	public void handleIncomingData(byte[] data) {				
		// The first 7 bytes of each chunk are a prefix; bytes 3 to 6 carry the "0000" end marker
		// and the rest is body data.
		if (data == null || data.length < HTTP_HEADER_LENGTH) {
			m_log.warn("WlanHttpServer ignoring malformed data");
			return;
		}
		synchronized (WHOLE_REQUEST_RECEIVED_FLAG) {
			
			// Write to buffer all except the header bytes
			m_dataBuffer.write(data, HTTP_HEADER_LENGTH, data.length - HTTP_HEADER_LENGTH);
			
			// 0000 means no more data is coming
			if (data[3] == '0' && data[4] == '0' && data[5] == '0' && data[6] == '0') {
				// Queueing and notifying happen inside the same lock the server thread waits on,
				// so the notify cannot be lost.
				addIncomingRequestToQueue();
				WHOLE_REQUEST_RECEIVED_FLAG.notify();
			}		
		}
	}

	/**
	 * Adds incoming received HTTP request to queue of pending requests.
	 */
	private void addIncomingRequestToQueue() {
		WlanHttpRequest request = new WlanHttpRequest();
		request.setConnectionId(m_cid);
		request.setRequestMethod(m_requestMethod);
		request.setUrl(m_requestUrl);
		request.setHeaders(m_headers);
		request.setData(m_dataBuffer.toByteArray());
		
		m_pendingRequests.addElement(request);
		
		// The state is reset for the next request; the method is set to 1, so headers alone will
		// end it unless a new request line changes it.
		m_cid = 0;
		m_requestMethod = 1;
		m_requestUrl = "";
		m_headers.removeAllElements();
		m_dataBuffer.reset();
	}

	/**
	 * Parses request URL from data
	 * @param data
	 * @return URL (e.g. "00/hello.html")
	 */
	String parseRequestUrl(byte[] data) {
		// Everything after the 8-byte prefix is the URL, decoded with the platform default
		// charset.
		return new String(data, 8, data.length - 8);
	}
	
	/**
	 * Parses header from data
	 * @param data
	 * @return header
	 */
	private static String parseHeader(byte[] data) {
		// The caller has already checked that the header is at least 11 bytes, so the substring
		// cannot be negative.
		return new String(data, 11, data.length - 11);
	}
	
	/* @see java.lang.Runnable */
	public void run() {			
		m_log.trace("Wlan HTTP Server Thread started!");
				
		while (m_running == true) {
			try {
				WlanHttpRequest request = null;
				synchronized(WHOLE_REQUEST_RECEIVED_FLAG) {
					// Waiting only when the queue is empty means requests queued while a request
					// was being dispatched are not missed.
					if (m_pendingRequests.size() == 0 && m_running == true) {
						WHOLE_REQUEST_RECEIVED_FLAG.wait();		// wait for new request
					}

					if (m_pendingRequests.size() > 0) {
						request = (WlanHttpRequest)m_pendingRequests.elementAt(0);
						m_pendingRequests.removeElementAt(0);
					}
				}

				// A request taken from the queue after stopServer cleared the flag is dropped and
				// gets no response.
				if (m_running == true) {
					if (request != null) {
						createAndDispatchHttpRequest(request);
					}
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
				m_running = false;
			} catch (Exception e) {
				m_log.error("WlanHttpServer " + e);
				e.printStackTrace();
			}	
		}
		
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
			m_running = false;
		}
	}	
	
	/**
	 * Lets the listener handle the request and sends the response.
	 * @param p_request received request
	 * @throws IOException
	 */
	private void createAndDispatchHttpRequest(WlanHttpRequest p_request) throws IOException {			
		WlanHttpResponse response = null;
		if (m_listener != null) {
			try {
				// let user handle request
				response = m_listener.handleHttpRequest(p_request);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
		if (response == null) {
			// user should have responded to this request, inform user about the problem!
			response =  m_defaultResponse;
		}
		
		// send the response to the phone (Internet browser)
		sendHttpResponse(p_request, response);
	}
	
	/**
	 * Parses request method from request.
	 * @param data
	 * @return request method
	 */
	int parseRequestMethod(byte[] data) {
		// The method is the single ASCII digit at index 7; for example '3' gives 3. A non-digit
		// gives a value outside 0 to 9.
		return data[7] - '0';		
	}
	
	/* @see fi.elvelix.a11.system.wlan.IWlanHttpServer */
	public void setWlanHttpRequestListener(IWlanHttpRequestListener p_listener) {
		m_listener = p_listener;
	}
	
	/* @see fi.elvelix.a11.system.wlan.IWlanHttpServer */
	public void removeWlanHttpRequestListener() {
		m_listener = null;
	}
	
	/**
	 * Sends WlanHttpResponse back to phone in response
	 * to the WlanHttpRequest.
	 * @param p_request
	 * @param p_response
	 * @throws IOException
	 */
	private void sendHttpResponse(IWlanHttpRequest p_request, WlanHttpResponse p_response) throws IOException {
		int responseMethod = WlanHttpResponse.REQUEST_METHOD_GET_RESPONSE;
		// request method 3 is answered with a POST response
		if (p_request.getRequestMethod() == 3) {
			responseMethod = WlanHttpResponse.REQUEST_METHOD_POST_RESPONSE;
		}
		
		char cid = ((WlanHttpRequest)p_request).getConnectionId();
		String serverUrl = m_serverUrl;
		byte[] data = p_response.getDataContent();
		int statusCode = p_response.getStatusCode();
		String statusPhrase = p_response.getStatusPhrase();
		if (statusPhrase == null) {
			statusPhrase = "";
		}
		Vector headers = p_response.getHeaders();
				
		m_moduleManager.sendHttpResponse(cid, responseMethod, serverUrl, data, statusCode, statusPhrase, headers);			
	}

    /* @see fi.elvelix.a11.system.wlan.IWlanHttpServer */
	public boolean isRunning() {
		synchronized (START_STOP_LOCK) {			
		    return m_running;			
		}
	}

	/**
	 * Sets the request method.
	 * @param p_requestMethod
	 */
	void setRequestMethod(int p_requestMethod) {
		m_requestMethod = p_requestMethod;
	}
}

package fi.elvelix.a11.system.wlan;

import fi.elvelix.a11.system.wlan.client.WlanHttpRequestPropertyContainer;
import fi.calnovan.collect.IntObjectMap;
import fi.bluepoint.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * WlanModuleHttpManager handles internal WLAN chip operations related to
 * HTTP connections and data transfers.
 *  
 */
public class WlanModuleHttpManager {

	private static Log m_log;

	private WlanModuleManager m_moduleManager;
	private boolean m_metaDataReceived = false;
	private ByteArrayOutputStream m_dataBuffer;
	private byte[] m_data;

	/** HTTP response code. */
	private int m_responseCode;

	/** HTTP response status message. */
	private String m_responseMessage;

	/** HTTP response headers. */
	private IntObjectMap m_responseHeaders;

	/** Custom header parameter number for AT+HTTPCONF, kept in range 255 - 265. */
	//TODO: resetting the counter?
	static int m_customHeaderParamNumberCounter = 255;

	//TODO: synchronize locks?
	private static WlanHttpRequestPropertyContainer m_currentRequestProperties;
	private volatile char m_httpRequestCid;
	
	private Object m_httpConnectionLock = new Object();

	private IWlanHttpServerRequestHandler m_requestHandler;
	
	private Vector m_responseHeaderKeys = new Vector(0,1);

	private WlanHttpRequestPropertyContainer m_requestProperties;

	private boolean m_disconnectUrcReceived = false;
	
	public WlanModuleHttpManager(WlanModuleManager moduleManager, Log log){
		m_log = log;
		m_moduleManager = moduleManager;
		m_dataBuffer = new ByteArrayOutputStream();
	}
	
	/**
	 * Opens a new HTTP connection to specified URL.
	 * Configures HTTP headers to WLAN.
	 * 
	 * @param url URL to open.
	 * @param props HTTP request properties
	 * @param contentLength request content length, used for the Content-Length header
	 * @return CID of the opened connection
	 * @throws IOException
	 *             if opening the new HTTP connection failed, e.g. socket exception
	 */
	char openHttpConnection(String url, WlanHttpRequestPropertyContainer props, int contentLength) throws IOException {
		String host = parseHost(url);
		int port = parsePort(url);
		
		if (!props.contains("Host")) {
			props.add("Host", host);
		}
		if (contentLength > 0) { 
			if (!props.contains("Content-Length")) {
				props.add("Content-Length", Integer.toString(contentLength));
			}
			if (!props.contains("Content-Type")) {
				props.add("Content-Type", "application/x-www-form-urlencoded");
			}
		}	
		m_disconnectUrcReceived  =false;
		m_requestProperties = props;
		
		// WLAN HTTP headers are configured before the connection is opened
		
		Vector headerAtCommands = updateAndFormatHeaderCommands(m_requestProperties, false);	
		for (int i = 0; i < headerAtCommands.size(); i++) {
			String resp = m_moduleManager.sendAt((String) headerAtCommands.elementAt(i));
			if (resp.indexOf("OK") < 0) {
				throw new IOException("Opening HTTP connection failed, bad resp from WLAN! " + resp);
			}
			try {
				// The pause after each header command gives the module time between consecutive AT
				// commands.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IOException("HTTP connection interrupted!");
			}
		}
		
		// 20 s timeout
		String atHttpOpenCmd = checkAtLine("AT+HTTPOPEN=" + host + "," + port);
		// AT+HTTPOPEN is given 20 seconds to answer.
		String resp = m_moduleManager.sendAt(atHttpOpenCmd,20000);
		if(resp.indexOf("OK") < 0){
			throw new IOException("Opening HTTP connection failed, bad resp from WLAN! " + resp);
		}
		
		synchronized (m_httpConnectionLock) {
			m_httpRequestCid = parseCidFromHttpOpen(resp);	
			m_log.trace("HTTP CID: " + m_httpRequestCid);
			return m_httpRequestCid;	
		}		
	}
	
	/**
	 * Sends a command to WLAN module to enable 0x47 header receiving for the HTTP method
	 * specified by <cid>. This is applicable only to HTTP client.
	 * @throws IOException if enabling HTTP header receiving fails
	 */
	public void enableHeaderReceiving(char cid) throws IOException {
		String atEnableHeaderRecv = "AT+HTTPRECVCONF=" + cid + ",1,ffffffff";
		String resp = m_moduleManager.sendAt(atEnableHeaderRecv);
		
		if(resp.indexOf("OK") < 0){
			throw new IOException("Enabling HTTP headers failed, bad resp " +
					"from WLAN! " + resp);
		}
	}

	/**
	 * Parses the URL path after the host name.
	 * @throws IllegalArgumentException if parsing fails, e.g. invalid URL
	 */
	String parseUrlAfterHost(String url) {
		if (url != null && url.length() > 0) {
			try {
				String httpString = "http://";
				
				int pathStartIndex = url.indexOf("/",url.indexOf(httpString) + httpString.length());
				if (pathStartIndex == -1) {
					return "/";
				}
				return url.substring(pathStartIndex);
				
			} catch (Exception e) {
				throw new IllegalArgumentException("Invalid URL: " + url);
			}			
		}
		else {
			throw new IllegalArgumentException("Invalid URL: " + url);			
		}
		
	}
	/**
	 * Parses the CID from AT+HTTPOPEN response. CID identifies
	 * the correct request and its response for WLAN data handling.
	 * @throws IOException if CID could not be parsed from OK response 
	 * of the AT+HTTPOPEN 
	 */
	public static char parseCidFromHttpOpen(String atOpenResponse) throws IOException {
		int okRespIndex = atOpenResponse.indexOf("OK"); // first mandatory OK after AT+HTTPOPEN 
		if (okRespIndex > 0) {
			// The CID is taken three characters before the first "OK", so the response must end
			// the CID line with a CR LF pair right before "OK"; an "OK" at index 0 is rejected.
			char cid = atOpenResponse.charAt(okRespIndex - 3);
			m_log.trace("CID: " + cid);
			// Only the lowercase hex digits 0-9 and a-f are accepted; && binds tighter than ||, so
			// this reads as cid < '0' or (cid > '9' and cid < 'a') or cid > 'f'.
			if (cid < '0' || cid > '9' && cid < 'a' || cid > 'f') {
				throw new IOException("Invalid CID: " + cid + "!");
			}
			return cid;
		}
		else {
			throw new IOException("Cannot parse CID, invalid AT command response!");
		}
	}
	
	/**
	 * Formats AT+HTTPCONF (or AT+HTTPCONFDEL) commands for the request properties.
	 * 
	 * @param reqProps
	 *            request properties
	 * @param delete
	 *            true to format AT+HTTPCONFDEL commands
	 * @throws IllegalArgumentException,
	 *             if reqProps is null
	 */
	static Vector updateAndFormatHeaderCommands(
			WlanHttpRequestPropertyContainer reqProps, boolean delete) {
		if(reqProps == null){
			throw new IllegalArgumentException("WlanHttpRequestPropertyContainer is null!");
		}
		Vector atCommands = new Vector(0,1);
		m_customHeaderParamNumberCounter = 255;

		for (int i = 0; i < reqProps.size(); i++) {
			String headerAtCommand;
			if (delete) {
				// AT+HTTPCONFDEL=
				headerAtCommand = "AT+HTTPCONFDEL=" + getHeaderParamNumber
				((String)reqProps.getKeys().elementAt(i));
			}
			else {
				// AT+HTTPCONF=
				headerAtCommand = "AT+HTTPCONF=" + getHeaderParamNumber
				((String)reqProps.getKeys().elementAt(i)) + "," + reqProps.get(i);	
			}
			atCommands.addElement(checkAtLine(headerAtCommand));
		}
		return(atCommands);
	}
	

	/**
	 * Parses a port number from the URL. Default is 80.
	 * 
	 * @throws IllegalArgumentException if parsing fails, e.g. invalid URL
	 */
	static int parsePort(String url) {
		if (url != null && url.length() > 0) {
			try {
				String httpString = "http://";
				int httpStrIndex = url.indexOf(httpString);
				int hostEndIndex;

				// we are looking for the second colon of the URL
				// (the first one is after "http")
				// if there's no "http", we are looking for the first colon
				if (httpStrIndex != -1) {
					// The + 1 turns a missing colon (-1) into 0, so without a port the substring
					// runs from the URL start and fails to parse, falling back to 80.
					hostEndIndex = url.indexOf(':', httpStrIndex + httpString.length())
					+ 1;
				} else {
					hostEndIndex = url.indexOf(':') + 1;
				}

				int path = url.indexOf('/', hostEndIndex);
				if (path == -1) {
					path = url.length();
				}
				try {
					// With no '/' after the port, the port runs to the end of the URL.
					return Integer.parseInt(url.substring(hostEndIndex, path));
				} catch (NumberFormatException nfe) {
					return 80;
				}
				
			} catch (Exception e) {
				throw new IllegalArgumentException("Invalid URL: " + url);
			}
		}
		else {
			throw new IllegalArgumentException("Invalid URL: " + url);			
		}
		
	}

	/**
	 * Parses the host name from the URL.
	 * 
	 * @throws IllegalArgumentException if parsing fails, e.g. invalid URL
	 */
	static String parseHost(String url) {
		if (url != null && url.length() > 0) {

			try {
				String httpString = "http://";
				
				if (url.indexOf(httpString) == 0) {
					url = url.substring(httpString.length());
				}
				int thirdDotIndex = 0;

				int firstDotIndex = url.indexOf('.');
				// Each search starts at the previous dot itself, not after it, so all three
				// indexes are equal; the host end is effectively searched from the first dot
				// onward, and a host without any dot searches from index -1, i.e. the whole
				// string.
				int secondDotIndex = url.indexOf('.',firstDotIndex);
				thirdDotIndex = url.indexOf('.',secondDotIndex);
				
				int hostEndIndex = url.indexOf(':',thirdDotIndex);
				if (hostEndIndex == -1) {
					// No port defined, maybe a path?
					hostEndIndex = url.indexOf('/', thirdDotIndex);
				}
				if (hostEndIndex == -1) {
					// No port or path defined, returning full url
					hostEndIndex = url.length();
				}
				
				url = url.substring(0, hostEndIndex);
			} catch (Exception e) {
				throw new IllegalArgumentException("Invalid URL: " + url);
			}
		}
		else {
			throw new IllegalArgumentException("Invalid URL: " + url);			
		}
		
		return url;
	}

	/**
	 * Returns the WLAN module header parameter number for the header.
	 * Standard HTTP headers have fixed parameter numbers 2 ... 21.
	 * Other headers get a custom number from a counter kept in range
	 * 255 - 265, which is increased on every call.
	 * @param headerName HTTP header name
	 * @return header parameter number
	 */
	public static int getHeaderParamNumber(String headerName) {		
		if (headerName.equals("Authorization")) {
			return 2;
		}
		else if (headerName.equals("Connection")) {
			return 3;
		}
		else if (headerName.equals("Content-Encoding")) {
			return 4;
		}
		else if (headerName.equals("Content-Length")) {
			return 5;
		}
		else if (headerName.equals("Content-Range")) {
			return 6;
		}
		else if (headerName.equals("Content-Type")) {
			return 7;
		}
		else if (headerName.equals("Date")) {
			return 8;
		}
		else if (headerName.equals("Expires")) {
			return 9;
		}
		else if (headerName.equals("From")) {
			return 10;
		}
		else if (headerName.equals("Host")) {
			return 11;
		}
		else if (headerName.equals("If-Modified-Since")) {
			return 12;
		}
		else if (headerName.equals("Last-Modified")) {
			return 13;
		}
		else if (headerName.equals("Location")) {
			return 14;
		}
		else if (headerName.equals("Pragma")) {
			return 15;
		}
		else if (headerName.equals("Range")) {
			return 16;
		}
		else if (headerName.equals("Referer")) {
			return 17;
		}
		else if (headerName.equals("Server")) {
			return 18;
		}
		else if (headerName.equals("Transfer-Encoding")) {
			return 19;
		}
		else if (headerName.equals("User-Agent")) {
			return 20;
		}
		else if (headerName.equals("WWW-Authenticatet")) {
			return 21;
		}
		else { 
			// Custom numbers wrap only by clamping: once the counter passes 265 every later custom
			// header gets 265, so more than eleven distinct custom headers share one parameter
			// number.
			if (m_customHeaderParamNumberCounter < 255) {
				m_customHeaderParamNumberCounter = 255;
			} else if (m_customHeaderParamNumberCounter > 265) {
				m_customHeaderParamNumberCounter = 265;
			}
			// The counter is static and advances on every lookup; it is reset before each
			// formatting pass, so AT+HTTPCONFDEL uses the numbers assigned by AT+HTTPCONF for
			// the same custom header.
			return m_customHeaderParamNumberCounter++;   
		}
	}

	private void resetResponse() {
		m_responseCode = 0;
		m_responseMessage = null;
		m_data = null;
		m_responseHeaders = new IntObjectMap(0,1);
		m_responseHeaderKeys = new Vector(0,1);
		m_metaDataReceived = false;
		m_dataBuffer.reset();
	}
	
	/**
	 * Sends the HTTP request to WLAN module for HTTP transferring.
	 * @throws IOException if HTTP error occurs.
	 */
	public void sendHttpRequest(char cid, int method, String url, byte[] dataBlock) throws IOException {
		resetResponse();	
		int timeout = parseTimeout(url);
		String path = checkAtLine(parseUrlAfterHost(url));
		String atHttpSend;
		boolean sendPostData = false;
		if (method == 3 && dataBlock != null && dataBlock.length > 0) {
		// AT+HTTPSEND=<CID>,<type>,<timeout>,<URI>,<datalen>
		//	<data>
		//	OK
		// type = 3 for POST
			sendPostData = true;
			atHttpSend = "AT+HTTPSEND=" + cid + "," + method + "," + timeout + "," + path + "," + dataBlock.length + "\r\n";
		}
		else {
		//   	AT+HTTPSEND=<CID>,<type>,<timeout>,<URI>[;]
		//   	<CID>
		//		OK
			atHttpSend = "AT+HTTPSEND=" + cid + "," + method + "," + timeout + "," + path + "\r\n";
		}
		
		//TODO: need to wait for \r here? or any other data like >?
    	// TODO: timeout check! this also adds the possibility of timeout failure when
		// processing other URCs from WLAN fails. Timeout is 180 s.
		String resp = m_moduleManager.sendAt(atHttpSend,180000);
		// A response must contain OK and no ERROR; either condition alone fails the request.
		if (resp.indexOf("OK")<0 || resp.indexOf("ERROR") >= 0) {
			throw new IOException("HTTP request failed, WLAN module response: " + resp);
		}
		
		if (sendPostData) {
			m_log.trace("[WLAN] Formatting HTTP POST data for sending...");
			// Three prefix bytes (ESC, 'H', CID) precede the data; one extra byte is reserved for
			// a trailing CR when the data does not already end in CR or LF. Example: 10 data bytes
			// ending in 'x' give a 14-byte frame.
			int offset = 3;
			if (dataBlock[dataBlock.length - 1] != '\r' && 
					dataBlock[dataBlock.length - 1] != '\n') {
				offset = 4;
			}
			byte[] formattedData = new byte[dataBlock.length + offset];
			formattedData[0] = 27;
			formattedData[1] = (byte)'H';
			formattedData[2] = (byte)cid;

			System.arraycopy(dataBlock,0,formattedData,3,dataBlock.length);
			// WLAN data is always terminated by \r
			if (dataBlock[dataBlock.length - 1] != '\r' && 
					dataBlock[dataBlock.length - 1] != '\n') {
				formattedData[formattedData.length - 1] = (byte) '\r';
			}
			
			m_log.trace("[WLAN] Formatting ready, HTTP POST data: " + 
					HexUtils.convert(formattedData));
			
			String postDataResp = new String(m_moduleManager.sendAt(formattedData,180000));
			if (postDataResp.indexOf("OK")<0 || postDataResp.indexOf("ERROR") >= 0) {
				throw new IOException("HTTP request failed, WLAN module response: " + postDataResp);
			}
			m_log.trace("HTTP POST data sent successfully!");
		}
		
		// The buffer is filled by handleHttpDataBlock while sendAt waits, so the response body is
		// snapshotted only after the module has answered.
		m_data = m_dataBuffer.toByteArray();
	}
	
	/**
	 * Formats WLAN command with CID and data to be attached to it.
	 * @param command AT command
	 * @param cid connection CID
	 * @param data data to attach
	 * @return command followed by the formatted data
	 */
	static byte[] formatCommandWithPostData(String command, char cid, byte[] data) {
		byte[] joinedData = new byte[command.length() + 4 + data.length];
		System.arraycopy(command.getBytes(),0,joinedData,0,command.length());
		joinedData[command.length()] = 27;
		joinedData[command.length() + 1] = (byte)'H';
		joinedData[command.length() + 2] = (byte)cid;
		System.arraycopy(data,0,joinedData,command.length() + 3,data.length);
		// WLAN data is always terminated by \r
		joinedData[joinedData.length - 1] = (byte) '\r';
		m_log.trace("[WLAN] Formatting ready, command with HTTP POST data: " + 
				HexUtils.convert(joinedData));
		return joinedData;
	}
	

	int parseMetaData(byte[] httpDataBlock) {
		int idx = 0;
		for (int i = 0; i < httpDataBlock.length - 1; i++) {
			if (httpDataBlock[i] == '\r' && httpDataBlock[i + 1] == '\n') {
				idx = i;
				break;
			}
		}
		
		// The status code is read from three fixed ASCII digits at offsets 7-9, e.g. bytes
		// '2','0','0' give (50-48)*100 + (48-48)*10 + (48-48) = 200; the block is assumed to carry
		// the status line at this fixed layout.
		m_responseCode = (httpDataBlock[7] - 48) * 100 + 
							(httpDataBlock[8] - 48) * 10 +
							(httpDataBlock[9] - 48);
		// The status message starts after the code and one separator byte, and ends at the first
		// CR LF; if no CR LF is found idx stays 0 and the length goes negative, which makes the
		// String constructor throw.
		int httpMsgStart = 11;
		m_responseMessage = new String(httpDataBlock, httpMsgStart, idx - httpMsgStart);
		
		
		//TODO: refactor
		System.out.println("m_responseCode: " + m_responseCode);
		System.out.println("m_responseMessage: " + m_responseMessage);

		// The returned index skips the CR LF, so body data written to the buffer starts right
		// after the status line.
		return idx + 2;
	}
	
	/**
	 * Handles incoming HTTP data block from WLAN module either as server or client.
	 * @param dataBlock	incoming HTTP data block. One block means one HTTP header, meta data set or
	 * data set. Formatting of blocks varies between server and client usage of WLAN APIs.
	 * 
	 * 
	 *  AT+HTTPSEND=<CID>,3,200,<URL>,16
		> <Esc><"H"><CID><data>
		+HTTPRES: <respcode>,datalen
		OK
		<data> = <data>\0x0D\0x0A	
	 */
	public void handleHttpDataBlock(byte[] dataBlock) {
		// Every WLAN data block starts with ESC (27), a type letter and the CID, so at least the
		// framing plus the four bytes before offset 7 are required.
		if (dataBlock == null || dataBlock.length < 7 || dataBlock[0] != 27) {
			throw new IllegalArgumentException("Invalid HTTP data!");
		}

		char cid = (char) dataBlock[2];
		
		// 72 is 'H' (body data), 75 is 'K' (request line) and 71 is 'G' (header); blocks of any
		// other type are ignored.
		if (dataBlock[1] == 72) { 
			// H = response/request data
			synchronized (m_httpConnectionLock) {
				if (m_httpRequestCid == cid) {
					// HTTP client is receiving data 
					int dataStartIdx = 7;
					// Only the first 'H' block after resetResponse carries the status line; later
					// blocks are raw body from offset 7.
					if (m_metaDataReceived == false) {
						dataStartIdx = parseMetaData(dataBlock);
						m_metaDataReceived = true;
					}
					m_dataBuffer.write(dataBlock, dataStartIdx, dataBlock.length - dataStartIdx);
				} else if (m_requestHandler != null) {
					// HTTP server is receiving data
					m_requestHandler.handleIncomingData(dataBlock);
				}
			}

		}	else if (dataBlock[1] == 75) { // K 
			m_log.trace("K data: " +		HexUtils.convert(dataBlock));	
			synchronized (m_httpConnectionLock) {
				// status line
				if (m_httpRequestCid != cid){
					// HTTP server only!
					// HTTP METHOD PATH + HTTP VERSION
					if(m_requestHandler != null){
						m_requestHandler.handleIncomingRequestLine(dataBlock);
					}					
				}		
			}			
		} else if (dataBlock[1] == 71) { // G
			m_log.trace("G data: " +	HexUtils.convert(dataBlock));
			synchronized (m_httpConnectionLock) {
				// headers
				if (m_httpRequestCid == cid) {
					parseAndStoreResponseHeader(dataBlock);
				} else if (m_requestHandler != null) {
					m_requestHandler.handleIncomingHeader(dataBlock);
				}
			}
		}
		
		return;
	}
	
	/**
	 * Sets HTTP server request handler.
	 * 
	 * @param handler
	 */
	public void setHttpServer(IWlanHttpServerRequestHandler handler) { 
		m_requestHandler = handler;
	}
	
	/**
	 * Parses a response header block into key and value and stores them.
	 * @param headerData
	 */
	void parseAndStoreResponseHeader(byte[] headerData) {
		if (headerData.length > 11) {
			
			int keyIndex = 0;		 
			for (; keyIndex < headerData.length; keyIndex++) {
				if (headerData[keyIndex] == ':'){
					break;	
				}
			}
			// Header names start at fixed offset 11; if no colon exists, keyIndex equals the
			// length and the value length becomes -1, which makes the String constructor throw.
			String key = new String(headerData,11, keyIndex - 11);
			
			String val = new String(headerData,keyIndex + 1, headerData.length - (keyIndex + 1));
			// Headers are keyed by the name's hashCode, so lookups must use the exact same case,
			// and a repeated header replaces the stored value while its name is kept once in the
			// key list.
			m_responseHeaders.putHashed(key.hashCode(), val);
			if (!m_responseHeaderKeys.contains(key)) {
				m_responseHeaderKeys.addElement(key);
			}
		}
		
	}

	int parseTimeout(String url) {
		try {
			if (url != null && url.indexOf(";timeout=") > 0) {
				int idx = url.indexOf(";timeout=");
				int timeoutStartIndex = idx + ";timeout=".length();
				int timeoutEndIndex = url.indexOf(";", timeoutStartIndex);
				
				if (timeoutEndIndex == -1) {
					timeoutEndIndex = url.length();
				}
				
				return Integer.parseInt(url.substring(timeoutStartIndex, timeoutEndIndex));
				
			} else {
				return 100;
			}
		} catch (Exception e) {
			return 100;
		}
	}
	
	public void closeRequestConnection(char cid) throws IOException {
		synchronized (m_httpConnectionLock) {
			if (cid == m_httpRequestCid) {
				IOException resetError = null;
				try {
					resetHttpHeaders(m_requestProperties);
				} catch (IOException e) {
					resetError = e;
				}
				// The CID is cleared before AT+HTTPCLOSE so incoming blocks for it are no longer
				// treated as client data.
				m_httpRequestCid  = 0x00;
				String resp = m_moduleManager.sendAt("AT+HTTPCLOSE=" + cid);
				// A disconnect URC means the module already dropped the link, so a failing close
				// response is then tolerated.
				if (m_disconnectUrcReceived == false && (resp.indexOf("OK") < 0 || resp.indexOf("ERROR") >= 0)) {
					m_log.error("Closing HTTP connection failed! AT resp: " + resp);
					throw new IOException("Closing HTTP connection failed!");
				}
				m_disconnectUrcReceived = false;
				if (resetError != null) {
					throw resetError;
				}
			}
		}
	}
	
	private void resetHttpHeaders(WlanHttpRequestPropertyContainer props) throws IOException {
		Vector atCommands = updateAndFormatHeaderCommands(props, true);

		for (int i = 0; i < atCommands.size(); i++) {
			String resp = "";
			try {
				resp = m_moduleManager.sendAt((String)atCommands.elementAt(i));
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// Each delete command is retried once; an exception from sendAt leaves resp empty and
			// therefore counts as a failure.
			if (resp.indexOf("OK") < 0) {
				// try again
				try {
					resp = m_moduleManager.sendAt((String)atCommands.elementAt(i));
				}
				catch (Throwable t) { 
					t.printStackTrace();
				}
				
				if(resp.indexOf("OK") < 0){
					throw new IOException("Resetting HTTP header configuration " +
							"from WLAN module failed, bad resp: " + resp);
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IOException("Resetting HTTP header configuration interrupted!");
			}
		}		
	}
	
	/**
	 * Returns array index corresponding to CID.
	 * 
	 * @param cid CID character sent by WLAN module along with and
	 * incoming WLAN data block.
	 * @return index corresponding to CID in range 0 - 15 or -1 if
	 * CID is invalid, e.g. can't be formatted into HEX numbers.
	 */
	private int parseCidToIndex(char cid) {
		if (cid >= '0' && cid <= '9') {
			return cid - '0';
		} else if (cid >= 'a' && cid <= 'f')
			return 10 + (cid - 'a');
		else
			return -1;
	}
	
	/**
	 * Ensures that a value placed on an AT command line does not contain
	 * line breaks, which would terminate the command.
	 */
	private static String checkAtLine(String command) {
		if (command.indexOf('\r') >= 0 || command.indexOf('\n') >= 0) {
			throw new IllegalArgumentException("Line break not allowed in AT command parameters");
		}
		return command;
	}
	
	 public void sendHttpResponse(char cid, int reqType, String resource,
	 		byte[] responseContent, int statusCode, String statusMsg, Vector headers) throws IOException { 
		// 1) Send data
		byte[] formattedData = formatData(responseContent,cid);
		
		// The status line is sent as one more header, so it is included in the header count on the
		// AT line.
		headers.addElement("Status:" + statusCode + " " + statusMsg);

		// 2) Send AT+HTTPSEND
		if (resource.indexOf('/') != 0) {
			resource = "/" + resource;
		}
		
		String atCmd = "AT+HTTPSEND=" + cid 
		+ "," + reqType + ","   
		+ "100" //timeout
		+ ","	+ resource 
		+ "," + (formattedData.length - 3) 
		+ "," + "1" //response to client
		+ "," +	headers.size();
		
		String res = m_moduleManager.sendAt(checkAtLine(atCmd));
		
		// HTTP response itself sent below
		
		if(res.indexOf("OK") >= 0 && res.indexOf("ERROR") < 0){
			
			byte[] formattedHeaders = formatHeaders(headers,cid);
			byte[] dataWithHeaders = new byte[formattedHeaders.length + formattedData.length];
			System.arraycopy(formattedHeaders, 0, dataWithHeaders, 0, formattedHeaders.length);
			System.arraycopy(formattedData, 0, dataWithHeaders, formattedHeaders.length, formattedData.length);
			
			res = new String(m_moduleManager.sendAt((dataWithHeaders)));
		} else {
			throw new IOException("Sending HTTP response failed! " + res);
		}
		
		if(res.indexOf("OK") >= 0 && res.indexOf("ERROR") < 0){
			return;
		} else {
			throw new IOException("Sending HTTP response data failed! " + res);
		}
	} 
	 
	 
	 byte[] formatHeaders(Vector headers, char cid) throws IOException { 
		 ByteArrayOutputStream res = new ByteArrayOutputStream();
		 for(int i=0; i < headers.size(); i++){
			 // TODO: replace magic numbers with constants
			 String header = (String) headers.elementAt(i);
			 res.write(27); // ESC
			 res.write(71); // 0x47 'G'
			 res.write((int) cid);
			 // The four ASCII digits form a fixed field before the length: "9992" for headers
			 // here, "9994" in formatStatusLine.
			 res.write(57);
			 res.write(57);
			 res.write(57);
			 res.write(50);
			 res.write(formatDataLen(header.length()));
			 res.write(header.getBytes());
		 }
		 return res.toByteArray();
	 }
	 	 
	 byte[] formatStatusLine(int statusCode, String statusMsg, char cid) throws IOException{
		 // TODO: replace magic numbers with constants
		 ByteArrayOutputStream res = new ByteArrayOutputStream();

		 res.write(27); // ESC
		 res.write(71); // 0x47 'G'
		 res.write((int) cid);
		 res.write(57);
		 res.write(57);
		 res.write(57);
		 res.write(52);
		 // The 4 counts up to three status-code digits plus the ':' separator.
		 res.write(formatDataLen(4 + statusMsg.length()));
		 res.write(Integer.toString(statusCode).getBytes());
		 res.write((int)':');
		 res.write(statusMsg.getBytes());
		 
		 return res.toByteArray();
	 }

	 byte[] formatDataLen(int len) {
		 // this length must always be 4-digit
		 StringBuffer s = new StringBuffer();
		 // Lengths are zero-padded to four digits, e.g. 42 gives "0042"; negative lengths produce
		 // an empty field and values above 9999 produce more than four digits.
		 if (len > 999) {
			 s.append(len);
		 }
		 else if (len > 99) {
			 s.append("0");
			 s.append(len);
		 }
		 else if (len > 9) {
			 s.append("00");
			 s.append(len);
		 }
		 else if (len > 0) {
			 s.append("000");
			 s.append(len);
		 }
		 else if (len == 0) {
			 s.append("0000");
		 }
		 
		 return s.toString().getBytes();
	 }
	 
	 // format content for sending to WLAN module
	 byte[] formatData(byte[] content, char cid) throws IOException {
		 ByteArrayOutputStream res = new ByteArrayOutputStream();

		 res.write(27); // ESC
		 res.write(72); // 0x48 = 'H'
		 res.write((int) cid);
		 if (content != null) {
			 res.write(content); // response content
		 }
		 return res.toByteArray();
	 }
	
	public byte[] getData() {
		return m_data;
	}
	
	public int getResponseCode() {
		return m_responseCode;
	}

	public String getResponseMessage()	{
		return m_responseMessage;
	}
	
	public IntObjectMap getResponseHeaders(){
		return m_responseHeaders;
	}
	
	public Vector getResponseHeaderKeys(){
		return m_responseHeaderKeys;
	}

	void setResponseHeaders(IntObjectMap responseHeaders) {
		m_responseHeaders = responseHeaders;
	}
	
	public char getCurrentHttpCid(){
		return m_httpRequestCid;
	}

	public boolean handleDisconnectUrc(char cid) {
		if (cid == m_httpRequestCid) {
			m_disconnectUrcReceived  = true;
			return true;
		}
		else {
			return false;
		}
	}


}

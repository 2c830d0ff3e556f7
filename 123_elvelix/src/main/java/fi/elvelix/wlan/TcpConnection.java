package fi.elvelix.wlan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import fi.elvelix.a.a.io.ConnectionSource;
import fi.elvelix.lib.base.net.TcpPackets;
import fi.shared.util.Queue;

/**
 * A thread class that handles the actual TCP sending and receiving
 * from the network for a single WLAN connection.
 */
final class TcpConnection extends Thread {
	/**
	 * Whether the connection should be closed, set when a close is requested.
	 */
	boolean closeRequested;
	private volatile boolean connected;
	private volatile boolean resending;
	private boolean closed;
	private boolean opening;
	
	/**
	 * Maximum number of bytes to send in next send operation.
	 */
	private volatile int sendLimit;
	private ByteArrayOutputStream pendingData;
	
	private StreamConnection connection;
	private OutputStream outputStream;
	private InputStream inputStream;
	private ConnectionSource connector;
	
	private CommandSender ipSender;
	// 0 closed, 1 opening, 2 open, 3 closing
	volatile int state;
	
	private ByteArrayOutputStream sentBuffer;
	private TcpWindow window;
	private int failureCount;
	private boolean finReceived;
	String remoteHost;
	private String localHost;
	private String resolvedUrl;
	
	/**
	 * Queue of received IP frames waiting to be processed.
	 */
	Queue frameQueue;
	
	private int localPort, remotePort, retryCount;
	private volatile long lastActivity;
	private volatile long lastSend;
	private boolean forceClose;

	private long flushDeadline;
	
	
	/**
	 * Run method of the worker thread. Monitors the transmission queue and does
	 * the actual connection touches in the network.
	 */
	public final void run() {
		ConnectionThrottle.log("TCP connection started for " + localPort + "->" + remoteHost);
		
		// The loop runs until state reaches 0, which only happens after the closing branch below
		// has run closeConnection.
		while (state != 0) {
			loopStart = System.currentTimeMillis();
			debugStep = 101;
			
			// check whether closing has been requested
			if (closeRequested)
				state = 3;
			
			debugStep = 102;
			// open the connection if requested
			if (state == 1) {
				try {
					debugStep = 103;
					openConnection();
					debugStep = 104;
					state = 2;
				} catch (Exception e) {
					debugStep = 105;
					e.printStackTrace();
					ConnectionThrottle.log("TCP connection " + localPort + "->" + remoteHost + " opening failed! Closing...");
					
					// Assumes the exception carries a message; a null message here would throw out
					// of the catch and end the thread.
					if (e.getMessage().indexOf("-137") >= 0)
						ConnectionThrottle.blockNewConnections(10000);

					debugStep = 106;
					// Closing is done through the request flag, so the close branch below runs in
					// this same pass and no RST is sent for a failed open.
					requestClose(false);
					debugStep = 107;
				}
			}
			
			// check if closing was requested
			if (closeRequested) {
				debugStep = 108;
				state = 3;
			}
			
			debugStep = 109;
			if (state == 3) {
				try {
					debugStep = 110;
					closeConnection(forceClose);
					debugStep = 111;
				} catch (Exception e) {
					debugStep = 112;
					e.printStackTrace();
				}
				state = 0;
				debugStep = 113;
				break;
			}
			
			if (state == 2) {
				debugStep = 114;
				processFrames();
				debugStep = 115;
				// processFrames can request a close, so flushing is skipped when the state has
				// changed to avoid reading from a closed stream.
				if (state == 2) { // close might have been caused
					debugStep = 116;
					flushPending();
					debugStep = 117;
				}
			}
			
			if (state == 2) {
				debugStep = 118;
				try {
					// Only an open connection sleeps; an opening connection loops straight round
					// to retry.
					sleep(10);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
					break;
				}
			}
			debugStep = 119;
		}
		debugStep = 9999;
	}
	
	
	private long loopStart;
	
	private int debugStep;


	/**
	 * Closes this connection, sending a RST frame to the client if sendReset is set.
	 */
	void closeConnection(boolean sendReset) {
		lastActivity = 0;
		retryCount = 0;

		debugStep = 301;
		// A nested call during a close returns at once; the flag is cleared again at the end, so
		// later calls run the full close.
		if (closed)
			return;
		
		debugStep = 302;
		ConnectionThrottle.log("Closing TCP connection " + localPort + "->" + remotePort
				+ (sendReset ? " by force" : ""));
		
		debugStep = 302;
		closed = true;
		connected = false;

		// try to clear data from the queue
		synchronized (frameQueue) {
			debugStep = 303;
			frameQueue.clear();
			// The queue is dropped after clearing, so any later access to frameQueue on this
			// object throws a NullPointerException.
			frameQueue = null;
			debugStep = 304;
		}
		
		// time it takes to close...
		debugStep = 305;
		long t = System.currentTimeMillis();
		
		// close output stream
		if (outputStream != null) {
			try {
				debugStep = 3;
				outputStream.close();
				outputStream = null;
				debugStep = 3;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// close input stream
		debugStep = 306;
		if (inputStream != null) {
			try {
				debugStep = 307;
				inputStream.close();
				inputStream = null;
				debugStep = 308;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// close connection
		debugStep = 309;
		if (connection != null) {
			try {
				debugStep = 310;
				connection.close();
				connection = null;
				debugStep = 311;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// if forced close, then send RESET frame
		debugStep = 312;
		if (sendReset) {
			debugStep = 313;
			try {
				// construct a RST frame
				byte[] targetIp = TcpPackets.toAddress(remoteHost.substring(0, remoteHost.indexOf(':')));
				byte[] sourceIp = TcpPackets.toAddress(localHost.substring(0, localHost.indexOf(':')));
				int destPort = remotePort;
				int sourcePort = localPort;
				int seq = nextSeq();
				int windowSize = window.windowSize();
				byte[] frame = TcpPackets.buildReset(destPort, targetIp, sourcePort, sourceIp, seq, windowSize);
				frame = ConnectionThrottle.buildFrame(6, targetIp, sourceIp, frame);
				
				// send RST to client via TCP/IP stack
				debugStep = 314;
				ConnectionThrottle.log("TCP connection " + localPort + "->" + remotePort
						+ " sending RST frame to client...");
				ipSender.send(frame);
				ConnectionThrottle.log("TCP connection " + localPort + "->" + remotePort
						+ " RST frame sent");
				
				debugStep = 315;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		debugStep = 316;
		// Cleared so the guard above only blocks re-entry while a close is in progress.
		closed = false;
		
		debugStep = 317;
		ConnectionThrottle.log("TCP connection " + localPort + "->" + remotePort
				+ " closed in " + (System.currentTimeMillis() - t) + "ms");
		debugStep = 318;
	}

	/**
	 * Request closing this connection.
	 * @param force whether a RST frame is sent to the client when closing
	 */
	public final void requestClose(boolean force) {
		if (state == 0)
			return;
		this.forceClose = force;
		this.closeRequested = true;
		// Zeroing lastActivity and retryCount marks the connection idle, in the same way
		// closeConnection does.
		lastActivity = 0;
		retryCount = 0;
	}
	
	/**
	 * Opens the network connection to the remote host, unless it is already open or being opened.
	 */
	private void openConnection() throws IOException {
		debugStep = 201;
		if (!connected && !opening) {
			debugStep = 203;
			opening = true;
			try {
				long t = System.currentTimeMillis();
				debugStep = 204;
				StringBuffer url = new StringBuffer("socket://" + remoteHost);
				debugStep = 205;
				debugStep = 206;
				debugStep = 207;
				debugStep = 208;
				ConnectionThrottle.log("TcpDataConnection.open: " + localPort + " -> " + url);
				try {
					resolvedUrl = url.toString();
					debugStep = 209;
					this.connection = (StreamConnection) connector.open(resolvedUrl, Connector.READ_WRITE);
					debugStep = 210;
					this.outputStream = this.connection.openOutputStream();
					debugStep = 211;
					this.inputStream = this.connection.openInputStream();
					debugStep = 212;
				} catch (IOException e) {
					// The message is rewrapped with the ports and host so the "-137" check in run
					// still matches the original text.
					throw new IOException(e.getMessage() + " TCP: " + localPort + " -> " + remoteHost);
				}
				debugStep = 213;
				ConnectionThrottle.log("TcpDataConnection " + localPort + " -> " + remoteHost
						+ " opened, took " + (System.currentTimeMillis() - t) + "ms");
				connected = true;
				debugStep = 214;
			} finally {
				// Cleared even on failure so a later attempt can open again.
				opening = false;
			}
			debugStep = 215;
		} else {
			debugStep = 202;
		}
	}
	
	/**
	 * Closes and re-opens the network connection to the same address.
	 */
	private void reopenConnection() throws IOException {
		// Re-opening needs an open state, an existing connection, a URL from a previous open and
		// permission from the throttle; otherwise it only logs and returns normally.
		if (this.state == 2
				&& this.connection != null
				&& resolvedUrl != null
				&& ConnectionThrottle.isConnectionAllowed()) {
			try {
				this.outputStream.close();
				this.inputStream.close();  
				this.connection.close();
				
				// open the connection again to the same address
				this.connection = (StreamConnection) connector.open(resolvedUrl, Connector.READ_WRITE);
				
				this.outputStream = this.connection.openOutputStream();
				this.inputStream = this.connection.openInputStream();
				ConnectionThrottle.log("Connection " + localHost + "->" + remoteHost + " re-opened");
			} catch (Exception e) {
				e.printStackTrace();
				
				if (e.getMessage().indexOf("-137") >= 0)
					ConnectionThrottle.blockNewConnections(10000);
				
				throw new IOException("TCP re-open " + localHost + "->" + remoteHost + ": " + e.getMessage());
			}
		} else {
			ConnectionThrottle.log("Connection " + localHost + "->" + remoteHost + " cannot be re-opened!");
		}
	}
	
	/**
	 * Write the given buffer into this connection.
	 */
	private void writeFrame(byte[] curBuf) throws IOException {
		debugStep = 900;
		if (!this.connected) {
			throw new IOException("TCP connection to " + remoteHost + " is not open, cannot write!");
		}
		debugStep = 901;
		this.outputStream.write(curBuf);
		debugStep = 902;
		// Every byte written to the network advances the sequence number expected from the client.
		window.bytesWritten += curBuf.length;
		debugStep = 903;
		lastActivity = System.currentTimeMillis();
		debugStep = 904;
	}
	
	/**
	 * The TCP sequence of the next frame to sent.
	 */
	private int nextSeq() {
		// Sequence numbers count from 1 past the bytes sent; with 500 bytes sent the next sequence
		// is 501.
		return window.bytesSent + 1;
	}
	
	/**
	 * The TCP sequence to expect in the next received acknowledge.
	 */
	private int expectedSeq() {
		// Same value as nextSeq: an ACK equal to it means every sent byte is acknowledged.
		return window.bytesSent + 1;
	}
	
	private void setSendLimit(int lim) {
		this.sendLimit = lim;
	}
	
	/**
	 * Wraps the given data in a TCP segment and an IP frame for the client.
	 */
	private byte[] buildFrame(byte[] data) {
		byte[] localIp = TcpPackets.toAddress(localHost.substring(0, localHost.indexOf(":")));
		byte[] remoteIp = TcpPackets.toAddress(remoteHost.substring(0, remoteHost.indexOf(":")));
		// Frames to the client travel from the remote side, so the remote port is the source and
		// the local port the destination.
		int from = remotePort;
		int to = localPort;
		int seq = nextSeq();
		int winsize = window.windowSize();
		byte[] frame = TcpPackets.buildData(data, remoteIp, localIp, from, to, seq, winsize);
		frame = ConnectionThrottle.buildFrame(6, remoteIp, localIp, frame);
		return frame;
	}
	
	private void processFrames() {
		try {
			Vector resps = null;
			byte[] recvd;
			
			debugStep = 701;
			synchronized (frameQueue) {
				debugStep = 702;
				recvd = (byte[]) frameQueue.dequeue();
				debugStep = 703;
			}
			
			// loop on all responses
			while (recvd != null) {
				debugStep = 704;
				// The low nibble of byte 8 is read as a header length in 32-bit words; 5 words
				// gives 20 bytes and a 28 byte offset, and anything longer is treated as 12 bytes
				// of options and a 32 byte offset.
				int headerBytes = (recvd[8] & 0xf) * 4;
				byte[] tcp;
				
				if (headerBytes > 20) {
					tcp = new byte[recvd.length - 32];
					System.arraycopy(recvd, 32, tcp, 0, tcp.length); 
				} else {
				    tcp = new byte[recvd.length - 28];
				    System.arraycopy(recvd, 28, tcp, 0, tcp.length); 
				}
				debugStep = 705;
			
				byte[] sourceIp = TcpPackets.sourceAddress(recvd);
				byte[] targetIp = TcpPackets.destinationAddress(recvd);
				
				resps = buildResponse(sourceIp, targetIp, tcp);
			
				debugStep = 824;
				if (resps.size() > 0) {
					// wrap all responses in IP frames first
					Vector frames = new Vector();
					for (int i = 0; i < resps.size(); i++) {
						// Replies travel back to the client, so the received target is the source
						// and the received source the target.
						frames.addElement(ConnectionThrottle.buildFrame(6, targetIp, sourceIp, (byte[]) resps.elementAt(i)));
					}
					
					for (int i = 0; i < frames.size(); i++) {
						debugStep = 825;
						byte[] cfr = (byte[]) frames.elementAt(i);
						String counterStr = "TCP " + localPort;
						// send through ip stack
						ipSender.send(cfr);
						debugStep = 826;
					}
				}
				debugStep = 827;
				
				// loop
				debugStep = 706;
				synchronized (frameQueue) {
					debugStep = 707;
					recvd = (byte[]) frameQueue.dequeue();
					debugStep = 708;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Process the TCP head and data and return the TCP segments to answer with.
	 */
	private Vector buildResponse(byte[] sourceIp, byte[] targetIp, byte[] tcp) throws IOException {
		debugStep = 801;
		Vector resps = new Vector();
		byte[] baseIp = TcpPackets.pseudoHeader(sourceIp, targetIp, 6, tcp.length);
		
		// get seqno
		int seqNo = (tcp[4] & 0xff) << 24 | (tcp[5] & 0xff) << 16 | (tcp[6] & 0xff) << 8 | (tcp[7] & 0xff);
		// Advertised window from bytes 14 and 15, big endian.
		int remoteTcpWindow = (tcp[14] & 0xff) << 8 | (tcp[15] & 0xff);
		
		debugStep = 802;
		
		if (TcpPackets.isOutOfSequence(tcp, window.windowSize())) {
			resps.addElement(TcpPackets.buildAck(tcp, baseIp, nextSeq(), window.windowSize()));
		} else if (TcpPackets.isSyn(tcp)) {
			// SYN: remember the client's sequence number and answer it
			window.remoteWindow = seqNo;
			resps.addElement(TcpPackets.buildSynAck(tcp, baseIp));
		} else if (TcpPackets.isAck(tcp)) {
			debugStep = 803;

			// after a FIN from the client its ACK ends the connection
			if (finReceived) {
				debugStep = 804;
				requestClose(false);
				debugStep = 805;
			} else {
				debugStep = 806;
				// check ack#
				int remoteAck = TcpPackets.ackNumber(tcp);
				setAck(remoteAck, remoteTcpWindow);
				debugStep = 807;
			}
		} else if (TcpPackets.hasData(tcp)) {
			debugStep = 808;
			int windowSize = window.windowSize();
			
			// have remaining data?
			byte[] sb;
			if ((sb = TcpPackets.payload(tcp)) != null && sb.length > 0) {
				try {
					debugStep = 809;
					writeFrame(sb);
					debugStep = 810;
					
					// The ACK answers the segment's sequence plus its length, for example 1000 +
					// 200 gives 1200.
					windowSize = TcpPackets.sequenceNumber(tcp) + sb.length;

					// check if we need to set send limit
					int remoteAck = TcpPackets.ackNumber(tcp);
					if (remoteAck == expectedSeq()) {
						setSendLimit(remoteTcpWindow);
					}

					failureCount = 0;
				} catch (IOException e) {
					failureCount++;
					// A second failure in a row closes with RST without trying to re-open.
					if (failureCount > 1) {
						debugStep = 811;
						requestClose(true);
						debugStep = 812;
						throw e;
					}
					
					if (e.getMessage().indexOf("-137") >= 0) {
						e.printStackTrace();
						ConnectionThrottle.log("Writing from " + localHost + " to " + remoteHost + " failed, closing connection!");
						ConnectionThrottle.blockNewConnections(10000);
						
						debugStep = 813;
						requestClose(true);
						debugStep = 814;
						throw e;
					}
					
					ConnectionThrottle.log("Writing from " + localHost + " to " + remoteHost + " failed, trying to re-open connection!");
					
					// try to re-open the connection once
					debugStep = 815;
					reopenConnection();
					debugStep = 816;
					
					try {
						debugStep = 817;
						writeFrame(sb);
						debugStep = 818;
						// re-open and write succeeded
						windowSize = TcpPackets.sequenceNumber(tcp) + sb.length;
						
						// check if we need to set send limit
						int remoteAck = TcpPackets.ackNumber(tcp);
						if (remoteAck == expectedSeq()) {
							setSendLimit(remoteTcpWindow);
						}
						failureCount = 0;
					} catch (IOException e2) {
						// still failing, close
						debugStep = 819;
						requestClose(true);
						debugStep = 820;
						// The first exception is rethrown, not the one from the retry.
						throw e;
					}
				}
			}
			
			debugStep = 821;
			resps.addElement(TcpPackets.buildAck(tcp, baseIp, nextSeq(), windowSize));
		} else if (TcpPackets.isReset(tcp)) {
			// requested close
			debugStep = 822;
			requestClose(false);
			debugStep = 823;
		}
		
		// on FIN, answer with ACK and FIN
		if (TcpPackets.isFin(tcp)) {
			finReceived = true;
			// Once a FIN has been received, retryCount is set to 5000.
			retryCount = 5000;

			resps.addElement(TcpPackets.buildAck(tcp, baseIp, nextSeq(), seqNo + 1));
			resps.addElement(TcpPackets.buildFin(tcp, baseIp, nextSeq(), seqNo + 1));
		}
		
		if (state == 2) {
			lastActivity = System.currentTimeMillis();
		}
		
		return resps;
	}
	

	void setAck(int ackNo, int remoteTcpWindow) {
		// ACKs are ignored while re-sending so the re-sent data is not dropped from sentBuffer.
		if (!resending) {
			setSendLimit(remoteTcpWindow);
			if (ackNo == expectedSeq()) {
				// everything sent has been acknowledged
				sentBuffer.reset();
				this.flushDeadline = 0;	
			} else {
				// schedule re-sending of unacknowledged data
				this.flushDeadline = System.currentTimeMillis() + 20000;
			}
		}
	}
	
	/**
	 * Re-sends unacknowledged data when due, otherwise sends data read from the network.
	 */
	private void flushPending() {
		
		try {
			debugStep = 501;
			
			if (flushDeadline != 0 && System.currentTimeMillis() > flushDeadline) {
				// Sending new data stops while re-sending and starts again with a limit of 1350
				// after it.
				sendLimit = 0;
				
				debugStep = 502;
				// resend operation
				resending = true;
				try {
					byte[] buf = sentBuffer.toByteArray();
					
					// reset counters
					sentBuffer.reset();
					
					// write these through the normal loop so they get split in segments...
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					
					// take the re-sent data off the sent count
					window.addSent(-1 * buf.length);
					
					ConnectionThrottle.log("Re-sending total of " + buf.length + " bytes of TCP to " + localHost);
					
					int i = 0;
					while (i < buf.length) {
						// write one segment at time
						int writeSize = Math.min(1350, buf.length - i);
						out.write(buf, i, writeSize);
						
						// send
						byte[] data = out.toByteArray();
						data = buildFrame(data);
						ipSender.send(data);
						
						// add to window sent
						int sendTotal = out.size();
						window.addSent(sendTotal);
						sentBuffer.write(buf, i, writeSize);
						out.reset();
						i += writeSize;
					}
				} catch (Exception e) {
					throw new IOException(e.getMessage());
				} finally {
					resending = false;
				}

				debugStep = 503;
				sendLimit = 1350;
				flushDeadline = 0;
			} else if (sendLimit > 0) {
				
				debugStep = 504;
				
				int totalRead = 0;
				while (state == 2) {
					int available = inputStream.available();
					if (available <= 0)
						break;
					
					// send segments of at most 1350 bytes
					debugStep = 505;
					// New reads only top the pending buffer up to 1350 bytes and stay within both
					// sendLimit and available.
					int readSize = 1350 - pendingData.size();
					readSize = Math.min(readSize, Math.min(sendLimit, available));
					byte[] buf = new byte[readSize];
					
					// fill the pending buffer from input stream
					debugStep = 506;
					int bytesActuallyRead = inputStream.read(buf);
					debugStep = 507;
					if (bytesActuallyRead <= 0) {
						if (bytesActuallyRead == -1) {
							ConnectionThrottle.log("bytesActuallyRead: -1");
						}
						
						// A read of zero or -1 repeats the loop; available is checked again first,
						// so the loop ends once the stream reports nothing available.
						continue;
					}
					
					// write to pending window
					pendingData.write(buf, 0, bytesActuallyRead);
					
					// let's try to fill the pending window
					if (pendingData.size() >= 1350)
						break;
				}
				
				// send pending data if there is anything to send
				debugStep = 508;
				if (state == 2 && pendingData.size() > 0) {
					debugStep = 509;
					// The frame is built before addSent so it carries the sequence number of its
					// first byte.
					byte[] data = buildFrame(pendingData.toByteArray());
					
					debugStep = 510;
					String counterStr = "TCP " + localPort;
					ipSender.send(data);
					debugStep = 511;
					lastSend = System.currentTimeMillis();
					window.addSent(pendingData.size());
					
					debugStep = 512;
					// Sent data is kept until acknowledged so it can be re-sent.
					sentBuffer.write(pendingData.toByteArray());
					debugStep = 513;
					sendLimit -= pendingData.size();
					pendingData.reset();
					
					lastActivity = System.currentTimeMillis();
					debugStep = 514;
				}
				debugStep = 515;
			}
			debugStep = 516;
		} catch (Exception e) {
			e.printStackTrace();
		}
		debugStep = 517;
	}
}

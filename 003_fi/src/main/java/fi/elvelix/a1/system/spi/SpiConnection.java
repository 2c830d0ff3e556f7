/*
 * Sends commands over an SPI channel opened through an AT command handler, framing each request as
 * hex text and parsing the hex reply. open switches the handler into SPI mode and takes its
 * streams; sendCmd encodes, writes, waits for and reads the reply, then decodes it; close sends
 * the channel close marker and releases the handler. The handler, streams, log and encode buffer
 * are static and shared by every instance, so setLog and open must run before sendCmd.
 */
package fi.elvelix.a1.system.spi;

import fi.elvelix.a1.system.at.IAtCommand;
import fi.elvelix.a1.system.utils.Platform;
import fi.bluepoint.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

/**Class for SPI i/o through AT commands. Handles encoding and decoding of data
 * 
 */
public class SpiConnection implements ISpiConnection{
	private static Log m_log;
	private static final String SPISEND = "[SPI]S:\r\n";
	private static final String SPIREC = "[SPI]R:\r\n";
	private static final String SPICMDFAIL = "[SPI] err:";
	private static final String BAD_HEX = "nonHex";
	private static final char ZERO = '0';
	
	
	private static final String CLSERR = "[SPI] close err.";
	private static final byte[] m_buff = new byte[120];
	private static final int MINLENGTH = 4;
	private static InputStream m_din;
	private static OutputStream m_dout;
	private static ByteArrayOutputStream m_bout = new ByteArrayOutputStream();
	private static final byte SPI_START_TRANSFER = '<';
	private static final byte SPI_STOP_TRANSFER = '>';
	private static final byte[] SPI_CHANNEL_CLOSE = "<#>".getBytes();
	private static final byte SPI_START_RESPONSE = '{';
	private static final byte SPI_STOP_RESPONSE = '}';
	private static final byte SPI_TRANSMISSION_OK = '+';
	private static final byte[] SPI_DEF_BYTES = {'<','0','0','0'};
	private static final long TIMEOUT = 7000;
	
	private static IAtCommand m_atCommand;
	
	/**
	 * A loading or initializing failure is only printed, so the shared handler may be unset or
	 * uninitialized when open runs.
	 */
	public SpiConnection(){
		// create and initialize an own AT command handler
		try {
			m_atCommand = (IAtCommand)Class.forName("fi.elvelix.a1.system.at.AtCommandGalsatia").newInstance();
			m_atCommand.initialize(false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public SpiConnection(IAtCommand atCom){
		// get an existing IATCommand reference
		m_atCommand=atCom;
	}
	
	public void setLog(Log log){
		m_log = log;
	}
	
	public byte[] sendCmd(byte[] data) throws IOException {
			// Deadline covers the wait for the whole reply, up to the closing '}'.
			long deadline = System.currentTimeMillis() + TIMEOUT;
			try {
				byte[] encoded = encode(data);
				if (m_log.isTraceEnabled()) {
					m_log.trace(SPISEND + new String(encoded));
				}
				m_dout.write(encoded);
				m_dout.flush();
				// Polls every 15 ms for the first reply byte; the same 7 s deadline then bounds
				// the rest of the read.
				while(m_din.available() == 0){
					Thread.sleep(15);
					if(deadline < System.currentTimeMillis()){
						throw new IOException("SPI timeout");
					}
				}
				int readLength;
				readLength = 0;
				// The reply is read into the request buffer itself, stopping when it is full or
				// the last byte read is '}', so a reply longer than the request is cut off.
				while(readLength < encoded.length && (readLength == 0 || encoded[readLength-1] != SPI_STOP_RESPONSE)) {
					if(m_din.available() > 0) {
						readLength += m_din.read(encoded, readLength, encoded.length - readLength);
					} else {
						Thread.sleep(15);
						if(deadline < System.currentTimeMillis()){
							throw new IOException("SPI timeout");
						}
					}
				}
				if (m_log.isTraceEnabled()) {
					m_log.trace(SPIREC + new String(encoded));
				}
				if(data[0] == (byte)0x89){
					Thread.sleep(100);
				}
				byte[] out = new byte[data.length];
				decode(encoded, out, readLength);
				return out;
			} catch (Exception e) {
				// Everything, including interrupts and decode's IllegalArgumentException, reaches
				// callers as an IOException with the cause appended.
				throw new IOException(SPICMDFAIL + e);
			}
	}
	
	/** Opens SPI connection
	 */
	public void open() throws Exception {
		// Locks the shared handler, as closeChannel does, so the mode switch and stream handover
		// don't interleave with a close.
		synchronized (m_atCommand) {
			String reply;
			if(Platform.GSM == 5 || Platform.GSM == 6){
				reply = m_atCommand.send("at^sspi=1000,0000,0000\r");
			} else {
				reply = m_atCommand.send("at^sspi=1010,0000,0000,0000,1000\r");				
			}
			// A reply without CONNECT aborts before the streams are taken.
			if (reply.indexOf("CONNECT") == -1) {
				throw new IOException("SPI init:" + reply);
			}
			m_din = m_atCommand.getDataInputStream();
			m_dout = m_atCommand.getDataOutputStream();
		}
		m_log.debug("[SPI] open.");
	}
	
	/**
	 * After this, sendCmd meets null streams and fails with a wrapped IOException.
	 */
	public void close() {
		closeChannel();
		m_dout = null;
		m_din = null;
		m_log.debug("[SPI] closed.");
	}
	
	/**Encodes the data to be sent to the card
	 * @param data
	 * @return data ready to be send
	 * @throws IOException
	 */
	public static byte[] encode(byte[] data) throws IOException {
		// The frame is "<000", the length as four hex digits, the data as hex, then '>'; two bytes
		// give "<0000002", four hex characters and '>', 13 bytes in all.
		m_bout.reset();
		m_bout.write(SPI_DEF_BYTES);
		m_bout.write(toPaddedHexString(data.length).getBytes());
		HexUtils.convert2HexString(data, m_bout);
		m_bout.write(SPI_STOP_TRANSFER);
		return m_bout.toByteArray();
	}
	/**Decodes the data received from the card into out
	 * @param data
	 * @throws IOException
	 */
	public static void decode(byte[] data, byte[] out, int leng) throws IOException {
		// For "{0+ABCD}", leng 8 gives len 6, and the pairs at 3-4 and 5-6 decode to 0xAB and
		// 0xCD; an odd len such as 5 is rejected.
		if (data[0] == SPI_START_RESPONSE && data[2] == SPI_TRANSMISSION_OK && data[leng-1] == SPI_STOP_RESPONSE) {
			int len = leng-2;
			if (len % 2 != 0) {
				throw new IllegalArgumentException("Odd hex");
			}
			int idx = 0;
			// Each pass takes two characters, one via the i++ in the body and one via the header.
			for (int i = 3; i < len; i++) {
				byte b = data[i++];
				int hi;
				int maxValue = 15;

				// Characters from 'A' are hex letters, lowercase above 'F'; others are digits,
				// whose high nibble may reach 9<<4 = 144.
				if (b >= 'A') {
					if (b <= 'F') {
						hi = ((b - 'A') + 10) << 4;
					} else {
						hi = ((b - 'a') + 10) << 4;
					}
					maxValue = 255;
				} else {
					hi = (b-ZERO) << 4;
					maxValue = 144;
				}
				if (hi > maxValue) {
					throw new IllegalArgumentException(BAD_HEX);
				}

				maxValue = 15;
				b = data[i];
				if (b >= 'A') {
					if (b <= 'F') {
						hi += ((b - 'A') + 10);
					} else {
						hi += ((b - 'a') + 10);
					}
					maxValue = 255;
				} else {
					hi +=(b-ZERO);
					maxValue = 9;
				}

				if ((hi & 0xf) > maxValue) {
					throw new IllegalArgumentException(BAD_HEX);
				}
				out[idx++] = (byte) (hi & 0xff);
			}
		} else {
			throw new IOException("Inv SPI resp");
		}
	}
	
	/**Closes the SPI channel
	 */
	private void closeChannel(){
		if (m_atCommand == null) {
			return;
		}
		synchronized (m_atCommand) {
			try {
				// Sends "<#>" before closing the streams; errors are only logged.
				if(m_dout != null) {
					m_dout.write(SPI_CHANNEL_CLOSE);
					m_dout.close();
				}
				if (m_din != null) {
					m_din.close();
				}
			} catch (IOException e_) {
				m_log.warn(CLSERR+e_);
			}
		}
		try {
			// After release the shared handler is null, so a constructor must set a new one before
			// open.
			if(m_atCommand.getCONN()){
				m_atCommand.breakConnection();
			}
			m_atCommand.release();
			m_atCommand = null;
		} catch (Exception e) {
			m_log.warn(CLSERR, e);
		}
	}
	
	//***** Helpers *****//
	public static String toPaddedHexString(int val) {
		// Pads with zeros to four characters: 31 becomes "1f", then "001f"; longer values keep
		// every digit.
		String tmp = Integer.toHexString(val);
		for (int idx = tmp.length(); idx < MINLENGTH; idx++) {
			tmp = ZERO+tmp;
		}
		return tmp;
	}


	/**
	 * No queue, trigger, pause or selection state is kept; these return fixed values.
	 */
	@Override
	public int incrementQueueCounter() {
		return 0;
	}

	@Override
	public int decrementQueueCounter() {
		return 0;
	}

	@Override
	public long getLatestTriggerTime() {
		return 0;
	}

	@Override
	public int getQueueCounter() {
		return 0;
	}

	@Override
	public boolean getActive() {
		return false;
	}

	@Override
	public boolean pause() {
		return false;
	}

	@Override
	public boolean resume() {
		return false;
	}

	@Override
	public int getSpiSelection() {
		return 0;
	}

	@Override
	public void setOffsetValue(int offsetValue) {
		
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public int getMaxDataSize() {
		// Reports 0x400, 1024 bytes; encode enforces no limit.
		return 0x400;
	}
}

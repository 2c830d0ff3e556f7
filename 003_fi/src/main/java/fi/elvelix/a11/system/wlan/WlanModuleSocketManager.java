/*
 * Opens TCP or SSL sockets on the module through AT commands, frames outgoing data and routes
 * incoming data blocks to listeners. Each connection has a one-character id taken from the
 * module's CONNECT reply. Ids 0-9 and a-f map to the 16 slots of m_socketListeners, which is
 * guarded by locking on the array. Outgoing blocks get a 7-byte header: two start bytes, the id,
 * and four ASCII length digits. Incoming blocks are read with the id at offset 2 and the payload
 * from offset 7.
 */
package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.utils.SysTime;
import fi.elvelix.a11.system.wlan.client.IWlanSocketListener;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;

class WlanModuleSocketManager {
	private Log m_log;
	private WlanModuleManager m_moduleManager;
	byte[] TCP_START_BYTES = {27, 90};
	private IWlanSocketListener[] m_socketListeners = new IWlanSocketListener[16];

	WlanModuleSocketManager(WlanModuleManager moduleManager, Log log) {
		m_log = log;
		m_moduleManager = moduleManager;
	}

	public void sendTcpPacket(byte[] data, char cid) throws IOException
	{
		byte[] raw = formatTcpPacket(cid, data);

		m_log.trace("[WLAN] Sending TCP packet...");
		byte[] moduleResp = m_moduleManager.sendDataChunk(raw);

		// Success needs the reply's first two bytes to match the expected pair; anything else is
		// reported with the reply in hex.
		if ((moduleResp[0] != 27) || (moduleResp[1] != 79)){
			throw new IOException("Sending TCP packet failed! " + HexUtils.convert(moduleResp));
		}

		m_log.trace("[WLAN] TCP resp OK ");
	}

	public char openTcpSocket(IWlanSocketListener socketListener, String ip, int port, boolean ssl) throws IOException {

		m_log.trace("[WLAN] Opening socket...");

		// For SSL, the module's clock is first set to the host's current time as
		// "dd/MM/yyyy,HH:mm:ss", before the TCP connect.
		if (ssl) {
			Date date = new Date(SysTime.getCurrentTimeMillis());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			String dateStr = getDate(calendar);
			String timeStr = getTime(calendar);

			String resp = m_moduleManager.sendAt("AT+SETTIME=" + dateStr + "," + timeStr);
			if (((resp.indexOf("OK") < 0) || (resp.indexOf("ERROR") >= 0))) {
				throw new IOException("Opening SSL socket failed! " + resp);
			}
		}

		// The connect may take up to 60 s. The parsed id goes to the listener and, for SSL, to
		// AT+SSLOPEN (30 s) before the listener is stored. A reply without "CONNECT " gives
		// (char)-1, which the index lookup rejects with IllegalArgumentException.
		String resp = m_moduleManager.sendAt("AT+NCTCP=" + ip + "," + port, 60 * 1000);
		if (((resp.indexOf("OK") >= 0) && (resp.indexOf("ERROR") < 0))) {
			char cid = parseConnectionId(resp);

			socketListener.setConnectionId(cid);

			if (ssl) {
				resp = m_moduleManager.sendAt("AT+SSLOPEN=" + cid, 30 * 1000);
				if (((resp.indexOf("OK") < 0) || (resp.indexOf("ERROR") >= 0))) {
					throw new IOException("Opening SSL socket failed! " + resp);
				}	
			}
			synchronized(m_socketListeners) {
				m_socketListeners[parseCidToIndex(cid)] = socketListener;
			}
			return cid;
		}
		throw new IOException("Opening socket failed! " + resp);
	}

	/**
	 * Each field is zero-padded to two digits: hour 9, minute 7, second 3 give "09:07:03".
	 */
	private static String getTime(Calendar cal) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		String hoursStr = null;
		if (hour < 10) {
			hoursStr = "0" + hour;
		} else {
			hoursStr = Integer.toString(hour);
		}

		int minute = cal.get(Calendar.MINUTE);
		String minutesStr = null;
		if (minute < 10) {
			minutesStr = "0" + minute;
		} else {
			minutesStr = Integer.toString(minute);
		}

		int second = cal.get(Calendar.SECOND);
		String secondsStr = null;
		if (second < 10) {
			secondsStr = "0" + second;
		} else {
			secondsStr = Integer.toString(second);
		} 

		StringBuffer timeStrBuf = new StringBuffer(hoursStr);
		timeStrBuf.append(":");
		timeStrBuf.append(minutesStr);
		timeStrBuf.append(":");
		timeStrBuf.append(secondsStr);

		return timeStrBuf.toString();
	}

	private static String getDate(Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String dayStr = null;
		if(day < 10) {
			dayStr = "0" + day;
		} else {
			dayStr = Integer.toString(day);
		}

		// Calendar months count from 0, so index 2 becomes "03". Day 5 of that month gives
		// "05/03/" followed by the year.
		int month = cal.get(Calendar.MONTH) + 1;
		String monthStr = null;
		if(month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = Integer.toString(month);
		}

		int year = cal.get(Calendar.YEAR);
		String yearStr = Integer.toString(year);

		StringBuffer dateBuf = new StringBuffer(dayStr);
		dateBuf.append("/");
		dateBuf.append(monthStr);
		dateBuf.append("/");
		dateBuf.append(yearStr);

		return dateBuf.toString();
	}

	byte[] formatTcpPacket(char cid, byte[] msg) {

		m_log.trace("[WLAN] Formatting TCP packet for sending...");

		// A 1234-byte message gets the length digits '1','2','3','4' at offsets 3 to 6 (each digit
		// plus 48, the code of '0'). The payload is copied from offset 7.
		byte[] raw = new byte[msg.length + 7];
		raw[0] = TCP_START_BYTES[0];
		raw[1] = TCP_START_BYTES[1];
		raw[2] = (byte)cid;
		raw[3] = (byte)(msg.length / 1000 + 48);
		raw[4] = (byte)(((msg.length % 1000) / 100) + 48);
		raw[5] = (byte)(((msg.length % 100) / 10) + 48);
		raw[6] = (byte)((msg.length % 10) + 48);

		System.arraycopy(msg, 0, raw, 7, msg.length);
		m_log.trace("[WLAN] Formatting ready, packet: " + HexUtils.convert(raw));

		return raw;
	}

	char parseConnectionId(String resp) throws IOException {
		try {
			// The id is the single character right after "CONNECT ". If that text is absent the
			// result is (char)-1. If it ends the reply, charAt fails and the failure is reported
			// as an IOException.
			char conId = (char)-1;
			if (resp.indexOf("CONNECT ") >= 0)
				conId = resp.charAt(resp.indexOf("CONNECT ") + "CONNECT ".length());

			return conId;
		} catch (Exception e) {
			throw new IOException("Parsing connection ID failed, invalid response from WLAN module: " + resp);
		}
	}

	public void handleTcpDataBlock(byte[] dataBlock) {
		try {
			int cidInd = 2;
			// Offset 2 holds the id and offset 7 starts the payload, matching formatTcpPacket. Any
			// exception, such as an unknown id, is printed and the block is dropped.
			char cid = (char)dataBlock[cidInd];
			// Strip off header data		
			synchronized(this.m_socketListeners) {
				IWlanSocketListener listener =  this.m_socketListeners[parseCidToIndex(cid)];
				if(listener != null)
					listener.handleData(dataBlock, 7, dataBlock.length - 7);	
				else 
					m_log.warn("[WLAN] Received socket data which has no listener! CID: " + cid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps '0'-'9' to 0-9 and 'a'-'f' to 10-15; for example, 'c' maps to 12. Uppercase letters and
	 * any other characters throw.
	 */
	private static int parseCidToIndex(char cid) {
		if (cid >= '0' && cid <= '9') {
			return cid - '0';
		} else if (cid >= 'a' && cid <= 'f') {
			return 10 + (cid - 'a');
		}
		throw new IllegalArgumentException("Invalid CID: " + cid);
	}

	public boolean handleDisconnect(char cid) {
		return disconnectSocketListenerByIndex(parseCidToIndex(cid));
	}

	/**
	 * Each occupied slot's listener is told of the disconnect and the slot is cleared. Listener
	 * exceptions are printed, so the remaining slots are still processed.
	 */
	public void handleAccessPointDisconnect() {
		synchronized (this.m_socketListeners) {
			for (int i = 0; i < m_socketListeners.length; i++) {
				disconnectSocketListenerByIndex(i);
			}
		}
	}

	private boolean disconnectSocketListenerByIndex(int index) {
		synchronized (this.m_socketListeners) {
			if(this.m_socketListeners[index] != null) {
				try {
					m_socketListeners[index].handleDisconnect();
				} catch(Exception e) {
					e.printStackTrace();
				}
				m_socketListeners[index] = null;
				return true;
			}
		}
		return false;
	}
}

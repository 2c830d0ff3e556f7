package fi.elvelix.a11.system.wlan.client;

import fi.elvelix.a11.system.wlan.IWlanModuleManager;
import fi.elvelix.a11.system.wlan.WlanModuleManager;

import java.io.IOException;
import java.io.OutputStream;

class WlanSocketOutputStream extends OutputStream {

	private WlanModuleManager m_moduleManager;
	private char m_connectionId = '\u0000';
	private int MAX_DATA_CHUNK_SIZE = 1024;

	/**
	 * Creates a new <code>WlanSocketOutputStream</code> object with the given
	 * <code>IWlanModuleManager</code> (i.e. WLAN module manager) through which
	 * the data can be transmitted.
	 * @param moduleManager The <code>IWlanModuleManager</code> which is used to
	 * transmit the data via this socket.
	 */
	WlanSocketOutputStream(IWlanModuleManager moduleManager) {
		m_moduleManager = (WlanModuleManager)moduleManager;
	}


	/**
	 * Writes a byte to the socket. Each call sends a separate single-byte
	 * chunk, so multiple calls to this method are inefficient.
	 * @param b The byte to write; only the lowest 8 bits of the
	 * <code>int</code> are used.
	 */
	public void write(int b) throws IOException {

		write(new byte[] {(byte)b});
	}

	
	/**
	 * Writes a byte array to the socket.
	 * @param data Data to be written to the socket.
	 * @throws IOException
	 */
	public void write(byte[] data) throws IOException {
		write(data, 0, data.length);
	}


	/**
	 * Writes data from an array to the socket.
	 * @param data Data to be written to the socket.
	 * @param offset Offset position of data in the given array.
	 * @param length Length of data to be written.
	 * @throws IOException
	 * @throws NullPointerException If the given data array is NULL.
	 * @throws IndexOutOfBoundsException If offset or length are invalid in
	 * regards to the given data array's length.
	 */
	public void write(byte[] data, int offset, int length) throws IOException {
		if (m_connectionId == '\uffff' || m_connectionId == '\u0000') {
			throw new IOException("Stream closed!");
		}
		if (data == null) throw new NullPointerException();

		if (offset < 0 || offset > data.length || length < 0 ||
				offset + length > data.length || offset + length < 0) {
			throw new IndexOutOfBoundsException();
		}

		if (length == 0) return;

		byte[] dataToSend;
		
		if (offset == 0 && length == data.length) {
			dataToSend = data;
		} else {
			dataToSend = new byte[length];
			System.arraycopy(data, offset, dataToSend, 0, length);
		}
		
		// data larger than the chunk size is sent in several pieces
		if (dataToSend.length > MAX_DATA_CHUNK_SIZE) {
			System.out.println("[WLAN] Data is too big to send in one chunk, " +
					"sending multiple chunks!");
			byte[] chunk;
			for (int offset1 = 0;
				offset1 < dataToSend.length;
				offset1 += chunk.length) {
				
				chunk = new byte[Math.min(MAX_DATA_CHUNK_SIZE,
						dataToSend.length - offset1)];
				System.arraycopy(dataToSend, offset1, chunk, 0, chunk.length);
				m_moduleManager.sendSocketData(chunk, m_connectionId);
			}
		} else {
			m_moduleManager.sendSocketData(dataToSend, m_connectionId);
		}
	}


	/**
	 * Sets the connection ID by which this socket is identified.
	 * @param connectionId The connection ID related to this socket.
	 */
	public void setConnectionId(char connectionId) throws IOException {
		if (m_connectionId == '\u0000') {
			m_connectionId = connectionId;
		} else {
			throw new IOException("Stream closed!");
		}
	}


	/**
	 * Closes the stream, i.e. sets the connection ID to 0xFFFF, denoting
	 * that this socket should be considered closed.
	 */
	public void close() {
		m_connectionId = '\uffff';
	}

}

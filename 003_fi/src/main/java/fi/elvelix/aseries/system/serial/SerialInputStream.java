/*
 * Presents one cop serial port as an InputStream by polling the driver with a read command and
 * keeping up to two fetched chunks, m_buf being consumed and m_buf2 queued behind it. After an
 * empty or complete fetch, m_lastRead is set 50 ms ahead and no new poll runs until then, unless a
 * data-available event for this port resets it to 0. All buffer access is serialized on LOCK.
 */
package fi.elvelix.aseries.system.serial;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead;

import java.io.IOException;
import java.io.InputStream;

public class SerialInputStream extends InputStream implements IEventListener {
		
		private static final int TIMEOUT = 50;
		
		private ICopDriver m_copDriver;
		
		private Object LOCK = new Object();
		
		private int m_port;
		
		private long m_lastRead = 0;
		
		private byte[] m_buf;
		
		private byte[] m_buf2;
		
		private int m_bufferPointer;
		
		private ICopSerialPortRead init;
		
		private ICopSerialPortFactory m_factory;
		
		private boolean m_blocking;
		
		private boolean m_open = true;
		
		private int m_eventType;
		
		/**
		 * Init serial port with the specified driver and on the specified port
		 * @param driver
		 * @param port
		 */
		public SerialInputStream(ICopDriver driver, int port, ICopSerialPortFactory factory) {
				this(driver, port, factory, false);
		}
		
		public SerialInputStream(ICopDriver driver, int port, ICopSerialPortFactory factory, boolean blocking) {
				this.m_copDriver = driver;
				m_port = port;
				m_copDriver.addEventListener(this, this);
				this.m_factory = factory;
				this.init = factory.getSerialPortRead(m_port);
				this.m_blocking = blocking;
				// data-available event type of each cop serial port
				if (m_port==0) {
						m_eventType = 14;
				} else if (m_port==1) {
						m_eventType = 15;
				} else if (m_port==2) {
						m_eventType = 33;
				} else if (m_port==3) {
						m_eventType = 41;
				}
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#close()
		 */
		public void close() throws IOException {
				// Afterwards every read or available call throws IOException, because
				// dataAvailable checks m_open first.
				m_copDriver.removeEventListener(this);
				m_open = false;
				super.close();
		}
		
		/**
		 * Asks for 0x200 bytes so that unless m_buf already holds that many, a fresh poll may run;
		 * the total counts the unread rest of m_buf and all of m_buf2.
		 */
		public int available() throws IOException {
				synchronized (LOCK) {
						boolean a = dataAvailable(0x200);
						if (!a) {
								return 0;
						} else {
								return (m_buf==null?0:m_buf.length-m_bufferPointer)+(m_buf2==null?0:m_buf2.length);
						}
				}
		}
		
		public int read() throws IOException {
				synchronized (LOCK) {
						boolean a = dataAvailable(1);
						if (!a) {
								if (m_blocking) {
										// Blocking mode polls every 10 ms until at least one byte
										// arrives; interrupts are ignored.
										do {
												try {
														Thread.sleep(10);
												} catch (InterruptedException e) {}
												a = dataAvailable(1);
										} while (!a);
								} else 
										return -1;
						}
						int ret = m_buf[m_bufferPointer]&0xFF;
						advanceBufferPointer(1);
						return ret;
				}
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[])
		 */
		public int read(byte[] b) throws IOException {
				return read(b, 0, b.length);
		}
		
		/* (non-Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		public int read(byte[] b, int off, int len) throws IOException {
				synchronized (LOCK) {
						try {
								// Blocking mode then waits for a single byte rather than len, so
								// fewer bytes than asked may come back; an interrupt while waiting
								// returns -1.
								boolean a = dataAvailable(len);
								if (!a) {
										if (m_blocking) {
												do {
														Thread.sleep(10);
														a = dataAvailable(1);
												} while (!a);
										} else 
												return -1;
								}
								int readed = 0;
								// For example, len 5 with 3 unread bytes in m_buf and a 4-byte
								// m_buf2 copies 3, advanceBufferPointer swaps m_buf2 in, then 2
								// more are copied.
								do {
										int avail = m_buf.length-m_bufferPointer;
										int lenleft = len-readed;
										int req = lenleft<avail?lenleft:avail;
										System.arraycopy(m_buf, m_bufferPointer, b, off+readed, req);
										advanceBufferPointer(req);
										readed += req;
								} while (m_buf!=null && readed<len);
								return readed;
						} catch (InterruptedException e) {
								return -1;
						}
				}
		}
		
		/**
		 * Fetches and drops what the device reports pending: the first command gives the pending
		 * count and more commands follow until the bytes fetched reach it. Nothing enters m_buf or
		 * m_buf2; the return is the number of bytes fetched.
		 */
		public int skipAll() throws IOException {
				synchronized (LOCK) {
						if (this.init.isTwoPhaseCommand()) {
								m_copDriver.sendTwoPhaseReadCommand(this.init.getTwoPhaseCommand());
						} else {
								m_copDriver.sendCommand(this.init);
						}
						int nAvbl = init.available();
						int nRet = init.getReadBytesLen();
						while (nRet < nAvbl) {
								if (this.init.isTwoPhaseCommand()) {
										m_copDriver.sendTwoPhaseReadCommand(this.init.getTwoPhaseCommand());
								} else {
										m_copDriver.sendCommand(this.init);
								}
								nRet += init.getReadBytesLen();
						}
						return nRet;
				}

		}
		
		/**
		 * When m_buf runs out, the queued chunk (possibly null) becomes current and readCop tries
		 * to queue another, so m_buf2's bytes are always read before freshly polled ones.
		 */
		private void advanceBufferPointer(int len) {
				m_bufferPointer += len;
				if (m_bufferPointer>=m_buf.length) {
						m_buf = m_buf2;
						m_buf2 = null;
						m_bufferPointer = 0;
						readCop();
				}
		}
		
		/**
		 * Returns true without polling when m_buf is at least n long; otherwise polls only if
		 * nothing is buffered or the backoff time has passed.
		 */
		private boolean dataAvailable(int n) throws IOException {
				if (!m_open) throw new IOException("Stream closed");
				if (m_buf!=null && m_buf.length>=n)
						return true;
				if (m_buf==null || m_lastRead<=System.currentTimeMillis()) {
						readCop();
				}
				return m_buf!=null;
		}
		
		/**
		 * The first non-empty chunk goes to m_buf if empty, else to m_buf2. If the device reports
		 * more pending than the chunk held, the backoff is cleared and it polls again; a driver
		 * IOException ends the poll with the buffers unchanged.
		 */
		private void readCop() {
				synchronized (LOCK) {
						while (m_buf2==null) {
								try {
										if (this.init.isTwoPhaseCommand()) {
												m_copDriver.sendTwoPhaseReadCommand(this.init.getTwoPhaseCommand());
										} else {
												m_copDriver.sendCommand(this.init);
										}
								} catch (IOException e) {
										return;
								}
								int nAvbl = init.available();
								if (nAvbl > 0) {
										byte[] data = init.getSerialData();
										if (data.length>0) {
												if (m_buf==null)
														m_buf = data;
												else
														m_buf2 = data;
										}
										if (data.length<nAvbl) {
												m_lastRead = 0;
										} else {
												m_lastRead = System.currentTimeMillis()+TIMEOUT;
												return;
										}
								} else {
										m_lastRead = System.currentTimeMillis()+TIMEOUT;
										return;
								}
						}
				}
		}
		
		/**
		 * Only this port's data-available event clears the backoff, so the next read polls at
		 * once.
		 */
		public void handleEvent(IEvent evt) {
				if (evt.getEventType()==m_eventType) {
						m_lastRead = 0;
				}
		}
}

/*
 * Sends bytes written to one cop serial port straight to the driver, reusing a single write
 * command from the factory; nothing is buffered, so flush has nothing to do. LOCK keeps concurrent
 * writers from interleaving their chunks through that shared command.
 */
package fi.elvelix.aseries.system.serial;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.spi.CrcException;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite;

import java.io.IOException;
import java.io.OutputStream;

public class SerialOutputStream extends OutputStream {
		
		private ICopDriver m_copDriver;
		
		private Object LOCK = new Object();
		
		private ICopSerialPortWrite m_write;
		
		private ICopSerialPortFactory m_factory;
		
		/**
		 * Init serial port with the specified driver and on the specified port
		 * @param driver
		 * @param port
		 */
		public SerialOutputStream(ICopDriver driver, int port, ICopSerialPortFactory factory) {
				this.m_copDriver = driver;
				this.m_factory = factory;
				this.m_write = factory.getSerialPortWrite(port);
		}
		
		public void write(int b) throws IOException {
				byte[] bb = new byte[1];
				bb[0] = (byte)b;
				write(bb);
		}
		
		/* (non-Javadoc)
		 * @see java.io.OutputStream#write(byte[])
		 */
		public void write(byte[] b) throws IOException {
				write(b, 0, b.length);
		}
		
		/* (non-Javadoc)
		 * @see java.io.OutputStream#write(byte[], int, int)
		 */
		public void write(byte[] b, int off, int len) throws IOException {
				writeCop(b, off, len);
		}
		
		/* (non-Javadoc)
		 * @see java.io.OutputStream#flush()
		 */
		public void flush() throws IOException {}
		
		/**
		 * Cuts the data into chunks of at most getMaxLength bytes and sends each at once; with a
		 * limit of 1024, len 2500 goes out as 1024, 1024 and 452. A len of 0 still sends one
		 * command with an empty payload.
		 */
		private void writeCop(byte[] b, int off, int len) throws IOException {
				synchronized (LOCK) {
						int current = 0;
						do {
								int remain = len-current;
								byte[] temp = new byte[remain>m_factory.getMaxLength()?m_factory.getMaxLength():remain];
								System.arraycopy(b, off+current, temp, 0, temp.length);
								m_write.setSerialData(temp);
		
								try {
										m_copDriver.sendCommand(m_write);
								} catch (CrcException e) {
										// retry up to three more times on cause -1 / subcause 10
										if ((-1 == e.getCrcExceptionCause()) && ( 10 == e.getSubcause())) {
												// Each resend waits 100 ms; count runs from 0 to 3,
												// so up to four resends follow the first attempt,
												// and a fourth failure, any other CRC cause, or an
												// interrupt ends the loop by throwing.
												boolean ret;
												int count = 0;
												do {
														ret = true;
														try {
																Thread.sleep(100);
																m_copDriver.sendCommand(m_write);
														} catch (InterruptedException ie) {
																ie.printStackTrace();
																throw e;
														} catch (CrcException e2) {
																if ((count == 3) || ((-1 != e2.getCrcExceptionCause()) || ( 10 != e2.getSubcause()))) {
																		throw e2;
																}
																ret = false;
														}
												} while (!ret && count++<3);
										} else {
												throw e;
										}
								}
								current += temp.length;
						} while (current<len);
				}
		}
}

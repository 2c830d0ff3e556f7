/*
 * Abstracts how serial ports are built for one device family: per-port command objects for data
 * and configuration, the largest payload one write command may carry, configured connections and
 * stream wrappers over a port.
 */
package fi.elvelix.aseries.system.serial;

import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

public interface ICopSerialPortFactory {
		
		public ICopSerialPortRead getSerialPortRead(int port);
		
		public ICopSerialPortWrite getSerialPortWrite(int port);
		
		public ICopSerialPortConfigRead getSerialPortConfigRead(int port);
		
		public ICopSerialPortConfigWrite getSerialPortConfigWrite(int port);
		
		/**
		 * SerialOutputStream splits every write into chunks no longer than this value.
		 */
		public int getMaxLength();
		
		public CommConnection getSerialPort(String name, int com) throws IOException;
		
		public  InputStream getSerialPortInputStream(int port);
		
		public OutputStream getSerialPortOutputStream(int port);
		
}

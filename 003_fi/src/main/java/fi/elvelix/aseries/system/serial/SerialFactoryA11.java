/*
 * Builds A11 serial ports: each command getter returns a new command object for the given port,
 * while connections and streams share the driver given to the constructor and receive this
 * factory, so they can fetch further commands and the 1024-byte write limit.
 */
package fi.elvelix.aseries.system.serial;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a11.system.cop.commands.CopSerialPortConfigRead;
import fi.elvelix.a11.system.cop.commands.CopSerialPortConfigWrite;
import fi.elvelix.a11.system.cop.commands.CopSerialPortRead;
import fi.elvelix.a11.system.cop.commands.CopSerialPortWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortWrite;
import fi.elvelix.stream.EchoSerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

public class SerialFactoryA11 implements ICopSerialPortFactory {
		
		private static final int MAX_LENGTH = 1024;
		
		private ICopDriver m_cop;
		
		public SerialFactoryA11(ICopDriver cop) {
				this.m_cop = cop;
		}
		
		public ICopSerialPortRead getSerialPortRead(int port) {
				return new CopSerialPortRead(port);
		}
		
		public ICopSerialPortWrite getSerialPortWrite(int port) {
				return new CopSerialPortWrite(port);
		}
		
		public ICopSerialPortConfigRead getSerialPortConfigRead(int port) {
				return new CopSerialPortConfigRead(port);
		}
		
		public ICopSerialPortConfigWrite getSerialPortConfigWrite(int port) {
				return new CopSerialPortConfigWrite(port);
		}
		
		public int getMaxLength() {
				return MAX_LENGTH;
		}
		
		/**
		 * A name containing ";echo=true" gets an EchoSerialPort and any other a plain
		 * UsartSerialPort; com is the number of Java serial ports ahead of the cop ones, so with
		 * com 2 the name "comm:COM3;baudrate=19200" maps to cop port 1. initialize reserves and
		 * configures the port and throws IOException when it is already reserved.
		 */
		public CommConnection getSerialPort(String name, int com) throws IOException {
				UsartSerialPort ret;
				if (name.indexOf(UsartSerialPort.KEY_ECHO_REMOVAL) >= 0) {
						ret = new EchoSerialPort(name, m_cop, com, this);
				} else {
						ret = new UsartSerialPort(name, m_cop, com, this);
				}
				ret.initialize();
				return ret;
		}
		
		public InputStream getSerialPortInputStream(int port) {
				return new SerialInputStream(m_cop, port, this);
		}
		
		public OutputStream getSerialPortOutputStream(int port) {
				return new SerialOutputStream(m_cop, port, this);
		}
}

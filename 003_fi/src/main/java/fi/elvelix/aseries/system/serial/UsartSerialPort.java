package fi.elvelix.aseries.system.serial;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopSerialPortConfigWrite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CommConnection over a cop serial port configured from a connection string; the COM number minus
 * the count of Java serial ports gives the cop port index.
 */
public class UsartSerialPort implements CommConnectionExtension {
		
		/********************************************
		* A-Series J2ME compatibility
		********************************************/
		private static final String KEY_BAUDRATE = ";baudrate=";
		private static final String KEY_BITSPERCHAR = ";bitsperchar=";
		private static final String KEY_STOPBITS = ";stopbits=";
		private static final String KEY_PARITY = ";parity=";
		private static final String KEY_BLOCKING = ";blocking=";
		private static final String KEY_AUTOCTS = ";autocts=";
		private static final String KEY_AUTORTS = ";autorts=";
		
		private static final String PARAMETER_EVEN = "even";
		private static final String PARAMETER_ODD = "odd";
		private static final String PARAMETER_NONE = "none";
		
		private static final String PARAMETER_ON  = "on";
		private static final String PARAMETER_OFF  = "off";
		
		private static final String KEY_PORT = "comm:COM";
		private static final String KEY_CLOSE = "COMM_CLOSE";
		
		/*********************************************/
		
		static private String EMPTY_VALUE = "";
		
		private ICopDriver m_cop;
		
		/**
		 * Serial baud rate
		 */
		private int m_baudRate;
		
		/**
		 * Serial port type
		 */
		private String m_portType = PARAMETER_RSTYPE_RS232;
		
		/**
		 * Serial port
		 */
		protected int m_port = 0;
		
		/**
		 * Java serial ports before cop serial ports (e.g. with two Java ports COM2 maps to cop serial port 0)
		 * Indicates first cop serial port index.
		 */
		private int m_numberOfJavaSerialPorts = 2;
		
		/**
		 * Serial read command
		 */
		private ICopSerialPortConfigRead m_readCommand;
		
		private int m_bitsPerChar = 8;
		
		private int m_flowControl = 0;
		
		private boolean m_blocking = false;
		
		private int m_parity =  0;
		
		private int m_stopBits;
		
		/**
		 * Serial input stream
		 */
		protected InputStream m_in;
		protected DataInputStream m_dataIn;
		
		/**
		 * Serial output stream
		 */
		protected OutputStream m_out;
		protected DataOutputStream m_dataOut;
		
		protected ICopSerialPortFactory m_factory;
		
		/**
		 * Set by a COMM_CLOSE=true parameter; initialize() then closes the port instead of opening
		 * it.
		 */
		private boolean m_close;
		
		/**
		 * Init configurable serial port
		 * @param cop
		 */
		public UsartSerialPort(String parameters, ICopDriver cop, int numberOfJavaSerialPorts, ICopSerialPortFactory factory) {
				this.m_cop = cop;
				this.m_numberOfJavaSerialPorts = numberOfJavaSerialPorts;
				this.m_factory = factory;
				try {
						parseParameters(parameters);
				} catch (Exception e) {
						throw new IllegalArgumentException(e.toString());
				}
		}
		
		/**
		 * Reserves the port, then sends the configuration only if the port's current settings
		 * differ from the requested ones, reading them back afterwards so getBaudRate() reflects
		 * the device.
		 */
		void initialize() throws IOException {
				if (this.m_close) {
						this.close();
						return;
				}
				Integer port = new Integer(m_port);
				if (CopSerialReservation.isPortFree(port)) {
						CopSerialReservation.reservePort(port, this);
						m_readCommand = m_factory.getSerialPortConfigRead(m_port);
						ICopSerialPortConfigWrite writeCommand = m_factory.getSerialPortConfigWrite(m_port);
						// port mode: 1 = RS232, 2 = RS485, 3 = K-Line
						int portTypeCmd;
						// Accepts either the type name or its numeric command value; anything
						// unrecognised falls back to RS232.
						if (PARAMETER_RSTYPE_RS485.equals(m_portType) || "2".equals(m_portType)) {
								portTypeCmd = 2;
						} else if (PARAMETER_RSTYPE_RSKLINE.equals(m_portType) || "3".equals(m_portType)) {
								portTypeCmd = 3;
						} else {
								portTypeCmd = 1;
						}
		
						writeCommand.setPortMode(portTypeCmd);
						writeCommand.setBaudrate(this.m_baudRate);
						writeCommand.setDataLength(this.m_bitsPerChar);
						writeCommand.setFlowControl(this.m_flowControl);
						writeCommand.setParity(this.m_parity);
						writeCommand.setStopBits(this.m_stopBits);
						m_cop.sendCommand(m_readCommand);
						if (!m_readCommand.settingsEqual(writeCommand)) {
								ICopV1Command pre = writeCommand.getPreSettingCommand();
								if (pre!=null)
										m_cop.sendCommand(pre);
								m_cop.sendCommand(writeCommand);
								m_cop.sendCommand(m_readCommand);
						}
				} else {
						throw new IOException("port taken");
				}
		}
		
		/**
		 * @return Returns the baud rate
		 */
		public int getBaudRate() {
				// Returns the rate last read from the device, not m_baudRate; throws if
				// initialize() never ran.
				return m_readCommand.getBaudrate();
		}
		
		/**
		 * Sets the serial port baud rate
		 * 
		 * @param baudRate
		 * @return the previous baud rate
		 */
		public int setBaudRate(int baudRate) {
				// Changing the rate disables and re-initializes the whole port with all current
				// settings; errors are only printed, and the returned previous value is the
				// requested one, not the device's.
				int ret = m_baudRate;
				setBaud(baudRate);
				
				try {
						Integer port = new Integer(m_port);
						if (!CopSerialReservation.isPortFree(port)) {
								//release the port so that it can be initialized again
								CopSerialReservation.unReservePort(port);
								disablePort();
						}
						initialize();
				} catch (IOException e) {
						e.printStackTrace();
				}
				return ret;
		}
		
		/* (non-Javadoc)
		 * Sets the serial port baud rate
		 */
		private void setBaud(int baudRate) {
				m_baudRate = baudRate;
		}
		
		/**
		 * Only one input stream per connection; the plain and data variants share m_in, so opening
		 * either blocks the other.
		 */
		public DataInputStream openDataInputStream()
		throws IOException
		{
				if (this.m_in == null) {
						this.m_in = m_blocking ? new SerialInputStream(m_cop, m_port, m_factory, true) : m_factory.getSerialPortInputStream(m_port);
						this.m_dataIn = new DataInputStream(this.m_in);
						return this.m_dataIn;
				} else {
						throw new IOException("InputStream already open!");
				}
		}
		
		public InputStream openInputStream() throws IOException {
				if (this.m_in == null) {
						this.m_in = m_blocking ? new SerialInputStream(m_cop, m_port, m_factory, true) : m_factory.getSerialPortInputStream(m_port);
						return this.m_in;
				} else {
						throw new IOException("InputStream already open!");
				}
		}
		
		/**
		 * Disables the port before releasing the reservation; stream close errors are printed and
		 * the references are cleared so streams can be reopened.
		 */
		public void close() throws IOException {
				disablePort();
				CopSerialReservation.unReservePort(new Integer(m_port));
		
				try {
						if (this.m_dataIn != null) this.m_dataIn.close();
						if (this.m_dataOut != null) this.m_dataOut.close();
				} catch (Exception e) {
						e.printStackTrace();
				}
				
				try {
						if (this.m_in != null) this.m_in.close();
						if (this.m_out != null) this.m_out.close();
				} catch (Exception e) {
						e.printStackTrace();
				}
				
				this.m_dataIn = null;
				this.m_dataOut = null;
				this.m_in = null;
				this.m_out = null;
		}
		
		private void disablePort() throws IOException {
				ICopSerialPortConfigWrite com = m_factory.getSerialPortConfigWrite(m_port);
				// port mode 0 disables the port
				com.setPortMode(0);
				m_cop.sendCommand(com);
		}
		
		public DataOutputStream openDataOutputStream()
		throws IOException
		{
				if (this.m_out == null) {
						this.m_out = m_factory.getSerialPortOutputStream(m_port);
						this.m_dataOut = new DataOutputStream(this.m_out);
						return this.m_dataOut;
				} else {
						throw new IOException("InputStream already open!");
				}
		}
		
		public OutputStream openOutputStream()
		throws IOException
		{
				if (this.m_out == null) {
						this.m_out = m_factory.getSerialPortOutputStream(m_port);
						return this.m_out;
				} else {
						throw new IOException("OutputStream already open!");
				}
		}
		
		/**
		 * @return The data type of return should be a bitmask!
		 */
		public int getSupportedSerialPortTypes() {
				return 0;
		}
		
		public String getSerialPortType() {
				return m_portType;
		}
		
		/**
		 * Values not given keep their field defaults; a COMM_CLOSE=true parameter skips all other
		 * parsing.
		 */
		private void parseParameters(String parameters) {
				/*
				 Baudrate (;baudrate=)
				 Stopbits (;stopbits=)   [0|1.5|2], any other value gives 1
				 Blocking (;blocking=)   [on|off]   Default off
				 Bits per char (;bitsperchar=)   Default 8
				 Parity (;parity=)   [none|even|odd]   Default none
				 Auto RTS (;autorts=)   [on|off]   Default off
				 Auto CTS (;autocts=)   [on|off]   Default off
				  */
		
				setPort(UsartSerialPort.parsePort(parameters));
				
				String val;
				val = getValue(KEY_CLOSE, parameters);
				if ("true".equals(val)) {
						m_close = true;
						return;
				}
		
				//get baudrate
				val = getValue(KEY_BAUDRATE, parameters);
				if (val!=null) setBaud(Integer.parseInt(val));
		
				//get rs type
				val = getValue(KEY_RSTYPE, parameters);
				if (val!=null) setPortType(val);
		
				//get stopbits
				val = getValue(KEY_STOPBITS, parameters);
				if (val!=null) setStopBits(val);
		
				//get parity
				val = getValue(KEY_PARITY, parameters);
				if (val!=null) setParity(val);
		
				//get blocking
				val = getValue(KEY_BLOCKING, parameters);
				if (val!=null) setBlocking(val);
		
				//get bits per char
				val = getValue(KEY_BITSPERCHAR, parameters);
				if (val!=null) setBitsPerChar(val);
		
				//get autorts
				val = getValue(KEY_AUTORTS, parameters);
				if (val!=null) setAutoRts(val);
		
				//get auto cts
				val = getValue(KEY_AUTOCTS, parameters);
				// ;autocts= is passed to setAutoRts as well, so it sets the same flow control flag
				// and a later match overrides;autorts=.
				if (val!=null) setAutoRts(val);
		}
		
		/**
		 * Returns -1 when the string has no comm:COM prefix; a non-numeric port throws
		 * NumberFormatException.
		 */
		public static int parsePort(String parameters) {
				String port = getValue(UsartSerialPort.KEY_PORT, parameters);
				if (port!=null) {
						return Integer.parseInt(port);
				}
				return -1;
		}
		
		private void setPort(int port) {
				// Example: with two Java ports, COM2 becomes cop port 0. Only a negative raw COM
				// number is rejected, so COM0 gives a negative cop index.
				m_port = port - this.m_numberOfJavaSerialPorts;
				if (port < 0) {
						throw new IllegalArgumentException("USART COM port must be >= " + this.m_numberOfJavaSerialPorts);
				}
		}
		
		private void setAutoRts(String val) {
				if (PARAMETER_ON.equals(val)) {
						m_flowControl = 1;
				} else if (PARAMETER_OFF.equals(val)) {
						m_flowControl = 0;
				}
		}
		
		private void setBitsPerChar(String val) {
				m_bitsPerChar = Integer.parseInt(val);
		}
		
		/**
		 * Only "on" changes the flag; it makes the input streams wait for data instead of returning -1.
		 */
		private void setBlocking(String val) {
				if (PARAMETER_ON.equals(val)) {
						m_blocking = true;
				}
		}
		
		private void setParity(String val) {
				if (PARAMETER_ODD.equals(val)) {
						m_parity = 1;
				} else if (PARAMETER_EVEN.equals(val)) {
						m_parity = 2;
				} else if (PARAMETER_NONE.equals(val)) {
						m_parity = 0;
				}
		}
		
		/**
		 * Unparsable input throws NumberFormatException, which the constructor rethrows as
		 * IllegalArgumentException.
		 */
		private void setStopBits(String val) {
				// stop bit codes: 0 = zero, 1 = one, 2 = one and a half, 3 = two
				m_stopBits = 1;
				double tmp = Double.parseDouble(val);
				if (tmp==0.0d)
						m_stopBits = 0;
				else if (tmp==1.5d)
						m_stopBits = 2;
				else if (tmp==2.0d)
						m_stopBits = 3;
		}
		
		private void setPortType(String val) {
				m_portType = val;
		}
		
		/**
		 * Finds the first occurrence of key, so a key that is a substring of another can match the
		 * wrong one. indexOf of -1 plus key length is below key length, meaning not found.
		 */
		private static String getValue(String key, String url) {
				int ind = url.indexOf(key);
				ind += key.length();
				// Key not found
				if (ind < key.length()) {
						return null;
				}
				// Empty parameter
				if (url.charAt(ind) == ';') {
						return null;
				}
				// Some spesific parameters are divided with '='
				if (url.charAt(ind) == '=') {
						ind++;
				}
				// The value ends at the next ';' or at the end of the string.
				int end = url.indexOf(';', ind);
				if (end < 0)
						end = url.length();
				return url.substring(ind, end);
		}
}

package fi.elvelix.aseries.system.serial;

import javax.microedition.io.CommConnection;

/**
 * 
 * This interface defines methods that are used to support setting of the serial port
 * type and the application can retrieve the serial port types supported by the 
 * host device's CommConnection implementation. 
 * <p>
 * Applications request a serial port type in a connection string, shown below 
 * for example:
 * <p>
 * <pre>
 * 
 * Connector.open("comm:COM1;baudrate=19200;serialType=rs485");
 * </pre>
 * <p>
 * If the serial type is not set in the connection string, the port type will 
 * be RS232.  The client application can check the `''serialType''` property 
 * with <code>CommConnection.getSerialPortType()</code> to determine which serial 
 * port type is running. 
 * 
 */
public interface CommConnectionExtension extends CommConnection {

		/**
		 * This serial type is the usual serial port (male) type commonly used for
		 * data terminal equipment.  The connection string for this mode should
		 * appear as the following:
		 * <p>
		 * `''serialType=rs232''`
		 */
		static public final String PARAMETER_RSTYPE_RS232		= "rs232";
		
		/**
		 * The RS485 interface is usually a 9 pin (D-sub cable type RS485 male) serial port 
		 * and implementations of this interface definitely are not required to support this 
		 * port type.  The connection string for this mode should appear as the following:
		 * <p>
		 * `''serialType=rs485''`
		 */
		static public final String PARAMETER_RSTYPE_RS485		= "rs485";
		
		/**
		 * The K-Line OBD interface is usually symbolized by some connection port 
		 * bearing symbol similar to a hooked coil. The connection string for this 
		 * mode should appear as the following:
		 * <p>
		 * `''serialType=kline''`
		 */
		static public final String PARAMETER_RSTYPE_RSKLINE		= "kline";
		
		/**
		 * Select 2 stop bits for this serial port.
		 */
		static public final String PARAMETER_STOP_BITS_TWO  = "2";
		
		/**
		 * Select 1 &#189; stop bits for this serial port.
		 */
		static public final String PARAMETER_STOP_BITS_ONE_AND_HALF  = "1.5";
		
		/**
		 * The key used in connection URLs to define the RS type 
		 * (<code>PARAMETER_RSTYPE_RS232</code>, <code>PARAMETER_RSTYPE_RS485</code> etc.).
		 */
		static public final String KEY_RSTYPE = ";serialType=";
		
		/**
		 * When present in the connection URL, echo removal is turned on.
		 */
		static public final String KEY_ECHO_REMOVAL = ";echo=true";
		
		/**
		 * Returns the supported serial port types supported by this device
		 * 
		 * @return The data type of return should be a bitmask!  When possible 
		 * device should report all supported types (or'ed)
		 */
		int getSupportedSerialPortTypes();
		
		}

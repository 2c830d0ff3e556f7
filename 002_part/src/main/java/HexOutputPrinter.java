import java.math.BigInteger;

//Support for hex command output
public class HexOutputPrinter extends OutputPrinter{
	/**
	 * Left-padded to two hex digits per byte, so leading zero bytes survive: {0x00,0x0A} gives
	 * "000A".
	 */
	byte[] Print(byte[] buf){ //convert received binary data to hex string
		BigInteger bi = new BigInteger(1, buf);
		return String.format("%0"+ (buf.length << 1)+"X", bi).getBytes();
	}	
}

/**
 * Base of the command classes: PrintCmd serializes through toByteArray and returns the bytes
 * either raw or as uppercase hex, two digits per byte.
 */
public abstract class Jsec extends JsecBase implements JsecInt  {
	static BinOutputPrinter 	outputBin = new BinOutputPrinter();
	static HexOutputPrinter 	outputHex = new HexOutputPrinter();

	protected abstract OutputPrinter getOutputPrinter();

	public byte[] PrintCmd(){return getOutputPrinter().Print(toByteArray());}
}

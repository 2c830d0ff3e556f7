/**
 * Subclasses turn one byte array into another through Print.
 */
public abstract class OutputPrinter
{
	abstract byte[] Print(byte[] byteArray);
}

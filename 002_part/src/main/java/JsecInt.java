/**
 * Contract for a command's own command-line handling, run after the common parameters.
 */
public interface JsecInt
{
	public void processCmdLineParam(CmdLine line) throws Exception;
}

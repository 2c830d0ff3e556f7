/**
 * Shared singleton that loads the class named by -cmd, then runs common parameter handling before
 * the command's own, so the keystore is loaded before any subclass signs.
 */
public class JsecFactory {
	private static JsecFactory m_singleton = new JsecFactory();

	private JsecFactory() {
	}

	public static JsecFactory getInstance() {
		return m_singleton;
	}

	public Jsec getJsec(CmdLine line) throws Exception {
		Jsec jsec;

		try {
			jsec = (Jsec)ClassLoader.getSystemClassLoader().loadClass(line.getParam("-cmd")).newInstance();
		} catch (Exception e) {
			throw new Exception("cmd: \"" + line.getParam("-cmd") +"\" does not exists");
		}
		jsec.processCommonCmdLineParam(line);
		jsec.processCmdLineParam(line);
		return jsec;
	}
}

/**
 * Command id 11 carries only the customer-domain switch derived from the optional -domain value,
 * signs when isTrusted() returns true, and prints as hex.
 */
public class DelHttpsClientCertificate extends Jsec{
	static final int CmdId = 11; //0x0000000B
	
	public DelHttpsClientCertificate(){cmd_id = CmdId;}
	
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		Boolean isCustDomain = isCustomerDomain(cmdline.getParam(cmdline.OPT_DOMAIN));
		addParam(new JsecParamDomainCustomerSwitch(isCustDomain));
		if (isTrusted()) MakeSignature();
	}

	
	/// Output printer
	protected OutputPrinter getOutputPrinter() {return outputHex;}           
}

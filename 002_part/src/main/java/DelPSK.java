/**
 * Builds command id 0x400 from -urlport, -id and -domain. The private helpers classify -urlport:
 * "default" or a host:port value gets the identity "dummy", a bare number gets the -id value as
 * identity, and anything else is rejected. The url/port and identity parameters are followed by
 * the customer-domain switch; the command is signed when isTrusted() returns true and printed as
 * hex.
 */
public class DelPSK extends Jsec{
	static final int CmdId = 0x00000400;
	
        public DelPSK(){cmd_id=CmdId;}
	
	public void processCmdLineParam(CmdLine cmdline) throws Exception{
		String urlPort = "";
		String id = null;
                
		if((urlPort = cmdline.getParam(cmdline.OPT_URLPORT)) == null) 
			throw new Exception("<urlport> parameter is missing");
		
		id = cmdline.getParam(cmdline.OPT_ID);
		
		// For "host:443" the text after ':' is "443", which parses, so this branch is taken; a
		// bare "443" has no ':' and falls through to the server branch.
		if (isClientPSK(urlPort) || isDefaultPSK(urlPort)) {
			addParam(new JsecParamUrlPort(urlPort));
			addParam(new JsecParamIdentity("dummy"));
                        
		} else if (isServerPSK(urlPort)) {
			if (id == null) throw new Exception("<id> parameter is missing for serverPSK");
		
			addParam(new JsecParamUrlPort(urlPort));
			addParam(new JsecParamIdentity(id));
		}else  	throw new Exception("<urlport> parameter is not valid");

		Boolean isCustDomain = isCustomerDomain(cmdline.getParam(cmdline.OPT_DOMAIN));
		addParam(new JsecParamDomainCustomerSwitch(isCustDomain));
		if (isTrusted()) MakeSignature();
	}
        /// Output printer
	protected OutputPrinter getOutputPrinter() {return outputHex;}           
	
	private Boolean isDefaultPSK(String url) {
		Boolean result = false;
		
		if (url == null || url.trim().length() == 0) return false;
		
		if (url.equalsIgnoreCase("default")) {
			result = true;
		}
		
		return result;
	}

	private Boolean isClientPSK(String url) {
		Boolean result = true;
		
		if (url == null || url.trim().length() == 0) return false;
		
		// A ':' at index 0, as in ":443", is rejected as well, since no host comes before it.
		int portIndex = url.indexOf(':',0);
		String port = "";
                
		if (portIndex <= 0) return false;
		else port = url.substring(portIndex + 1);
		
		//port part must be numeric, as for server PSK
		return isServerPSK(port);
	}
	
	private Boolean isServerPSK(String port) {
		Boolean result = false;
		int portNumber;
                
		if (port == null || port.trim().length() == 0) return false;
		
		try {
			portNumber = Integer.parseInt(port);
			result = true;
		}catch (NumberFormatException ex) {
			result = false;
		}
		
		return result;
	}
}

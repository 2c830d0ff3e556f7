/*
 * Configuration for protocol id 3. getTransmitStatus returns the first status byte as a signed
 * int, so 0xFF gives -1, but only for records of this protocol that carry data; otherwise it
 * returns 0.
 */
package fi.elvelix.a11.system.can.sae;

import fi.elvelix.a11.system.can.CanStatusRecord;
import fi.elvelix.a11.system.can.cif.CanCifProtocolConfig;

public class CanSaeProtocolConfig extends 
		CanCifProtocolConfig {
	private final static int PROTOCOL_ID_SAE = 3;
	
	public CanSaeProtocolConfig() {
		m_protocol = PROTOCOL_ID_SAE;
	}

	public int getTransmitStatus(CanStatusRecord sr) {
		int ret = 0;
		byte[] data = sr.getProtocolStatusData();
		
		if (sr.getProtocolId() == PROTOCOL_ID_SAE && data != null) {
			ret = data[0];
		}
		return ret;
	}
}

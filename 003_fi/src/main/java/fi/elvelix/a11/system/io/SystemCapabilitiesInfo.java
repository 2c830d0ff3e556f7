/*
 * The constructor ignores its arguments and getCapabilityValue returns null for any key.
 */
package fi.elvelix.a11.system.io;

import fi.elvelix.a11.system.cop.commands.CopCapabilitiesRead;
import fi.elvelix.aseries.system.internal.SyswHwInfo;

public class SystemCapabilitiesInfo {

	public SystemCapabilitiesInfo(CopCapabilitiesRead capabilityCmd, SyswHwInfo hwInfo) {

	}

	public String getCapabilityValue(String string) {
		return null;
	}

}

/*
 * Takes a bus channel at construction but keeps no state.
 */
package fi.elvelix.iomgr;

import fi.elvelix.cop.Channel;

public class IoPinConfig {

	public IoPinConfig(Channel bus) {
	}

}

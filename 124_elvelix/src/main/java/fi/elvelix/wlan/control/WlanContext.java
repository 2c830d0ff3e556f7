package fi.elvelix.wlan.control;

import java.io.IOException;

/**
 * The WLAN module as the managers see it.
 */
public interface WlanContext {

	/**
	 * Powers the module up and opens its AT interface.
	 */
	void init() throws IOException;
}

package fi.elvelix.a11.system.wlan;

import java.io.IOException;

/**
 * Interface for IWlanModuleWriter
 * 
 * Call back interface for writing AT commands directly to the WLAN module
 */
public interface IWlanModuleWriter
{

	/**
	 * Writes the bytes to the WLAN module as given. atCommandName labels the command.
	 */
	public void writeToWlanModule(byte[] commandInBytes, String atCommandName) throws IOException;

}

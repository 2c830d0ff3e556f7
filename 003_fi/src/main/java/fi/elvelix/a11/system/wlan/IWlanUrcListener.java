package fi.elvelix.a11.system.wlan;

/**
 * Interface for IWlanUrcListener
 */
public interface IWlanUrcListener
{

	//Call backs
	/**
	 * Processes incoming Wlan Urc messages
	 * 
	 * @return true if Urc was handled here, false otherwise
	 */
	public boolean handleWlanUrc(String atData);

}

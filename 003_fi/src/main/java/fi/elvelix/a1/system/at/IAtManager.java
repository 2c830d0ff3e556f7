package fi.elvelix.a1.system.at;

import fi.elvelix.a1.system.watchdog.IWatchdog;

import java.io.IOException;

/**
 * Manager that owns an AT channel and distributes URCs to handlers registered by key.
 */
public interface IAtManager extends IUrcHandler, IAtSender {

	/**
	 * Add an object listening to events that (may) 
	 * come in from at command in the future.
	 * Normally events come in without prompting. Sometimes there is
	 * so called 'combined event' that means it is simultaneous reply and event
	 * 
	 * @param key - Object key used to uniquely identify the handler in the handlers hashtable.
	 * @param urcHandler - The urc handler
	 */

	void addUrcHandler(Object key, IUrcHandler urcHandler);

	/**
	 * Remove an event handler.
	 * 
	 * @param key - Key used to equally identify the handler in the handlers hashable as was used in adding it.
	 */
	void removeUrcHandler(Object key);

	/**
	 * Release the manager resources. 
	 * Closes all events, closes this resource and all classes referenced by this
	 */
	void release();

	/**
	 * Initialize manager. 
	 * @throws IOException
	 */
	void initialize() throws IOException;

	/**
	 * Becomes false again after release.
	 */
	boolean isInitialized();

	boolean isCsdEnabled();

	/**
	 * Convert Java string to Ucs2Hex The AT command usually requires GSM
	 * Extended characters to be encoded using 8 bit hex characters. This
	 * function can be used to convert text containing UTF-16 (16-bit) characters
	 * to 8bit hex characters.
	 * 
	 * @param s
	 */
	String javaToUcs2Hex(String s);

	/**
	 * Usually AT commands send a string that contains GSM extended characters.
	 * These are encoded using 8 bit hex characters. This function can be used to
	 * decode those Hex characters to UTF-16 (16-bit) characters.
	 * 
	 * @param s
	 */
	String ucs2HexToJava(String s);

	/**
	 * Returns null until the manager has been initialized.
	 */
	IAtCommand getAtCommand();

	/**
	 * Set reset watchdog. If an AT command takes longer than the reset timeout (usually means something went wrong)
	 * then reset cop is called.
	 * 
	 * @param wd
	 */
	public void setWatchDog(IWatchdog wd);

}

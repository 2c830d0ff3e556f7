package fi.elvelix.a1.system;

/**
 * Report of a COP software update, as read from the report file of the device's update identifier.
 */
public class CopUpdateReport {

	private byte[] m_data;
	private ICopUpdateIdentifier m_identifier;

	/**
	 * Keeps the array it is given; the bytes are not copied.
	 */
	public CopUpdateReport(byte[] data, ICopUpdateIdentifier identifier) {
		m_data = data;
		m_identifier = identifier;
	}
}

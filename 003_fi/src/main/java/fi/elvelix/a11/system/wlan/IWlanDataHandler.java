package fi.elvelix.a11.system.wlan;

/*
 * Package of defines and supported data statuses and constants
 */

interface IWlanDataHandler
{
	/**
	 * These header and minimum sizes are byte counts. Incoming blocks shorter than the matching
	 * minimum should not be handed to the handlers below.
	 */
	static final int HTTP_DATA_HEADER_LENGTH = 7; //in bytes
	static final int HTTP_HEADERS_HEADER_LENGTH = 11; //in bytes
	static final int TCP_HEADER_LENGTH = 7; //in bytes
	static final int IP_HEADER_LENGTH = 8; //in bytes
	static final int AT_MINIMUM_SIZE = 2; //in bytes
	static final int HTTP_MINIMUM_SIZE = 7; //in bytes
	static final int TCP_MINIMUM_SIZE = 7; //in bytes

	/**
	 * Response sizes are also in bytes.
	 */
	static final int DATA_CHUNK_RESPONSE_SIZE = 2; //in bytes
	static final int BINARY_RESPONSE_MINIMUM_SIZE = 8; //in bytes

	public void handleTcpDataBlock(byte[] data);

	public void handleHttpDataBlock(byte[] data);

	public void handleModuleMessage(byte[] buffer, int length);

	public void handleDataChunkResponse(byte[] data);

	public void handleBinaryChunkResponse(byte[] data);

	public void handleIpPacket(byte[] data);
}

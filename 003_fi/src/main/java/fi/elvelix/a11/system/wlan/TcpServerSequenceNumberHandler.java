package fi.elvelix.a11.system.wlan;

/**
 * This class handles the sequence numbers of a TCP server.
 */
class TcpServerSequenceNumberHandler
{

	//Number of sent bytes is server's own sequence number,
	//hence 0 the starting point
	private int m_bytesSentByServer = 0;
	/**
	 * Counts only payload bytes from the client, not SYN.
	 */
	private int m_bytesReceivedFromClient = 0;

	//Initial client sequence number
	private int m_initialClientSeqNumber = 0;

	public void setInitialClientSeqNumber(int clientSeqNumber)
	{
		m_initialClientSeqNumber = clientSeqNumber;
	}

	public void incrementByteCountReceivedFromClient(int byteCount)
	{
		m_bytesReceivedFromClient += byteCount;
	}

	public void incrementByteCountSentByServer(int byteCount)
	{
		m_bytesSentByServer += byteCount;
	}

	/**
	 * The server's initial sequence number is always 0.
	 */
	public int getSynAckSeqNumber()
	{
		return 0;
	}

	//Immediately as connection is established the server should send SYN+ACK with ack number = client seq number + 1
	public int getSynAckAckNumber(int clientSeqNumber)
	{
		return clientSeqNumber + 1;
	}

	//Increment + 1 is that "phantom" +1 bytes from sending the SYN ACK packet without data
	public int getCurrentServerSendingSeqNumber()
	{
		return m_bytesSentByServer + 1;
	}

	//+1 is that "phantom" +1 bytes from receiving initial SYN packet from the client without data 
	public int getCurrentServerSendingAckNumber()
	{
		// For example, if the client's initial sequence is 1000 and it has sent 50 bytes, the
		// server ACKs 1051.
		return m_initialClientSeqNumber + 1 + m_bytesReceivedFromClient;
	}

	//Increment is caused by data sent from the server plus the "phantom" +1 bytes from sending the SYN ACK packet without data
	public int getCurrentlyNeededAckNumber()
	{
		// The same value as the sending sequence number, because the client has to acknowledge
		// everything the server has sent.
		return m_bytesSentByServer + 1;
	}

	public int getInitialClientSeqNumber()
	{
		return m_initialClientSeqNumber;
	}

	public int getByteCountReceivedFromClient()
	{
		return m_bytesReceivedFromClient;
	}

}

/*
 * Sends commands over SPI inside a CRC-checked ASCII frame and decodes the reply, retrying when a
 * check fails. sendCmd holds the SPIREC lock and loops over sendCommand. sendCommand builds the
 * frame with convertAndAddCRC, writes and reads through the superclass, decodes the reply, then
 * runs checkCrc and the status checks to produce a result code. The frame and decode offsets are
 * derived from the inherited offsetValue, so setOffsetValue must recompute them whenever it
 * changes. m_logBuffer is shared diagnostic text that each step appends to and then trims back to
 * its "[SPI-CRC]" prefix.
 */
package fi.elvelix.a1.system.spi;

import fi.elvelix.a1.system.utils.IConnector;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

public class SpiSenderCrc extends SpiSender
{
	
	/**
	 * Status byte that means success. checkStatusByte also passes it, since bits 7 and 6 are set
	 * and bits 1 and 0 are clear.
	 */
	private static final int STATUS_OK = 0xC0;
	private static final byte[] COP_CRC_READ = "F700".getBytes();
	private static final byte[] COP_CRC_REPEAT = "F701".getBytes();
	
	private final static int CRC_LENGTH = 4;
	
	private static int CRC_HEADER_LEN = CRC_LENGTH;
	
	/**
	 * Index in the ASCII reply where decoding starts. With offsetValue 0 it is 3 + 2*4 = 11.
	 * Because it is static, setOffsetValue changes it for every instance.
	 */
	private static int DECODE_OFFSET = 3 + 2*(offsetValue + CRC_HEADER_LEN);
	private static final int CRC_STATUS_LEN = 1;
	/**
	 * Bytes the decoded answer carries beyond the command: CRC_LENGTH bytes plus one trailing
	 * status byte, so the answer is cmd.length + 5 long.
	 */
	private static int CRC_ADDITION = CRC_LENGTH + CRC_STATUS_LEN;
	
	/**
	 * Index in the reply text where checkReReadStatus decodes its four status bytes; it is 3 with
	 * offsetValue 0.
	 */
	private int CRC_START_INDEX = 3 + 2*offsetValue;
	
	/**
	 * Number of "00" pairs padded after the payload; 5 with offsetValue 0.
	 */
	private int ENCODE_TOTAL_OFFSET = offsetValue + CRC_ADDITION;
	/**
	 * Added to the payload length in the frame length field. With offsetValue 0 it is 4 + 5 = 9,
	 * so a 6-byte command announces 15.
	 */
	private int ENCODE_FRAME_OFFSET = CRC_HEADER_LEN + CRC_ADDITION + offsetValue;
	
	/**
	 * Success value of the status checks. A failed check returns 0 for a retryable fault, -2 for
	 * invalid data or -1 for an undefined command.
	 */
	final static int CRC_STATUS_CHECK_RESULT_OK = 1;
	
	/**
	 * Result codes of sendCommand. sendCmd loops until it gets 0 and stops at once on
	 * SPI_SEND_RESULT_FAILED_STATUS_NO_RETRY.
	 */
	final static int SPI_SEND_RESULT_OK = 0;
	final static int SPI_SEND_RESULT_FAILED_CRC = 1;
	final static int SPI_SEND_RESULT_FAILED_STATUS = 2;
	final static int SPI_SEND_RESULT_FAILED_STATUS_NO_RETRY = 3;
	final static int SPI_SEND_RESULT_FAILED_OTHER = 4;
	
	private static final int SPI_MAX_ATTEMPTS = 3;

	private static final String SPI_CRC = "[SPI-CRC]";

	/**
	 * Length of the prefix, used to cut m_logBuffer back to just the prefix.
	 */
	private static final int SPI_CRC_LENGTH = SPI_CRC.length();

	public SpiSenderCrc(IConnector connector)
	{
		super(connector);
	}
	
	public void openSpi() throws Exception
	{
		super.openSpi();
		
		// The new buffer is seeded with the prefix, which later truncations keep.
		m_logBuffer = new StringBuffer(2048); 
		m_logBuffer.append(SPI_CRC);
	}
	
	/**
	 * Builds the outgoing frame in the reused m_bout in this order: default bytes, frame length
	 * and opcode, payload length, payload as hex, ENCODE_TOTAL_OFFSET "00" pairs, then '>'.
	 * isRepeat selects the repeat opcode instead of the read opcode.
	 */
	protected byte[] convertAndAddCRC(byte[] out, boolean isRepeat) throws IOException
	{
		m_bout.reset();
		m_bout.write(SPI_DEF_BYTES);
		
		encodeToCrcFrame(out.length, isRepeat);
		
		m_bout.write(toPaddedHexString(out.length).getBytes());
		HexUtils.convert2HexString(out, m_bout);
		
		for( int i=0; i < ENCODE_TOTAL_OFFSET; i++ )
		{
			m_bout.write('0');
			m_bout.write('0');
		}
		
		m_bout.write('>');
		
		return m_bout.toByteArray();
	}
	
	private void encodeToCrcFrame(int dataLength, boolean isRepeat)
			throws IOException
	{
		// Frame length is the data length plus ENCODE_FRAME_OFFSET.
		m_bout.write( toPaddedHexString(dataLength + ENCODE_FRAME_OFFSET).getBytes() );

		if( isRepeat )
		{
			m_bout.write(SpiSenderCrc.COP_CRC_REPEAT);
		}
		else
		{
			m_bout.write(SpiSenderCrc.COP_CRC_READ);
		}
	}
	
	protected static void decodeAsciiToBinary(byte[] fifodata, byte[] targetBinaryArray, final int cmdlen) throws IOException
	{
		// The raw reply is verified before it is decoded; cmdlen - 2 is passed on as the decode
		// limit.
		verify(fifodata, cmdlen);
		decodeOut(DECODE_OFFSET, targetBinaryArray, cmdlen-2, fifodata);
	}

	
	/**
	 * Sends command to Spi 
	 * @param cmd Data to send
	 * @return Data received from Spi
	 * @throws IOException
	 * @throws CrcException
	 */
	public byte[] sendCmd(byte[] cmd) throws IOException, CrcException
	{
		// Deadline for the whole exchange, retries included. timeExpired gives the loop one more
		// round after the first give-up.
		long endTime = System.currentTimeMillis() + TIMEOUT;
		boolean timeExpired = false;
		
		byte[] recBinary;
		// Exchanges that lock on SPIREC run one at a time, and the port is opened lazily while the
		// lock is held.
		synchronized (SPIREC)
		{
			try
			{
				if (m_spi == null)
					openSpi();
				// Receives the first cmd.length decoded bytes of the reply.
				recBinary = new byte[cmd.length]; 
				int sendResult = -1;
				int attempts = 1;
				
				do
				{
					// Every attempt after the first is sent as a retry, which switches the opcode
					// and turns on the re-read status check.
					sendResult = sendCommand(cmd, recBinary, endTime, attempts != 1, m_logBuffer);
					
					if (sendResult != 0)
					{
						// An undefined-command status is final, so no further attempt is made.
						if (sendResult == SPI_SEND_RESULT_FAILED_STATUS_NO_RETRY)
							throw new CrcException(sendResult, "[SPI]Crc err");
						
						// Attempts 1 to 3 made before the deadline are retried with only a trace
						// log. Otherwise the buffer is logged as a warning. The first time,
						// attempts restarts at 1; the second time, CrcException -3 is thrown.
						// Example: four failed sends in time end the first round, and a second
						// round of four then throws, or throws sooner once the deadline has
						// passed.
						if (attempts <= 3 && System.currentTimeMillis() <= endTime)
							m_log.trace(m_logBuffer);
						else
						{
							m_log.warn(m_logBuffer);
							if (timeExpired)
								throw new CrcException(-3, "SPI timeout");
							else
								timeExpired = true;
							
							attempts = 0;
						}

						attempts++;
					}
					else
					{
						// After a successful send, a command whose first byte is 0x89 or has its
						// top three bits set waits 100 ms.
						if ((cmd[0] & 0xFF) == 0x89 || (cmd[0] & 0xE0) == 0xE0)
							Thread.sleep(100);
					}
				}
				while (sendResult != 0);
			}
			catch (CrcException e)
			{
				// Trims the log back to its prefix before rethrowing, so the next command starts
				// with a clean buffer.
				m_logBuffer.delete(SPI_CRC_LENGTH, m_logBuffer.length());
				throw e;
			}
			catch (Exception e)
			{
				// Any other failure, including an interrupted sleep, is logged and rethrown as an
				// IOException.
				e.printStackTrace();
				m_logBuffer.delete(SPI_CRC_LENGTH, m_logBuffer.length());
				throw new IOException(SPICMDFAIL+ e);
			}
		}

		return recBinary;
	}
	
	/**
	 * Runs one exchange. The decoded answer holds the cmd.length payload bytes, the CRC at indexes
	 * cmd.length and cmd.length + 1, and the status byte last. The payload is copied into
	 * recBinary even when the result is a failure.
	 */
	int sendCommand(byte[] cmd, byte[] recBinary, long endTime,
			boolean isRetry, StringBuffer logBuffer) throws IOException,
			InterruptedException, CrcException
	{
		
		int sendResult = SPI_SEND_RESULT_OK;

		byte[] outAscii = convertAndAddCRC(cmd, isRetry);
		
		if(m_log.isTraceEnabled()){
			m_logBuffer.delete(0, m_logBuffer.length());
			m_logBuffer.append("[SPI]S:\r\n").append(new String(outAscii)).append('\n');
		}

		int fifolen=0;

		byte[] spiAnswerAscii = new byte[cmd.length+CRC_ADDITION] ;


		// lähetä...
		writeSpi(outAscii);
		// readSpi reuses outAscii as its receive buffer, so from here on outAscii holds the reply,
		// which checkReReadStatus decodes later.
		int cmdlen = readSpi(outAscii, endTime);
		
		if( m_log.isTraceEnabled() )
		{
			m_logBuffer.append(SPIREC).append(new String(outAscii));
			m_log.trace(m_logBuffer);
		}
		
		m_logBuffer.delete(SPI_CRC_LENGTH, m_logBuffer.length());
		// decoodaa
		decodeAsciiToBinary(outAscii, spiAnswerAscii, cmdlen);
		
		if( !checkCrc(spiAnswerAscii,cmd.length) )
		{
			sendResult = SPI_SEND_RESULT_FAILED_CRC;
			logBuffer.append("retry");
		} 
		else
		{
			// Runs only once the CRC matches. A result of -1 maps to the no-retry code, and any
			// other non-OK result maps to a retryable status failure.
			int crcStatusCheckResult = checkCrcStatus(outAscii, spiAnswerAscii, isRetry, logBuffer);
			
			if (crcStatusCheckResult != CRC_STATUS_CHECK_RESULT_OK)
			{
				if (crcStatusCheckResult == -1)
					sendResult = SPI_SEND_RESULT_FAILED_STATUS_NO_RETRY;
				else
					sendResult = SPI_SEND_RESULT_FAILED_STATUS;
			}
		}
		System.arraycopy(spiAnswerAscii, 0, recBinary, 0, recBinary.length);
		
		return sendResult;
	}

	/**
	 * When the last byte is not STATUS_OK, checkStatusByte classifies it. On a retry whose status
	 * passed, the re-read status in the reply decides the result instead.
	 */
	private int checkCrcStatus(byte[] outAscii, byte[] spiAnswerAscii,
			boolean isRetry, StringBuffer m_logBuffer)
	{
		int crcStatusCheckResult = CRC_STATUS_CHECK_RESULT_OK;
		int answerLastByte = spiAnswerAscii.length-1;
		
		if( (spiAnswerAscii[answerLastByte] & 0xFF) != STATUS_OK )
		{
				m_logBuffer.append("[SPI] CRC\n ");
				m_logBuffer.append("Read status: ");
				m_logBuffer.append(Integer.toHexString(spiAnswerAscii[answerLastByte] & 0xFF));
				m_logBuffer.append(" Read status-1: ");
				m_logBuffer.append(Integer.toHexString(spiAnswerAscii[answerLastByte-1] & 0xFF));
				m_logBuffer.append('\n');
				
				crcStatusCheckResult = checkStatusByte(spiAnswerAscii[answerLastByte], m_logBuffer);				
		}
		
		if (crcStatusCheckResult == CRC_STATUS_CHECK_RESULT_OK && isRetry)
		{
			crcStatusCheckResult = checkReReadStatus(outAscii, spiAnswerAscii,
					m_logBuffer);
		}
		
		return crcStatusCheckResult;
	}

	/**
	 * Decodes four bytes from the reply text starting at CRC_START_INDEX, logs them, and
	 * classifies byte 2; byte 3 is logged as the command. This clears m_logBuffer completely,
	 * prefix included.
	 */
	private int checkReReadStatus(byte[] outAscii, byte[] spiAnswerAscii,
			StringBuffer m_logBuffer)
	{
		int answerLastByte;
		answerLastByte = spiAnswerAscii.length-1;
		byte[] reReadStatus = new byte[4];
		
		int startValue = CRC_START_INDEX;
		decodeOut(startValue, reReadStatus, startValue+8, outAscii);
		
		m_logBuffer.delete(0, m_logBuffer.length());
		m_logBuffer.append("[SPI] CRC\n");
		
		for( int i = 0 ; i < reReadStatus.length ; i++ )
		{
			m_logBuffer.append("status[");
			m_logBuffer.append(i);
			m_logBuffer.append("]: ");
			m_logBuffer.append(Integer.toHexString(reReadStatus[i] & 0xFF));
			m_logBuffer.append('\n');
		}
		
		m_logBuffer.append("Re-read status: ");
		if( (spiAnswerAscii[answerLastByte] & 0xFF) == STATUS_OK )
		{
			m_logBuffer.append("OK (0xC0)");
		}
		else
		{
			m_logBuffer.append(Integer.toHexString(reReadStatus[2] & 0xFF));
		}
		m_logBuffer.append(" Re-read cmd: ");
		m_logBuffer.append(Integer.toHexString(reReadStatus[3] & 0xFF));
		m_logBuffer.append('\n');
		
		return checkStatusByte(reReadStatus[2], m_logBuffer);
	}

	/**
	 * Tests bits in a fixed order, and the first match wins. Bit 1 set gives 0, bit 7 clear gives
	 * -2, bit 6 clear gives 0, bit 0 set gives -1, and anything else is OK. Example: 0xC1 passes
	 * the first three tests and yields -1, while 0x43 yields 0 from bit 1 before bit 7 is looked
	 * at.
	 */
	private int checkStatusByte(byte statusByte, StringBuffer m_logBuffer)
	{
		int crcStatusCheckResult = CRC_STATUS_CHECK_RESULT_OK;
		if( (statusByte & 0x02) > 0 ){ // Overflow detected, crc
			m_logBuffer.append("Overflow detected! ");
			crcStatusCheckResult = 0;
		}else if( (statusByte & 0x80) == 0 ){ // Invalid data, crc
			m_logBuffer.append("Invalid data! ");
			crcStatusCheckResult = -2;
		}else if( (statusByte & 0x40) == 0 ){ // CRC for command was not used
			m_logBuffer.append("CRC cmd was not used! ");
			crcStatusCheckResult = 0;
		}else if( (statusByte & 0x01) > 0 ){ 
			m_logBuffer.append("Undefined command! ");
			crcStatusCheckResult = -1;
		}
		return crcStatusCheckResult;
	}

	
	
	/**
	 * Sums bytes 2 to cmdLen - 1 as unsigned values. The low byte of the sum must equal
	 * readOut[cmdLen] and the next byte must equal readOut[cmdLen + 1]. Example: with cmdLen 4 and
	 * bytes 0x10 and 0xF5, the sum is 0x105, so readOut[4] must be 0x05 and readOut[5] 0x01.
	 * Higher bits of the sum are ignored.
	 */
	private boolean checkCrc(byte[] readOut, int cmdLen )
	{
		int crc = 0;
		
		int i = 2;
		
		for( ;i < cmdLen; i++)
			crc += readOut[i] & 0xFF;
		
		boolean checkResult = true;
		
		if( (readOut[i++]&0xFF) != (crc & 0xFF) || (readOut[i]&0xFF) != (( crc >> 8 ) & 0xFF ) )
		{
			checkResult = false;
			m_log.debug("CRC fail. COP crc:" + 
				Integer.toHexString( (readOut[i-1] & 0xFF)) + "," + 
				Integer.toHexString( (readOut[i] & 0xFF)) + " expected: "+ 
				Integer.toHexString( (crc & 0xFF)) + "," + 
				Integer.toHexString(( (crc >> 8 ) & 0xFF) ));
		}
		return checkResult;
	}

	/**
	 * Recomputes every offset derived from offsetValue. Without this, the field initialisers keep
	 * the value that offsetValue had when they ran.
	 */
	public void setOffsetValue(int i)
	{
		super.setOffsetValue(i);
		
		DECODE_OFFSET = 2*(offsetValue + CRC_HEADER_LEN) + 3;
		CRC_START_INDEX = 3 + 2*offsetValue;
		ENCODE_TOTAL_OFFSET = offsetValue + CRC_ADDITION;
		ENCODE_FRAME_OFFSET = CRC_HEADER_LEN + CRC_ADDITION + offsetValue;
	}

	

}

/*
 * Flashes new firmware to a WLAN module over its host-interface command channel. update first
 * checks both files against a byte-sum checksum carried in their names, then restarts the module
 * in boot mode. It writes the unencrypted file at flash address 0 and reads the superblock back to
 * learn the firmware-0 control-block addresses. It then writes the decrypted firmware there,
 * followed by a patched copy of its control block at both the primary and backup addresses. The
 * message builders share and overwrite the header arrays, sequence number, RAM and flash addresses
 * and running checksum, so calls on one instance must stay strictly sequential.
 */
package fi.elvelix.a11.system.wlan;

import crypto.AES;

import fi.elvelix.a1.system.utils.FileUtil;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;

public class WlanFirmwareUpdater {

	private static final int _16_KILOBYTES = 16384;
	/**
	 * Size of each plain block read from a file; each block is staged in module RAM and then
	 * copied to flash as one unit.
	 */
	private static final int BLOCK_SIZE = _16_KILOBYTES;

	private static final int FLASH_ADDR_SUPERBLOCK = 0;
	/**
	 * Timeout passed to every sendHostInterfaceCommand call, in milliseconds (20 s).
	 */
	private static final int HI_COMMAND_TIMEOUT_MS = 20 * 1000;
	private static final String FILENAME_START = "wlanfw_";
	private static final String TEMP_BUILTIN_PATH = "a:/wlan/";
	private static final String TEMP_FILENAME = "ctrlBlock.temp";
	/**
	 * Temporary file holding the patched 4096-byte control block between modifyControlBlock and
	 * the two writes that follow it; update deletes it afterwards.
	 */
	private static final String CONTROL_BLOCK_FILE_PATH = TEMP_BUILTIN_PATH + TEMP_FILENAME;
	/**
	 * Key and IV passed to AES.decrypt for every encrypted block.
	 */
	private static final byte[] KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final byte[] IV = { 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x78, (byte) 0x89, (byte)0x90, 0x1F, 0x2F, 0x3F, 0x4F, 0x5F, 0x6F, 0x7F };
	FileUtil m_futil;
	WlanModuleManager m_moduleManager;
	
	/**
	 * Shared 8-byte frame header: byte 1 is the destination, bytes 5-6 the little-endian body
	 * length and byte 7 the checksum. Each format method rewrites it, so every built message takes
	 * its own copy of it.
	 */
	private byte[] m_header = new byte[] { (byte) 0xa5, // Start of message, space
			0, // for device
			0, // i.e. host,
			0, // address
			0, // of recipient or sender
			0, // Message length
			0, // including checksum
			0 // Message header checksum
	};

	/**
	 * Download body of 12 bytes, followed by the payload; every multi-byte field is written
	 * little-endian by formatDownloadMessage.
	 */
	private byte[] m_dlMessageHeader = new byte[] { 0x01, //Download message id,      (byte)
			0, //Sequence number           (byte)
			0, 0, 0, 0, //Total Length of file (4 bytes)
			0, 0, //Payload Length          (2 bytes)
			0, 0, 0, 0, //Payload Address         (4 bytes)
	};

	/**
	 * Copy body of 22 bytes; byte 0 is switched between 0x82 and 0x02 by formatCopyMessage, and
	 * bytes 10-13 are never written.
	 */
	private byte[] m_copyMessageHeader = new byte[] { 0x02, // Copy message id (byte)
			0x00, // Sequence number (byte)
			0x00, 0x00, 0x00, 0x00, // Flash address (4 bytes)
			0x00, 0x00, 0x00, 0x00, // Message length (4 bytes)
			0x00, 0x00, 0x00, 0x00, // Not set (4 bytes)
			0x00, 0x00, 0x00, 0x00, // Message checksum (4 bytes)
			0x00, 0x00, 0x00, 0x00 // Flash size (4 bytes)
	};

	private byte[] m_readMessage = new byte[] { 0x46, // Read message id  (byte)
			0x00, 0x00, 0x00, 0x00, // From address  (4 bytes)
			0x00, 0x00, 0x00, 0x00, // Length to read (4 bytes)
	};

	/**
	 * A single counter shared by download and copy messages, so each message of either kind takes
	 * the next value, wrapping mod 256.
	 */
	private byte m_seqNumber = (byte)0xFF; //m_seqNumber would increment to 0 on first use

	/**
	 * RAM offset for the next payload within the current block; it advances by each payload length
	 * and is reset to 0 after each copy.
	 */
	private int m_ramAddr;
	/**
	 * Flash destination of the next block; formatCopyMessage advances it by the block length.
	 */
	private int m_flashAddr;
	/**
	 * Unsigned sum of the payload bytes since the last acknowledged copy; it is inverted before
	 * the copy is sent and cleared once the copy is acknowledged.
	 */
	private int m_fileChecksum;

	private String m_currentFwVersionString;
	/**
	 * Both control-block addresses are valid only after readAndStoreApplicationSuperblock has
	 * succeeded during the current update.
	 */
	private int m_controlBlockFw0Addr;
	private int m_controlBlockFw0BackupAddr;
	/**
	 * Static, so every instance logs to the log given to the most recently constructed one.
	 */
	private static Log m_log;

	public WlanFirmwareUpdater(FileUtil futil, IWlanModuleManager iWlanModuleManager, Log log)
	{
		m_futil = futil;
		// The cast requires the passed manager to be a WlanModuleManager; any other implementation
		// throws ClassCastException here.
		this.m_moduleManager = (WlanModuleManager) iWlanModuleManager;
		m_log = log;
	}

	public void update(final String unencryptedFilename, final String encryptedFilename) throws IOException, InterruptedException
	{
		try
		{
			m_log.trace("WlanFirmwareUdpater update");

			// Both files are read in full and checked before the module is touched. A failure here
			// still reaches the finally block, which restarts the module in normal mode.
			checkCryptedFileValidity(m_futil.getInputStream(unencryptedFilename), unencryptedFilename);
			checkCryptedFileValidity(m_futil.getInputStream(encryptedFilename), encryptedFilename);
			m_futil.closeStreamFileConnection();

			m_moduleManager.deInitializeModule();
			Thread.sleep(5000);

			m_moduleManager.getWlanModuleInitializer().initializeModuleBootmode(true);
			Thread.sleep(2000);

			// The superblock file must go first, because the control-block addresses used by the
			// next four steps come from the superblock read that follows.
			writeFileToModule(unencryptedFilename, FLASH_ADDR_SUPERBLOCK, true);
			readAndStoreApplicationSuperblock();
			modifyControlBlock(encryptedFilename, true);
			writeFileToModule(encryptedFilename, m_controlBlockFw0Addr, true);
			// The patched control block overwrites the start of the firmware just written at the
			// same address, then the same block is copied to the backup address.
			writeFileToModule(CONTROL_BLOCK_FILE_PATH, m_controlBlockFw0Addr, false);
			writeFileToModule(CONTROL_BLOCK_FILE_PATH, m_controlBlockFw0BackupAddr, false);
			// A failed delete is only printed, so the update still counts as done.
			try {
				m_futil.delete(CONTROL_BLOCK_FILE_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finally
		{
			// Runs after success or any exception, returns the module to normal mode and refreshes
			// the cached firmware version string.
			m_moduleManager.getWlanModuleInitializer().deInitializeModule(true);
			Thread.sleep(5000);
			m_moduleManager.initializeModule();

			m_currentFwVersionString = m_moduleManager.getFwVersion();
			Thread.sleep(2000);
		}
	}

	/**
	 * Sums every byte of the stream as an unsigned value and compares the decimal result with the
	 * name text between "wlanfw_" and "_GS". For example, bytes 0x01 and 0xFF give 256, so the
	 * name must contain "wlanfw_256_GS". Reading relies on available() reporting the remaining
	 * bytes. If "_GS" is absent, substring throws StringIndexOutOfBoundsException instead of
	 * IOException.
	 */
	static void checkCryptedFileValidity(final InputStream is, final String filename) throws IOException
	{
		if (filename == null || filename.length() < 1)
		{
			throw new IOException("Invalid file name");
		}
		else if (is.available() < 1)
		{
			throw new IOException("Invalid file! File is empty.");
		}
		else
		{
			int headerChecksum = 0;
			byte[] buf = new byte[8096];
			while (is.available() > 0)
			{
				// Reads no more than available() reports, so the loop ends once the stream reports
				// nothing left.
				int len = is.read(buf, 0, Math.min(buf.length, is.available()));
				for (int i = 0; i < len; i++)
				{
					headerChecksum += ((int)(buf[i] & 0xFF));
				}

			}
			
			String headerChecksumString = null;

			// The expected checksum is the part of the file name between 'wlanfw_' and '_GS'.
			int beginIndex = filename.indexOf(FILENAME_START) + FILENAME_START.length();
			final int endIndex = filename.indexOf("_GS", beginIndex);
			headerChecksumString = filename.substring(beginIndex, endIndex);
			if (!headerChecksumString.equals(Integer.toString(headerChecksum)))
			{
				throw new IOException("Invalid file " + filename + ", checksum error!");
			}
		}
	}

	//	Control block is 4096 bytes.

	//Reads the control block from the given file, sets its restart command and stores it to a temp file.
	private void modifyControlBlock(final String filepath, final boolean isEncrypted) throws IOException
	{
		byte[] controlBlockData = new byte[4096];
		if (isEncrypted)
		{
			try
			{
				// Decrypts the file's first block and keeps its first 4096 bytes. Any failure,
				// including a decrypted block shorter than 4096 bytes, is rethrown as an
				// IOException carrying only the message.
				System.arraycopy(getNext16kBlock(this.m_futil.getInputStream(filepath), true), 0, controlBlockData, 0, controlBlockData.length);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		}
		else
		{
			// The unencrypted path replaces the array with whatever loadAsBytes returns for the
			// first 4096 bytes.
			controlBlockData = this.m_futil.loadAsBytes(filepath, 0, controlBlockData.length);
		}

		//Set restart command (bytes 4-7) to 1
		controlBlockData[4] = (byte) 0x01;
		controlBlockData[5] = (byte) 0x00;
		controlBlockData[6] = (byte) 0x00;
		controlBlockData[7] = (byte) 0x00;

		// Store to temp file.
		this.m_futil.saveAsBytes(CONTROL_BLOCK_FILE_PATH, controlBlockData, 0);
	}

	/**
	 * Reads 40 bytes at address 4096. The reply's byte 8 must be the read id plus 0x40 (0x46 +
	 * 0x40 = 0x86), and the body at offset 17 (8 header + 9 read bytes) must start with four fixed
	 * marker bytes. The two little-endian addresses at offsets 21 and 25 become the firmware-0
	 * control block and its backup. A null or mismatched reply throws IOException with a hex dump.
	 */
	private void readAndStoreApplicationSuperblock() throws IOException
	{
		final byte[] readSuperblock = new byte[40];
		final byte[] resp = this.m_moduleManager.sendHostInterfaceCommand(formatReadMessage(4096, readSuperblock.length), HI_COMMAND_TIMEOUT_MS);

		if (resp != null && resp[m_header.length] == (byte) (m_readMessage[0] + 0x40))
		{
			final int readAddress = ((resp[8] & 0xFF) << 24) | ((resp[7] & 0xFF) << 16) | ((resp[6] & 0xFF) << 8) | (resp[5] & 0xFF);
			int bufferOffset = m_header.length + m_readMessage.length;

			if (resp[bufferOffset] == (byte) 0x66 && resp[bufferOffset + 1] == (byte) 0x6C && resp[bufferOffset + 2] == (byte) 0x6F && resp[bufferOffset + 3] == (byte) 0x6B)
			{
				m_log.trace("Superblock verified");
				bufferOffset = bufferOffset + 4;

				//Information of firmware 0 control block
				m_controlBlockFw0Addr = ((resp[bufferOffset + 3] & 0xFF) << 24) | ((resp[bufferOffset + 2] & 0xFF) << 16) | ((resp[bufferOffset + 1] & 0xFF) << 8) | (resp[bufferOffset] & 0xFF);
				bufferOffset = bufferOffset + 4;

				//Information of firmware 0 control block backup
				m_controlBlockFw0BackupAddr = ((resp[bufferOffset + 3] & 0xFF) << 24) | ((resp[bufferOffset + 2] & 0xFF) << 16) | ((resp[bufferOffset + 1] & 0xFF) << 8) | (resp[bufferOffset] & 0xFF);
				bufferOffset = bufferOffset + 4;
				System.arraycopy(resp, m_header.length + m_readMessage.length, readSuperblock, 0, readSuperblock.length);
			}
			else
			{
				throw new IOException("Superblock verification failed!");
			}
		}
		else
		{
			final String respString = resp != null ? HexUtils.convert(resp) : "null";
			throw new IOException("Invalid resp from module: " + respString);
		}
	}

	/** Returns true if file was written ok, false otherwise */
	private boolean writeFileToModule(final String filepath, final int flashAddress, final boolean isEncrypted) throws IOException
	{
		// Each pass sends one block: its payloads go to module RAM, then a copy message moves the
		// block to m_flashAddr. Any failure throws, so writeFileOk is false only if
		// sendCopyMessage returns false.
		boolean writeFileOk = true;
		boolean overwriteOk = false;
		this.m_flashAddr = flashAddress;
		m_log.debug("STARTING FW UPDATE, FILE " + filepath);
		final InputStream is = m_futil.getInputStream(filepath);
		try {

			while (is.available() > 0 && writeFileOk)
			{
				try {
					// For an encrypted file, every block starts with its own 8-byte prefix, which
					// getNext16kBlock consumes.
					byte[] ramBuffer = getNext16kBlock(is, isEncrypted);

					// Send the block in payloads of at most 1024 bytes
					int bytesWritten = 0;
					// Splits the block into payloads of up to 1024 bytes. For example, a 5000-byte
					// block gives four 1024-byte payloads and one 904-byte payload.
					while (bytesWritten < ramBuffer.length)
					{
						final byte[] payloadBuffer = new byte[Math.min(ramBuffer.length - bytesWritten, 1024)];
						System.arraycopy(ramBuffer, bytesWritten, payloadBuffer, 0, payloadBuffer.length);
						bytesWritten += payloadBuffer.length;

						// The payload's RAM address is taken from m_ramAddr before the increment
						// below, so the payloads of a block land at offsets 0, 1024, 2048 and so
						// on.
						final byte[] dlMessage = formatDownloadMessage(payloadBuffer, ramBuffer.length);
						m_ramAddr+=payloadBuffer.length;
						byte[] resp = null;
						try
						{
							m_log.trace("WRITING " + dlMessage.length + " bytes");
							resp = m_moduleManager.sendHostInterfaceCommand(dlMessage, HI_COMMAND_TIMEOUT_MS);
						}
						catch (final IOException e)
						{
							e.printStackTrace();
							throw new IOException("FW update error: Sending HI command failed! " + e + " " + e.getMessage());
						}
						// The ack must echo the sequence number formatDownloadMessage has just
						// stored in the download header.
						if (isValidAck(resp, m_dlMessageHeader[1]))
						{
							m_log.trace("WROTE " + dlMessage.length + " BYTES TO MODULE, RESP: " + HexUtils.convert(resp));
							try
							{
								Thread.sleep(30);
							}
							catch (final InterruptedException e) {
								Thread.currentThread().interrupt();
								throw new IOException("FW update error: interrupted during upload phase");
							}
						}
						else {
							m_log.error("INVALID RESP FROM MODULE, RESP: " + (resp!=null? HexUtils.convert(resp):"null") );
							throw new IOException("FW update error: invalid response from WLAN module during upload phase: " + (resp!=null? HexUtils.convert(resp):"null"));
						}
					}
					overwriteOk = true;

					// The stream is already past this block here, so is.available() inside the
					// copy call tells whether more blocks follow.
					writeFileOk = sendCopyMessage(is, ramBuffer.length);
					m_ramAddr = 0;
				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}

			}
			m_log.debug("FINISHED UPDATE FOR FILE " + filepath);
		}
		finally {
			// Runs whether the write succeeds or fails, closing the stream and the file
			// connection.
			is.close();
			m_futil.closeStreamFileConnection();
		}

		// An empty file sends no block and therefore returns false.
		return overwriteOk && writeFileOk;
	}

	/**
	 * Plain mode reads up to 16384 bytes. Encrypted mode first reads an 8-byte prefix:
	 * 'B','E','E','F' followed by a big-endian length. For example, 0x00,0x00,0x40,0x00 gives
	 * 16384. It then reads that many bytes, or fewer if fewer remain, and returns them decrypted.
	 * A wrong prefix throws IllegalArgumentException.
	 */
	static byte[] getNext16kBlock(final InputStream is, final boolean isEncrypted) throws Exception
	{
		final byte[] inputkbloc;
		int dataLength = BLOCK_SIZE;
		if (isEncrypted)
		{
			int lenIndex = 0;
			final byte[] prefix = new byte[8];
			is.read(prefix, lenIndex, 8);
			lenIndex += 8;

			if (prefix[0] == 'B' && prefix[1] == 'E' && prefix[2] == 'E' && prefix[3] == 'F')
			{
				int length = ((prefix[4] & 0xFF) << 24) | ((prefix[5] & 0xFF) << 16) | ((prefix[6] & 0xFF) << 8) | ((prefix[7] & 0xFF));
				dataLength = length;

			}
			else
			{
				throw new IllegalArgumentException("Invalid file!");
			}
		}

		// When fewer bytes remain than requested, the block is simply shorter.
		inputkbloc = new byte[Math.min(dataLength, is.available())];

		int bufferOffset = 0;
		while (is.available() > 0  && bufferOffset < inputkbloc.length)
		{
			byte[] tempbuffer = new byte[Math.min(inputkbloc.length - bufferOffset, inputkbloc.length)];
			int bytesRead = is.read(tempbuffer, 0, tempbuffer.length);
			System.arraycopy(tempbuffer, 0, inputkbloc, bufferOffset, bytesRead);
			bufferOffset = bufferOffset + bytesRead;
		}

		byte[] returnValue = inputkbloc;

		if (isEncrypted)
		{
			// Round the buffer size up to the next full 16-byte AES block
			int bufferSize = inputkbloc.length;
			// For example, 1000 bytes round up to 1008, while an exact multiple such as 1024 still
			// gets one extra 16-byte block, giving 1040.
			if (inputkbloc.length % 16 != 0)
			{
				bufferSize += 16 - (inputkbloc.length % 16);
			}
			else
			{
				bufferSize += 16;
			}
			AES.setBufferSize(bufferSize);
			byte[] cryptedblock = AES.decrypt(KEY, IV, inputkbloc);

			returnValue = cryptedblock;
		}

		return returnValue;
	}

	/**
	 * Sends the copy message for the block just staged and returns true, or throws after three
	 * failed attempts. Failures pause 500 ms each, and copyTimeout reaches 2 before the third
	 * failure throws. The checksum is inverted only once before the first attempt.
	 */
	private boolean sendCopyMessage(final InputStream is, final int blocklen) throws IOException
	{
		byte[] copyResponse = null;
		int copyTimeout = 0;
		m_fileChecksum = m_fileChecksum ^ 0xFFFFFFFF;
		final int flashAddr = m_flashAddr;
		while (!isValidAck(copyResponse, m_copyMessageHeader[1]))
		{
			m_log.trace("WRITING COPY MESSAGE!");
			// The flash address is restored before each attempt, because formatCopyMessage
			// advances it. The advance from the acknowledged attempt is the one that remains.
			m_flashAddr = flashAddr;
			byte[] copyMessage = formatCopyMessage(blocklen, is.available() > 0);

			copyResponse = m_moduleManager.sendHostInterfaceCommand(copyMessage, HI_COMMAND_TIMEOUT_MS);
			if (isValidAck(copyResponse, m_copyMessageHeader[1]))
			{
				// Clearing the checksum starts the sum for the next block from zero.
				m_fileChecksum = 0;
				break;
			}
			else {
				m_log.error("INVALID RESP FOR COPY: " + (copyResponse !=null? HexUtils.convert(copyResponse):"null") );
				try
				{
					Thread.sleep(500);
				}
				catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("FW update error: interrupted during copy phase");
				}
			}
			if (copyTimeout++ > 1)
			{
				throw new IOException("FW update error: invalid response from WLAN module during copy phase: " + (copyResponse !=null ? HexUtils.convert(copyResponse) : "null") );
			}
			m_log.trace("Trying copy again...");
		}
		return true;
	}

	/**
	 * An ack is 0x05 in the first body byte (index 8, just after the 8-byte header) followed by
	 * the expected sequence number, so the message must be at least 10 bytes long.
	 */
	private static boolean isValidAck(byte[] message, final byte sequenceCode) {
		return (message != null && message.length > 9 && message[8] == (byte)0x05 && message[9] == sequenceCode);
	}

	/**
	 * Adds the bytes as unsigned values into the shared int, which wraps on overflow.
	 */
	private void incrementFileChecksum(final byte[] payload, final int length) {
		for (int j = 0 ; j < length; j++) {
			m_fileChecksum += (payload[j] & 0xFF);
		}
	}

	private byte[] formatWriteMessage(final int address, final int length, final byte[] data) {
		m_header[1] = 0x07; //to Wlan Core destination
		m_header[5] = (byte) (0xFF & ((m_readMessage.length >> 8*0)));
		m_header[6] = (byte) (0xFF & ((m_readMessage.length >> 8*1)));
		m_header[7] = calculateHeaderCheckSum(m_header);

		m_readMessage[1] = (byte)  (0xFF & (address >> 8*0));
		m_readMessage[2] = (byte)  (0xFF & (address >> 8*1));
		m_readMessage[3] = (byte)  (0xFF & (address >> 8*2));
		m_readMessage[4] = (byte)  (0xFF & (address >> 8*3));

		m_readMessage[5] = (byte)  (0xFF & (length >> 8*0));
		m_readMessage[6] = (byte)  (0xFF & (length >> 8*1));
		m_readMessage[7] = (byte)  (0xFF & (length >> 8*2));
		m_readMessage[8] = (byte)  (0xFF & (length >> 8*3));
		byte[] readMessage = new byte[m_header.length + m_readMessage.length];
		System.arraycopy(m_header, 0, readMessage, 0, m_header.length);
		System.arraycopy(m_readMessage, 0, readMessage, m_header.length, m_readMessage.length);
		return readMessage;
	}

	/**
	 * Builds a read for the WLAN core with a 9-byte body and little-endian address and length. For
	 * example, address 4096 is sent as 00 10 00 00.
	 */
	private byte[] formatReadMessage(final int address, final int length) {
		m_header[1] = 0x07; //to Wlan Core destination
		m_header[5] = (byte) (0xFF & ((m_readMessage.length >> 8*0)));
		m_header[6] = (byte) (0xFF & ((m_readMessage.length >> 8*1)));
		m_header[7] = calculateHeaderCheckSum(m_header);

		m_readMessage[1] = (byte)  (0xFF & (address >> 8*0));
		m_readMessage[2] = (byte)  (0xFF & (address >> 8*1));
		m_readMessage[3] = (byte)  (0xFF & (address >> 8*2));
		m_readMessage[4] = (byte)  (0xFF & (address >> 8*3));

		m_readMessage[5] = (byte)  (0xFF & (length >> 8*0));
		m_readMessage[6] = (byte)  (0xFF & (length >> 8*1));
		m_readMessage[7] = (byte)  (0xFF & (length >> 8*2));
		m_readMessage[8] = (byte)  (0xFF & (length >> 8*3));
		byte[] readMessage = new byte[m_header.length + m_readMessage.length];
		System.arraycopy(m_header, 0, readMessage, 0, m_header.length);
		System.arraycopy(m_readMessage, 0, readMessage, m_header.length, m_readMessage.length);
		return readMessage;
	}

	/**
	 * Builds a copy message for the bootloader and advances both the sequence number and
	 * m_flashAddr. For example, flash address 0x4000 with a 16384-byte block leaves m_flashAddr at
	 * 0x8000 for the next block.
	 */
	private byte[] formatCopyMessage(final int length, final boolean isNextDataBlock) {

		m_header[1] = 0x02; //to Wlan Bootloader destination
		m_header[5] = (byte) (0xFF & ((m_copyMessageHeader.length >> 8*0)));
		m_header[6] = (byte) (0xFF & ((m_copyMessageHeader.length >> 8*1)));
		m_header[7] = calculateHeaderCheckSum(m_header);
		// 0x82 is used while more blocks remain in the stream and 0x02 for a file's last block.
		if (isNextDataBlock) {
			m_copyMessageHeader[0] = (byte) 0x82;
		}
		else {
			//End message
			m_copyMessageHeader[0] = (byte) 0x02;
		}
		m_seqNumber = (byte) (m_seqNumber+1); //Transaction number
		m_copyMessageHeader[1] = m_seqNumber;

		m_copyMessageHeader[2] = (byte) (0xFF & (m_flashAddr >> 8*0));
		m_copyMessageHeader[3] = (byte) (0xFF & (m_flashAddr >> 8*1));
		m_copyMessageHeader[4] = (byte) (0xFF & (m_flashAddr >> 8*2));
		m_copyMessageHeader[5] = (byte) (0xFF & (m_flashAddr >> 8*3));
		m_flashAddr += length;

		m_copyMessageHeader[6] = (byte) (0xFF & (length >> 8*0));
		m_copyMessageHeader[7] = (byte) (0xFF & (length >> 8*1));
		m_copyMessageHeader[8] = (byte) (0xFF & (length >> 8*2));
		m_copyMessageHeader[9] = (byte) (0xFF & (length >> 8*3));

		// At this point the checksum is the value sendCopyMessage has already inverted.
		m_copyMessageHeader[14] = (byte) (0xFF & (m_fileChecksum >> 8*0));
		m_copyMessageHeader[15] = (byte) (0xFF & (m_fileChecksum >> 8*1));
		m_copyMessageHeader[16] = (byte) (0xFF & (m_fileChecksum >> 8*2));
		m_copyMessageHeader[17] = (byte) (0xFF & (m_fileChecksum >> 8*3));

		final int flashSize = 0x08000000;
		m_copyMessageHeader[18] = (byte)  (0xFF & (flashSize >> 8*0));
		m_copyMessageHeader[19] = (byte)  (0xFF & (flashSize >> 8*1));
		m_copyMessageHeader[20] = (byte) (0xFF & (flashSize >> 8*2));
		m_copyMessageHeader[21] = (byte) (0xFF & (flashSize >> 8*3));

		byte[] copyMessage = new byte[m_header.length + m_copyMessageHeader.length];
		System.arraycopy(m_header, 0, copyMessage, 0, m_header.length);
		System.arraycopy(m_copyMessageHeader, 0, copyMessage, m_header.length, m_copyMessageHeader.length);
		return copyMessage;
	}

	/**
	 * Builds one download message and adds its payload to the running checksum. The header length
	 * covers the payload plus the 12-byte body, so a 1024-byte payload gives 1036, sent as 0x0C
	 * 0x04.
	 */
	private byte[] formatDownloadMessage(final byte[] payloadBuffer, final int totalLength) {
		m_header[1] = 0x02; //to Wlan Bootloader destination
		final int length = (payloadBuffer.length + m_dlMessageHeader.length);
		m_header[5] = (byte) (0xFF & ((length >> 8*0)));
		m_header[6] = (byte) (0xFF & ((length >> 8*1)));
		m_header[7] = calculateHeaderCheckSum(m_header);

		m_dlMessageHeader[1] = (byte)(m_seqNumber+1); //Transaction number
		m_seqNumber = m_dlMessageHeader[1];

		m_dlMessageHeader[6] = (byte) (0xFF & (payloadBuffer.length >> 8*0));
		m_dlMessageHeader[7] = (byte) (0xFF & (payloadBuffer.length >> 8*1));
		m_dlMessageHeader[8] = (byte) (0xFF & (m_ramAddr >> 8*0));
		m_dlMessageHeader[9] = (byte) (0xFF & (m_ramAddr >> 8*1));
		m_dlMessageHeader[10] = (byte) (0xFF & (m_ramAddr >> 8*2));
		m_dlMessageHeader[11] = (byte) (0xFF & (m_ramAddr >> 8*3));

		// The total length sent is the current block's length, not the file's.
		m_dlMessageHeader[2] = (byte) (0xFF & ((totalLength >> 8*0)));
		m_dlMessageHeader[3] = (byte) (0xFF & ((totalLength >> 8*1)));
		m_dlMessageHeader[4] = (byte) (0xFF & ((totalLength >> 8*2)));
		m_dlMessageHeader[5] = (byte) (0xFF & ((totalLength >> 8*3)));

		byte[] downloadMessage = new byte[m_header.length + m_dlMessageHeader.length + payloadBuffer.length];
		System.arraycopy(m_header, 0, downloadMessage, 0, m_header.length);
		System.arraycopy(m_dlMessageHeader, 0, downloadMessage, m_header.length, m_dlMessageHeader.length);
		System.arraycopy(payloadBuffer, 0, downloadMessage, m_header.length+m_dlMessageHeader.length, payloadBuffer.length);

		incrementFileChecksum(payloadBuffer, payloadBuffer.length);

		return downloadMessage;
	}

	/**
	 * Adds bytes 1 through length-2, skipping the start byte and the checksum slot, keeps the low
	 * 8 bits and returns the bitwise NOT. For example, a read header with destination 0x07 and
	 * length 9 sums to 0x10, giving 0xEF.
	 */
	static byte calculateHeaderCheckSum(final byte[] message) {
		byte checksum = (byte)0x00;
		for (int i = 1 ; i < message.length-1 ; i++) {
			checksum = (byte) ((checksum + message[i]) % 256);
		}
		return (byte) ~checksum;
	}

	/**
	 * Returns the version read at the end of the last update call, or null if update has never
	 * been called.
	 */
	public String getCurrentFwVersionString()
	{
		return m_currentFwVersionString;
	}
}

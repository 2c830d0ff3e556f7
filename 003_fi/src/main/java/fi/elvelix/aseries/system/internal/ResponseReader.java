package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.spi.CrcException;
import fi.calnovan.collect.IntObjectMap;
import fi.bluepoint.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.BufferedInputStream;
import org.apache.commons.logging.Log;

public class ResponseReader implements IResponseReader,
		Runnable {

	private static final byte[] NACK_MARKER = new byte[]{-1};

	private static final int HEADER_DATA_LEN_2 = 5;
	private static final int HEADER_DATA_LEN_1 = 4;

	public static final int ADDITIONAL_INFO_MASK_RESP_REQUEST = 1;
	public static final int ADDITIONAL_INFO_MASK_THIS_IS_RESP = 2;
	public static final int ADDITIONAL_INFO_MASK_THIS_IS_PROACTIVE = 3;
	public static final int ADDITIONAL_INFO_MASK_ACK_REQUEST = 0x80;
	public static final int ADDITIONAL_INFO_MASK_THIS_IS_ACK = 0x3e;
	public static final int ADDITIONAL_INFO_MASK_THIS_IS_NACK = 0x3f;
	private static final int ADDITIONAL_INFO_MASK_3F = 0x3f;

	public static final byte NACK_REASON_BAD_CRC = 7;





	public static final byte START_BYTE_1 = 0x55;
	public static final byte START_BYTE_2 = (byte)0xaa;

	public static final byte[] END_BYTES = new byte[]{(byte)0xfe, (byte)0xef};


	public static final int MSG_TYPE_ALREADY_HANDLED = -2;
	public static final int MSG_TYPE_INVALID = -1;
	public static final int MSG_TYPE_NACK = 0;
	public static final int MSG_TYPE_ACK = 1;
	public static final int MSG_TYPE_RESP = 2;
	public static final int MSG_TYPE_PROACTIVE = 3;



	private BufferedInputStream m_in;
	private DataOutputStream m_out;


	private static final int MAX_DATA_LEN = 4096;
	private static final int HEADER_LENGTH = 12;
	private static final int MSG_START_BYTE = 12;

	private IntObjectMap m_listeners = new IntObjectMap(1, 1);
	byte[] m_lastCmd;
	private Thread m_readerThread;
	private boolean m_abort = false;
	private Vector m_responseQueue = new Vector(1, 1);

	private byte[] m_header = new byte[HEADER_LENGTH];
	private byte[] m_ackBytes = new byte[15];

	private int m_lastProactiveSeqNumber = 0;
	private Exception sendError;
	private Log m_log;
	private int m_lastValidSeqNumberFromCop;
	private boolean m_dataReady;

	public ResponseReader() {
		prepareAckBytes();
	}

	public void setLog(Log m_log) {
		this.m_log = m_log;
	}

	public void start() {
		while (m_readerThread != null){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				//ignore
			}
		}

		//TODO: we might want to implement a real pool here...
		m_readerThread = new Thread(this);
		m_readerThread.start();
	}

	public void stop(){
		m_abort = true;
		try {
			//closing m_in causes the listener thread to die instantly
			m_in.close();
		} catch (Exception e) {
			//if we close an already closed stream, this comes
		}
		m_in = null;
		m_out = null;
	}


	public void setStreams(DataInputStream in, DataOutputStream out) {
		m_in = new BufferedInputStream(in);
		m_out = out;
	}


	public void run() {
		m_abort = false;
		try{
			while (m_abort == false) {
				try{
					doRun();

					//if we have no cmd, sleep longer
					//hm... we might have to read even if m_lastCmd == null, since for example media could initiate messages


					int delay = 10;

					if(m_lastCmd == null)
						delay = 50;

					//TODO: return value from doRun could be used to decide on how long to sleep
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						//TODO: handle this?
					}

				}catch (CrcException e) {
					sendError = e;
				}catch (IOException e) {
					e.printStackTrace();
					sendError = e;
					m_abort = true;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Throwable error){
			m_log.error(" FATAL ERROR in ResponseReader!" + error);
			error.printStackTrace();
			//TODO: handle this situation in a better way - how to recover device?
		}finally{
			m_readerThread = null;
		}
	}


	private void doRun() throws IOException, InterruptedException {
		byte[] msg = null;
		boolean resend = false;
		while(true){
			msg = handleMessage();
			// Only a NACK with more input still waiting loops again; any number of NACKs read this
			// way ends in a single resendLast after the loop.
			if(msg != NACK_MARKER || m_in.available() <= 0)
				break;
			//if receiving forms >1 NACKs, we only resend once
			resend = true;
		}

		// NACK_MARKER is compared by identity; it is a private array that handleMessage returns
		// only to mean a NACK was seen, never real data.
		if(msg != null && msg != NACK_MARKER)
			processMessage(msg);
		if(resend)
			resendLast();
	}

	private byte[] handleMessage() throws IOException, InterruptedException {
		byte[] msg = null;
		boolean readAny = false;
		while (m_in.available() > 0) {
			msg = getHeaderAndMessage();
            readAny = true;
            if(msg != null)
                break;
		}

		if(msg == null) {
			// Bytes were read but no valid frame came out of them (bad CRC or unknown bytes), so
			// the last command is sent again.
			if(readAny) {
			// we use readAny here, since sometimes we have read no messages but still want to retry
			// this is since sometimes we have unknown bytes & thus skip the message
				resendLast();
			}
			return null;
		}

        if(ackNackretryRequired(msg))
            return NACK_MARKER;

		return msg;
	}

    private boolean ackNackretryRequired(byte[] msg) throws CrcException {

		int additionalInfo = StaticResponseReaderMethods.parseAdditionalInfo(msg);
		if(needsAck(additionalInfo)) {
			sendAck(msg);
		}
		if(isNack(additionalInfo)) {
			// The NACK carries a one-byte reason at MSG_START_BYTE; the length check keeps that
			// read inside the array.
			if(getDataLength(msg) > 0 && StaticResponseReaderMethods.isResendNeeded(msg[MSG_START_BYTE])) {
				resendLast();
			}
			return true;
		}
		return false;
	}

	private byte[] getHeaderAndMessage() throws IOException, InterruptedException {
		byte[] header = null;
		header = findHeader();
		if(header != null){
            int expectedDataLen = getDataLength(header);
            if(expectedDataLen < 0)
                return null;

            // Example: a data length of 4 gives 7 bytes to read, so the frame is 12 + 7 = 19 bytes
            // long.
            int numBytesToRead = expectedDataLen+3; //data + data crc + end bytes

            byte[] headerAndMessage = new byte[header.length+numBytesToRead];
            System.arraycopy(header, 0, headerAndMessage, 0, header.length);

            int totalRead = 0;
            int read = -1;
            while (totalRead < numBytesToRead) {
                read = m_in.read(headerAndMessage, HEADER_LENGTH+totalRead, numBytesToRead-totalRead);
                // End of stream: the rest of the array stays zero and the data CRC check below
                // decides whether it is kept.
                if(read < 0){
                    m_log.error("[COP] read error, #bytes read:"+totalRead+"/"+numBytesToRead);
                    break;
                }
                totalRead += read;
            }
            m_log.trace("[COP] COP response:"+HexUtils.convert(headerAndMessage));
            //check for data validity (data crc)
            byte[] data = headerAndMessage;

			int dataCrcPos = data.length-3;
			int dataCrc =  SerialSender.calculateCrc(data, HEADER_LENGTH, 3);

			if(dataCrc != (data[dataCrcPos] & 0xff)){
				sendNack(header, NACK_REASON_BAD_CRC);
				return null;
			}else {
				return data;
			}

		}
		return null;
	}

    private int getDataLength(byte[] header) {
        // Big-endian length from header bytes 4 and 5, range 0..65535. Example: 0x01, 0x02 gives
        // 258.
        return ((header[HEADER_DATA_LEN_1] << 8) & 0xff00) | (header[HEADER_DATA_LEN_2] & 0xff);
    }

    private void processMessage(byte[] msg) throws IOException {

		int msgType = acceptMsgAndHandleSeqNumbers(msg);
		switch(msgType){
			case MSG_TYPE_ACK:
				// m_dataReady is set under the queue lock, so getResponse, which checks it, never
				// sees it set while the queue is empty.
				synchronized(m_responseQueue){ m_responseQueue.addElement(msg); m_dataReady = true; }
				synchronized(this){
					notify();
					// The ACK matched the last command's sequence number, so that command is done
					// and will not be resent.
					ackReceived();
				}
				break;

			case MSG_TYPE_RESP:

				int additionalInfo = msg[MSG_START_BYTE-2] & 0x3f;
				if(additionalInfo == ADDITIONAL_INFO_MASK_RESP_REQUEST) {
					sendAck(msg);
				}
				//handle message
				synchronized(m_responseQueue){ m_responseQueue.addElement(msg); m_dataReady = true; }
				synchronized(this){notify();}
				break;


			case MSG_TYPE_PROACTIVE:
				System.out.println("[COP] This is proactive message from COP");

				//acknowledge if the message requests a response
				if((msg[MSG_START_BYTE-2] & ADDITIONAL_INFO_MASK_RESP_REQUEST) == ADDITIONAL_INFO_MASK_RESP_REQUEST)
					sendAck(msg);

				handleProactiveMsg(msg);
				break;
		}
	}

	private void ackReceived() {
		m_lastCmd = null;
	}

	private boolean needsAck(byte[] msg) {
		return (msg[MSG_START_BYTE-2] & 0x80) == 0x80;
	}

	private boolean needsAck(int additionalInfo) {
		return (additionalInfo & ADDITIONAL_INFO_MASK_ACK_REQUEST) == ADDITIONAL_INFO_MASK_ACK_REQUEST;
	}

	/**
	 * Returns something from MSG_TYPE_X if msg should be accepted, otherwise MSG_TYPE_INVALID
	 */
	int acceptMsgAndHandleSeqNumbers(byte[] msg){
		int info = StaticResponseReaderMethods.parseAdditionalInfo(msg);
		int seqNumber = StaticResponseReaderMethods.parseSequenceNumber(msg);

		if(isProactive(info)) {
			// Only the most recent proactive sequence number is kept, so a repeat is dropped only
			// when it comes straight after the first copy.
			if(m_lastProactiveSeqNumber == seqNumber){
				m_log.trace("[COP] Already handled this proactive message, seq. number "+seqNumber);
				return MSG_TYPE_ALREADY_HANDLED;
			}else{
				m_lastProactiveSeqNumber = seqNumber;
				return MSG_TYPE_PROACTIVE;
			}
		}

		if(isNack(info)){
			// An ACK or NACK is valid only for the last remembered command; with no command,
			// getLastMsgSeqNumber returns -1 and so nothing matches.
			if(seqNumber == getLastMsgSeqNumber()){
				return MSG_TYPE_NACK;
			}else{
				printWrongSeqError(seqNumber);
				return MSG_TYPE_INVALID;
			}
		}else if(isAck(info)){
			//check seq number
			if(seqNumber == getLastMsgSeqNumber()){
				if(seqNumber != m_lastValidSeqNumberFromCop){
					m_lastValidSeqNumberFromCop = seqNumber;
					return MSG_TYPE_ACK;
				} else {
					printDoubleSeqError(seqNumber);
					return MSG_TYPE_ALREADY_HANDLED;
				}
			} else {
				m_log.trace("[COP] SEQ number error for sequence number: "+seqNumber + " from header:"+HexUtils.convert(msg));
				printWrongSeqError(seqNumber);
				return MSG_TYPE_INVALID;
			}
		}else if(isResp(info)){
			int lastMsgSeqNumber = getLastMsgSeqNumber();
//			check to enable only 1 cmd
			if (seqNumber != lastMsgSeqNumber && lastMsgSeqNumber != -1) {
				printWrongSeqError(seqNumber);
				return MSG_TYPE_INVALID;
			}else{
				// The same sequence number twice in a row from the device is treated as a
				// retransmission of data already queued.
				if(seqNumber != m_lastValidSeqNumberFromCop){
					m_lastValidSeqNumberFromCop = seqNumber;
					return MSG_TYPE_RESP;
				} else {
					printDoubleSeqError(seqNumber);
					return MSG_TYPE_ALREADY_HANDLED;
				}
			}
		}
		return MSG_TYPE_INVALID; //TODO - what should we actually return here?

	}


	/**
	 * Header format:
	 * 00: 55
	 * 01: aa
	 * 02: cmd group id
	 * 03: cmd id
	 * 04: data length (hi)
	 * 05: data length (lo)
	 * 06: sending app id
	 * 07: receiving app id
	 * 08: unit id (the app id on which caused the response)
	 * 09: sequence number
	 * 10: additional information
	 * 11: crc before data
	 * byte[] data (if present)
	 * 0x-3: crc on data
	 * 0x-2: fe  (end bytes, but we only return the header - data and data crc are fetched separately)
	 * 0x-1: ef
	 */
	byte[] findHeader() throws IOException, InterruptedException {
        int headerBytesRead = 0;
		byte[] header = null;
		int read = 0;

        do {
			m_in.mark(HEADER_LENGTH);
			read = 0;
			int n;
			while (read < HEADER_LENGTH && (n = m_in.read(m_header, read, HEADER_LENGTH - read)) > 0)
				read += n;
			int dataLen = checkHeader(m_header);

            if(dataLen >= 0){
                //if not enough data is available yet, give it a moment to arrive
				if (m_in.available() < dataLen) {
                    Thread.sleep(10); //TODO: I'd rather not do this, have to find a better way
                }
				// A header was found: the negative read limit ends the mark taken above, so the
				// header bytes stay consumed and the data is read right after them.
				m_in.mark(-1);
				header = m_header;
				break;
			}
			// The header check failed: rewind to the mark and move on by one byte, so a frame that
			// starts inside the discarded bytes is still found. Example: junk byte 0x00 then 55
			// aa... is found on the second pass.
			m_in.reset();
			m_in.skip(1);
        } while (read > 0);

		return header;
	}

    /**
     * This method checks header validity and extracts data part length
     * @return -1 if header not valid, the data part length otherwise
     */
    int checkHeader(byte[] header) {
        //TODO: remember to update these magic numbers if header format is changed
        //TODO: also header length should not be a magic number or constant
        int HEADER_DATA_LEN_1 = MSG_START_BYTE-8;
        int HEADER_DATA_LEN_2 = MSG_START_BYTE-7;
        int HEADER_HEADER_CRC = MSG_START_BYTE-1;

		// The header CRC covers bytes 0..10 and is compared with byte 11.
		int crc = SerialSender.calculateCrc(header, 0, 1);

        if(header[0] != START_BYTE_1
                || header[1] != START_BYTE_2
                || crc != (header[HEADER_HEADER_CRC] & 0xff)
                ) {
            return -1;
        }

        return ((header[HEADER_DATA_LEN_1] << 8) & 0xff00) | (header[HEADER_DATA_LEN_2] & 0xff);
    }

    /**
     * checks the data crc
     * @return the given data if its crc matches, null otherwise
     */
    byte[] checkDataValidity(byte[] data) throws CrcException {

        // now let's check the data crc
		int dataCrcPos = data.length-3;
		int dataCrc =  SerialSender.calculateCrc(data, 0, 3);

		if(dataCrc == (data[dataCrcPos] & 0xff))
            return data;
		else
            return null;
    }

	public void send(byte[] cmd, boolean remember) throws IOException {
		sendError = null;

		m_log.trace("Java send:"+HexUtils.convert(cmd));
		if(remember)
			m_lastCmd = cmd;
		m_out.write(cmd);
	}


	private void prepareAckBytes() {
		m_ackBytes[0] = START_BYTE_1;
		m_ackBytes[1] = START_BYTE_2;
		// Fixed parts of the 15-byte ACK frame, set once: start bytes, the ACK marker, and the end
		// bytes. The length bytes stay zero, so the ACK has no data and its data CRC byte (12)
		// stays zero.
		m_ackBytes[10] = (byte)ADDITIONAL_INFO_MASK_THIS_IS_ACK;
		m_ackBytes[13] = END_BYTES[0];
		m_ackBytes[14] = END_BYTES[1];
	}

	/**
	 * synchronized because m_ackBytes is a single shared buffer; prepareAckBytes overwrites it for
	 * every ACK.
	 */
	synchronized boolean sendAck(byte[] msg) {
		byte[] ackBytes = prepareAckBytes(msg);
		try {
			send(ackBytes, false);
			return true;
		} catch (IOException e) {
			System.out.println("[COP] Sending ACK failed!");
			e.printStackTrace();
		}

		return false;
	}



	byte[] prepareAckBytes(byte[] msg) {
		//copy addressing fields from the message
		m_ackBytes[2] = msg[2];
		m_ackBytes[3] = msg[3];
		m_ackBytes[6] = msg[6];
		m_ackBytes[7] = msg[7];
		//TODO: add support for responses based on messages previously sent (0x08)
		m_ackBytes[8] = msg[8];
		m_ackBytes[9] = msg[9];

		//crc
		int crc = SerialSender.calculateCrc(m_ackBytes, 0, 4);

		// Only the low byte of the CRC goes into the header CRC slot.
		m_ackBytes[11] = (byte)(crc & 0xff);
		return m_ackBytes;
	}

	private boolean sendNack(byte[] msg, byte reason) {
		ByteArrayOutputStream nackStream = new ByteArrayOutputStream();

		// ba is the same array as the received header, so the caller's header bytes are
		// overwritten with the NACK fields.
		byte[] ba = msg;
		ba[HEADER_DATA_LEN_1] = 0;
		ba[HEADER_DATA_LEN_2] = (byte)0x1;
		ba[10] = (byte)ADDITIONAL_INFO_MASK_THIS_IS_NACK;

		// Bytes 0..10 of the header, then their CRC as byte 11, then a one-byte reason with its
		// own CRC, then the end bytes.
		nackStream.write(ba, 0, 11);
		nackStream.write(SerialSender.calculateCrc(nackStream.toByteArray()));
		nackStream.write(reason);
		nackStream.write(SerialSender.calculateCrc(new byte[]{reason}));

		try {
			nackStream.write(END_BYTES);
		} catch (IOException e1) {
			e1.printStackTrace();
		}



		try {
			send(nackStream.toByteArray(), false);
			return true;
		} catch (IOException e) {
			System.out.println("[COP] Sending NACK failed!");
			e.printStackTrace();
		}

		return false;
	}

	private void handleProactiveMsg(final byte[] msg) {
		final byte cmdGroup = msg[2];
		// Each proactive message is handled on a new thread so a slow listener cannot hold up the
		// reader loop.
		Thread t = new Thread(new Runnable() {
			public void run() {
				ISerialListener listener = (ISerialListener)m_listeners.getHashed((int)cmdGroup);
				if(listener != null)
					listener.handleProactiveMessage(msg);
				else
					System.out.println("[COP] No listeners!");
			}
		});
		t.start();
	}

	private boolean resendLast() {
		if(m_lastCmd != null){
			byte[] resendCmd = m_lastCmd;

			//add resend bit
			resendCmd[10] = (byte)(resendCmd[10]|0x40);

			//calculate crc
			resendCmd[11] = (byte)(SerialSender.calculateCrc(resendCmd, 0, resendCmd.length-11)&0xff);

			try {
				send(resendCmd, true);

				return true;

			} catch (IOException e) {
				//connection broken? tja vaa...
				m_log.trace("[COP] Resend failed! Last msg: "+HexUtils.convert(m_lastCmd));
				e.printStackTrace();
			}
		}

		return false;
	}

	int getLastMsgSeqNumber(){
		if(m_lastCmd != null)
			return StaticResponseReaderMethods.parseSequenceNumber(m_lastCmd);
		else
			return -1;
	}

	public void addListener(ISerialListener listener, int key) {
		m_listeners.putHashed(key, listener);
	}

	public void removeListener(ISerialListener listener){
		m_listeners.removeKey(listener);
	}

	public byte[] getResponse() throws Exception {
		// An exception kept from the reader thread is thrown to the caller; send clears it.
		if(sendError != null)
			throw sendError;

		byte[] b = null;
		// A quick check outside the lock; the queue is read again under the lock before anything
		// is taken from it.
		if(m_dataReady) {
			synchronized(m_responseQueue){
				try{
					b = (byte[])m_responseQueue.elementAt(0);
					m_responseQueue.removeElementAt(0);
				}catch(Exception e){
					// The queue was empty even though the flag was set; the catch makes this
					// return null instead of throwing.
					m_out.flush();
					m_log.debug("[COP] No response found!");
				}
				m_dataReady = m_responseQueue.size() > 0;
			}

		}
		return b;
	}

	boolean isProactive(int info){
		return (info&ADDITIONAL_INFO_MASK_3F) == ADDITIONAL_INFO_MASK_THIS_IS_PROACTIVE;
	}

	boolean isNack(int info){
		return (info & ADDITIONAL_INFO_MASK_3F) == ADDITIONAL_INFO_MASK_THIS_IS_NACK;
	}
	boolean isAck(int info){
		return (info&ADDITIONAL_INFO_MASK_3F) == ADDITIONAL_INFO_MASK_THIS_IS_ACK;
	}
	boolean isResp(int info){
		return (info&ADDITIONAL_INFO_MASK_3F) == ADDITIONAL_INFO_MASK_THIS_IS_RESP;
	}

	boolean isReqForResp(int info){
		return (info&ADDITIONAL_INFO_MASK_3F) == ADDITIONAL_INFO_MASK_RESP_REQUEST;
	}

	private void printDoubleSeqError(int seqNumber) {
		m_log.warn("[COP] Error! Message with this sequence number already handled!"
				+" Incoming seq. number: "+seqNumber
				+"\nLast sent msg: "+HexUtils.convert(m_lastCmd));
	}

	private void printWrongSeqError(int seqNumber) {
		int lastMsgSeqNumber = getLastMsgSeqNumber();
		m_log.warn("[COP]  Error! Message sequence numbers don't match!"
				+" Incoming seq. number: "+seqNumber+", expected: "
				+ (lastMsgSeqNumber==-1?"<not available, last command is null>":Integer.toString(lastMsgSeqNumber)
						+"\nLast sent msg: "+HexUtils.convert(m_lastCmd)));
	}
}

package fi.elvelix.a1.system.spi;

import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a1.system.utils.Platform;
import fi.bluepoint.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

/**Class for SPI i/o. Handles encoding and decoding of data
 * 
 */
public class SpiSender implements ISpiConnection{
	protected static Log m_log;
	protected static final String SPISEND = "[SPI]S:\r\n";
	/**
	 * Created with new String so this instance's lock and wait/notify monitor is not an interned
	 * shared literal.
	 */
	protected final String SPIREC = new String("[SPI]R:\r\n");
	/**
	 * new String gives a lock object not shared with interned strings; it is static, so all
	 * instances share it.
	 */
	protected static final String SPICMDFAIL = new String("[SPI] err:");
	private static final String BAD_HEX = "nonHex";
	protected static final char ZERO = '0';
	private static final int MINLENGTH = 4;
	protected static int offsetValue=0;
	/**
	 * Hex payload start in a reply: 3 header characters plus 2 per offset byte.
	 */
	private static int m_decodeOffset = (3 + 2 * offsetValue);
	private static InputStream m_din;
	private static OutputStream m_dout;
	protected static ByteArrayOutputStream m_bout = new ByteArrayOutputStream();
	protected static final byte SPI_STOP_TRANSFER = '>';
	private static final byte SPI_START_RESPONSE = '{';
	private static final byte SPI_STOP_RESPONSE = '}';
	private static final byte SPI_TRANSMISSION_OK = '+';
	protected static final byte[] SPI_DEF_BYTES = {'<','0','0','0'};
	protected static long TIMEOUT = 7000;
	
	protected ISpiConnectionWrap m_spi;
    protected String openString=(Platform.GSM==5 || Platform.GSM==6)?"spi:0;baudrate=250;clockMode=1":"spi:0;baudrate=100;clockMode=1";
    public int MAX_DATA=0x800;
    private final IConnector con;

    /**Is SPI paused
	 * true if paused, false if not
	 */
	protected boolean m_paused = false;
	/**Queue counter to increment if this connection wants to do r/w
	 */
	private int m_queueCounter;
	/**Time when to trigger the return of control
	 */
	private long lastTriggerTime;
	/**SPI selection pin value.
	 * Value to set on the selector pin
	 */
	private int spiSelection=1;
	private int m_errorCounter;
	protected StringBuffer m_logBuffer = new StringBuffer(200);

	public SpiSender(){
		this(Platform.createConnector());
	}
	
	public SpiSender(IConnector connector){
		con = connector;
	}
	
	/**
	 * maxBaud is accepted but not used.
	 */
	public void setOpenOptions(String openString, int maxBuff, int maxBaud, int selection, boolean pause){
		this.openString=openString;
		MAX_DATA=maxBuff;
		this.spiSelection=selection;
		m_paused=pause;
	}
	
	/**
	 * Pausing also closes the SPI connection; sendCmd reopens it after resume.
	 */
	public boolean pause(){
		synchronized(SPIREC){
			m_paused=true;
			close();
		}
		return true;
	}

	public boolean resume(){
		synchronized(SPIREC){
			m_paused=false;
			m_log.trace("SPI res");
			// Wakes senders blocked in the paused loop of sendCmd.
			SPIREC.notifyAll();
		}
		return true;
	}

	public boolean getActive() {
		return !m_paused;
	}

	/**Closes SPI
	 */
	public void close() {
		synchronized(SPICMDFAIL) {
			if (m_spi != null) {
				// try to close current spi connection/streams
				try {
					m_din.close();
					m_dout.close();
					m_din=null;
					m_dout=null;
				} catch (Exception e) {
					m_log.error("[SPI] close fail:"+e);
					e.printStackTrace();
				}
				try {
					m_spi.close();
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				m_spi=null;
			}
			m_log.debug("[SPI] close");
		}
	}
	
	protected void openSpi() throws Exception {
		synchronized(SPICMDFAIL) {
			if (m_spi != null) {
				return;
			}
			
			m_log.debug("[SPI] open "+spiSelection);
			try {
				m_errorCounter = 0;
				m_spi=(ISpiConnectionWrap) con.open(openString);
				m_din = m_spi.openInputStream();
				m_dout = m_spi.openOutputStream();
				Thread.sleep(5);
			} catch (Exception e) {
				e.printStackTrace();
				// Cleared so the next send reopens the connection.
				ISpiConnectionWrap failed = m_spi;
				m_spi = null;
				if (failed != null) {
					failed.close();
				}
				throw e;
			}
		}
	}
	
	
	public byte[] sendCmd(byte[] data) throws IOException {
		long deadline;
		synchronized(SPIREC){
			try {
				// Waits in 50 ms steps while paused; the deadline starts after the wait.
				while(m_paused){
					SPIREC.wait(50);
				}
				deadline = System.currentTimeMillis() + TIMEOUT;

				boolean openedNow = false;
				if (m_spi == null) {
					openedNow = true;
					openSpi();
				}
				byte[] encBuffer = encode(data);
				if (m_log.isTraceEnabled()) {
					m_logBuffer.delete(0, m_logBuffer.length());
					m_logBuffer.append(SPISEND);
					m_logBuffer.append(new String(encBuffer));
					m_logBuffer.append('\n');
				}
				writeSpi(encBuffer);
				int readLength = readSpi(encBuffer, deadline);
				if (m_log.isTraceEnabled()) {
					m_logBuffer.append(SPIREC);
					m_logBuffer.append(new String(encBuffer));
					m_log.trace(m_logBuffer);
				}
				// Commands 0x89 and those with the top three bits set get an extra 100 ms pause.
				if(data[0] == (byte)0x89 || (data[0] & 0xE0) == 0xE0){
					Thread.sleep(100);
				}
				byte[] answer = new byte[data.length];
				decode(encBuffer, answer, readLength);
				// Equal first two bytes on an already open link may mean a duplicated byte, so
				// only a warning is logged.
				if (answer.length > 1 && answer[0] == answer[1] && !openedNow) {
					m_log.warn("* Check COP response! First byte might have been duplicated! *");
				}
				return answer;
			} catch (Exception e) {
				throw new IOException(SPICMDFAIL + e);
			}
		}
	}
			
	protected void writeSpi(byte[] data) throws IOException, InterruptedException {
		m_dout.write(data);
		m_dout.flush();
	}
	
	protected int readSpi(byte[]buff, long deadline) throws IOException, InterruptedException {
		while(m_din.available() == 0){
			Thread.sleep(20);
			if(deadline < System.currentTimeMillis()){
				close();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				throw new IOException("SPI timeout");
			}
		}
			
		int read=0;
		// read while data to read and we have not read the full buffer
		do{
			read += m_din.read(buff, read, buff.length - read);
		} while( m_din.available() > 0 && read < buff.length);
		// A normal reply is 5 bytes shorter than the request frame, so read should be
		// buff.length-5.
		if(read != buff.length-5) {// error check byte(s)
			byte[] errCheck=new byte[12];//MAXIMUM ESTIMATED ERROR BYTES
			// error check byte(s) not at expected place? Try finding them, otherwise throws exception
			if(buff[buff.length-6] != SPI_STOP_RESPONSE) {
				int checkUntil=Math.max(read,buff.length-6);
				for(int i=0; i<checkUntil; i++) {
					if(buff[i]==SPI_STOP_RESPONSE) {//caught error bytes?
						errCheck=new byte[i];
						System.arraycopy(buff, 0, errCheck, 0, i);
						byte[] newBuff=new byte[buff.length];
						// The data after the error bytes' '}' is copied back into the caller's array.
						System.arraycopy(buff, i + 1, newBuff, 0 , buff.length - i - 1);
						System.arraycopy(newBuff, 0, buff, 0, buff.length);
						//read extra bytes until full buffer
						read-=i + 1;
						while(m_din.available()>0 && read < buff.length) {
							read+=m_din.read(buff, read, buff.length - read);
						}
						break;
					}
				}
			}
			//count error bytes (just for confirmation)
			else {
				// Extra bytes after a correct '}' are collected (up to 12) and the rest drained.
				read=buff.length-5;
				errCheck=new byte[12];
				System.arraycopy(buff, buff.length-5, errCheck, 0, 5);
				int i=5;
				while(m_din.available()>0 && i<errCheck.length) {
					i+=m_din.read(errCheck, i, errCheck.length - i);
				}
				while(m_din.available()>0) {
					i++;
					m_din.read();
				}
				if(i > 12) {
					m_log.error("SPI error length: "+i);
				}
			}
			// Up to three length mismatches in a row are only warned about; another one, or a
			// still-wrong length, throws.
			if(read != buff.length-5 || m_errorCounter > 2) {
				m_errorCounter = 0;
System.out.println(" readDataLEn:"+read+" encLEn-5:"+(buff.length-5));
				throw new IOException("[SPI] Error:"+new String(errCheck));
			}
			m_log.warn("[SPI] Error:"+new String(errCheck));
			m_errorCounter++;
		}
		return read;
	}
	
	
	/**Sets logger for this class
	 * @param log
	 */
	public void setLog(Log log){
		m_log = log;
	}
	
	/**Encodes the data to be sent to the card
	 * @param data
	 * @return data ready to be send
	 * @throws IOException
	 */
	protected byte[] encode(byte[] data) throws IOException {
		m_bout.reset();
		m_bout.write(SPI_DEF_BYTES);
		
		// add offset length
		m_bout.write(toPaddedHexString(data.length+offsetValue).getBytes());
		HexUtils.convert2HexString(data, m_bout);
		// the 0 offset values
		for(int i=0;i<offsetValue;i++){
			m_bout.write('0');
			m_bout.write('0');
		}
		m_bout.write(SPI_STOP_TRANSFER);
		return m_bout.toByteArray();
	}
	
	/**Decodes the data received from the card into out
	 * @param data
	 * @throws IOException
	 */
	protected static void decode(byte[] data, byte[] out, int lengthRead) throws IOException {
		verify(data, lengthRead);
		// Stops 2 before the end, skipping '}' and one more character.
		decodeOut(m_decodeOffset, out, lengthRead - 2, data);
	}
	
	/**Decodes the hex data to the out array.
	 * @param from position where to start decoding (inclusive)
	 * @param nonInclusiveEnd position where to stop decoding (exclusive)
	 */
	protected static void decodeOut(int from, byte[] out, int nonInclusiveEnd, byte[] data) {
		int idx = 0;
		for (int i = from; i < nonInclusiveEnd;) {
			byte b = data[i++];
			int hi;
			int maxValue = 15;

			if(b >= 'A'){
				if(b <= 'F'){
					hi = ((b-'A')+10) << 4;
				}else{
					hi = ((b-'a')+10) << 4;
				}
				maxValue = 255;
			}else{
				hi = (b-ZERO) << 4;
				// 144 is 9<<4: digits above '9' in the high nibble fail.
				maxValue = 144;
			}
			if(hi>maxValue){
				throw new IllegalArgumentException(BAD_HEX);
			}

			maxValue = 15;
			b = data[i++];
			if(b >= 'A'){
				if(b <= 'F'){
					hi+=((b-'A')+10);
				}else{
					hi+=((b-'a')+10);
				}
				maxValue = 255;
			}else{
				hi+=(b-ZERO);
				maxValue = 9;
			}

			if((hi & 0xF) > maxValue){
				throw new IllegalArgumentException(BAD_HEX);
			}
			out[idx++] = (byte)(hi & 0xFF);
		}
	}
	
	/**Checks that the data received from the device is correct
	 * @param data
	 * @param leng
	 * @throws IOException
	 */
	protected static void verify(byte[] data, int leng) throws IOException {
		if(!(data[0] == SPI_START_RESPONSE && data[2] == SPI_TRANSMISSION_OK && data[leng-1] == SPI_STOP_RESPONSE)){
			if(data[0]!=SPI_START_RESPONSE){
				System.out.println("first:"+data[0]+" expected:"+SPI_START_RESPONSE);
			}
			if(data[2]!=SPI_TRANSMISSION_OK){
				System.out.println("sec:"+data[2]+" expected:"+SPI_TRANSMISSION_OK);
			}
			if(data[leng-1]!=SPI_STOP_RESPONSE){
				System.out.println("stop:"+data[leng-1]+" expected:"+SPI_STOP_RESPONSE);
			}
			throw new IOException();
		}
	}
	
	//***** Helpers *****//
	public static String toPaddedHexString(int val) {
		String tmp = Integer.toHexString(val);
		for (int idx = tmp.length(); idx < MINLENGTH; idx++) {
			tmp = ZERO+tmp;
		}
		return tmp;
	}

	/**Increases the queue counter by one. Returns the number after.
	 * If this call increased it from zero to one, the trigger time 
	 * will be set to 2 seconds from now 
	 * @return number of waiting threads
	 */
	public int incrementQueueCounter(){
		// Only the 0 to 1 step sets the trigger, to 2 s from now.
		if(0 == m_queueCounter++){
			lastTriggerTime = System.currentTimeMillis() + 2000;
		}
		return m_queueCounter;
	}
	
	/**Decreases the queue counter by one. Returns the number after.
	 * If this call decreased it from one to zero, the trigger time will be reset,
	 * otherwise the trigger time is moved 2 seconds forward.
	 * If it is decreased to less than zero, logs an error and resets the queuecounter.
	 * @return number of waiting threads
	 */
	public int decrementQueueCounter(){
		m_queueCounter--;
		if(m_queueCounter<1){
			if(m_queueCounter<0){
				m_log.error("SPI q < 0");
			}
			lastTriggerTime=0;
			m_queueCounter=0;
		}else{
			lastTriggerTime += 2000;
		}
		return m_queueCounter;
	}
	
	/** number of threads which want the control of this connection
	 * 
	 * @return
	 */
	public int getQueueCounter(){
		return m_queueCounter;
	}
	
	/**returns the time to trigger anyways. If lastTriggerTime is not set(zero), this is 100 ms from now.
	 * @return
	 */
	public long getLatestTriggerTime(){
		if(lastTriggerTime == 0){
			return System.currentTimeMillis() + 100;
		}
		// Reports 300 ms early so a waiting connection can switch before the full 2 s pass.
		return lastTriggerTime - 300;
	}
	
	public int getSpiSelection(){
		return spiSelection;
	}

	@Override
	public void setOffsetValue(int offsetValue) {
		// Static: changes the offset for every SpiSender, not just this one.
		SpiSender.offsetValue=offsetValue;
		m_decodeOffset = (3 + 2 * offsetValue);
	}

	@Override
	public int getOffset() {
		return offsetValue;
	}

	@Override
	public int getMaxDataSize() {
		return MAX_DATA;
	}
}

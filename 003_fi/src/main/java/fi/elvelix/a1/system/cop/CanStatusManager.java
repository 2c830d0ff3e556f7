package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

import org.apache.commons.logging.Log;

public class CanStatusManager implements ICanStatusManager{

	// length of a mailbox configuration command
	private static final int MBX_CONFIG_LEN = 35;
	
	private static ICopDriver m_cop;
	private static Object LOCK;
	
	private static final int MASK_FMS_USAGE = 0x3F; // 6 mailboxes
	private static final int MASK_RDL_SQUARELL_USAGE = 0xC0; // 2 mailboxes
	private static final int MASK_CAN_SEND_USAGE = 0x80; // 1 mailbox
	
	private int m_can_error_count;
	private static final int CAN_REOPEN_LIMIT = 10;
	
	private static int m_fifoTiming = 10; // FIFO is used if the timing is nonzero
	private static int m_canBusSpeed = 23; // default speed setting
	private static byte[][] m_mbx = {null, null, null, null, null, null, null, null};
	private static byte[] m_fmsSetting;
	private static CopV1Command cmd = new CopV1Command(-1, 2);
	private static int m_currentFeatures;
	private static int m_currentUsageMask;
	private static int m_tempFeatures;
	private static int m_tempRequestedUsageMask;
	private static Log m_log;
	private static CanStatusManager m_instance;

	private boolean m_sending;
	private int m_msg_interval = 30;
	private int m_sendQueue;
	private int m_CanConfigWriteSettings;
	private static int m_spiGeneration;
	private static boolean m_rdlSupport = true;
	private static boolean m_canSendSupport = true;
	private static boolean m_fmsSupported = true;
	
	
	/**
	 * Reading the configuration here overwrites the static speed, FIFO timing and feature state
	 * with what the COP reports.
	 */
	private CanStatusManager()
	{
		readConfig();
	}
	
	public static void setObjects(final ICopDriver cop, final IEventDispatcher dispatcher, final Log log, final Object lock)
	{
		m_cop = cop;
		m_log = log;
		LOCK = lock;
	}
	
	public static CanStatusManager getInstance()
	{
		// The instance is created only once setObjects has supplied a driver; before that this
		// returns null.
		if (m_instance == null && m_cop != null)
			m_instance = new CanStatusManager();
		return m_instance;
	}
	
	/**
	 * Auto detect CAN bus speed. FW tries all possible bitrates by itself.
	 * When finished the CAN speed can be read (nonzero value) at byte index 6 of the config read.
	 * If store setting is set to true, CAN bus speed setting is updated to use the detected speed
	 * @param storeSetting store detected CAN bus speed to use automatically at the next power up
	 * @return detected CAN speed, 255 or 0 if none was detected, -2 if the configured speed byte is zero,
	 * -3 if starting the detection failed
	 */
	public int autoDetectCanSpeed(final boolean storeSetting)
	{
		final byte[] cop_1st_data = readConfig();
		if (cop_1st_data == null)
			return -3;
		// The cast to byte makes bytes above 127 negative, so a stored 255 reads as -1 and does
		// not hit the 255 check.
		int speed = (byte)(cop_1st_data[6] & 0xFF);
		// Auto detection only starts when the current configuration holds a nonzero speed byte.
		if (speed == 255 || speed == 0) {
			return -2;
		}
		
		final CopV1Command cmd = new CopV1Command(-1, 2);
		// configure auto detection
		final byte[] canConfigAutoDetect = new byte[8];
		canConfigAutoDetect[0] = (byte)0x50;
		canConfigAutoDetect[1] = (byte)0x01;// CAN activated
		canConfigAutoDetect[2] = (byte)0xFF;// autodetect 
		canConfigAutoDetect[3] = 0; // no FIFO enabled
		canConfigAutoDetect[4] = (byte)(m_currentFeatures & 0xFF);// Set current features
		// ---------------------------------------------------------------
		try {
			cmd.setBuffer(canConfigAutoDetect);
			m_cop.sendCommand(cmd);
		} catch (IOException e1) {
			return -3;
		}
		
		// Polls once a second for about five seconds; 255 or 0 means detection has not finished,
		// and any exception just retries.
		long endTime = System.currentTimeMillis() + 5000;
		// detected speed is read from byte index 6 of the config read response
		final byte[] canConfigRead = {0x51, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		int detected = 255;
		do {
			try {
				Thread.sleep(1000);
				cmd.setBuffer(canConfigRead);
				m_cop.sendCommand(cmd);
				detected = cmd.getBuffer()[6] & 0xFF;
				if (detected == 255 || detected == 0)
					continue;
				break;
			} catch (final Exception e) {}
		}
		while (endTime > System.currentTimeMillis());
			
		// store detected CAN speed into the configuration
		if (storeSetting)
		{
			// Without a detected speed the speed read before detection is written back, so storing
			// never leaves the autodetect value in place.
			if (detected != 255 && detected != 0) {
				m_canBusSpeed = detected;
				speed = detected;
			}
			final byte[] canConfigStore = new byte[8];
			canConfigStore[0] = (byte)0x50;
			// Copies response bytes 2..5 into command bytes 1..4, then overwrites the speed byte
			// with the chosen one.
			System.arraycopy(cop_1st_data, 2, canConfigStore, 1, 4);
			canConfigStore[2] = (byte)(speed & 0xFF);
			cmd.setBuffer(canConfigStore);
			try {
				m_cop.sendCommand(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return detected;
	}

	/**
	 * Sets the FIFO timing and CAN bus speed used when CAN is activated
	 * @param fifoTiming FIFO timing, 0 disables FIFO use
	 * @param canBusSpeed CAN bus speed setting
	 */
	public void configureCan(final int fifoTiming, final int canBusSpeed)
	{
		m_fifoTiming = fifoTiming;
		m_canBusSpeed = canBusSpeed;
	}
	
	public void setCanErrorMonitoring(final int window)
	{
		// Error monitoring applies only to SPI generations above 10.
		if (m_spiGeneration <= 10)
			return;
		if ((m_CanConfigWriteSettings & 0x03) == window)
			return;
		// Bit 15 is set along with the two window bits; activateCan sends this value in bytes 6
		// and 7.
		m_CanConfigWriteSettings = 0x8000 | (window & 0x03);
	}
	
	/**
	 * If data is NULL, sending through the mailbox is disabled
	 * @param mbxNum mailbox number
	 * @param dataIDLen data/ID length byte
	 * @param data mailbox configuration data, max 32 bytes are used
	 * @param isExtended extended frame
	 * @param isRemoteTransmit remote transmit
	 */
	public void configureMailbox(final int mbxNum, final int dataIDLen, final byte[] data, final boolean isExtended, final boolean isRemoteTransmit)
	{
		// Layout is type 0x52, mailbox/flags byte, data/ID length, then up to 32 data bytes;
		// longer data is cut off and shorter data is zero padded.
		final byte[] mbx = new byte[MBX_CONFIG_LEN];
		mbx[0] = 0x52;
		// Only the low four bits of mbxNum are sent, but m_mbx has just eight slots, so mbxNum
		// must be 0..7.
		mbx[1] = (byte)((mbxNum&0x0F)|0x60);
		if (isExtended)
			mbx[1]|=0x10;
		if (isRemoteTransmit)
			mbx[1]|=0x80;
		mbx[2] = (byte)(dataIDLen&0xFF);
		if (data!= null){
			System.arraycopy(data, 0, mbx, 3, Math.min(data.length, 32));
			m_mbx[mbxNum]=mbx;
		}else{
			m_mbx[mbxNum]=null;
		}
		// clear the committed bit, the mailbox has to be committed again
		m_currentFeatures = m_currentFeatures & (~(1 << mbxNum));
	}
	
	/**
	 * The caller's array is stored as the complete command, so its first byte must already be the
	 * command type.
	 */
	public void configureMailboxCommand(final int mbxNum, final byte [] data)
	{
		m_mbx[mbxNum] = data;
		// clear the committed bit, the mailbox has to be committed again
		m_currentFeatures = m_currentFeatures & (~(1 << mbxNum));
	}
	
	public void configureFmsEvents(final int interval, final boolean fmsSpeed5Kmph)
	{
		// Interval is sent as one byte, so 300 becomes 44; any positive interval also sets the
		// enable byte.
		m_fmsSetting = new byte[]{0x57, 0, interval > 0 ? (byte)1 : 0, (byte)(interval & 0xFF),
				fmsSpeed5Kmph ? (byte)1 : 0,  0, 0, 0, 0, 0};
	}
	
	/**
	 * Requires configureFmsEvents first, since m_fmsSetting is copied here.
	 */
	public void fmsExtremeValuesReset()
	{
		synchronized (LOCK) {
			try{
				byte[] send = new byte[m_fmsSetting.length];
				
				// Only the first five setting bytes are kept; bytes 5..9 then ask the COP to clear
				// each extreme value.
				System.arraycopy(m_fmsSetting, 0, send, 0, 5);
								
				send[5] = 1;// clear TMAX
				send[6] = 1;// clear TMIN
				send[7] = 1;// clear RPMMAX
				send[8] = 1;// clear INCLMAX
				send[9] = 1;// clear INCLMIN
				
				cmd.setBuffer(send);
				m_cop.sendCommand(cmd);
			} catch (final Exception e) {
				m_log.error("Can fail:" + e);
			}
		}
	}
	
	public void activateCan(final boolean active)
	{
		synchronized (LOCK) {
			byte control = 0;
			if (active){
				control |= 0x01;
				// Uncommitted feature changes are sent before activation; commit(false) avoids the
				// deactivate/reactivate cycle that would recurse here.
				if (m_tempFeatures != m_currentFeatures){
					commit(false);
				}
				if (m_fifoTiming > 0) // use FIFO if timing is set
					control |= 0x04;
				if ((m_currentFeatures & 0x200) != 0)
					control |= 0x08;
				if ((m_currentFeatures & 0x100) != 0)
					control |= 0x10;
				// 0x28 sets two control bits for the 0x400 feature.
				if ((m_currentFeatures & 0x400) != 0)
					control |= 0x28;
			}
			// Deactivation still sends speed, timing and features, only with the control byte
			// cleared.
			final byte cop_1st_data[] = {80, control, (byte)(m_canBusSpeed & 0xFF), (byte)(m_fifoTiming & 0xFF), (byte)(m_currentFeatures & 0xFF), 0, (byte)((m_CanConfigWriteSettings >> 8) & 0xFF), (byte)(m_CanConfigWriteSettings & 0xFF)};
			cmd.setBuffer(cop_1st_data);
			try
			{
				m_cop.sendCommand(cmd);
			} catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private byte[] readConfig() 
	{
		byte[] cop_1st_data = null;
		synchronized (LOCK) {
		final byte lira_1st_command[] = { 81, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		cmd.setBuffer(lira_1st_command);

		try {
			m_cop.sendCommand(cmd);
			cop_1st_data = cmd.getBuffer();
			// Speed and timing of zero are replaced by the defaults 23 and 10, so readConfig never
			// leaves them at zero.
			m_canBusSpeed = cop_1st_data[3] & 0xFF;
			m_canBusSpeed = m_canBusSpeed == 0 ? 23 : m_canBusSpeed;// Force default speed
			m_fifoTiming = cop_1st_data[4] & 0xFF;
			m_fifoTiming = m_fifoTiming == 0 ? 10 : m_fifoTiming;// Force default timing
			m_CanConfigWriteSettings = ((cop_1st_data[7] & 0xFF) << 8) | (cop_1st_data[8] & 0xFF); 
			// Byte 5 holds per-mailbox bits; each of bits 0..7 marks a mailbox in use.
			m_currentFeatures = cop_1st_data[5]& 0xFF;
			m_currentUsageMask = cop_1st_data[5]& 0xFF;
			// features reported active by the COP reserve their mailboxes
			if ((cop_1st_data[2] & 0x08) != 0) {
				// CAN SEND uses mailbox 7
				m_currentFeatures &= ~MASK_CAN_SEND_USAGE;
				// Status bits in byte 2 map to feature flags: 0x08 to 0x200, 0x10 to 0x100, 0x20
				// to 0x400. The mailbox bits owned by each feature move into the usage mask and
				// out of the feature byte.
				m_currentFeatures |= 0x200;
				m_currentUsageMask |= MASK_CAN_SEND_USAGE;
			}	
			if ((cop_1st_data[2] & 0x10) != 0) {
				// remove FMS mail boxes from use
				m_currentFeatures &= ~MASK_FMS_USAGE;
				m_currentFeatures |= 0x100;
				m_currentUsageMask |= MASK_FMS_USAGE;
			}	
			if ((cop_1st_data[2] & 0x20) != 0) {
				// remove RDL mail boxes from use
				m_currentFeatures &= ~MASK_RDL_SQUARELL_USAGE;
				m_currentFeatures |= 0x400;
				m_currentUsageMask |= MASK_RDL_SQUARELL_USAGE;
			}							
			// Pending features start equal to the committed ones, so nothing is treated as a
			// change after a read.
			m_tempFeatures = m_currentFeatures; // Set temporary features
		} catch (final Exception e) { 
			e.printStackTrace();
			m_log.error("CAN cfg read Err:"+ e);
		}		
		}
		return cop_1st_data;
	}

	/**
	 * Enables requested features. Requires mailbox configurations done.
	 * @param requested features to enable
	 * @param commitNow do the activation now if true
	 * @return the mailboxes that failed on commit, or on a mailbox conflict the usage mask last tested
	 */
	public int enableFeature(final int requested, final boolean commitNow)
	{
		int usage = 0;
		// Proceeds only when some requested bit is missing from both the committed and the pending
		// features.
		if (((requested | m_currentFeatures) != m_currentFeatures) ||
			((m_tempFeatures | requested) != m_tempFeatures))
		{
			synchronized (LOCK) {				
				int mbxtest = 0;
				// Only bits absent from both sets are checked for mailbox conflicts.
				int newFeatures = (requested & ~m_currentFeatures) & (~m_tempFeatures);
				int req = (requested | m_tempFeatures);
				// Saved so a failed conflict check restores the usage mask.
				int e = m_tempRequestedUsageMask;
				m_tempRequestedUsageMask |= (req & 0xFF);

				try {
					// Test that Mailbox usages are still in order
					if ((newFeatures & 0x100) != 0) {
						mbxtest = 0x100;
						if (!m_fmsSupported) {
							m_log.error("FMS support NA");
							throw new IllegalArgumentException();
						}
						// is it used already ?
						int a = m_tempRequestedUsageMask; 
						usage = MASK_FMS_USAGE;// 6 first mailboxes
						// The FMS check needs mailboxes 0..5 free, for example a usage mask of
						// 0x40 passes and becomes 0x7F.
						m_tempRequestedUsageMask = checkToMask(a, usage);
					}
					int a = m_tempRequestedUsageMask; 
					if ((newFeatures & 0x400) != 0) {
						mbxtest = 0x400;
						if (!m_canSendSupport) {
							m_log.error("CAN SEND support NA");
							throw new IllegalArgumentException();
						}
						// mailbox 7 may already be reserved by CAN SEND
						if ((m_tempFeatures & 0x200) != 0 ||  (m_currentFeatures & 0x200) != 0) {
							// CAN SEND and the 0x400 feature both use mailbox 7 (mask 0x80); it is
							// released from the check when the other one already holds it.
							a &= ~MASK_CAN_SEND_USAGE;
						}
						usage = MASK_RDL_SQUARELL_USAGE;// 2 mailboxes
						m_tempRequestedUsageMask = checkToMask(a, usage);
					}
					else if ((newFeatures & 0x200) != 0) {
						mbxtest = 0x200;
						if (!m_canSendSupport) {
							m_log.error("CAN SEND support NA");
							throw new IllegalArgumentException();
						}
						if ((m_tempFeatures & 0x400) != 0 || (m_currentFeatures & 0x400) != 0) {
							a &= ~MASK_CAN_SEND_USAGE;
						}
						usage = MASK_CAN_SEND_USAGE;
						m_tempRequestedUsageMask = checkToMask(a, usage);
					}

				} catch (IllegalArgumentException e1) {
					m_tempRequestedUsageMask = e;
					m_log.warn("CAN requested feature:" + Integer.toString(req, 16) + " failed for:" + Integer.toString(mbxtest, 16)
							+ " current:" + e + " features committed:" +m_currentFeatures);
					
					// On a conflict the mask last tested is returned, for example 0xC0, rather
					// than a mailbox failure bitmask.
					return usage;
				}
				int result = 0;
				m_tempFeatures |= req;
				if (commitNow)
					result = commit(true);
				return result;
			}
		}
		return usage;
	}

	/**
	 * With active set, CAN is switched off while mailboxes are written and switched on again
	 * afterwards.
	 */
	private int commit(final boolean active)
	{
		int result = 0;
		if (active)
			activateCan(false);

		// commit new features
		for (int i = 0; i < 8; ++i) {
			if ((m_tempFeatures & (1 << i)) != 0) {
				if (!setMbx(i))
				{
					// A mailbox that has no configuration or fails to send is dropped from the
					// features and reported in the result bit of the same index.
					m_tempFeatures &= ~(1 << i);
					result |= 1 << i;
				}
			}
		}
		m_currentFeatures = m_tempFeatures;
		if ((m_currentFeatures & 0x100) != 0) {
			if (m_fmsSetting != null){
				try
				{
					cmd.setBuffer(m_fmsSetting);
					m_cop.sendCommand(cmd);
				} catch (final Exception e){
					m_log.error("CAN err:" + e);
				}
			}
		}
		// The committed usage mask becomes the pending one even for mailboxes that failed above.
		m_currentUsageMask = m_tempRequestedUsageMask;
		if (active)
			activateCan(true);

		m_log.debug("CAN fea commit:" + Integer.toHexString(m_currentFeatures));
		return result;
	}

	/**
	 * Sends mailbox configuration to driver
	 * @param num mailbox index 0-7 
	 * @return did command succeed
	 */
	private boolean setMbx(final int num)
	{
		// A mailbox disabled with null data counts as a failure.
		if (m_mbx[num]== null)
			return false;
		try
		{
			cmd.setBuffer(m_mbx[num]);
			m_cop.sendCommand(cmd);
			m_log.debug("MBX send:" + HexUtils.convert(m_mbx[num]));
		} catch (final Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * checks to mask for already used Mailbox
	 */
	private int checkToMask(int toMask, int requestMask) {
		// Any overlap between used and requested mailboxes throws; otherwise the requested bits
		// are added.
		if ((toMask & requestMask) != 0) {
			throw new IllegalArgumentException();
		}
		else
			return toMask | requestMask;
	}

	
	/**
	 * Disables requested features
	 * @param requested features to disable
	 * @param commitNow do the activation now if true
	 * @return always 0
	 */
	public int disableFeature(int requested, final boolean commitNow)
	{
		synchronized (LOCK) {
			m_tempRequestedUsageMask &= ~(requested & 0xFF);// Set usage bits to 0
			// The shared mailbox bits of a feature are cleared only when that feature is among
			// the pending bits being disabled.
			if ((m_tempFeatures & requested & 0x100) != 0) 
				m_tempRequestedUsageMask &= ~MASK_FMS_USAGE; // Set usage bits to 0 (6 mailboxes)
			if ((m_tempFeatures & requested & 0x400) != 0) 
				m_tempRequestedUsageMask &= ~MASK_RDL_SQUARELL_USAGE; // Set usage bits to 0 (2 mailboxes)
			if ((m_tempFeatures & requested & 0x200) != 0) 
				m_tempRequestedUsageMask &= ~MASK_CAN_SEND_USAGE; // Set usage bits to 0(1 mailbox)
	
			m_tempFeatures &= ~requested;
			if (commitNow)
				commit(true);
		}
		return 0;
	}
	
	public boolean isFeatureEnabled(final int featureId){
		return (m_tempFeatures & featureId) != 0;
	}
	
	public boolean isFeatureCommitted(final int featureId){
		return (m_currentFeatures & featureId) != 0;
	}
	
	public int getCommittedFeatures(){
		return m_currentFeatures;
	}
	
	/**
	 * Gives a 8 bit bitmask telling which mailboxes are free to be used (non configured)
	 * Valid only if mailboxes are not reconfigured after CAN is activated
	 * @return bitmask of free mailboxes
	 */
	public int getFreeMailBoxMask()
	{
		// Example: usage mask 0xC3 gives free mask 0x3C.
		return ~m_currentUsageMask & 0xFF; 
	}
		
	public void sendCanCopCommand (final ICopV1Command cmd) throws IOException
	{
		synchronized (LOCK) {
			m_cop.sendCommand(cmd);
		}
	}
	
	/**
	 * Send CAN-message
	 * @param canID CAN-message id
	 * @param data the message, the length is determined by this array -> max 8 bytes
	 * @param isExtended extended CAN frame if true, otherwise normal CAN frame
	 * @return FiFo position the message was placed in, or -1 if CAN SEND is not committed
	 * @throws IOException
	 */
	public int sendToCan(int canID, final byte[] data, final boolean isExtended) throws IOException
	{
		return sendToCan(canID, data, isExtended?1:0);
	}
	
	/**
	 * Send CAN-message
	 * @param canID CAN-message id
	 * @param data the message, the length is determined by this array -> max 8 bytes
	 * @param flags flags byte sent with the message
	 * @return FiFO position the message was placed in, or -1 if CAN SEND is not committed
	 * @throws IOException 
	 */
	public int sendToCan(int canID, final byte[] data, final int flags) throws IOException
	{
		int pos = -1;
		// Without a committed CAN SEND nothing is sent and -1 is returned.
		if ((m_currentFeatures & 0x200) != 0)
		{
			if (m_sending)
			{
				throw new IllegalStateException("CAN SEND reserved");
			}
			if (data.length > 8)
				throw new IllegalStateException("CAN SEND length");
			
			synchronized (LOCK) {
				// Layout: type 0x5c, flags, ID big-endian in bytes 2..5, data from byte 6; unused
				// data bytes stay zero.
				final byte sendToCan[] = new byte[16];
				sendToCan[0] = (byte)0x5c;
				sendToCan[1] = (byte)(flags&0xFF);
				sendToCan[2] = (byte)((canID >> 24)&0xFF);
				sendToCan[3] = (byte)((canID >> 16)&0xFF);
				sendToCan[4] = (byte)((canID >> 8)&0xFF);
				sendToCan[5] = (byte)(canID&0xFF);
				System.arraycopy(data, 0, sendToCan, 6, data.length);
	
				cmd.setBuffer(sendToCan);
				m_cop.sendCommand(cmd);
				// Response byte 14 gives the queue fill level used by getCanSendFreeSlots, byte 13
				// the FIFO position.
				m_sendQueue = cmd.getBuffer()[14] & 0xFF;
				pos = cmd.getBuffer()[13] & 0xFF;
			}
		}		

		return pos;
	}

	public int getCanSendFreeSlots()
	{
		// Assumes a ten-entry send queue; the result depends on the last sendToCan response.
		return 10 - m_sendQueue;
	}
	
	public void emptyCanSendBuffer()
	{
		try
		{
			// Flags value 8 with an empty frame; errors, including CAN SEND not being committed,
			// are ignored.
			sendToCan(0, new byte[8], 8);
		} catch (final Exception e)
		{
		}
	}

	public static void setSpiGen(int generation) {
		m_spiGeneration = generation;
	}

	/**
	 * Sets which CAN features the hardware supports
	 * @param canSend CAN SEND supported
	 * @param rdlSquarell RDL supported
	 * @param fms FMS supported
	 */
	public static void setFeatures(boolean canSend, boolean rdlSquarell, boolean fms) {
		m_rdlSupport = rdlSquarell;
		m_canSendSupport = canSend;
		m_fmsSupported = fms;
	}

	public void release() {
		// Clears the instance and feature state, but the driver, lock and configured settings stay
		// in the statics.
		m_instance = null;
		m_currentFeatures = 0;
		m_currentUsageMask = 0;
		m_tempFeatures = 0;
		m_tempRequestedUsageMask = 0;
	}
}

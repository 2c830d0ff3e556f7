/*
 * Contract for setting up and using CAN: bus and mailbox configuration, FMS event setup, feature
 * switching and frame sending, with int constants for features and error codes.
 */
package fi.elvelix.a1.system.cop;

import java.io.IOException;

public interface ICanStatusManager {
	//FEATURES
	public static final int FEATURE_MBX0 = 0x0001;
	public static final int FEATURE_MBX1 = 0x0002;
	public static final int FEATURE_MBX2 = 0x0004;
	public static final int FEATURE_MBX3 = 0x0008;
	public static final int FEATURE_MBX4 = 0x0010;
	public static final int FEATURE_MBX5 = 0x0020;
	public static final int FEATURE_MBX6 = 0x0040;
	public static final int FEATURE_MBX7 = 0x0080;
	public static final int FEATURE_FMS = 0x0100;
	public static final int FEATURE_CAN_SEND = 0x0200;
	public static final int FEATURE_SQUARELL = 0x0400;
	
	//error codes
	public static final int CAN_ERROR_CODE_SEND_NOT_ENABLED=-1;
	public static final int CAN_ERROR_CODE_SEND_FUNCTION_PARAM=-2;
	public static final int CAN_ERROR_CODE_SEND_NOT_INITIALIZED=-3;
	public static final int CAN_ERROR_CODE_SEND_QUEUE=-4;
	public static final int CAN_ERROR_CODE_BUS_ERROR=-5;
	public static final int CAN_ERROR_CODE_SENDER_ID=-6;
	public static final int CAN_ERROR_CODE_UNKNOWN=-11;

	public static final int CAN_ERROR_CODE_TIMEOUT_FLOWCONTROL=-12;
	public static final int CAN_ERROR_CODE_TIMEOUT_END_OF_MSG_RESPONSE=-13;
	public static final int CAN_ERROR_CODE_PACKET_REJECTED=-14;
	
	
	
	void configureCan(int canDevice, int bitrate);

	void configureMailbox(int device, int protocolId, byte[] filter,
			boolean standardFilter, boolean filter7b);

	void configureMailboxCommand(int device, byte[] configCommand);

	void configureFmsEvents(int protocolID, boolean on);

	/**Resets fms protocol extreme values.
	 */
	void fmsExtremeValuesReset();

	void activateCan(boolean on);

	int enableFeature(int feature, boolean temporal);

	int disableFeature(int feature, boolean temporal);

	void sendCanCopCommand(ICopV1Command command) throws IOException;

	
	int getFreeMailBoxMask();
	
	boolean isFeatureCommitted(int FEATURE);
	
	boolean isFeatureEnabled(int FEATURE);
	
	/**
	 * Two overloads: this one chooses an extended or standard identifier, the other takes a
	 * timeout instead.
	 */
	int sendToCan(int id, byte[] data, boolean extendedId) throws IOException;
	
	int getCanSendFreeSlots();

	int sendToCan(int id, byte[] data, int timeout) throws IOException;
	
	void emptyCanSendBuffer();

	void setCanErrorMonitoring(int errorMask);
	
	int autoDetectCanSpeed(boolean isCan2);
}

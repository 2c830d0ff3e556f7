package com.galsatia.coap;

/**
 * Defines error codes and schedule codes during the process of CoAP
 * communication.
 */
public final class CoAPResultCode {

	/** Error code of no error */
	public static final int ERROR_CODE_NONE							= 0x00;
	
	/** Error code of message format is invalid */
	public static final int ERROR_CODE_WRONG_MESSAGE_FORMAT			= 0x01;
	
	/** Error code of message receiving failed */
	public static final int ERROR_CODE_RECEIVE_FAILED				= 0x02;
	
	/** Error code of message sending failed */
	public static final int ERROR_CODE_SEND_FAILED					= 0x03;
	
	/** Error code of datagram creation failed  */
	public static final int ERROR_CODE_CREATE_DATAGRAM_FAILED		= 0x04;
	
	/** Error code of message serialization failed */
	public static final int ERROR_CODE_SERIALIZE_MESSAGE_FAILED		= 0x05;
	
	/** Error code of message parsing failed */
	public static final int ERROR_CODE_PARSE_MESSAGE_FAILED			= 0x06;
	
	/** Error code of address parsing failed */
	public static final int ERROR_CODE_PARSE_ADDRESS_FAILED			= 0x07;
	
	/** Error code of request format is invalid */
	public static final int ERROR_CODE_WRONG_REQUEST_FORMAT			= 0x08;
	
	/** Error code of response format is invalid */
	public static final int ERROR_CODE_WRONG_RESPONSE_FORMAT		= 0x09;
	
	/** Error code of CoAP RESET applies on request message */
	public static final int ERROR_CODE_REQUEST_RESET				= 0x0a;
	
	/** Error code of CoAP RESET is received from response message */
	public static final int ERROR_CODE_RESPONSE_RESET				= 0x0b;
	
	/** Schedule code of message to be sent later */
	public static final int SCHEDULE_CODE_WAIT						= 0x01;
	
	/** Schedule code of message to be given up */
	public static final int SCHEDULE_CODE_GIVEUP					= 0x02;
	
	/** Schedule code of message can be sent immediately */
	public static final int SCHEDULE_CODE_SEND						= 0x03;

}

package fi.elvelix.a1.system.spi;

import java.io.IOException;

/**
 * Thrown on CRC checks of SPI communication.
 */
public class CrcException extends IOException{
	/**
	 * Cause code, one of the CRC_STATUS_CHECK constants; kept apart from Throwable's own cause.
	 */
	private int m_cause;
	/**
	 * Stays 0 when the two-argument constructor is used.
	 */
	private int subCause;
	// causes
	/** COP/DIB reports non-zero result for the sent command */
	public static final int CRC_STATUS_CHECK_RESULT_NOT_OK = 0;
	/** The received answer is not a valid answer to the sent command */
	public static final int CRC_STATUS_CHECK_INVALID_COMMAND = -1;
	/** Error in CRC algorithm (incorrect result) */
	public static final int CRC_STATUS_CHECK_FAILED = -2;
	/** No answer to command sent */
	public static final int CRC_STATUS_CHECK_TIMEOUT = -3;
	/** The protected command failed on send. All commands can be resent, provided the original command is used
	 * (NOT the contents of this message!) */
	public static final int CRC_STATUS_CHECK_SENT_COMMAND_FAILURE_RESEND_AS_ORIGINAL = -4;
	
	/**
	 * Create exception with basic information
	 * @param cause the cause of the error (any of the constants in this class)
	 * @param message a message providing more information
	 */
	public CrcException(int cause, String message){
		super(message);
		this.m_cause=cause;
	}
	
	/**
	 * Like the two-argument constructor but also records a sub cause that further qualifies the
	 * cause code.
	 */
	public CrcException(int cause, int subCause, String message){
		super(message);
		this.m_cause=cause;
		this.subCause=subCause;
	}
	
	/**
	 * Returns the cause code given at construction, not a Throwable cause.
	 */
	public int getCrcExceptionCause(){
		return m_cause;
	}

	/**
	 * @return the sub cause
	 */
	public int getSubcause() {
		return subCause;
	}
}

/*
 * Defines the fixed set of event identifiers as constants of a class with a private constructor,
 * so no other instances exist. Each constant takes the next value of a static counter while the
 * class initializes, in declaration order, giving dense ids 0 to 67 across 68 constants.
 * Inserting, removing or reordering a constant therefore renumbers every constant after it.
 */
package com.galsatia.jrc;

public final class JRC_EventId {
	/**
	 * Declared before the constants, so it is already 0 when the first constant is created, since
	 * Java runs static initializers in textual order.
	 */
	private static int m_next_id = 0;

	private int m_id = 0;

	/**
	 * Only reachable through the private newInstance, so only the constants below call it, during
	 * class initialization.
	 */
	private JRC_EventId() {
		m_id = m_next_id++;
	}

	private static JRC_EventId newInstance() {
		return new JRC_EventId();
	}

	/**
	 * Ids are unique per constant, so comparing ids gives the same answer as comparing the
	 * constants themselves.
	 */
	public int getId() {
		return m_id;
	}

	/**
	 * First constant, id 0; the four E_JHSM ids take 0 to 3.
	 */
	public static final JRC_EventId E_JHSM_STATE_INIT = JRC_EventId
	.newInstance();

	public static final JRC_EventId E_JHSM_STATE_ENTER = JRC_EventId
	.newInstance();

	public static final JRC_EventId E_JHSM_STATE_EXIT = JRC_EventId
	.newInstance();

	public static final JRC_EventId E_JHSM_STATE_CHANGED = JRC_EventId
	.newInstance();

	/**
	 * Id 4.
	 */
	public static final JRC_EventId E_JRC_NO_EVENT = JRC_EventId
	.newInstance();

	/**
	 * Ids 5 to 11 cover task and context start and end.
	 */
	public final static JRC_EventId E_JRC_TASK_INITIALIZED_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_CONTEXT_INITIALIZE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_CONTEXT_INITIALIZE_REQ = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_CONTEXT_INITIALIZE_RSP = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_CONTEXT_TERMINATE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_CONTEXT_TERMINATE_REQ = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_CONTEXT_TERMINATE_RSP = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_TIMER_EXPIRY_IND = JRC_EventId.newInstance();

	/**
	 * AT command ids run from 13 to 19, then command line ids from 20 to 23; the command line
	 * event classes pass 21, 22 and 23 through getId.
	 */
	public final static JRC_EventId E_JRC_AT_CMD_DATA_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMD_RUN_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMD_END_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMD_DONE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMD_USER_BREAK_REQ = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMD_TIMEOUT_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_DATA_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMDLINE_START_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMDLINE_DATA_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMDLINE_END_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_AT_CMDLINE_DONE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_COMMAND_INIT_REQ = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_COMMAND_INIT_RSP = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_SCANNER_FIRST_CHARACTER_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_SCANNER_RESTARTED_IND = JRC_EventId.newInstance();

	/**
	 * I/O channel ids 28 to 31.
	 */
	public final static JRC_EventId E_JRC_IO_CHANNEL_ENABLE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IO_CHANNEL_DISABLE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IO_CHANNEL_XON_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IO_CHANNEL_XOFF_IND = JRC_EventId.newInstance();

	// TxBuffer events
	public final static JRC_EventId E_JRC_RESPONSE_BUFFER_SENT_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IO_CHANNEL_RXDATA_AVAIL_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IO_CHANNEL_TXDATA_EMPTY_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_FINAL_RESULT_CODE_SENT_IND = JRC_EventId.newInstance();

	/**
	 * Id 36; JRC_DataMode's result-code wait state reacts to it.
	 */
	public final static JRC_EventId E_JRC_INTERMEDIATE_RESULT_CODE_SENT_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_RESPONSE_LINE_SENT_IND = JRC_EventId.newInstance();

	// data mode events
	public final static JRC_EventId E_JRC_ESCAPE_SEQUENCE_DETECTED_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_DTR_STATE_CHANGED_IND = JRC_EventId.newInstance();

	/**
	 * Id 40; JRC_DataMode's enable and disable wait states both map it, each to a different
	 * handler.
	 */
	public final static JRC_EventId E_JRC_DATA_MODE_CHANGED_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_DATA_MODE_ENTER_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_DATA_MODE_LEAVE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_DATA_MODE_LEFT_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_COMMAND_MODE_ENTER_IND = JRC_EventId.newInstance();

	/**
	 * Ids 45 and 46 are the continue events JRC_DataMode posts when a mode change fails.
	 */
	public final static JRC_EventId E_JRC_DATA_MODE_ENTER_FAIL_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_COMMAND_MODE_ENTER_FAIL_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_URC_OUTPUT_DISABLE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_URC_OUTPUT_ENABLE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_URC_BUFFER_PENDING_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_URC_FLUSHED_IND = JRC_EventId.newInstance();
	
	public final static JRC_EventId E_JRC_PATCH_RESPONSE_AVAIL_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_PATCH_RESULT_CODE_AVAIL_IND = JRC_EventId.newInstance();
	
	public final static JRC_EventId E_JRC_PRINT_LOOP_CONTINUE_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_PRINT_LOOP_READY_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_SCFG_PROCESS_NEXT_SUBCOMMAND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_SGPSC_PROCESS_NEXT_SUBCOMMAND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_SNOMADM_PROCESS_NEXT_SUBCOMMAND = JRC_EventId.newInstance();

	/**
	 * IPAT ids 58 to 65.
	 */
	public final static JRC_EventId E_JRC_IPAT_SERVICE_URC_INIT_REQ = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IPAT_SERVICE_READ_NOTIFY = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IPAT_SERVICE_WRITE_NOTIFY = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IPAT_SERVICE_END_NOTIFY = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IPAT_SERVICE_ESC_NOTIFY = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IPAT_DATA_AVAIL_FOR_TX_IND = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IPAT_CLOSE_REQ = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_IPAT_CLOSE_CFM = JRC_EventId.newInstance();

	public final static JRC_EventId E_JRC_SCCNT_LIMIT_REACHED_IND = JRC_EventId.newInstance();

	/**
	 * Last constant, id 67; a constant added after it would get 68.
	 */
	public final static JRC_EventId E_JRC_SENSOR_MEAS_DONE_IND = JRC_EventId.newInstance();

	
}

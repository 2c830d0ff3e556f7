/*
 * Runs one AT command of the line being parsed. On a run indication or an init response it reads
 * the command name from the parser and loads the matching command. It then checks the command's
 * preconditions and dispatches the requested operation to it. Failed preconditions, refused
 * operations and parameter errors end the command through JRC_CommandEnd; otherwise onAtCmdBegin
 * is called just before the command's operation method. Events not in the table fall through to
 * the idle state, which is the super state.
 */
package com.galsatia.jrc;

import java.util.Vector;

public class JRC_State_AtCmdProcessing 
extends JRC_State 
{
	private JRC_Log m_log = JRC_Log.getLogger("core.cmdline.processing");
	
	public JRC_State_AtCmdProcessing(JRC_Context ctx)
	{
		super(ctx, ctx.JRC_GetIdleState());
	}

	/**
	 * Implementation for:
	 * - E_JRC_COMMAND_INIT_REQ
	 */
	private final JRC_EventHandler JRC_Event_On_E_COMMAND_INIT_REQ = new JRC_EventHandler()
	{
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			JRC_Event_COMMAND_INIT_REQ e = (JRC_Event_COMMAND_INIT_REQ)event;			
			// Without a class name the request is deferred until the idle state; with one it is
			// consumed here and nothing else happens.
			if (e.m_className == null)
				return JRC_GenericEventHandler.JRC_Event_DeferEventUntilIdleState.handleJrcEvent(ctx, event);
			
			return JRC_EventHandler.Result.XRET_PROCESSED;
		}
	};
	
	private final JRC_EventHandler JRC_Event_On_E_AT_CMD_RUN_IND = new JRC_EventHandler()
	{
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			// Guards the table wiring: any other event id throws JRC_UnexpectedEventException.
			if (event.getEventId() != JRC_EventId.E_JRC_AT_CMD_RUN_IND.getId())
				throw new JRC_UnexpectedEventException(event);
			
			return runAndInitCommand(ctx);
		}
	};
	
	private final JRC_EventHandler JRC_Event_On_E_COMMAND_INIT_RSP = new JRC_EventHandler()
	{
		public JRC_EventHandler.Result handleJrcEvent(JRC_Context ctx, JRC_Event event)
		{
			if (event.getEventId() != JRC_EventId.E_JRC_COMMAND_INIT_RSP.getId())
				throw new JRC_UnexpectedEventException(event);
			
			// An init response follows exactly the same path as a run indication.
			return runAndInitCommand(ctx);
		}
	};
	
	/**
	 * Always returns XRET_PROCESSED. The outcome is reported through a state change, through
	 * JRC_CommandEnd or through the command's own operation method.
	 */
	private JRC_EventHandler.Result runCommand(JRC_Context ctx, JRC_AtCmd cmd) {
				
		JRC_FinalResultCode rc = null;
		JRC_FinalResultCode simRc = null;
		
		// A null command (either no class was parsed or none was loaded) is handled inside JRC.
		// The state moves to wait-for-done and the parsed bytes are reported with result value 3.
		if (cmd == null) {
			// System_AT commands, which are handled in JRC
			ctx.JRC_SetState(ctx.getWaitForCmdDoneState());						
			JRC_Factory.getInstance().setCommandResult(ctx, ctx.getParser().getParsedBytes(), 3);
		} else {
			m_log.debug("Processing "+cmd.getName()+" comamnd.");
			
			// has command a valid state?
			simRc = checkExecConditions(ctx, cmd);
			// Reference comparison with the OK constant. Any other code, such as a PIN status or
			// CME_NO_NETWORK_SERVICE, ends the command with that code.
			if (simRc == JRC_ResultCode.OK) 
			{
				// -----------------------------
				// read and interpret operation
				// -----------------------------
				JRC_AtCmd_OperationType opType = ctx.getParser().parseOperation();
				
				// channel command?
				JRC_AtCmd_Basic cmd_c;
				// A command that is not a JRC_AtCmd_Basic leaves cmd_c null and takes the
				// non-channel paths below.
				try
				{
					cmd_c = (JRC_AtCmd_Basic)cmd;
				} 
				catch (java.lang.ClassCastException e)
				{
					cmd_c = null;
				}
				
				// For basic commands Exec is promoted to Write, so an Exec request on a basic
				// command is parsed as a Write with its parameter list.
				if (cmd_c != null && opType == JRC_AtCmd_OperationType.Exec )
					opType = JRC_AtCmd_OperationType.Write;
		        
				if (opType == JRC_AtCmd_OperationType.Test) {
			        // -----------------------------
			        // the "TEST" operation
			        // -----------------------------
					
					// handle test property
			        if (cmd_c != null ) {
			        	// channelized test property not allowed
			        	ctx.JRC_CommandEnd(JRC_ResultCode.ERROR);
			        } else {
			        	// In every branch that reaches the command, onAtCmdBegin is called just
			        	// before the command's operation method.
			        	ctx.onAtCmdBegin(cmd, JRC_AtCmd_OperationType.Test);
			        	cmd.onTestOperation(ctx);
			        }			
		        } else if (opType == JRC_AtCmd_OperationType.Read) {
			        // -----------------------------
			        // the "READ" operation
			        // -----------------------------
			        if (cmd_c != null ) {		// channelized read property not allowed
			        	// As with Test above, basic commands cannot be read and end with ERROR.
			        	ctx.JRC_CommandEnd(JRC_ResultCode.ERROR);
			        } else {
			        	ctx.onAtCmdBegin(cmd, JRC_AtCmd_OperationType.Read);
			        	cmd.onReadOperation(ctx);
			        }		            
		        } else if (opType == JRC_AtCmd_OperationType.Write) {
			        // -----------------------------
			        // the "WRITE" operation
			        // -----------------------------
			        if (cmd_c != null ) {
			        	// channelized property
			        	if (ctx.getParser().parseWriteCmdParameterList(ctx, cmd_c)==JRC_ResultCode.OK) {
			        		// For basic commands a failed parameter parse ends with plain ERROR,
			        		// whereas the non-basic branch below ends with whatever code the
			        		// parser returned.
			        		ctx.onAtCmdBegin(cmd_c, JRC_AtCmd_OperationType.Write);
			        		cmd_c.onWriteOperation(ctx);
			        	}
			        	else ctx.JRC_CommandEnd(JRC_ResultCode.ERROR);
			        } else {
			        	rc = ctx.getParser().parseWriteCmdParameterList(ctx, cmd);
			        	if (rc==JRC_ResultCode.OK) {	            	
			        		ctx.onAtCmdBegin(cmd, JRC_AtCmd_OperationType.Write);
			        		cmd.onWriteOperation(ctx);
			            } else {
		            		ctx.JRC_CommandEnd(rc);
			            }
		            }	            				
		        } else if (opType == JRC_AtCmd_OperationType.Exec) {
			        // -----------------------------
			        // the "EXEC" operation
			        // -----------------------------
			        ctx.onAtCmdBegin(cmd, JRC_AtCmd_OperationType.Exec);
			        cmd.onExecOperation(ctx);            	
		        } else {
		            // -----------------------------
		            // the "ERROR" operation
		            // -----------------------------
		        	new JRC_DevAssert().fail();
		        	// Reached for any operation type other than Test, Read, Write and Exec; the
		        	// command ends with CME_UNKNOWN.
		        	m_log.info("process invalid opType command - "+cmd.toString());
		        	ctx.JRC_CommandEnd(JRC_CmeError.CME_UNKNOWN);	            	
		        } 
			}
			else
			{
				m_log.debug("execCondition not met!");
	        	ctx.JRC_CommandEnd(simRc);
	        }			
		}
		
		return JRC_EventHandler.Result.XRET_PROCESSED;
	}
	
	private JRC_EventHandler.Result runAndInitCommand(JRC_Context ctx) {
		
		Class 	cls = null;
		JRC_AtCmd cmd = null;
		
		// A null result here leads runCommand down its system-command path.
		cls = ctx.getParser().parseName();		
		if (cls != null) {
			Vector initList = ctx.getCommandsToInitialize();
			// A class still listed for initialization is removed, so this branch runs once per
			// class; the command loaded here is used only for the no-init log.
			if (initList.contains(cls)) {
				initList.removeElement(cls);
				m_log.debug("command is not initialized yet- get command "+cls+" for context "+ctx.getName());
				cmd = JRC_CommandTable.loadCommand(cls);
				if (cmd != null && cmd.getInitStt() == null)
					m_log.debug("no init for command "+cmd.getName()+" necassary");
			}
			
			// The command is loaded again whether or not the init branch ran, and this instance is
			// the one that is run.
			cmd = JRC_CommandTable.loadCommand(cls);
		}
		
		return runCommand(ctx, cmd);
	}

    // ----------------------------------------------------------------------------------------------------------------
	private final JRC_StateTransition[] m_stt = 
	{
        new JRC_StateTransition(JRC_EventId.E_JRC_AT_CMD_RUN_IND,			JRC_Event_On_E_AT_CMD_RUN_IND),			
        new JRC_StateTransition(JRC_EventId.E_JRC_COMMAND_INIT_REQ, 		JRC_Event_On_E_COMMAND_INIT_REQ),
        new JRC_StateTransition(JRC_EventId.E_JRC_COMMAND_INIT_RSP, 		JRC_Event_On_E_COMMAND_INIT_RSP),
	};

	/**
	 * Returns the same field array on every call; JRC_State caches it on the first fireInit or
	 * enter.
	 */
	public JRC_StateTransition[] getStateTransitionTable()
	{
		return m_stt;
	}

	/**
	 * Check if a command can be executed in the current state.
	 * @param cmd
	 */
	private JRC_FinalResultCode checkExecConditions(JRC_Context ctx, JRC_AtCmd cmd) 
	{
		// The PIN check comes before the airplane-mode check, so a command that fails both reports
		// the PIN status.
		if(cmd.isPinRequired()) 
		{
			JRC_FinalResultCode pinStatus = ctx.getSimPinStatus();
			if (pinStatus != JRC_ResultCode.OK) 
			{
				m_log.debug("ATC "+cmd.getName()+" requires SIM PIN");
				return pinStatus;
			}
		}
	
		// Airplane mode?
		if ((new JRC_ParameterAirplaneMode().getCurValue(ctx) == 1) && cmd.isNotRunningInAirplaneMode()) 
		{
			m_log.debug("ATC "+cmd.getName()+" can not run in Airplane Mode");
			// Reached when the airplane-mode parameter's current value is 1 and the command
			// declares it cannot run in that mode.
			return JRC_CmeError.CME_NO_NETWORK_SERVICE;
		}
		
		return JRC_ResultCode.OK;
	}	
}

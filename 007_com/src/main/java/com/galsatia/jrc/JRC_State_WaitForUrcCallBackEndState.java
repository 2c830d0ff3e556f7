/*
 * Runs the callback for an unsolicited result code, then returns to idle. A processing indication
 * looks up a callback class from the message and runs its doAction. If no class is found, the
 * handler posts a flushed indication itself. The flushed indication marks the command line idle,
 * re-enables the scanner and sets the idle state.
 */
package com.galsatia.jrc;

public class JRC_State_WaitForUrcCallBackEndState extends JRC_State
{
  private JRC_Log m_log = JRC_Log.getLogger("core.urc.cb");

    private final JRC_EventHandler JRC_Event_On_E_Urc_CB_Processing_IND = new JRC_EventHandler()
    {
        public JRC_EventHandler.Result handleJrcEvent(JRC_Context c, JRC_Event e)
        {
            JRC_Event_URC_CALLBACK_PROCESSING_IND urcExtCbEvent = (JRC_Event_URC_CALLBACK_PROCESSING_IND) e;
            // The lookup key is the text before the first colon, so "ABC: 1" uses "ABC". A message
            // without a colon, or an unknown name, gives null.
            JRC_Urc_Extended_Cb urcExtCbClass = JRC_UrcClassTable.getUrcExtCbClass(urcExtCbEvent.getUrcMessage());
            m_log.debug("urc cb string is " + urcExtCbEvent.getUrcMessage());            
                    
            if (urcExtCbClass == null)
            {
            	m_log.error("Cannot create JRC_Urc_Extended_Cb instance !!");
            	// The flushed event reaches the end handler, so the state still returns to idle.
            	c.JRC_PostEvent(new JRC_Event_URC_FLUSHED_IND());
            }
            else
            {
            	urcExtCbClass.doAction(c, urcExtCbEvent.getUrcMessage());
            }
     
            return JRC_EventHandler.Result.XRET_PROCESSED;
        }
    };
    

    private final JRC_EventHandler JRC_Event_On_E_Urc_CB_End_IND = new JRC_EventHandler()
    {
        public JRC_EventHandler.Result handleJrcEvent(JRC_Context c, JRC_Event e)
        {
        	JRC_Factory.getInstance().setCommandLineIdle(c);
            // A failed re-enable is only logged, and idle is still entered.
            if (!JRC_Factory.getInstance().enableScanner(c))
            {
            	m_log.error("ERROR - scanner could not be enabled again");
            }                  
            // new state
            c.JRC_SetState( c.JRC_GetIdleState() );
            
            return JRC_EventHandler.Result.XRET_PROCESSED;
        }
    };
    
  private final JRC_StateTransition[] m_stt =
  {
    new JRC_StateTransition(JRC_EventId.E_URC_CALLBACK_PROCESSING_IND, JRC_Event_On_E_Urc_CB_Processing_IND),
    new JRC_StateTransition(JRC_EventId.E_JRC_URC_FLUSHED_IND, JRC_Event_On_E_Urc_CB_End_IND)
  };

  public JRC_State_WaitForUrcCallBackEndState(JRC_Context c)
  {
    super(c, c.JRC_GetIdleState());
  }
  
  public JRC_StateTransition[] getStateTransitionTable()
  {
    return m_stt;
  }
  
}

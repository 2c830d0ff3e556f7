/*
 * Sends a fixed list of AT commands through an IAtManager, either the whole list or one entry by
 * index, and keeps each response in the slot matching its command. hasRun reports a send that
 * finished without exception. The manager can optionally be released after every execute, even one
 * that failed.
 */
package fi.elvelix.a1.system.at;

import fi.elvelix.a1.system.utils.IExecuteInt;

public class AtListSender implements IExecuteInt {
	String m_atCommands[];
	String m_responses[];
	private boolean m_hasRun;
	private IAtManager m_at;
	private boolean m_releaseManagerAfterDone=false;
	
	public final static int SEND_ALL = -1;
	
	public AtListSender(String cmds[],IAtManager am){
		m_at = am;
		m_atCommands = cmds;
		m_responses = new String[m_atCommands.length];
	}
	
	public boolean hasRun(){
		return m_hasRun;
	}
	public void clearRunStatus(){
		m_hasRun=false;
	}
	public String[] getResponses(){
		return m_responses;
	}
	public String[] getCommands(){
		return m_atCommands;
	}
	
	public void execute(int cmd) {
		if(m_atCommands==null)
			return;
		if(m_at == null)
			return;
		try {
			// Any negative index, not only SEND_ALL, sends the whole list and replaces the
			// response array. With five commands, index 2 fills only slot 2, while index 7 sends
			// nothing yet still marks the run.
			if(cmd<0){ 
				// Run all at commands at specific state.
				m_responses = m_at.sendAt(m_atCommands);
			} else if(cmd < m_atCommands.length){ 
				// Run only one command, put the response to the corresponding entry
				m_responses[cmd] = m_at.sendAt(m_atCommands[cmd]);
			}
			m_hasRun = true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (m_releaseManagerAfterDone) {
				System.out.println("[AT]: Warning: Releasing an AT manager.");
				m_at.release();
			}
		}
	}
	
	public IAtSender getAt(){
		return m_at;
	}
	
	public void enableReleasingManagerAfterDone(boolean release){
		m_releaseManagerAfterDone=release;
	}
}

package com.galsatia.jrc.jhsm;

/**
 * Keeps the top state and the current innermost state; init must run before dispatchEvent or
 * transitions, or m_curState is null.
 */
public class Hsm {
	private State m_topState = null;
	private State m_curState = null;
	
	public State getTopStateState() {
		return (m_topState);
	}

	public State getCurrentState() {
		return (m_curState);
	}
	
	public void init(State topState) {
		m_topState = topState;
		setCurrentState(m_topState);
	}

	/**
	 * sets the current state and follows the initial transitions down to the innermost state
	 * @param state
	 */
	public void setCurrentState(State state) {
		m_curState = state;
		State s = null;

		// Each fireInit result is entered in turn until one returns null, so the current state
		// always ends at a leaf; the state passed in is not entered here.
		while ((s = m_curState.fireInit()) != null) {

		    m_curState = s;
		    m_curState.enter();
		}
	}
	
	/**
	 * passes the event up the state hierarchy until no state returns a further handler
	 * @param event
	 */
	public void dispatchEvent(Event event) {
		// events not handled by any state are not tracked
		State state = m_curState;
		// The loop ends only when a handler returns null; a state that keeps returning a handler
		// loops forever.
		do {
			state = state.fireEvent(event);
		}
		while (state != null);
	}
}

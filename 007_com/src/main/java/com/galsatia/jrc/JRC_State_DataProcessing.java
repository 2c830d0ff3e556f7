package com.galsatia.jrc;

/*
 * Abstract class just for class hierarchy.
 */
public abstract class JRC_State_DataProcessing extends JRC_State {

	/**
	 * @param context - JRC context
	 */
	public JRC_State_DataProcessing(JRC_Context context) {
		// The data-mode state is the super state, so events these states leave unhandled go to
		// data mode.
		super(context, context.JRC_GetDataModeState());
	}
}

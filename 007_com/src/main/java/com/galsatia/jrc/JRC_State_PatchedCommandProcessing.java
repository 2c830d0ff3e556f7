package com.galsatia.jrc;

/**
 * The Class JRC_State_PatchedCommandProcessing.
 */
public abstract class  JRC_State_PatchedCommandProcessing 
        extends  JRC_State
        {
        
	/**
	 * Instantiates a new jRC patched command processing.
	 *
	 * @param ctx the ctx
	 */
        public JRC_State_PatchedCommandProcessing( JRC_Context ctx )
                {    
                // Parent is the context's AT command run state, so unhandled events fall through
                // to it.
                super( ctx, ctx.JRC_GetAtCmdRunState( ) );
                }
        
        };

/*
 * Checked exception of the patched-command code, thrown for a handler without a continue state, a
 * failed string conversion, or a transmit whose state and event don't match the patch's status.
 */
package com.galsatia.jrc;

//---------------------------------------------------------------
// Purpose: CMD patch exception
//
//---------------------------------------------------------------

public class JRC_PatchedCommandException extends Exception 
{
    //---------------------------------------------------------------
    // constructors
    //---------------------------------------------------------------

	public JRC_PatchedCommandException()
	{
		super();
	}
    
    public JRC_PatchedCommandException(String msg)
    {
        super(msg);
    }
}

package com.galsatia.jrc;

/**
 * The <code>JRC_CommandTableImpl</code> class defines the command table of
 * the implementation
 * @see JRC_CommandTable  
 */

public class JRC_CommandTableImpl extends JRC_CommandTable
{
}

package com.galsatia.jrc;

/**
 * base class for a URC
 */
abstract class JRC_UrcBase extends JRC_Activity
{
	/**
	 * Type and both policies are checked in the constructor and always set there.
	 */
	private JRC_UrcType m_type;

    private int m_bufferPolicy;
    private int m_nonIdlePolicy;
	private int m_urc_id;
    
    protected JRC_UrcBase( JRC_UrcType type, int bufferPolicy, int nonIdlePolicy )
    {
    	if( type == null )
    	{
    		throw new NullPointerException( "no URC type given" );
    	}
    	// At least one HOLD bit must be set; the exception type is NullPointerException.
    	if( (bufferPolicy & JRC_UrcBufferPolicy.HOLD_MASK) == 0 )
    	{
    		throw new NullPointerException( "incorrect URC buffer policy given" );
    	}
    	if( (nonIdlePolicy & JRC_UrcNonIdlePolicy.IDLE_MASK) == 0 )
    	{
    		throw new NullPointerException( "incorrect URC non-idle policy given" );
    	}
    	
    	m_type = type;
    	m_bufferPolicy   = bufferPolicy;
    	m_nonIdlePolicy = nonIdlePolicy;
		
		/*
		 * generate an id from the policies.
		 * in case of ^SYSSTART generate a fixed id
		 */
		if( m_type.getUrcName().equals( "^SYSSTART" ) )
		{
			m_urc_id = 0x0;
		}
		else
		{
			// Buffer policy goes in the upper nibble and non-idle policy in the lower, e.g.
			// HOLD_LAST with IN_BAND gives 0x22.
			m_urc_id  = (m_bufferPolicy * 0x10);
			m_urc_id += m_nonIdlePolicy;
		}
	}
	
	public int getUrcId( )
	{
		return m_urc_id;
	}
    
    protected JRC_UrcBase( String typeName, int bufferPolicy, int nonIdlePolicy )
    {
    	this( new JRC_UrcType( typeName ), bufferPolicy, nonIdlePolicy );
    }

    protected JRC_UrcBase( String[] names, int bufferPolicy, int nonIdlePolicy )
    {
    	this( new JRC_UrcType( names ), bufferPolicy, nonIdlePolicy );
    }
    
    /**
     * get the URC type of this URC
     * @return
     * 		Type of this URC (only the 'standard' name, not the response name)
     */
    public final JRC_UrcType getUrcType( )
    {
    	return m_type;
    }
    
    public final int getBufferPolicy( )
    {
    	return m_bufferPolicy;
    }
    
    final int getNonIdlePolicy( )
    {
    	return m_nonIdlePolicy;
    }
    
   
	/**
	 * Getter for the name of an URC
	 *
	 * @return	String		Name of the URC without any type of specification
	 */
	public String getName( )
	{
		return this.m_type.getUrcName();
	}

    /**
     * enable or disable an URC globally
     * 
     * @param enable
     * 		<b>true</b>: enable URC, <b>false</b>: disable URC
     * @param ctx
     * 		Context for which the settings shall be changed.
     */
    public final void setUrcEnable( boolean enable, JRC_Context ctx )
    {
        JRC_UrcManager.getInstance().setUrcEnable( enable, m_type, ctx );
    }

    /**
     * enable or disable an URC for all contexts
     * 
     * @param enable
     * 		<b>true</b>: enable URC, <b>false</b>: disable URC
     */
    public final void setUrcEnableAll( boolean enable )
    {
        JRC_UrcManager.getInstance().setUrcEnableAll( enable, m_type );
    }
    
    /**
     * check if URC enabled for provided context
     * 
     * @param ctx
     * 		Context for which the information shall be retrieved.
     * @return	<b>true</b>: URC is globally enabled, <b>false</b>: URC is globally disabled
     */
    public final boolean isEnabled( JRC_Context ctx )
    {
        return getUrcType().isEnabled( ctx );
    }
    
    /**
     * check if URC enabled for all contexts
     * 
     * @return	<b>true</b>: URC is globally enabled, <b>false</b>: URC is globally disabled
     */
    public final boolean isAllEnabled( )
    {
        // Returns true when no context is connected.
        JRC_Context[] contexts = JRC_Context.getAllConnectedContexts();
        for( int ctxIndex = 0 ; ctxIndex < contexts.length ; ctxIndex++ )
        {
            JRC_Context ctx = contexts[ctxIndex];
            if( ! getUrcType().isEnabled( ctx ) )
            {
                return false;
            }
       }
        return true;
    }
    
}

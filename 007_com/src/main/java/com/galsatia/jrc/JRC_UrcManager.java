package com.galsatia.jrc;

/**
 * The UrcManager allows to control which URC may be send to which context.
 */
public class JRC_UrcManager
{
	//
	//   Singleton
	//
	private static JRC_UrcManager m_singleton = new JRC_UrcManager();
	
	private JRC_UrcManager( )
	{
	}

	public static JRC_UrcManager getInstance()
	{
		return m_singleton;
	}
	
	/**
	 * sends an URC to all contexts where this type is enabled
	 * 
	 * @param urcBuffer
	 *            Content of the URC
	 * @return 0 if Ok, -1 otherwise
	 */
	int generate(JRC_Urc urc, String urcBuffer)
	{
		// Returns -1 if any context fails or is skipped, including when the type is disabled
		// there.
		int result = 0;
		JRC_Context[] contexts = JRC_Context.getAllConnectedContexts();
		for (int ctxIndex = 0; ctxIndex < contexts.length; ctxIndex++)
		{
			JRC_Context ctx = contexts[ctxIndex];
			if (generate(urc, urcBuffer, ctx) == -1)
			{
				result = -1;
			}
		}
		return result;
	}

	
	/**
	 * sends an URC to the given contexts
	 * 
	 * @param urcBuffer
	 *            Content of the URC
	 * @return 0 if Ok, -1 otherwise
	 */
	int generate(JRC_Urc urc, String urcBuffer, JRC_Context ctx)
	{
		// send message if buffer is not empty
		if ((urcBuffer != null) && (!"".equals(urcBuffer)))
		{
			if (urc.getUrcType().isEnabled(ctx))
			{
				// Assumes the UTA factory and I/O device; any other kind throws
				// ClassCastException.
				JRC_Factory_UTA factoryUTA = (JRC_Factory_UTA) JRC_Factory.getInstance();

				int contextId = ((JRC_IoDevice_UTA) ctx.getIoDevice()).getContextId();
				return factoryUTA.sendUrc(urc, urcBuffer, contextId);
			}
		}
		return -1;
	}


	/**
	 * Enable or disable an URC globally for a certain context.
	 * 
	 * @param enable
	 *            <b>true</b>: enable URC, <b>false</b>: disable URC
	 * @param type
	 *            Type of URC for which the settings shall be changed.
	 * @param ctx
	 *            Context for which the settings shall be changed.
	 */
	public void setUrcEnable(boolean enable, JRC_UrcType type, JRC_Context ctx)
	{
		JRC_UrcEnabledList enabledUrcs = ctx.getUrcEnabledList();
		enabledUrcs.setUrcEnable(enable, type);
	}


	/**
	 * Enable or disable an URC globally for all contexts.
	 * 
	 * @param enable
	 *            <b>true</b>: enable URC, <b>false</b>: disable URC
	 * @param type
	 *            Type of URC for which the settings shall be changed.
	 */
	public void setUrcEnableAll(boolean enable, JRC_UrcType type)
	{
		JRC_Context[] contexts = JRC_Context.getAllConnectedContexts();
		for (int ctxIndex = 0; ctxIndex < contexts.length; ctxIndex++)
		{
			JRC_Context ctx = contexts[ctxIndex];
			setUrcEnable(enable, type, ctx);
		}
	}


	/**
	 * Checks if an URC gets send
	 * 
	 * @param type
	 *            Type of URC for which the information shall be retrieved.
	 * @param ctx
	 *            Context for which the information shall be retrieved.
	 * @return <b>true</b>: URC is globally enabled, <b>false</b>: URC is globally disabled
	 */
	public boolean isEnabled(JRC_Context ctx, JRC_UrcType type)
	{
		return type.isEnabled(ctx);
	}

}

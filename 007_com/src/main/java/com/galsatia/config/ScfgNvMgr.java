package com.galsatia.config;

import com.sun.j2me.security.AccessController;

//
// API to access NV-values which are configured with the SCFG AT-command
//
// To use the API, the permission "com.galsatia.uta *" is required.
//

public class ScfgNvMgr
{
	public ScfgNvMgr()
	{
		// The permission is checked only here; the getters perform no check of their own.
		AccessController.checkPermission("com.galsatia.uta *");
	}


	public int getUrcRinglineActiveTime()
	{
		return getUrcRinglineActiveTime0();
	}


	public int getUrcRingline(int index)
	{
		return getUrcRingline0(index);
	}


	private native static int getUrcRinglineActiveTime0();
	private native static int getUrcRingline0(int index);
}

/*
 * Static factory for the extended AMS APIs: the installer comes from AppInstallerExtImpl, and the
 * task manager from a creator callback that wraps the given MidpTaskManagerInterface in
 * TaskManagerExtImpl.
 */
package com.sun.ams;

import com.sun.midp.ams.MidpTaskManagerInterface;

public class AmsFactoryExt {
    public static AppInstallerExt getAppInstallerExt() throws SecurityException {
    	return AppInstallerExtImpl.getInstance();
    }
	
	public static TaskManagerExt getTaskManagerExt() throws UnsupportedServiceException, SecurityException {
    	return (TaskManagerExt) TaskManagerExtImpl.getInstance(new TaskManagerHelperImpl.TaskManagerHelperImplCreator() {
			public TaskManagerHelperImpl create(MidpTaskManagerInterface tmh) {
				return new TaskManagerExtImpl(tmh);
			}});
    }
}

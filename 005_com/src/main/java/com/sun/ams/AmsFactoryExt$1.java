/*
 * Lets the task manager factory build a TaskManagerExtImpl around the given task-manager
 * interface.
 */
package com.sun.ams;

import com.sun.midp.ams.MidpTaskManagerInterface;

final class AmsFactoryExt$1
    implements TaskManagerHelperImpl.TaskManagerHelperImplCreator {
    
	public TaskManagerHelperImpl create(MidpTaskManagerInterface helper) {
	    return new TaskManagerExtImpl(helper);
	}
}

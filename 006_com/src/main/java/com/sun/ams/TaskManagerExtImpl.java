/*
 * Adds starting a MIDlet by suite name and author to TaskManagerHelperImpl.
 */
package com.sun.ams;

import com.sun.midp.ams.MidletInfo;
import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.ams.MidpTaskManagerInterface;

import java.io.IOException;

public class TaskManagerExtImpl extends TaskManagerHelperImpl implements TaskManagerExt {

	protected TaskManagerExtImpl(MidpTaskManagerInterface helper) {
		super(helper);
	}

	/**
	 * Looks up the suite ID from author and name, starts the class there at the given priority,
	 * and wraps the result with the inherited getTaskInfo. A null info or an IOException yields
	 * null.
	 */
	public TaskInfo startTask(final String suiteName, final String suiteAuthor, String className, int priority) {
		try {
			MidpSuiteStoreHelper msh = new MidpSuiteStoreHelper();
			final int suiteID = msh.getSuiteID(suiteAuthor, suiteName); 
			MidletInfo info = helper.startMidlet(suiteID, className, priority);
			if(null == info) {
				return null;
			} else {
				return getTaskInfo(info);
			}
		} catch (IOException e) {
			return null;
		}
	}
}

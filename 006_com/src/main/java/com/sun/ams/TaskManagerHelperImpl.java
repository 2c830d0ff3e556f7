/*
 * Tracks running midlets as TaskInfoImpl objects cached in one shared vector and backed by a
 * MidpTaskManagerInterface helper. getTaskInfo keys each entry by suite ID plus class name, so
 * start, foreground, current and list queries all return the same shared objects. loadTasks
 * rebuilds the cache from the helper's midlet list. notifyUpdate and notifyFinish, called back by
 * the helper, update or drop entries and pass the event to the registered TaskManagerListener. The
 * tasks vector is guarded by the instance lock, and the instance itself is cached through a weak
 * reference.
 */
package com.sun.ams;

import com.sun.midp.ams.MidletInfo;
import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.ams.MidpTaskManagerClient;
import com.sun.midp.ams.MidpTaskManagerHelper;
import com.sun.midp.ams.MidpTaskManagerInterface;
import com.sun.midp.ams.MidpTaskManagerListener;
import com.sun.midp.ams.VMUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

class TaskManagerHelperImpl implements TaskManager, MidpTaskManagerListener {
	protected interface TaskManagerHelperImplCreator {
		TaskManagerHelperImpl create(MidpTaskManagerInterface helper);
	}

	MidpTaskManagerInterface helper;

	private Vector tasks;

	private TaskManagerListener listener;

	private static WeakReference singleton;

	public static TaskManagerHelperImpl getInstance()
			throws UnsupportedServiceException {
		return getInstance(null);
	}
	
	public static TaskManagerHelperImpl getInstance(
			TaskManagerHelperImplCreator creator)
			throws UnsupportedServiceException {
		// The trust check runs before the cached instance is looked up, so every caller is
		// checked, even on a cache hit.
		AMSSecurityHelper.checkIsTrusted();
		TaskManagerHelperImpl taskManager = null;
		if (null != singleton) {
			taskManager = (TaskManagerHelperImpl) singleton.get();
		}
		if (null != taskManager) {
			return taskManager;
		}
		try {
			Object helperObj;
			// A local helper is made inside the AMS isolate and a client anywhere else; an
			// IOException from either constructor becomes UnsupportedServiceException.
			if (VMUtils.getIsolateId() == VMUtils.getAmsIsolateId()) {
				helperObj = new MidpTaskManagerHelper();
			} else {
				helperObj = new MidpTaskManagerClient();
			}
			if (creator == null) {
				taskManager = new TaskManagerHelperImpl(
						(MidpTaskManagerInterface) helperObj);
			} else {
				taskManager = creator
						.create((MidpTaskManagerInterface) helperObj);
			}
			// Held only weakly, so once no caller keeps the instance, a later call builds a new
			// one with a new helper.
			singleton = new WeakReference(taskManager);
			return taskManager;
		} catch (IOException ex) {
			throw new UnsupportedServiceException(
					"Task manager service is not started");
		}
	}

	protected TaskManagerHelperImpl(MidpTaskManagerInterface helper) {
		tasks = new Vector(VMUtils.getMaxIsolates());
		this.helper = helper;
	}

	public TaskInfo startTask(String vendor, String suite, String midlet) {
		MidpSuiteStoreHelper midpSuiteStoreHelper = new MidpSuiteStoreHelper();
		int suiteID = midpSuiteStoreHelper.getSuiteID(vendor, suite);
		// The entry is registered before the start call so it can be taken out again if the start
		// fails; the caller then gets null and no stale entry remains.
		TaskInfoImpl tInfo = getTaskInfo(new MidletInfo(suiteID, midlet));
		try {
			helper.startMidlet(suiteID, midlet);
		} catch (IOException e) {
			synchronized (this) {
				tasks.removeElement(tInfo);
			}
			return null;
		}
		return tInfo;
	}

	public TaskInfo getForegroundTask() {
		try {
			MidletInfo mdlt = helper.getForegroundMidlet();
			return getTaskInfo(mdlt);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The first entry matching both suite ID and class name is reused; otherwise a new one is
	 * appended. A null midlet yields null.
	 */
	protected synchronized TaskInfoImpl getTaskInfo(MidletInfo mdlt) {
		if (mdlt == null) {
			return null;
		}
		for (Enumeration i = tasks.elements(); i.hasMoreElements();) {
			TaskInfoImpl tInfo = (TaskInfoImpl) i.nextElement();
			if (tInfo.suiteID == mdlt.suiteID
					&& tInfo.className.equals(mdlt.className)) {
				return tInfo;
			}
		}
		TaskInfoImpl tInfo;
		tInfo = new TaskInfoImpl(mdlt, helper);
		tasks.addElement(tInfo);
		return tInfo;
	}

	public TaskInfo[] getTaskList(boolean visible) {
		loadTasks();
		Vector tis_vec;
		synchronized (this) {
			tis_vec = tasks;
		}
		Enumeration elements = tis_vec.elements();
		Vector filtered = new Vector(tis_vec.size());
		while (elements.hasMoreElements()) {
			TaskInfoImpl tii = (TaskInfoImpl) elements.nextElement();
			// Entries with suite ID -1 are left out unless visible is true.
			if (tii.suiteID == -1 && !visible) {
				continue;
			}
			filtered.addElement(tii);
		}
		TaskInfo[] tis = new TaskInfo[filtered.size()];
		filtered.copyInto(tis);
		return tis;
	}

	private void loadTasks() {
		try {
			MidletInfo[] tis = helper.getMidletList();
			if (null == tis) {
				return;
			}
			Vector new_tasks = new Vector(tis.length);
			// getTaskInfo may add misses to the old vector, but the whole vector is then replaced,
			// so entries absent from the helper's list are dropped. On an IOException or a null
			// list the cache stays unchanged.
			synchronized (this) {
				for (int i = 0; i < tis.length; i++) {
					TaskInfoImpl tInfo = getTaskInfo(tis[i]);
					tInfo.status = tis[i].status;
					new_tasks.addElement(tInfo);
				}
				tasks = new_tasks;
			}
		} catch (IOException e) {
		}
	}

	public TaskInfo getCurrentTask() {
		return getTaskInfo(helper.getCurrentMidlet());
	}

	public void setStatusListener(TaskManagerListener l) {
		// The helper registration changes only when the listener goes between null and non-null,
		// so swapping one listener for another never registers twice.
		if (l == null) {
			if (listener != null) {
				helper.removeListener(this);
			}
			listener = null;
			return;
		}
		if (listener == null) {
			helper.addListener(this);
		}
		listener = l;
		return;
	}

	public void notifyUpdate(MidletInfo mInfo) {
		TaskInfoImpl tInfo;
		synchronized (this) {
			tInfo = getTaskInfo(mInfo);
			tInfo.status = mInfo.status;
		}
		// Reading the field into a local keeps a concurrent null assignment from causing a
		// NullPointerException. Events for suite ID -1 are not reported, and errors thrown by the
		// listener are swallowed.
		TaskManagerListener listener = this.listener;
		if (null != listener) {
			try {
				if (mInfo.suiteID != -1) {
					listener.notifyStatusUpdate(tInfo, mInfo.status);
				}
			} catch (Throwable z) {
			}
		}
	}

	public void notifyFinish(MidletInfo mInfo, int midletStatus) {
		TaskInfoImpl tInfo;
		synchronized (this) {
			tInfo = getTaskInfo(mInfo);
			tasks.removeElement(tInfo);
		}

		TaskManagerListener listener = this.listener;
		if (null != listener) {
			try {
				if (mInfo.suiteID != -1) {
					listener.notifyTaskStopped(tInfo, midletStatus);
				}
			} catch (Throwable z) {
			}
		}
	}
}

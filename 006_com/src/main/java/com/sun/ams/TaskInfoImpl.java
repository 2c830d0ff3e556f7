/*
 * Wraps one MIDlet, identified by suite ID and class name, and routes control and query calls
 * through a MidpTaskManagerInterface. The status is copied once at construction and never
 * refreshed, while priority and heap use are fetched afresh on each call.
 */
package com.sun.ams;

import com.sun.midp.ams.MidletInfo;
import com.sun.midp.ams.MidpTaskManagerInterface;
import com.sun.midp.main.RuntimeInfo;

import java.io.IOException;

class TaskInfoImpl implements TaskInfo {

	String className;
	int suiteID;
	int status;

	private MidpTaskManagerInterface helper;
	
	int checkCount;
	
	TaskInfoImpl(MidletInfo info, MidpTaskManagerInterface helper) {
		this.className = info.className;
		this.suiteID = info.suiteID;
		this.status = info.status;
		this.helper = helper;
	}

	public String getClassName() {
		return className;
	}

	public SuiteInfo getSuiteInfo() {
		return SuiteStoreManagerImpl.getSuiteInfo(suiteID);
	}

	/**
	 * The control methods share one pattern: they forward suiteID and className to the helper and
	 * report an IOException as false.
	 */
	public boolean stopTask() {
		try {
			return helper.stopMidlet(suiteID, className);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean pauseTask() {
		try {
			return helper.pauseMidlet(suiteID, className);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean resumeTask() {
		try {
			return helper.resumeMidlet(suiteID, className);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean setForegroundTask() {
		try {
			return helper.setForegroundMidlet(suiteID, className);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean setPriority(int priority) throws IllegalArgumentException {
		// Accepts 1 to 10 inclusive; 0 or 11 throws before the helper is called.
		if(priority < 1 || priority > 10) {
			throw new IllegalArgumentException();
		}
		
		try {
			return helper.setPriority(suiteID, className, priority);
		} catch (IOException e) {
			return false;
		}
	}

	public int getPriority() {
		try {
			RuntimeInfo info = helper.getMidletInfo(suiteID, className);
			// A null runtime info is reported as IllegalStateException, while an IOException
			// yields -1; getHeapUse does the same.
			if(info == null) {
				throw new IllegalStateException();
			}
			return info.priority;
		} catch (IOException e) {
			return -1;
		}
	}

	public int getHeapUse() {
		try {
			RuntimeInfo info = helper.getMidletInfo(suiteID, className);
			if(info == null) {
				throw new IllegalStateException();
			}
			return info.usedMemory;
		} catch (IOException e) {
			return -1;
		}
	}

	public int getStatus() {
		return status;
	}
	
	public int hashCode() {
		// Identity is className plus suiteID, matching equals. Status and helper are ignored, so
		// two snapshots of the same MIDlet are equal.
		return this.className.hashCode() + this.suiteID;
	}
	
	public boolean equals(Object o) {
		if(!(o instanceof TaskInfoImpl)) {
			return false;
		}
		if(	this.className.equals(((TaskInfoImpl)o).className) && 
				this.suiteID == ((TaskInfoImpl)o).suiteID) {
			return true;
		} else {
			return false;
		}
	}
	
}

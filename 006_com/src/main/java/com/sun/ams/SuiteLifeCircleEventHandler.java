package com.sun.ams;

import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.installer.InstallationProgressEventConsumer;
import com.sun.midp.midletsuite.StorageActionListener;
import com.sun.midp.midletsuite.SuiteProperties;

/**
 * Turns installer and suite storage events into calls of a SuiteStoreListener.
 */
class SuiteLifeCircleEventHandler implements InstallationProgressEventConsumer.Listener,
		StorageActionListener.Listener {
	private SuiteStoreListener listener;
	private MidpSuiteStoreHelper helper;

	private SuiteLifeCircleEventHandler(SuiteStoreListener listener, MidpSuiteStoreHelper helper) {
		this.listener = listener;
		this.helper = helper;
	}

	/**
	 * Each listener gets its own handler; the helper is handed on to every AppSuiteImpl it makes.
	 */
	static SuiteLifeCircleEventHandler createInstance(SuiteStoreListener listener, MidpSuiteStoreHelper helper) {
		return new SuiteLifeCircleEventHandler(listener, helper);
	}

	public void suiteInstalled(SuiteProperties suite) {
		// Built from the event's properties, so their suite id is kept with the object.
		listener.notifySuiteInstalled(new AppSuiteImpl(suite, helper));
	}

	public void suiteRemoved(SuiteProperties suite) {
		// The suite is gone from the store, so getID falls back to the id from the event.
		listener.notifySuiteRemoved(new AppSuiteImpl(suite, helper));
	}
}

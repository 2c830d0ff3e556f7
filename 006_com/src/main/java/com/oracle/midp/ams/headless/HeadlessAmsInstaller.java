package com.oracle.midp.ams.headless;

import com.oracle.midp.cli.OutputWriter;
import com.sun.ams.AmsFactory;
import com.sun.ams.AppInstaller;
import com.sun.ams.AppSuite;
import com.sun.ams.SuiteInfo;
import com.sun.ams.SuiteNotFoundException;
import com.sun.ams.SuiteStoreManager;

/* AMS installer interface for headless AMS
 */
public class HeadlessAmsInstaller {

    private SuiteStoreManager storeManager;

    /**
     * Created eagerly, so the store manager is taken from HeadlessAmsHelper when this class loads.
     */
    private static HeadlessAmsInstaller _instance = new HeadlessAmsInstaller();

    /**
     * The progress listener is given this lock and is expected to notify it when installation
     * ends.
     */
    final Object notifier; /* Objects used to lock the thread. */

    /** Constructor **/
    private HeadlessAmsInstaller() {
    	notifier = new Object();
        storeManager = HeadlessAmsHelper.getInstance().getStoreManager();
    }

    public static HeadlessAmsInstaller getInstance() {
        return _instance;
    }

    /**
     * Install a midlet suite.
     * @param url the URL of a MIDlet suite distribution (JAD or JAR)
     * @param  out <code>OutputWriter</code> to use to output results
     * @param  update <code>boolean</code> whether this is an update
     * @return <code>boolean</code> true if install is successful; otherwise, false;
     */
    public boolean installMidlet(String url, OutputWriter out,
    		boolean update) {
    	return installMidlet(url, out, update, null);
    }
    
    /**
     * Install a midlet suite.
     * @param url the URL of a MIDlet suite distribution (JAD or JAR)
     * @param  out <code>OutputWriter</code> to use to output results
     * @param  update <code>boolean</code> whether this is an update
     * @param  cred <code>String</code> to override userid and password (id:password)
     * @return <code>boolean</code> true if install is successful; otherwise, false;
     */
    public boolean installMidlet(String url, OutputWriter out,
    		boolean update, String cred) {

    	try {
    		String msgHeader = null;
    		// The header prefix tells output consumers whether this was an update or an install.
    		if (update) msgHeader = "<<ams-update,";
    		else msgHeader = "<<ams-install,";
    		
	    	// Matched by download URL; an existing suite only changes the message, not the install
	    	// path.
	    	if (checkInstalled(url)) {
	    		msgHeader += "update existing midlet,";
	    		out.line(msgHeader + url);
	    	} else {
	    		msgHeader += "start install,";
	    		out.line(msgHeader + url);
	    	}

	    	AppInstaller installer = AmsFactory.getAppInstaller();

	    	final HeadlessAmsInstallerProgressListener progressListener = new HeadlessAmsInstallerProgressListener(installer, out, update, notifier);

	    	if (null != cred) {
	    		// Credentials use the form id:password; text without a colon is ignored, and
	    		// either side may be empty.
	    		int indexAt = cred.indexOf(':');
	    		if(indexAt != -1) {
	    			if(indexAt > 0) {
	    				progressListener.setID(cred.substring(0, indexAt).trim());
	    			}
	    			if(indexAt+1 <cred.length()) {
	    				progressListener.setPassword(cred.substring(indexAt+1).trim());
	    			}
	    		}
	    	}
	    	
	    	SuiteInfo suiteInfo = installer.initialize(url, progressListener);
	    	progressListener.setSuiteInfo(suiteInfo);
    		// start() is called while holding the lock so a completion notify cannot arrive before
    		// wait() begins.
    		synchronized (notifier) {
	    		installer.start();
	            notifier.wait();
    		}
    		// True means the installer signalled completion, not that the install succeeded.
    		return true;
    	} catch (Exception e) {
    		// Any failure, including an interrupted wait, is reported as false with no message.
    		return false;
    	}
    }

    public boolean checkInstalled(String suite, String version) {
    	SuiteInfo suiteInfo = storeManager.getSuiteInfo(suite, version);
		if (suiteInfo == null) {
			return false;
		} else {
			return true;
		}
    }
    
    public boolean checkInstalled(SuiteInfo si) {
    	// The lookup key is the vendor and the suite name.
    	SuiteInfo suiteInfo = storeManager.getSuiteInfo(
    			si.getVendor(), si.getName());
    	if (suiteInfo == null) {
			return false;
		} else {
			return true;
		}
    }
    
    public boolean checkInstalled(String downloadurl) {
    	boolean installed = false;
    	AppSuite[] suites = storeManager.getAppSuites();
    	for(int i = 0; i<suites.length; i++) {
    		// Suites that disappear mid-scan are skipped rather than ending the search.
    		try {
    			if (suites[i].getDownloadUrl().equals(downloadurl)) {
    				installed = true;
    				break;
    			}
    		} catch (SuiteNotFoundException e) {
    		}
    	}
    	return installed;
    }
}

package com.sun.ams;

import com.sun.j2me.security.AccessController;
import com.sun.j2me.security.PrivilegedAction;
import com.sun.midp.ams.MidpSuiteStoreHelper;
import com.sun.midp.installer.InstallationProgressEventConsumer;
import com.sun.midp.midletsuite.StorageActionListener;
import com.sun.midp.midletsuite.SuiteProperties;

/**
 * Gives read access to the suite store and passes install and storage events to a single listener.
 */
class SuiteStoreManagerImpl implements SuiteStoreManager {
    /** Helper for collecting data from the suite store */
	private MidpSuiteStoreHelper helper;
    /** Event deliver mechanism to installer status events */
	private InstallationProgressEventConsumer progressNotifier;
    /** Event deliver mechanism to suite storage status events */
	private StorageActionListener storageActionNotifier;
    /** Event handler for installer and suite storage status */
	private SuiteLifeCircleEventHandler listener;
    
    /**
     * Returns a new instance of this manager.  This
     * method checks security permissions, and it should be invoked <em>before
     * potentially unsecure APIs are invoked natively</em>.      
     */
    static SuiteStoreManagerImpl getInstance() {
        // Checks trust before any notifier is obtained.
        AMSSecurityHelper.checkIsTrusted();                                               
    	// Both notifier singletons are fetched with privileges, because a caller that passed the
    	// trust check may still lack the needed permissions.
    	InstallationProgressEventConsumer pnConsumer = 
           (InstallationProgressEventConsumer) AccessController.doPrivileged(
                   new PrivilegedAction() {
                       public Object run(){ 
                    	   return InstallationProgressEventConsumer.getInstance(); 
                       }
                   });
    	
    	StorageActionListener sActionNotifier = 
           (StorageActionListener) AccessController.doPrivileged(
                   new PrivilegedAction() {
                       public Object run(){ 
                    	   return  StorageActionListener.getInstance(); 
                       }
                   });

    	return new SuiteStoreManagerImpl(pnConsumer, sActionNotifier);
    }
    
    /**
     * Creates a <code>SuiteStoreManagerImpl</code> with a reference
     * to an <code>InstallationProgressEventConsumer</code> and a reference to a 
     * <code>StorageActionListener</code>.
     * 
     * @param pn - <code>InstallationProgressEventConsumer</code> used for
     * installation progress event notification
     * @param sActionNotifier - <code>StorageActionListener</code> used for
     * storage <code>IO</code> event notification
     */
    private SuiteStoreManagerImpl(InstallationProgressEventConsumer pn, 
    								StorageActionListener sActionNotifier) {
    	this.progressNotifier = pn;
    	this.storageActionNotifier = sActionNotifier;
    	helper = new MidpSuiteStoreHelper();
    	listener = null;
    }
    
    /* (non-Javadoc)
     * @see com.sun.ams.SuiteStoreManager#getAppSuiteInfo(java.lang.String, java.lang.String)
     */
    public AppSuite getAppSuiteInfo(String vendorInfo, String suiteName) {
        // A suite id of 0 is taken to mean no installed suite matches the vendor and name.
        int suiteId = helper.getSuiteID(vendorInfo, suiteName);
        if (0 != suiteId) {
        	return new AppSuiteImpl(suiteName, vendorInfo, helper);
        }
                
        return null;
    }

    /* (non-Javadoc)
     * @see com.sun.ams.SuiteStoreManager#getSuites(int)
     */
    public SuiteInfo[] getSuites(int flags) {   	
    	// flag bits: 1 installed suites, 2 library suites, 4 link suites
    	SuiteInfo[] appSuites = ((flags & 1) != 0) ? getAppSuites() : new SuiteInfo[0];
    	SuiteInfo[] libSuites = ((flags & 2) != 0) ? getLibSuites() : new SuiteInfo[0];
    	SuiteInfo[] linkSuites = ((flags & 4) != 0) ? getLinkSuites() : new SuiteInfo[0];

    	SuiteInfo[] suites = new SuiteInfo[appSuites.length + libSuites.length + linkSuites.length];
    	
    	System.arraycopy(appSuites, 0, suites, 0, appSuites.length);
    	System.arraycopy(libSuites, 0, suites, appSuites.length, libSuites.length);
    	System.arraycopy(linkSuites, 0, suites, appSuites.length + libSuites.length, linkSuites.length);
        
        return suites;
    }

    /* (non-Javadoc)
     * @see com.sun.ams.SuiteStoreManager#getSuiteInfo(java.lang.String, java.lang.String)
     */
    public SuiteInfo getSuiteInfo(String vendorInfo, String name) {
    	return getAppSuiteInfo(vendorInfo, name);
    }

    /* (non-Javadoc)
     * @see com.sun.ams.SuiteStoreManager#getAppSuites()
     */
    public AppSuite[] getAppSuites() {
    	SuiteProperties[] props = helper.getInstalledSuites();
    	// A null answer from the store gives an empty array, not null.
    	AppSuiteImpl[] suites = new AppSuiteImpl[null == props ? 0 : props.length];
    	
    	for (int i = 0; i < suites.length; ++i) {
    		suites[i] = new AppSuiteImpl(props[i], helper);
    	}
    	
        return suites;
    }

    /* (non-Javadoc)
     * @see com.sun.ams.SuiteStoreManager#getLibSuites()
     */
    public LibSuite[] getLibSuites() {
        return new LibSuite[0];
    }

    /* (non-Javadoc)
     * @see com.sun.ams.SuiteStoreManager#getLinkSuites()
     */
    public SuiteInfo[] getLinkSuites() {
    	return new SuiteInfo[0];
    }

    /* (non-Javadoc)
     * @see com.sun.ams.SuiteStoreManager#setStatusListener(com.sun.ams.SuiteStoreListener)
     */
    public synchronized void setStatusListener(SuiteStoreListener ssl) {
    	if (null != this.listener) {
    		progressNotifier.removeListener(this.listener);
    		storageActionNotifier.removeListener(this.listener);
    	}
    	
    	if (null != ssl) {
            this.listener = SuiteLifeCircleEventHandler.createInstance(ssl, helper);
    		progressNotifier.addListener(this.listener);
    		storageActionNotifier.addListener(this.listener);
    	} else {
    		this.listener = null;
    	}
    }
    
    /**
     * Constructs a SuiteInfo from the given suiteId.
     * @param id - the suite id
     * @return the SuiteInfo for the given suite id
     */
    static AppSuite getSuiteInfo(int id) {
    	// Builds a new helper for each call, so no manager instance is needed.
    	MidpSuiteStoreHelper helper = new MidpSuiteStoreHelper();
    	
    	return new AppSuiteImpl(MidpSuiteStoreHelper.getSuiteProperty(id), helper); 
    }
}

package com.sun.ams;

import com.sun.midp.installer.MidpInstaller;

class AppInstallerExtImpl implements AppInstallerExt {
    /** MIDletSuite Installer implementation */
    private MidpInstaller installer;
    
    /**
     * Creates an instance of this class.  Security checks are
     * performed, so this factory method should be called before any
     * potentially-unsafe native operations.
     *
     * @return an AppInstallerExt object
     */
    static AppInstallerExt getInstance() {
        // Must run first so an untrusted caller fails before any installer is built.
        AMSSecurityHelper.checkIsTrusted();                                               
        return new AppInstallerExtImpl();
    }
    
    private AppInstallerExtImpl() {
    	installer = new MidpInstaller();
    }
    public SuiteInfo initialize(String url, AppInstallerProgressListener listener, String domain) {
    	// The domain is set before initialize so it is in effect while the suite is set up.
    	installer.setDomain(domain);
    	// The url is passed in the JAD position, with no JAR and no authorization key.
    	return installer.initialize(url, null, null, listener, false);
    }
    
    public void start() throws SecurityException {
    	installer.start();
    }
    public void cancel() {
    	installer.cancel();
    }
}

/*
 * Adapts the AppInstaller API onto a MidpInstaller, which does the installing. The factory runs
 * the trust check before any instance exists. The URL-only initialize overloads pick the JAD or
 * JAR argument slot from the URL suffix, and the jad/jar overloads pass both through. start and
 * cancel forward to the same installer.
 */
package com.sun.ams;

import com.sun.midp.installer.MidpInstaller;

class AppInstallerImpl implements AppInstaller {
    /** MIDletSuite Installer implementation */
    private MidpInstaller installer;
    
    /**
     * Creates an instance of this class.  Security checks are
     * performed, so this factory method should be called before any
     * potentially-unsafe native operations.
     *
     * @return an AppInstaller object
     */
    static AppInstaller getInstance() {
        AMSSecurityHelper.checkIsTrusted();                                               
        return new AppInstallerImpl();
    }
    
    private AppInstallerImpl() {
    	installer = new MidpInstaller();
    }

	public SuiteInfo initialize(String url, AppInstallerProgressListener listener) {
		// Goes through the key-taking overload with no key, so it gets the same suffix choice.
		return initialize(url, (byte[]) null, listener);
	}
	public SuiteInfo initialize(String url, AppInstallerProgressListener listener, boolean update) {
		// The suffix test ignores case: "App.JAR" is passed as the JAR with no JAD, while
		// "App.jad" or any other ending goes in the JAD slot.
		if(url.toLowerCase().endsWith(".jar")) {
			return installer.initialize(null, url, null, listener, update);
		}
		else {
			return installer.initialize(url, null, null, listener, update);
		}
	}

	public SuiteInfo initialize(String url, byte[] authorizationKey,
			AppInstallerProgressListener listener) {
		if(url.toLowerCase().endsWith(".jar")) {
			return installer.initialize(null, url, authorizationKey, listener);
		}
		else {
			return installer.initialize(url, null, authorizationKey, listener);
		}
	}

	public SuiteInfo initialize(String jad, String jar,
			AppInstallerProgressListener listener) {
		return installer.initialize(jad, jar, null, listener);
	}

	public SuiteInfo initialize(String jad, String jar, byte[] authorizationKey,
			AppInstallerProgressListener listener) {
		return installer.initialize(jad, jar, authorizationKey, listener);
	}

	public SuiteInfo initialize(SuiteInfo si, AppInstallerProgressListener listener)
			throws UnsupportedServiceException {
		// Installing from an existing SuiteInfo is not offered here; every call throws.
		throw new UnsupportedServiceException( null );
	}

	public void start() throws SecurityException {
		installer.start();
	}

	public void cancel() {
		installer.cancel();
	}

}

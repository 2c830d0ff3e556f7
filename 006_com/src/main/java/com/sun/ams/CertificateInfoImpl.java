package com.sun.ams;

import com.sun.j2me.security.AccessController;
import com.sun.j2me.security.PrivilegedAction;
import com.sun.midp.log.Logging;
import com.sun.midp.midlet.MIDletSuite;
import com.sun.midp.midletsuite.MIDletSuiteImpl;
import com.sun.midp.midletsuite.MIDletSuiteStorage;
import com.sun.midp.publickeystore.PublicKeyInfo;
import com.sun.midp.publickeystore.WebPublicKeyStore;

/**
 * Snapshot of one CA's keystore entry; only the enabled flag changes afterwards.
 */
public class CertificateInfoImpl implements CertificateInfo {

    /** Indicates the CA domain */
    private int domain;
    
    /** The name of the owner Certificate (CA) */
    private String owner;

    /** The earliest time of validity (ms since 1970) */
    private long notBefore;
    
    /** The latest time of validity (ms since 1970) */
    private long notAfter;

    /** Indicates whether this CA is enabled or disabled */
    private boolean enabled;

    /**
     * Converts a string to a domain number.
     * @param s The name of the domain
     * @return domain number: 3 for manufacturer, 2 for operator, 1 otherwise
     */
    private static int parseDomainName(String s) {
    	if ("manufacturer".equals(s)) {
        	return 3;
    	} else if ("operator".equals(s)) {
        	return 2;
    	}
    	return 1;
    }
    
    /**
     * Constructor.
     * @param pki CA configuration
     */
    CertificateInfoImpl(PublicKeyInfo pki) {
        // Any domain name other than the two listed, null included, maps to 1.
        domain = parseDomainName(pki.getDomain());
        owner = pki.getOwner();
        notBefore = pki.getNotBefore();
        notAfter = pki.getNotAfter();
        enabled = pki.isEnabled();
    }

    /**
     * Gets the security info domain of this certificate. 
     *
     * @return the domain (values are defined in the SecurityInfo interface)
     * 
     * @see com.sun.ams.SecurityInfo
     */
    public int getDomain() {
        return domain;
    }
    
    /**
     * Gets the name of the owner.
     *
     * @return the owner name
     */
    public String getOwner() {
        return owner;
    }
    
    /**
     * Gets date validity of this certificate. 
     *
     * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT
     *         information indicating the issue date for this certificate
     */
    public long getNotBefore() {
        return notBefore;
    }
    
    /**
     * Gets date the certificate expires. 
     *
     * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT
     *         information indicating the expiration date for this certificate
     */
    public long getNotAfter() {
        return notAfter;
    }

    /**
     * Checks whether the CA is enabled.
     * @return enabled status
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables the CA certificates and its signed MIDlet suites.
     * @param enable true to enable, false to disable
     */
    public void setEnabled(boolean enable) {
        // Does nothing when the state already matches, so the keystore and suites are not touched
        // again.
        if (enabled == enable) {
            return;
        }
        // The certificate goes first and updates the enabled field; suite failures are only
        // logged, so the flag can be set even when some suites keep their old state.
        enableCertificates(enable);
        enableSuites(enable);
    }
    
    /**
     * Enables or disables the CA certificates in the keystore.
     * @param enabled true to enable, false to disable
     */
    private void enableCertificates(final boolean enabled) {
        // Runs with the privileges of this code so the keystore call is not limited by the caller.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
            	if (enabled) {
            		WebPublicKeyStore.enableCertAuthority(owner);
            	} else {
            		WebPublicKeyStore.disableCertAuthority(owner);
            	}
                return null;
            }
        });
        this.enabled = enabled;
    }
    
    /**
     * Enables or disables MIDlet suites signed by this CA. 
     * @param enable true to enable, false to disable
     */
    private void enableSuites(boolean enable) {
        MIDletSuite ms;
        MIDletSuiteStorage ss;
        String[] path;
        int[] ids;
        int i;
        String action = enable ? "enable" : "disable";
    
        ms = null;
        path = null;
        ss = MIDletSuiteStorage.getMIDletSuiteStorage();
        ids = ss.getListOfSuites();

        // A suite that cannot be loaded is logged and skipped, so one bad suite does not stop the
        // rest.
        for (i = 0; i < ids.length; i++) {
            try {
                ms = ss.getMIDletSuite(ids[i], true);
            } catch (Throwable t) {
                Logging.report(1,
                        7000,
                        "Failed to retreive suite with Id=" + ids[i] +
                        ". " + t.toString());
                continue;
            }
            try {
                path = ((MIDletSuiteImpl)ms).getInstallInfo().getAuthPath();
                if (path != null) {
                    // Only the first element of the auth path is compared with the owner; an empty
                    // path array would throw here.
                    if (owner.equals(path[0])) {
                        try {
                            if (enable) {
                                ms.setEnabled();
                            } else {
                                ms.setDisabled();
                            }
                        } catch (Throwable t) {
                            Logging.report(1,
                                    7000,
                                    "Failed to " + action + "suite. " +
                                    t.toString());
                            // The continue still runs the finally below, so the suite is closed.
                            continue;
                        }
                    }
                }
            } finally {
                // ms is not reset per pass; after a failed load the loop continues before this
                // try, so the close here always belongs to the suite loaded in the same pass.
                if (ms != null) {
                    ms.close();
                }
            }
        }
    }
}

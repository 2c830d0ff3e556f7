package com.sun.jme.toolkit.bridge.connmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.Version;
import com.sun.jme.remoting.VersionProvider;
import com.sun.jme.services.connmanager.ConnectionManagerService;
import com.sun.jme.services.connmanager.JmeConnectionException;
import com.sun.jme.toolkit.device.connmanager.api.ConnectionException;
import com.sun.jme.toolkit.remoting.bridge.JavameRemotingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Adapts the remote connection manager service to the ConnectionManager interface. The service
 * stub is fetched lazily by initializeConnection and kept once a call succeeds.
 */
public final class ConnectionManagerAdapter implements
        ConnectionManagerAdapterMBean {

    private static final Logger LOGGER = Logger
            .getLogger(ConnectionManagerAdapter.class);

    private static final String LOCAL_ODT_VERSION_RESOURCE = "/com/sun/jme/services/odt-version";
    
    private static final String REMOTE_ODT_VERSION_OBJECT = "OdtVersion";

    private final JavameRemotingService jmeRemotingService;

    private final String jmeServiceName;

    /**
     * Null until initializeConnection succeeds. Once set, it is never reset, so later
     * initialize calls return at once.
     */
    private ConnectionManagerService connectionManagerJmeService;

    /**
     * The constructor.
     * 
     * @param jmeRemotingService -
     *            {@link JavameRemotingService} to use.
     * @param jmeServiceName -
     *            the name of the service to connect to.
     */
    public ConnectionManagerAdapter(
            final JavameRemotingService jmeRemotingService,
            final String jmeServiceName) {
        this.jmeRemotingService = jmeRemotingService;
        this.jmeServiceName = jmeServiceName;
    }

    /**
     * Initialize (if needed) a connection to the service.
     * 
     * @throws ConnectionException -
     *                 If the connection manager refuses to initialize a
     *                 connection or the version check fails, this exception
     *                 is thrown.
     */
    public void initializeConnection() throws ConnectionException {
        /*
         * Initialize the connection manager service stub, if needed. This is
         * done out of the same try block as the rest of the method, so that a
         * failure to get the stub is logged as an error.
         */
        if (connectionManagerJmeService != null) {
            // service stub already initialized, just exits
            return;
        }

        final ConnectionManagerService service;
        try {
            // The stub is cached only after the version checks and remote initialization pass.
            // If those fail, the next call checks again.
            service = jmeRemotingService
                    .getRemoteObject(jmeServiceName,
                            ConnectionManagerService.class);
        } catch (final CommException ci) {
            LOGGER.error(ci, ci);
            // The CommException detail is logged above. Callers see only this message.
            throw new ConnectionException("Incompatible ODT agent!");
        }

        try {

            // check ODT and client versions are sync. Done here so that any
            // version check exception is forwarded to caller
            jmeRemotingService.versionCheck();

            // compare local and remote ODT versions
            final Version localOdtVersion = getLocalOdtVersion();
            final Version remoteOdtVersion = getRemoteOdtVersion();

            // When the version is absent on both sides, two empty versions are compared. Whether
            // they match depends on Version.equals.
            if (!localOdtVersion.equals(remoteOdtVersion)) {
                throw new ConnectionException("ODT version check failed in jme"
                        + " remoting! Local version " + localOdtVersion
                        + " isn't equal to remote version " + remoteOdtVersion
                        + ".");
            }
            
            // Runs only after both version checks pass.
            service.initializeConnection();
            // the above call to initializeConnection() will only void return if
            // all was fine
            this.connectionManagerJmeService = service;
        } catch (final CommException ce) {
            // Only the message survives the conversion. The cause is dropped.
            throw new ConnectionException(ce.getMessage());
        } catch (JmeConnectionException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Checks if the connection to the service is valid. If valid, this method
     * returns void, otherwise an exception is thrown.
     * 
     * @exception ConnectionException -
     *                If the connection has been lost.
     */
    public void checkConnection() throws ConnectionException {
        try {
            // Throws NullPointerException if initializeConnection has never completed far enough
            // to set the stub.
            this.connectionManagerJmeService.checkConnection();
            // the above call to checkConnection() will only void return if
            // all was fine
        } catch (final CommException ce) {
            throw new ConnectionException(ce.getMessage());
        } catch (JmeConnectionException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Get ODT version from the OdtVersion javame remote object. If the remote
     * site doesn't provide it, an empty version is returned.
     */
    private Version getRemoteOdtVersion() throws CommException {
        VersionProvider versionProvider;

        try {
            // The stub class must be registered before getRemoteObject can return a typed stub for
            // this name.
            jmeRemotingService.registerObjectStubClass(
                    REMOTE_ODT_VERSION_OBJECT, VersionProvider.class);
            
            versionProvider = jmeRemotingService
                    .getRemoteObject(REMOTE_ODT_VERSION_OBJECT,
                            VersionProvider.class);
        } catch (CommException e) {
            // If the remote side does not provide the object, this is treated as an empty version
            // rather than an error.
            LOGGER.debug("Remote site doesn't provide OdtVersion!");
            return new Version();
        }
        
        // A CommException raised here is passed to the caller, unlike one raised while looking up
        // the stub.
        return versionProvider.getVersion();
    }

    /**
     * Returns the first line of the resource that is neither empty nor starting with '#', trimmed
     * and parsed as a Version. For example, "# build\n\n 1.2 " yields "1.2". A missing resource, a
     * read error or an unparsable line gives an empty Version.
     */
    private static Version getLocalOdtVersion() {
        final InputStream is = ConnectionManagerAdapter.class
                .getResourceAsStream(LOCAL_ODT_VERSION_RESOURCE);
        if (is != null) {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            
            try {
                try {
                    // skip empty and comment lines
                    String line = reader.readLine();
                    while (line != null && 
                            (line.length() == 0 || line.startsWith("#"))) {
                        line = reader.readLine();
                    }
                    
                    if (line != null) {
                        return new Version(line.trim());
                    }
                } finally {
                    // Closes the reader, and with it the stream, on every path, including the
                    // early return.
                    reader.close();
                }
            } catch (IOException ioe) {
                // do nothing, handled as failed
            } catch (IllegalArgumentException iae) {
                // not a valid version string
            }
            // Reached after an exception, or when the resource contains only blank and comment
            // lines.
            LOGGER.debug("Failed to get version from " + 
                    LOCAL_ODT_VERSION_RESOURCE + "!");
        } else {
            LOGGER.debug("There is no " + 
                    LOCAL_ODT_VERSION_RESOURCE + "!");
        }
        
        return new Version();
    }

}

/*
 * Opens a socket to the Java ME side through a JavameSocketConnector, wraps its streams in a
 * RemotingHandler backed by a new named-object registry, and runs the handler's dispatching loop
 * on its own thread. The connector and socket configuration must be set before start(). The
 * registration and remote lookup methods work only after start(), because the registry and handler
 * are created there. The socket is closed once, either when the loop ends by itself or when stop()
 * is called, and the listener, if there is one, is told once.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Remoting service that connects to the Java ME side and runs the remoting
 * dispatching loop in its own thread.
 * 
 */
public final class JavameRemotingService {
    private static final Logger LOGGER = Logger.getLogger(JavameRemotingService.class);

    private final JavameRemotingServiceListener listener;
    /**
     * Null until start(), and each start() replaces it, so registrations made against an earlier
     * registry are not carried over.
     */
    private DefaultNamedObjectRegistry namedObjectRegistry;
    private RemotingHandler remotingHandler;
    private transient Socket commSocket;
    private Thread thread;
    /**
     * Guarded by this object's monitor in closeSocket() and never reset once true.
     */
    private boolean closed;
    private SocketConfiguration socketConfiguration;
    private JavameSocketConnector javameSocketConnector;

    public JavameRemotingService() {
        this(null);
    }

    public JavameRemotingService(final JavameRemotingServiceListener listener) {
        this.listener = listener;
    }

    public void setJavameSocketConnector(final JavameSocketConnector javameSocketConnector) {
        this.javameSocketConnector = javameSocketConnector;
    }

    public void setSocketConfiguration(final SocketConfiguration socketConfiguration) {
        this.socketConfiguration = socketConfiguration;
    }

    public void registerRemotableObject(final String objectName, final Object object, final Class clazz) {
        namedObjectRegistry.registerRemotableObject(objectName, object, clazz);
    }

    public void registerObjectStubClass(final String objectName, final Class stubClass) {
        namedObjectRegistry.registerObjectStubClass(objectName, stubClass);
    }

    public <T> T getRemoteObjectReference(final String objectName, final Class<T> interfaceClass) throws CommException {
        final Object o = remotingHandler.getRemoteObjectReference(objectName);
        // Class.cast throws ClassCastException if the handler returns an object that does not
        // implement interfaceClass.
        return interfaceClass.cast(o);
    }

    public <T> T getRemoteObject(final String objectName, final Class<T> interfaceClass) throws CommException {
        final Object o = remotingHandler.getRemoteObject(objectName);
        return interfaceClass.cast(o);
    }

    public void versionCheck() throws CommException {
        remotingHandler.versionCheck();
    }

    public InetAddress getHostAddress() {
        // Reports the local end of the connection to the Java ME side, so it is valid only after
        // start() has connected.
        return commSocket.getLocalAddress();
    }

    public void start() throws IOException {
        try {
            namedObjectRegistry = new DefaultNamedObjectRegistry();
            commSocket = javameSocketConnector.connect(socketConfiguration);
            remotingHandler = RemotingHandler.createInstance(namedObjectRegistry, new BufferedInputStream(commSocket
                    .getInputStream()), new BufferedOutputStream(commSocket.getOutputStream()));

            thread = new Thread("Remoting service") {
                @Override
                public void run() {
                    threadRun();
                }
            };
            thread.start();
        } catch (IOException ioex) {
            LOGGER.trace("Can't start JavameRemotingService", ioex);
            throw ioex;
        }
    }

    public void stop() {
        // Asks the loop to end, then closes the socket so that a thread blocked reading it is
        // released; join then waits for threadRun() to return.
        remotingHandler.stopDispatchingLoop();
        closeSocket();
        try {
            // An interrupt while waiting is swallowed, so stop() can return before the dispatching
            // thread has ended.
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    private void threadRun() {
        remotingHandler.executeDispatchingLoop();
        // Closes the socket whichever side ended the loop; the guard in closeSocket() makes the
        // later call from stop() do nothing.
        closeSocket();
    }

    private void closeSocket() {
        boolean wasClosed = false;
        // Only the first caller, from stop() or from the dispatching thread, finds closed false;
        // the listener is called outside the lock.
        synchronized (this) {
            if (!closed) {
                try {
                    commSocket.close();
                } catch (IOException e) {
                }
                closed = true;
                wasClosed = true;
            }
        }
        if (wasClosed && listener != null) {
            listener.serviceStopped(this);
        }
    }
}

package com.sun.jme.remoting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * One end of a JME remoting connection. Both ends are alike: each serves the objects of its
 * named object registry, and calls the objects of the other end through stubs.
 * <p>
 * Wire format, in the byte order of java.io.DataOutputStream. Each end first sends a header:
 * int MAGIC, then its remoting version as a UTF string. Frames follow: byte COMMAND or
 * RESPONSE, int command id, int object id, int message length, the message. A command message
 * is the method id, then the arguments; the response message with the same command id is an
 * exception id (NO_EXCEPTION, or the exception follows), then the result. Strings are their
 * UTF-8 length (-1 for null) and bytes; arrays their length (-1 for null) and elements; remote
 * objects their object id (-1 for null). Object id 0 is the handler: a command to it is a name,
 * its response the id of the object served under that name, or -1.
 */
public final class RemotingHandler
{
    /**
     * The first int of the header. If it differs, the dispatching loop ends before reading any
     * frame.
     */
    static final int MAGIC = 0x4A4D4552;
    static final Version VERSION = new Version("1.0");

    /**
     * The loop treats any frame type other than COMMAND as a response.
     */
    static final byte COMMAND = 1;
    static final byte RESPONSE = 2;

    /**
     * The first int of every response message. For every id except NO_EXCEPTION, the class name
     * follows. For EXCEPTION_SERIALIZABLE the object's fields come next; for the others, the
     * message string.
     */
    static final int NO_EXCEPTION = 0;
    static final int EXCEPTION_COMM = 1;
    static final int EXCEPTION_SERIALIZABLE = 2;
    static final int EXCEPTION_RUNTIME = 3;
    static final int EXCEPTION_OTHER = 4;

    private static final int HANDLER_OBJECT_ID = 0;
    /**
     * The marker for a command sent but not yet answered. responseReceived stores only answers
     * whose key holds this marker, so unknown or repeated responses are dropped.
     */
    private static final Object WAITING = new Object();

    /**
     * Each stream keeps one message per thread, so concurrent calls and commands never mix their
     * bytes.
     */
    final RemotingOutputStream commandOutputStream = new RemotingOutputStream(this);
    final RemotingOutputStream responseOutputStream = new RemotingOutputStream(this);
    final RemotingInputStream commandInputStream = new RemotingInputStream(this);
    final RemotingInputStream responseInputStream = new RemotingInputStream(this);
    final SkeletonRegistry skeletonRegistry = new SkeletonRegistry(this);
    final StubRegistry stubRegistry = new StubRegistry(this);

    private final NamedObjectRegistry namedObjectRegistry;
    private final InputStream inputStream;
    private final DataInputStream in;
    private final DataOutputStream out;
    /**
     * Command messages from the remote side, keyed by the remote command id, held until the
     * command thread takes them. They are kept apart from responses, which use this side's ids, so
     * both ends may use the same numbers.
     */
    private final Hashtable commands = new Hashtable();
    private final Hashtable responses = new Hashtable();
    /**
     * Command ids start at 1, and newCommandId is their only source.
     */
    private int lastCommandId;
    private Version remoteVersion;
    /**
     * The first reason the connection ended. Every later failing call reports it.
     */
    private String failure;
    private volatile boolean closed;
    private volatile boolean stopped;

    private RemotingHandler(NamedObjectRegistry namedObjectRegistry, InputStream is,
            OutputStream os)
    {
        this.namedObjectRegistry = namedObjectRegistry;
        inputStream = is;
        in = new DataInputStream(is);
        out = new DataOutputStream(os);
    }

    /**
     * Sends the header. The dispatching loop must then run, in its own thread, before any
     * remote call.
     */
    public static RemotingHandler createInstance(NamedObjectRegistry namedObjectRegistry,
            InputStream is, OutputStream os) throws IOException
    {
        RemotingHandler handler = new RemotingHandler(namedObjectRegistry, is, os);
        // The header is sent before the remote header is read, so both ends can create their
        // handlers at the same time without waiting on each other.
        handler.out.writeInt(MAGIC);
        handler.out.writeUTF(VERSION.toString());
        handler.out.flush();
        return handler;
    }

    /**
     * Reads the frames until the connection ends or the loop is stopped. Each command runs in
     * a thread of its own, so that it may call the other end in turn.
     */
    public void executeDispatchingLoop()
    {
        String reason = "Connection closed";
        try {
            if (in.readInt() != MAGIC) {
                throw new IOException("The remote side does not speak JME remoting");
            }
            Version version = new Version(in.readUTF());
            // Wakes versionCheck, which waits until the remote header has been read.
            synchronized (this) {
                remoteVersion = version;
                notifyAll();
            }
            while (!stopped) {
                byte type = in.readByte();
                final int commandId = in.readInt();
                final int objectId = in.readInt();
                byte[] message = new byte[in.readInt()];
                in.readFully(message);
                if (type == COMMAND) {
                    // Stored before the thread starts, so takeCommand in that thread finds it.
                    commands.put(new Integer(commandId), message);
                    // Each command runs in its own thread; a command that calls back to the other
                    // end needs this loop free to read that response.
                    new Thread() {
                        public void run()
                        {
                            executeCommand(commandId, objectId);
                        }
                    }.start();
                } else {
                    responseReceived(commandId, message);
                }
            }
        } catch (IOException e) {
            // After stopDispatchingLoop the read fails because the input was closed, so the
            // default reason is kept. An EOFException with no message also keeps it.
            if (!stopped && e.getMessage() != null) {
                reason = e.getMessage();
            }
        } catch (IllegalArgumentException e) {
            reason = e.getMessage();
        }
        synchronized (this) {
            // Only the first failure is kept.
            if (failure == null) {
                failure = reason;
            }
            // From here on, sendFrame fails at once. notifyAll wakes every waitForResponse and
            // versionCheck.
            closed = true;
            notifyAll();
        }
    }

    /**
     * Ends the dispatching loop; calls still waiting for a response fail.
     */
    public void stopDispatchingLoop()
    {
        // The flag is set before the input is closed, so the loop treats the read error this
        // causes as a stop.
        stopped = true;
        try {
            inputStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * @throws CommException if the remote side serves no object of this name
     */
    public Object getRemoteObject(String name) throws CommException
    {
        Object stub = lookup(name);
        if (stub == null) {
            throw new CommException("The remote side has no object " + name);
        }
        return stub;
    }

    /**
     * @return the stub, or null if the remote side serves no object of this name
     */
    public Object getRemoteObjectReference(String name) throws CommException
    {
        return lookup(name);
    }

    /**
     * Checks that the remote side speaks the same version of JME remoting.
     */
    public void versionCheck() throws CommException
    {
        Version version;
        synchronized (this) {
            // Waits until the remote header has been read or the connection has closed.
            while (remoteVersion == null && !closed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new CommException("Interrupted");
                }
            }
            version = remoteVersion;
        }
        // A null version here means the connection closed before the remote header arrived.
        if (version == null) {
            throw new CommException(failure);
        }
        if (!VERSION.equals(version)) {
            throw new CommException("JME remoting version mismatch: local version " + VERSION
                    + ", remote version " + version);
        }
    }

    private Object lookup(String name) throws CommException
    {
        // The stub class is resolved first, so an unregistered name fails without a round trip.
        Class stubClass = namedObjectRegistry.getObjectStubClass(name);
        // Object id 0 is the handler itself; the other end answers in processLookup.
        int commandId = commandOutputStream.beginSendCommand(HANDLER_OBJECT_ID);
        commandOutputStream.sendString(name);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        int objectId;
        try {
            Exception e = responseInputStream.recvException();
            if (e != null) {
                throw new CommException(e.getMessage());
            }
            objectId = responseInputStream.recvInt();
        } finally {
            // Runs even on failure, so this thread never leaves its response message open.
            responseInputStream.endRecvResponse(commandId);
        }
        // An id of -1 gives null. Otherwise the stub gains one reference.
        return stubRegistry.getOrRegisterObjectStub(objectId, stubClass);
    }

    private void processLookup(int commandId) throws CommException
    {
        commandInputStream.beginRecvCommand(commandId);
        String name = commandInputStream.recvString();
        // The command is fully read before the lookup starts; the answer goes out through the
        // separate response stream.
        commandInputStream.endRecvCommand(commandId);
        Object object = namedObjectRegistry.getRemotableObject(name);
        int objectId = SkeletonRegistry.NULL_OBJECT_ID;
        if (object != null) {
            // Each lookup of a served object adds one reference to a reference-counting skeleton.
            objectId = skeletonRegistry.getOrRegisterObjectSkeleton(object,
                    namedObjectRegistry.getObjectSkeletonClass(name)).getObjectId();
        }
        responseOutputStream.beginSendResponse(commandId);
        responseOutputStream.sendInt(NO_EXCEPTION);
        responseOutputStream.sendInt(objectId);
        responseOutputStream.endSendResponse(commandId);
    }

    private void executeCommand(int commandId, int objectId)
    {
        try {
            if (objectId == HANDLER_OBJECT_ID) {
                processLookup(commandId);
            } else {
                BasicObjectSkeleton skeleton = skeletonRegistry.getObjectSkeleton(objectId);
                if (skeleton == null) {
                    throw new CommException("No remote object " + objectId);
                }
                skeleton.processNextCommand(commandId);
            }
        } catch (Throwable t) {
            // The skeletons answer what the local object throws; this answers the rest, so
            // that the caller does not wait forever. A second answer is dropped by the caller.
            Exception e = t instanceof Exception ? (Exception)t : new RuntimeException(t.toString());
            // Drops any response this thread had begun before the failure, so the exception goes
            // out as a fresh message.
            responseOutputStream.discard();
            try {
                responseOutputStream.beginSendResponse(commandId);
                responseOutputStream.sendException(exceptionId(e), e);
                responseOutputStream.endSendResponse(commandId);
            } catch (CommException ce) {
            }
        } finally {
            // Runs in every case. The remove also frees the bytes of a command that was never
            // taken, such as one sent to an unknown object id.
            commandInputStream.endRecvCommand(commandId);
            commands.remove(new Integer(commandId));
        }
    }

    static int exceptionId(Exception e)
    {
        // The order matters: CommException comes first, and a SerializableObject that is also a
        // RuntimeException is sent as serializable.
        if (e instanceof CommException) {
            return EXCEPTION_COMM;
        }
        if (e instanceof SerializableObject) {
            return EXCEPTION_SERIALIZABLE;
        }
        if (e instanceof RuntimeException) {
            return EXCEPTION_RUNTIME;
        }
        return EXCEPTION_OTHER;
    }

    synchronized int newCommandId()
    {
        // Synchronized so that concurrent calls never get the same id.
        return ++lastCommandId;
    }

    void sendFrame(byte type, int id, int objectId, byte[] message) throws CommException
    {
        // Once the connection has closed, every send fails with the recorded reason.
        if (closed) {
            throw new CommException(failure);
        }
        if (type == COMMAND) {
            // The marker is registered before the frame is written. Otherwise a fast response
            // could arrive first and be dropped by responseReceived.
            synchronized (this) {
                responses.put(new Integer(id), WAITING);
            }
        }
        // The lock on out keeps frames from different threads from interleaving on the stream.
        synchronized (out) {
            try {
                out.writeByte(type);
                out.writeInt(id);
                out.writeInt(objectId);
                out.writeInt(message.length);
                out.write(message);
                out.flush();
            } catch (IOException e) {
                throw new CommException(e.getMessage());
            }
        }
    }

    byte[] takeCommand(int commandId) throws CommException
    {
        // Removal makes each command readable only once.
        byte[] message = (byte[])commands.remove(new Integer(commandId));
        if (message == null) {
            throw new CommException("No command " + commandId);
        }
        return message;
    }

    synchronized byte[] waitForResponse(int commandId) throws CommException
    {
        Integer key = new Integer(commandId);
        // Waits until the marker is replaced or the connection closes. An interrupt ends the wait
        // and leads to the exception below.
        while (responses.get(key) == WAITING && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        // The entry is removed in every case. A marker still in place is not a byte[] and becomes
        // a CommException.
        Object response = responses.remove(key);
        if (!(response instanceof byte[])) {
            throw new CommException(closed ? failure : "No response to command " + commandId);
        }
        return (byte[])response;
    }

    private synchronized void responseReceived(int commandId, byte[] message)
    {
        Integer key = new Integer(commandId);
        // Answers to ids that are not waiting are dropped, such as a second answer from
        // executeCommand.
        if (responses.get(key) == WAITING) {
            responses.put(key, message);
            notifyAll();
        }
    }
}

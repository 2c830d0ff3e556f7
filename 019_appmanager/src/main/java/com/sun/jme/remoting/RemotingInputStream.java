package com.sun.jme.remoting;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads received commands (in the skeletons) or responses (in the stubs). Between begin and end
 * a thread reads the message of the given command id.
 */
public final class RemotingInputStream implements DataRecv
{
    private final RemotingHandler handler;
    /**
     * One open message per thread, keyed by the Thread. A begin replaces any message the same
     * thread left open.
     */
    private final Hashtable messages = new Hashtable();

    RemotingInputStream(RemotingHandler handler)
    {
        this.handler = handler;
    }

    public void beginRecvCommand(int commandId) throws CommException
    {
        begin(handler.takeCommand(commandId));
    }

    public void endRecvCommand(int commandId)
    {
        // The command id is not used; the current thread's message is dropped.
        messages.remove(Thread.currentThread());
    }

    /**
     * Waits for the response to the command.
     */
    public void beginRecvResponse(int commandId) throws CommException
    {
        // Blocks until the response arrives or the connection closes.
        begin(handler.waitForResponse(commandId));
    }

    public void endRecvResponse(int commandId)
    {
        messages.remove(Thread.currentThread());
    }

    /**
     * Receives a value object of the class, or null.
     */
    public Object recvObject(Class objectClass) throws CommException
    {
        // The presence flag comes first, matching sendObject.
        if (!recvBoolean()) {
            return null;
        }
        // The sender writes no class name, so an instance of the declared class is created. It
        // needs a public no-argument constructor and must implement SerializableObject.
        SerializableObject object = (SerializableObject)newInstance(objectClass.getName());
        object.recvObject(this);
        return object;
    }

    /**
     * @return null when the remote call ended normally
     */
    Exception recvException() throws CommException
    {
        // Reads the fields in the order sendException writes them.
        int exceptionId = recvInt();
        if (exceptionId == RemotingHandler.NO_EXCEPTION) {
            return null;
        }
        String className = recvString();
        if (exceptionId == RemotingHandler.EXCEPTION_SERIALIZABLE) {
            SerializableObject e = (SerializableObject)newInstance(className);
            e.recvObject(this);
            return (Exception)e;
        }
        String message = recvString();
        if (exceptionId == RemotingHandler.EXCEPTION_COMM) {
            return new CommException(message);
        }
        // Example: IllegalStateException with message "x" arrives as a RuntimeException with text
        // "java.lang.IllegalStateException: x". With a null message, the text is just the class
        // name.
        String text = message == null ? className : className + ": " + message;
        if (exceptionId == RemotingHandler.EXCEPTION_RUNTIME) {
            return new RuntimeException(text);
        }
        return new Exception(text);
    }

    private static Object newInstance(String className) throws CommException
    {
        try {
            // Any failure to load or create the class becomes a CommException.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new CommException("Cannot create " + className + ": " + e);
        }
    }

    private void begin(byte[] message)
    {
        messages.put(Thread.currentThread(), new DataInputStream(new ByteArrayInputStream(message)));
    }

    private DataInputStream data() throws CommException
    {
        DataInputStream data = (DataInputStream)messages.get(Thread.currentThread());
        if (data == null) {
            throw new CommException("No message begun");
        }
        return data;
    }

    public byte recvByte() throws CommException
    {
        try {
            // A byte-array stream fails only at its end, so an IOException here means the message
            // was shorter than the reader expected.
            return data().readByte();
        } catch (IOException e) {
            throw new CommException("Message too short");
        }
    }

    public short recvShort() throws CommException
    {
        try {
            return data().readShort();
        } catch (IOException e) {
            throw new CommException("Message too short");
        }
    }

    public int recvInt() throws CommException
    {
        try {
            return data().readInt();
        } catch (IOException e) {
            throw new CommException("Message too short");
        }
    }

    public long recvLong() throws CommException
    {
        try {
            return data().readLong();
        } catch (IOException e) {
            throw new CommException("Message too short");
        }
    }

    public boolean recvBoolean() throws CommException
    {
        try {
            return data().readBoolean();
        } catch (IOException e) {
            throw new CommException("Message too short");
        }
    }

    public String recvString() throws CommException
    {
        try {
            DataInputStream data = data();
            // A length of -1 is a null string. Otherwise it is the UTF-8 byte count; for example,
            // "é" is 2.
            int length = data.readInt();
            if (length == -1) {
                return null;
            }
            byte[] bytes = new byte[length];
            data.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            throw new CommException("Message too short");
        }
    }
}

package com.sun.jme.remoting;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Writes commands (of the stubs) or responses (of the skeletons). Each thread fills its own
 * message between begin and end; the end sends it to the remote side as one frame.
 */
public final class RemotingOutputStream implements DataSend
{
    private final RemotingHandler handler;
    /**
     * One open message per thread, keyed by the Thread. A begin replaces any message the same
     * thread left unfinished.
     */
    private final Hashtable messages = new Hashtable();

    RemotingOutputStream(RemotingHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Starts a command to the remote object.
     * @return the command id, to pass to endSendCommand and beginRecvResponse
     */
    public int beginSendCommand(int objectId) throws CommException
    {
        // The id is taken before the message begins; the caller must pass the same id to
        // beginRecvResponse.
        int commandId = handler.newCommandId();
        begin(new Message(RemotingHandler.COMMAND, commandId, objectId));
        return commandId;
    }

    public void endSendCommand(int commandId) throws CommException
    {
        // The command id is not used; end sends whatever message the current thread began.
        end();
    }

    public void beginSendResponse(int commandId) throws CommException
    {
        // Response frames carry object id 0. The receiving loop passes only the command id on.
        begin(new Message(RemotingHandler.RESPONSE, commandId, 0));
    }

    public void endSendResponse(int commandId) throws CommException
    {
        end();
    }

    /**
     * Sends a value object, or null.
     */
    public void sendObject(SerializableObject object) throws CommException
    {
        // A presence flag, so that recvObject can return null without reading fields.
        sendBoolean(object != null);
        if (object != null) {
            object.sendObject(this);
        }
    }

    void sendException(int exceptionId, Exception e) throws CommException
    {
        sendInt(exceptionId);
        // The class name is always sent. The receiver uses it either to create a serializable
        // exception or to build the message text.
        sendString(e.getClass().getName());
        if (exceptionId == RemotingHandler.EXCEPTION_SERIALIZABLE) {
            ((SerializableObject)e).sendObject(this);
        } else {
            sendString(e.getMessage());
        }
    }

    /**
     * Drops the message this thread has begun and not ended.
     */
    void discard()
    {
        messages.remove(Thread.currentThread());
    }

    private void begin(Message message)
    {
        messages.put(Thread.currentThread(), message);
    }

    private void end() throws CommException
    {
        // Removed before sending, so even if sendFrame fails the thread has no message left open.
        Message message = (Message)messages.remove(Thread.currentThread());
        if (message == null) {
            throw new CommException("No message begun");
        }
        handler.sendFrame(message.type, message.id, message.objectId, message.bytes.toByteArray());
    }

    private DataOutputStream data() throws CommException
    {
        Message message = (Message)messages.get(Thread.currentThread());
        if (message == null) {
            throw new CommException("No message begun");
        }
        return message.data;
    }

    public void sendByte(byte value) throws CommException
    {
        try {
            data().writeByte(value);
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        }
    }

    public void sendShort(short value) throws CommException
    {
        try {
            data().writeShort(value);
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        }
    }

    public void sendInt(int value) throws CommException
    {
        try {
            data().writeInt(value);
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        }
    }

    public void sendLong(long value) throws CommException
    {
        try {
            data().writeLong(value);
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        }
    }

    public void sendBoolean(boolean value) throws CommException
    {
        try {
            data().writeBoolean(value);
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        }
    }

    /**
     * A string is its length in UTF-8 bytes, -1 for null, then the bytes.
     */
    public void sendString(String value) throws CommException
    {
        try {
            DataOutputStream data = data();
            if (value == null) {
                data.writeInt(-1);
            } else {
                // The length is counted in UTF-8 bytes, not characters: "é" is written as 2 and
                // then two bytes. Unlike writeUTF, there is no 65535-byte limit.
                byte[] bytes = value.getBytes("UTF-8");
                data.writeInt(bytes.length);
                data.write(bytes);
            }
        } catch (IOException e) {
            throw new CommException(e.getMessage());
        }
    }

    private static final class Message
    {
        /**
         * The frame header fields are kept with the buffered body until end() sends them.
         */
        final byte type;
        final int id;
        final int objectId;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(bytes);

        Message(byte type, int id, int objectId)
        {
            this.type = type;
            this.id = id;
            this.objectId = objectId;
        }
    }
}

package com.sun.jme.remoting;

/**
 * Base of the generated skeletons: receives the commands sent to a local object and sends
 * back the responses. The skeleton registry creates the skeletons and sets their fields.
 */
public abstract class BasicObjectSkeleton implements ObjectSkeleton
{
    protected Object localObject;
    protected RemotingInputStream commandInputStream;
    protected RemotingOutputStream responseOutputStream;
    protected StubRegistry stubRegistry;
    protected SkeletonRegistry skeletonRegistry;
    private int objectId;

    /**
     * Package-private, so only this package sets up a skeleton. The streams and registries come
     * from the handler.
     */
    void init(int objectId, Object localObject, RemotingHandler handler)
    {
        // objectId is set only here, so getObjectId returns 0 before init.
        this.objectId = objectId;
        this.localObject = localObject;
        commandInputStream = handler.commandInputStream;
        responseOutputStream = handler.responseOutputStream;
        stubRegistry = handler.stubRegistry;
        skeletonRegistry = handler.skeletonRegistry;
    }

    public int getObjectId()
    {
        return objectId;
    }

    /**
     * Reads the command with this id, calls the local object and sends the response.
     */
    public abstract void processNextCommand(int commandId) throws CommException;

    protected void sendNoExceptionResponse() throws CommException
    {
        responseOutputStream.sendInt(RemotingHandler.NO_EXCEPTION);
    }

    protected void sendExceptionResponse(int exceptionId, Exception e) throws CommException
    {
        responseOutputStream.sendException(exceptionId, e);
    }

    /**
     * How the exception travels: a value object is sent whole, others by class name and message.
     */
    protected int getRemoteExceptionId(Exception e)
    {
        // The id chosen here decides how sendExceptionResponse sends the exception.
        return RemotingHandler.exceptionId(e);
    }
}

package com.sun.jme.remoting;

/**
 * Base of the generated stubs: a local proxy of the remote object with the id objectId.
 * The stub registry creates the stubs and sets their fields.
 */
public abstract class BasicObjectStub
{
    protected int objectId;
    protected RemotingOutputStream commandOutputStream;
    protected RemotingInputStream responseInputStream;
    protected SkeletonRegistry skeletonRegistry;
    protected StubRegistry stubRegistry;

    /**
     * Called by the stub registry right after creating the stub. Every stub of one handler shares
     * the handler's command and response streams and its registries.
     */
    void init(int objectId, RemotingHandler handler)
    {
        this.objectId = objectId;
        commandOutputStream = handler.commandOutputStream;
        responseInputStream = handler.responseInputStream;
        skeletonRegistry = handler.skeletonRegistry;
        stubRegistry = handler.stubRegistry;
    }

    /**
     * Reads the start of a response: the exception the remote call threw, or null.
     */
    protected Exception recvExceptionResponse() throws CommException
    {
        return responseInputStream.recvException();
    }
}

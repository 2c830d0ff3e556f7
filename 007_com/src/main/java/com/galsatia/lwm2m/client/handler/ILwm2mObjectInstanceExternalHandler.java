package com.galsatia.lwm2m.client.handler;

import com.galsatia.lwm2m.client.exception.ExecuteFailedException;
import com.galsatia.lwm2m.client.exception.HandlerProcessFailedException;
import com.galsatia.lwm2m.client.exception.InvalidArgumentsException;
import com.galsatia.lwm2m.client.object.IArgument;
import com.galsatia.lwm2m.client.object.IResourceValue;
import com.galsatia.lwm2m.client.object.Lwm2mContext;

/**
 * define the operations needed when invoking object instance.
 */
public interface ILwm2mObjectInstanceExternalHandler {
	
	
	/**
	 * executed on the object instance after a write operation finished.
	 */
	public void doWriteFinished() throws HandlerProcessFailedException;

	/**
	 * called during removal of object instance.
	 */
	public void doRelease() throws HandlerProcessFailedException;

	/**
	 * reset instance data
	 */
	public void doReset(int serverId) throws HandlerProcessFailedException;

	/**
	 * called when the object instance is deleted.
	 */
	public void doDelete() throws HandlerProcessFailedException;

	/**
	 * initialize the object instance.
	 */
	public void doInit() throws HandlerProcessFailedException;

	/**
	 * read the value of a resource of this object instance.
	 */
	public void doRead(Lwm2mContext context, int resourceId, IResourceValue value) throws HandlerProcessFailedException;
	
	/**
	 * write the value of a resource of this object instance.
	 */
	public void doWrite(Lwm2mContext context, int resourceId, IResourceValue value) throws HandlerProcessFailedException;
	
	/**
	 * The external execute function.
	 */
	public void doExecute(Lwm2mContext context, int resourceId, IArgument args) throws HandlerProcessFailedException, InvalidArgumentsException, ExecuteFailedException;
	
	/**
	 * set the id of the object instance.
	 */
	void setId(int id);

}

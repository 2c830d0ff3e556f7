package com.galsatia.lwm2m.client.handler;

import com.galsatia.lwm2m.client.exception.HandlerProcessFailedException;
import com.galsatia.lwm2m.client.object.IArgument;
import com.galsatia.lwm2m.client.object.IResourceValue;
import com.galsatia.lwm2m.client.object.ResourceModel;

/**
 * The Base interface for resource handler.
 */
public interface ILwm2mResourceExternalHandler {

	/**
	 * Read the value from the resource.
	 * 
	 * @param result
	 */
	public void read(IResourceValue result)
			throws HandlerProcessFailedException;

	/**
	 * update the value to the resource. After this method completed, the
	 * value is updated on the resource.
	 * 
	 * @param value
	 */
	public void write(IResourceValue value)
			throws HandlerProcessFailedException;

	/**
	 * execute the resource. This operation doesn't response any value.
	 * 
	 * @param argment
	 */
	public void execute(IArgument argment)
			throws HandlerProcessFailedException;

	/**
	 * reset to the resource will reset resource to default value.
	 */
	public void reset();
	
	/**
	 * release the memory held by the resource.
	 */
	public void release();
	/**
	 * set the copy of resource model to the handler. It is not allowed to modify the property of the model.
	 * 
	 * @param model
	 */
	public void setModel(ResourceModel model);
}

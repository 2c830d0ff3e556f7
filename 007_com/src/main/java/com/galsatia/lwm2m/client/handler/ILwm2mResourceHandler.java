package com.galsatia.lwm2m.client.handler;

import com.galsatia.lwm2m.client.exception.HandlerProcessFailedException;
import com.galsatia.lwm2m.client.object.IArgument;
import com.galsatia.lwm2m.client.object.IResourceValue;
import com.galsatia.lwm2m.client.object.ResourceModel;

/**
 * define the basic operation for the resource handler processing.
 */
public interface ILwm2mResourceHandler {

	/**
	 * function called back when caller need to read the data.
	 * 
	 * @throws HandlerProcessFailedException 
	 */
	public void read(IResourceValue value) throws HandlerProcessFailedException;
	
	/**
	 * function called back when caller need to write the data.
	 * 
	 * @throws HandlerProcessFailedException 
	 */
	public void write(IResourceValue value) throws HandlerProcessFailedException;
	
	/**
	 * function called back when caller need to execute the certain function.
	 * 
	 * @param args arguments for the execution.
	 * @throws HandlerProcessFailedException 
	 */
	public void execute(IArgument args) throws HandlerProcessFailedException;
	
	
	/**
	 * reset resource specific value.
	 */
	public void reset();
	
	/**
	 * release related resources.
	 */
	public void release();
	
	/**
	 * bind the resource model to handler.
	 */
	public void setModel(ResourceModel model);
}

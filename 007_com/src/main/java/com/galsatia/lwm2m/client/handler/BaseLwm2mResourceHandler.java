package com.galsatia.lwm2m.client.handler;

import com.galsatia.lwm2m.client.object.ResourceModel;

/**
 * base functions that need for a lwm2m resource.
 */
public abstract class BaseLwm2mResourceHandler implements
		ILwm2mResourceExternalHandler {

	private ResourceModel model;

	/**
	 * throws NullPointerException if setModel has not been called yet.
	 */
	public int getResourceId() {
		return model.id;
	}

	/**
	 * reset the resource value. 
	 */
	public void reset() {
	}

	/**
	 * release the resources held by this resource handler.
	 */
	public void release() {

	}

	/**
	 * final; binds the model whose id getResourceId reports.
	 */
	public final void setModel(ResourceModel model) {
		this.model = model;
	}
}

package com.galsatia.lwm2m.client.object;

/**
 * The model of a resource handed to its handler; read only.
 */
public class ResourceModel {
	/**
	 * resource id.
	 */
	public final int id;

	/**
	 * The id is final, so a model never changes after construction.
	 */
	public ResourceModel(int id) {
		this.id = id;
	}
}

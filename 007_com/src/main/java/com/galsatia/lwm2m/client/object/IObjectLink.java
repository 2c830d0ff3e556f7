package com.galsatia.lwm2m.client.object;

/**
 * The interface of Object link object.
 */
public interface IObjectLink {

	/**
	 * A link names its target by object ID and object instance ID.
	 */
	public int getObjectId();

	public void setObjectId(int objectId);

	public int getObjectInstanceId();

	public void setObjectInstanceId(int objectInstanceId);
}

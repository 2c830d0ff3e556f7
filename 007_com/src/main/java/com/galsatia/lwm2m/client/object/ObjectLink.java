package com.galsatia.lwm2m.client.object;

/**
 * Object link value: object ID and object instance ID.
 */
public class ObjectLink implements IObjectLink {
	/**
	 * Both IDs are 0 until set, and neither is checked for range here.
	 */
	private int objectId;
	private int objectInstanceId;

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public int getObjectInstanceId() {
		return objectInstanceId;
	}

	public void setObjectInstanceId(int objectInstanceId) {
		this.objectInstanceId = objectInstanceId;
	}
}

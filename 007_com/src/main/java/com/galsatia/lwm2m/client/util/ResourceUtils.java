/*
 * Offers a static factory that fills a new object link with an object id and an object instance
 * id.
 */
package com.galsatia.lwm2m.client.util;

import com.galsatia.lwm2m.client.object.IObjectLink;
import com.galsatia.lwm2m.client.object.ObjectLink;

/**
 * 
 * Utility class to handle resources.
 * <br>
 *
 */
public class ResourceUtils {
	/**
	 * Private, so callers use the static method rather than creating instances.
	 */
	private ResourceUtils() {
	}

	public static IObjectLink createObjectLink(int objectId, int objectInstanceId) {
		IObjectLink objectLink = new ObjectLink();
		objectLink.setObjectId(objectId);
		objectLink.setObjectInstanceId(objectInstanceId);
		return objectLink;
	}
}

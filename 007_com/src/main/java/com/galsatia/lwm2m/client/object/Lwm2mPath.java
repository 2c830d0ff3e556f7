/*
 * Holds an LwM2M path of up to four numeric levels: object, object instance, resource and resource
 * instance. Each unset level holds NONE. A path is built from ints, parsed from a slash-separated
 * string, or grown one level at a time with append. The is* tests, toString and contains all
 * assume the levels are filled from left to right. equals and hashCode use all four fields.
 */
package com.galsatia.lwm2m.client.object;

import com.galsatia.coap.debug.Debug;
import com.galsatia.lwm2m.client.Constants;
import com.galsatia.lwm2m.client.exception.InvalidValueException;
import com.galsatia.lwm2m.client.util.StringUtils;

/**
 * basic path: /0/0/0
 */
public class Lwm2mPath {

	
	/**
	 * Marks an unset level, so an id of -1 cannot be told apart from an absent level.
	 */
	protected static final int NONE = -1;
	
	private int objectId = NONE;
	
	private int objectInstanceId = NONE;
	
	private int resourceId = NONE;
	
	private int resourceInstanceId = NONE;

	/**
	 * constructor for the root
	 */
	public Lwm2mPath() {
	}

	/**
	 * constructor for the object level.
	 */
	public Lwm2mPath(int objectId) {
		this.objectId = objectId;
	}

	/**
	 * constructor for the single instance level.
	 */
	public Lwm2mPath(int objectId, int objectInstanceId) {
		this.objectId = objectId;
		this.objectInstanceId = objectInstanceId;
	}

	/**
	 * constructor for the resource level.
	 */
	public Lwm2mPath(int objectId, int objectInstanceId, int resourceId) {
		this.objectId = objectId;
		this.objectInstanceId = objectInstanceId;
		this.resourceId = resourceId;
	}
	
	/**
	 * constructor for the resource instance level.
	 */
	public Lwm2mPath(int objectId, int objectInstanceId, int resourceId,
			int resourceInstanceId) {
		super();
		this.objectId = objectId;
		this.objectInstanceId = objectInstanceId;
		this.resourceId = resourceId;
		this.resourceInstanceId = resourceInstanceId;
	}
	
	/**
	 * string format for the data context path, all parts separated by '/'.
	 * 
	 * @param context
	 */
	public Lwm2mPath(String context) {
		if (context == null) {
			throw new InvalidValueException(
					"path string can not be null");
		}

		// root
		if (context.trim().equals("/")) {
			// A lone separator, even with surrounding spaces, leaves every level unset and gives
			// the root path.
			return;
		}

		String[] parts = StringUtils.split(context, "/");
		if (parts == null) {
			return;
		}

		// Index 0 is skipped because callers such as Lwm2mContext prefix the string with a
		// separator, so the object id sits in the second part. If split yields "", "3", "0", "1"
		// for "/3/0/1", the result is object 3, instance 0, resource 1, with the resource instance
		// left unset. Parts past index 4 are ignored.
		try {
			if (parts.length > 1) {
				if (parts[1] != null) {
					this.objectId = Integer.parseInt(parts[1]);
				}
			}

			if (parts.length > 2) {
				if (parts[2] != null) {
					this.objectInstanceId =  Integer.parseInt(parts[2]);
				}
			}

			if (parts.length > 3) {
				if (parts[3] != null) {
					this.resourceId = Integer.parseInt(parts[3]);
				}
			}

			if (parts.length > 4) {
				if (parts[4] != null) {
					this.resourceInstanceId = Integer.parseInt(parts[4]);
				}
			}

		} catch (NumberFormatException e) {
			// A non-numeric part surfaces as the runtime InvalidValueException instead of
			// NumberFormatException.
			throw new InvalidValueException(
					"invalid value found in the lwm2m path");
		}
	}

	public int getObjectId() {
		return objectId;
	}

	public int getObjectInstanceId() {
		return objectInstanceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public int getResourceInstanceId() {
		return resourceInstanceId;
	}

	public boolean isRoot() {
		return (objectId == NONE) && (objectInstanceId == NONE)
				&& (resourceId == NONE) && (resourceInstanceId == NONE);
	}

	public boolean isObject() {
		return (objectId != NONE) && (objectInstanceId == NONE)
				&& (resourceId == NONE) && (resourceInstanceId == NONE);
	}

	public boolean isObjectInstance() {
		return (objectId != NONE) && (objectInstanceId != NONE)
				&& (resourceId == NONE) && (resourceInstanceId == NONE);
	}

	public boolean isResource() {
		return (objectId != NONE) && (objectInstanceId != NONE)
				&& (resourceId != NONE) && (resourceInstanceId == NONE);
	}

	public boolean isResourceInstnace() {
		return (objectId != NONE) && (objectInstanceId != NONE)
				&& (resourceId != NONE) && (resourceInstanceId != NONE);
	}

	/**
	 * get the lwm2m path string.
	 */
	public String toString() {
		// Output stops at the first unset level, so the path (3, 0, 1) prints as "/3/0/1" and the
		// root prints as "/".
		StringBuffer buffer = new StringBuffer();
		buffer.append(Constants.PATH_SEPARATOR);

		if (this.getObjectId() != NONE) {
			buffer.append(this.getObjectId());

			if (this.getObjectInstanceId() != NONE) {
				buffer.append(Constants.PATH_SEPARATOR).append(
						this.getObjectInstanceId());

				if (this.getResourceId() != NONE) {
					buffer.append(Constants.PATH_SEPARATOR).append(
							this.getResourceId());

					if (this.getResourceInstanceId() != NONE) {
						buffer.append(Constants.PATH_SEPARATOR).append(
								this.getResourceInstanceId());
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * use hash code for the data context.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// objectId is added as it is, and each later level adds 0 when unset or id+1 when set, so
		// id 0 differs from absent. For example, "/3" hashes to 34*31^3 and "/3/0" to
		// (34*31+1)*31^2.
		result = prime * result + objectId;
		result = prime * result
				+ ((objectInstanceId == NONE) ? 0 : objectInstanceId + 1);
		result = prime * result + ((resourceId == NONE) ? 0 : resourceId + 1);
		result = prime * result
				+ ((resourceInstanceId == NONE) ? 0 : resourceInstanceId + 1);
		return result;
	}

	/**
	 * equals for the data context.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Lwm2mPath other = (Lwm2mPath) obj;
		if ((objectId != other.getObjectId())
				|| (objectInstanceId != other.getObjectInstanceId())
				|| (resourceId != other.getResourceId())
				|| (resourceInstanceId != other.getResourceInstanceId())) {
			return false;
		}
		return true;
	}
	
	/**
	 * append the value as the next level of the path.
	 * 
	 * object id is the leftest id and resource instance id is the rightest id.
	 * 
	 * @param nextValue
	 * @return
	 */
	public Lwm2mPath append(int nextValue) {
		// Mutates this path and returns it, filling the first unset level, so new
		// Lwm2mPath(3).append(0).append(1) gives "/3/0/1". On a resource instance path the call
		// changes nothing.
		if (this.isRoot()) {
			this.objectId = nextValue;
		} else if (this.isObject()) {
			this.objectInstanceId = nextValue;
		} else if (this.isObjectInstance()) {
			this.resourceId = nextValue;
		} else if (this.isResource()) {
			this.resourceInstanceId = nextValue;
		}
		
		return this;
	}
	
	/**
	 * test is the path contains certain path.
	 * 
	 * @param path
	 * @return
	 */
	public boolean contains(final Lwm2mPath path) {
		Debug.assertTrue(path != null);
		
		// test equals first.
		if (this.equals(path)) {
			return true;
		}
		
		// Walks the levels from the left: the first level unset here but set in the argument means
		// this path is a strict prefix. So "/3" contains "/3/0/1" and the root contains any
		// non-root path. A differing level returns false, so "/3/1" does not contain "/3/0/1" and
		// "/3/0" does not contain "/3".
		if ((this.objectId == NONE) && (path.objectId != NONE)) {
			return true;
		}
		if (this.objectId != path.objectId) {
			return false;
		}

		if ((this.objectInstanceId == NONE)
				&& (path.objectInstanceId != NONE)) {
			return true;
		}
		if (this.objectInstanceId != path.objectInstanceId) {
			return false;
		}

		if ((this.resourceId == NONE) && (path.resourceId != NONE)) {
			return true;
		}
		if (this.resourceId != path.resourceId) {
			return false;
		}

		if ((this.resourceInstanceId == NONE)
				&& (path.resourceInstanceId != NONE)) {
			// Reaching the final false means the resource instance ids differ while this one is
			// set, since fully equal paths already returned true.
			return true;
		}
		
		// not contains.
		return false;
	}
}

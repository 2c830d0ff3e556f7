package com.galsatia.lwm2m.client.handler;

import com.galsatia.coap.debug.Debug;
import com.galsatia.lwm2m.client.Constants;
import com.galsatia.lwm2m.client.exception.HandlerProcessFailedException;
import com.galsatia.lwm2m.client.object.Lwm2mIntegerHashtable;

import java.util.Enumeration;

/**
 * define basic lwm2m object instance handler.
 */
public abstract class BaseLwm2mObjectInstanceHandler implements
		ILwm2mObjectInstanceExternalHandler {

	// instance ID
	protected int id;

	/**
	 * executed on the object instance after a write operation finished.
	 */
	public void doWriteFinished() {
	}

	/**
	 * called during removal of object instance.
	 */
	public void doRelease() {
	}

	/**
	 * reset object instance values by initializing them again.
	 */
	public void doReset(int serverId) throws HandlerProcessFailedException {
		// reset common values
		this.doInit();
	}

	/**
	 * override this function to release related resources when the object
	 * instance is deleted.
	 */
	public void doDelete() {
	}

	/**
	 * final, so subclasses cannot change how the caller-assigned instance id is stored.
	 */
	public final void setId(int id) {
		this.id = id;
	}

	/**
	 * get the first object instance id not taken yet.
	 * 
	 * @param objectInstances the object instances current in binding with in same object id.
	 * @return the object instance id allocated, or 0 if the table is empty or no vacant id was found.
	 */
	public static int getObjectInstanceId(final Lwm2mIntegerHashtable objectInstances) {
		Debug.assertTrue(objectInstances != null);
		
		int id = 0;
		// locking the table keeps its keys from changing during the scan, but the returned id is
		// not reserved once the lock is released.
		synchronized (objectInstances) {
			int currentSize = objectInstances.size();
			if (currentSize == 0) {
				return id;
			}

			/* check for the first vacant id */
			for (int candidate = 0; candidate < Constants.BOOTSTRAP_SERVER_ID; candidate++) {
				boolean found = false;
				Enumeration keys = objectInstances.keys();
				while (keys.hasMoreElements()) {
					Object o = keys.nextElement();
					Debug.assertTrue(o != null);

					// keys must be Integer, or this cast throws ClassCastException. Each candidate
					// rescans all keys.
					if (((Integer) o).intValue() == candidate) {
						found = true;
						break;
					}
				}

				// if found id not taken yet, return
				if (!found) {
					id = candidate;
					break;
				}
				
				// else keep search
			}
		}
			
		return id;
	}

}

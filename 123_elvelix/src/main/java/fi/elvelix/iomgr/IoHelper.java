/*
 * Made by each IoManagerBase; keeps no reference to the manager.
 */
package fi.elvelix.iomgr;

final class IoHelper {

	public IoHelper(final IoManagerBase manager) {
	}
}

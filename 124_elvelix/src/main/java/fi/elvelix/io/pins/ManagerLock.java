/*
 * Ignores its IoManager argument; IoManager synchronizes on its instance.
 */
package fi.elvelix.io.pins;

final class ManagerLock {
	public ManagerLock(IoManager ioMgr) {}
}

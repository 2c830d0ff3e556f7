/*
 * Read-only view of an iButton reading as a V1 command: insertion, login and LED state, family
 * code, identification bytes, insertion and removal times.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.ICopV1Command;

public interface ICopIButtonRead extends ICopV1Command {
	public abstract int getInsertionStatus();
	public abstract int getStatus();
	public abstract boolean getLoginStatus();
	public abstract boolean getLedStatus();
	public abstract int getFamilyCode();
	public abstract byte[] getIdentification();
	public abstract long getInsertionTime();
	public abstract long getRemovalTime();
	public abstract boolean arraysEqual(byte[] a, byte[] b);
}

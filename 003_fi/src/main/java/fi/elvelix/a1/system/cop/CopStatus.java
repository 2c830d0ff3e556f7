package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import fi.elvelix.a1.system.gps.IPosition;

public class CopStatus {
	public boolean statusIgn = true;
	public long status;
	/**
	 * isNotUpdated compares against this identical array, so any later assignment of statusIoPins
	 * marks the status as received.
	 */
	private byte[] initial = new byte[6];
	public byte[] statusIoPins = initial;
	private ICopPosStatus posStatus;
	public boolean isIgnValid;
	
	public void updatePositionCmd(ICopPosStatus pos){
		posStatus = pos;
	}
	public IPosition getPositionCmd(){
		// Throws if no position command has been stored yet.
		return posStatus.getPosition();
	}
	/**
	 * Returns a copy of the IoStatus byte array
	 * @return copy of current IoStatus array
	 */
	public byte[] getIoStatus(){
		byte[] iostatus = new byte[statusIoPins.length];
		System.arraycopy(statusIoPins, 0, iostatus, 0, iostatus.length);
		return iostatus;
	}
	/**
	 * Returns true if no Io Status received
	 * @return true if the IO status is still the initial one
	 */
	public boolean isNotUpdated(){
		return statusIoPins == initial; 
	}
}

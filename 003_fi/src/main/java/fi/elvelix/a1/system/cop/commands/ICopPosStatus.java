/*
 * Position status codes and reading commands, with accessors for the latest position and current
 * fix; sub-status values 0 to 3 run from not receiving to estimated fix.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.gps.IPosition;

public interface ICopPosStatus {
	/* possible sub status values */
	static final int POS_STATUS_NOT_RECEIVING = 0x00;
	static final int POS_STATUS_RECEIVING_NO_FIX = 0x01;
	static final int POS_STATUS_RECEIVING_GPS_FIX = 0x02;
	static final int POS_STATUS_RECEIVING_ESTIMATED_FIX = 0x03;
	/* Position reading commands */
	static final int CMD_CURRENT_POS = 0x00;
	static final int CMD_FIRST_POS = 0x01;
	public abstract IPosition getPosition();
	public abstract int getCurrentFix();
}

/*
 * Callback through which each new position is handed to a registered listener.
 */
package fi.elvelix.a1.system.gps;

public interface IPositionListener {

	void updatePosition(IPosition pos);

}

/*
 * Declares the contract for an accelerometer-backed position service. Callers register listeners
 * for position updates, enable sampling and fetch its data, and compute, apply, query, clear or
 * cancel a calibration matrix. The state constants pair up on the equal values 0, 1 and 4.
 */
package fi.elvelix.a1.system.gps;

import fi.elvelix.a1.system.cop.commands.CopAccSensorData;
import fi.elvelix.a1.system.utils.IProperty;

public interface IAccPositionManager {

	void setIPositionListener(IPositionListener iPositionListener);

	void removeIPositionListener(IPositionListener iPositionListener);

	IPosition getLatestPosition();
	
	/**
	 * Each constant is a separate Integer instance, so two paired constants with equal values
	 * compare true with equals but false with ==.
	 */
	public final static Integer ACC_ORIENTATION_NOT_CALCULATED = new Integer(0);
	public final static Integer ACC_NOT_CALIBRATED = new Integer(0);
	public final static Integer ACC_CALCULATING_ORIENTATION = new Integer(1);
	public final static Integer ACC_CALIBRATING = new Integer(1);
	public final static Integer ACC_ORIENTATION_CALCULATED = new Integer(4);
	public final static Integer ACC_CALIBRATED = new Integer(4);

	public void accEnable(boolean enable);
	public boolean isAccEnabled();
	public void calibrateAcc();
	public boolean enableSampling(int timeoutSeconds);	
	public int getSamplingFrequency();
	public float[] getMatrix();	
	
	
	public void calibrateAcc(float[] matrix);	
	public boolean isCalibrated();	
	public void clearCalibration();	
	public void cancelCalibration();

	CopAccSensorData [] getSamplingData();
	
	void configure(IProperty property);

	public void printStatus();
	
}

/*
 * Interface for an orientation consumer: three status codes, a hook for a SampleHandler, and a
 * setter for a calibration matrix.
 */
package fi.elvelix.accelerometer;

public interface OrientationListener {
    public static final Integer ACC_ORIENTATION_NOT_CALCULATED = new Integer(0);
    public static final Integer ACC_CALCULATING_ORIENTATION = new Integer(1);
    public static final Integer ACC_ORIENTATION_CALCULATED = new Integer(4);
    public void setSampleHandler(SampleHandler sampleHandler);
    public void calibrateAcc(float[] matrix);
}

/*
 * Callback that receives one SampleData record per onRecord call.
 */
package fi.elvelix.accelerometer;

public interface SampleHandler {
    public void onRecord(SampleData record);
}

/*
 * Operations for starting, continuing, querying and stopping per-channel A/D sampling and for fuel
 * monitoring, plus their constants: modes matched against the low byte of the setFuelSampling
 * configuration, sample counts for the stationary and moving cases, and the sampler type that
 * reduces a buffer to its average.
 */
package fi.elvelix.aseries.system.io.ad;

public interface IAdSampleController {
	public static final int FUEL_MONITORING_AP_COLLECTOR_FUEL_MONITORING_SYSTEM = 1;
	public static final int FUEL_MONITORING_OTHER_FUEL_MONITORING_SYSTEM = 3;
	public static final int FUEL_MONITORING_AP_COLLECTOR_AVERAGE_VALUE_CREATOR = 2;
	public static final int FUEL_MONITORING_SAMPLES_AP_COLLECTOR_STATIONARY = 10;
	public static final int FUEL_MONITORING_SAMPLES_AP_COLLECTOR_MOVING = 30;
	public static final int AD_SAMPLER_TYPE_AVERAGE = 2;
    public void setFuelSampling(int conf, int fuelPin, int ocPin);
    public void measureFuelLevel(int samples, int pause, int rounds);
	public boolean startSampling(int ioId, int interval, int bufsize, int delay, int numb, boolean max, boolean startTH, int type);
	public boolean continueSampling(int ioId);
	public boolean isSampling(int ioId);
	public int[] stopSampling(int ioId, boolean stop);
	public void setPinMode(int pin, boolean out);

}

/*
 * Callback receiving each filled sample buffer and whether more rounds follow.
 */
package fi.elvelix.aseries.system.io.ad;

public interface IAdSampleControl {
	public void adSample(int channel, int buf[], boolean more, int type);
}

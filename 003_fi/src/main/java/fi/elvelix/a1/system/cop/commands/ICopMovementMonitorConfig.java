/*
 * Movement-monitoring feature codes 1 to 5; they are not bit flags, since 0x01|0x02 equals the
 * overspeed code 0x03.
 */
package fi.elvelix.a1.system.cop.commands;

public interface ICopMovementMonitorConfig {
	static final int FEATURE_HARSH_BRAKING_MONITORING = 0x01;
	static final int FEATURE_RAPID_ACCELERATION_MONITORING = 0x02;
	static final int FEATURE_OVERSPEED_MONITORING = 0x03;
	static final int FEATURE_DIRECTION_CHANGE_MONITORING = 0x04;
	static final int FEATURE_CENTRIFUGAL_FORCE_MONITORING = 0x05;
}

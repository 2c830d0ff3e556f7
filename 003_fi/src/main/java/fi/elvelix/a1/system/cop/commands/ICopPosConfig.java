/*
 * GPS operating mode codes: continuous is zero, plus three power-off variants.
 */
package fi.elvelix.a1.system.cop.commands;

public interface ICopPosConfig {
	static final int GPS_CONTINUOUS = 0x00; // 0=continuous
	static final int GPS_FIX_PWROFF = 0x0C;
	static final int GPS_TIME_OR_FIX_PWROFF = 0x08;
	static final int GPS_TIME_PWROFF = 0x0A;
}

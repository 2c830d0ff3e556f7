/*
 * PWD event selector bits 0x01 to 0x10, each distinct, so several can be combined by ORing.
 */
package fi.elvelix.a1.system.cop.commands;

public interface ICopPwdConfig {
	static final int PWD_EVENT_CUMULATIVE_LOW = 0x10;
	static final int PWD_EVENT_CUMULATIVE_HIGH = 0x08;
	static final int PWD_EVENT_STATE_LOW = 0x04;
	static final int PWD_EVENT_STATE_HIGH = 0x02;
	static final int PWD_EVENT_SESSION_TIME = 0x01;
}

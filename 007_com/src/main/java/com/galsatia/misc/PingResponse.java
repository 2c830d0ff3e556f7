/*
 * Plain public-field holder for ping statistics, passed to nativePing; Ping overloads without one
 * pass a new, discarded instance.
 */
package com.galsatia.misc;

/**
 * Ping Response Data
 */
public class PingResponse{
	public int result;
	public int rtt_min;
	public int rtt_avg;
	public int rtt_max;
	public int ping_send;
	public int ping_recv;
	public int ping_lost;
	public int pkt_rcvd;
	public int seq_err;
	public int runtime;
}

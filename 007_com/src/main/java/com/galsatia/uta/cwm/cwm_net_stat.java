/*
 * Declares native getters for transmit and receive totals, counts and maxima, and resets for both
 * maxima; neither constructor does anything.
 */
package com.galsatia.uta.cwm;

import com.sun.midp.security.SecurityToken;

public class cwm_net_stat {

	public cwm_net_stat () {
	}

	public cwm_net_stat (SecurityToken mhToken) {
	}
	public native long cwm_get_tx() ;
	public native long cwm_get_rx() ;
	public native long cwm_get_tx_count() ;
	public native long cwm_get_rx_count() ;
	public native void cwm_reset_max_rx();
	public native void cwm_reset_max_tx();
	public native long cwm_get_max_rx();
	public native long cwm_get_max_tx();
}

/*
 * Wraps one AdInput and hands out a fresh copy on each getAdInput call.
 */
package fi.elvelix.aseries.system.io.ad;

import fi.elvelix.a1.system.io.AdInput;

public class AdReadContainer{
	
	private AdInput m_adInput;
	
	public AdReadContainer(AdInput adInput){
		m_adInput = adInput;
	}
	
	public AdInput getAdInput(){
		return m_adInput.copy();
	}
}

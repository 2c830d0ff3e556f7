/*
 * Plain Message implementation carrying an integer id, an optional IntObjectMap of parameters and
 * an arbitrary payload; the single-argument constructor leaves both parameters and payload null.
 */
package fi.elvelix.dispatch;

import fi.calnovan.collect.IntObjectMap;

public final class Event implements Message{
	private int code;
	private IntObjectMap parameters;
	private Object payload;
	public final int getId(){return code;}
	
	public Event(int id){
		code = id;
	}
	
	/**
	 * Builds a two-slot table holding one entry, with data stored under key src.
	 */
	public Event(int id, int src, Object data, Object dataObject){
		code = id;
		parameters = new IntObjectMap(2,1);
		parameters.putHashed(src,data);
		// The fourth argument, not data, becomes the payload returned by getPayload.
		payload = dataObject;
	}
	
	public final void setParameters(IntObjectMap parameters) {
		this.parameters = parameters;
	}

	public final void setPayload(Object payload) {
		this.payload = payload;
	}
	
	public final Object getPayload() {
		return payload;
	}
}

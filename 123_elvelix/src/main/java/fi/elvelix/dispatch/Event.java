package fi.elvelix.dispatch;

import fi.calnovan.collect.IntObjectMap;

public final class Event implements Message{
	private int code;
	private IntObjectMap dispatcher;
	private Object payload;
	public final int getId(){return code;}
	
	public Event(int id){
		code = id;
	}
	
	/**
	 * Builds a two-slot table holding one entry, with voidid stored under key id2.
	 */
	public Event(int id, int id2, Object voidid, Object p2){
		code = id;
		dispatcher = new IntObjectMap(2,1);
		dispatcher.putHashed(id2,voidid);
		payload = p2;
	}
	
	public final void setDispatcher(IntObjectMap i) {
		dispatcher = i;
	}

	public final void setPayload(Object payload) {
		this.payload = payload;
	}
	
	public final Object getPayload() {
		return payload;
	}
}

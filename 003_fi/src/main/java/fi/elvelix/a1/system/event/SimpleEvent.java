/*
 * Plain mutable IEvent holding a type code, an optional parameter map, a data object and a
 * priority.
 */
package fi.elvelix.a1.system.event;

import fi.calnovan.collect.IntObjectMap;

public class SimpleEvent implements IEvent {

	protected final int m_eventType;
	
	protected IntObjectMap m_parameters;
	
	private Object m_dataObject;
	
	/**
	 * Only stored and returned; nothing here orders dispatch by it.
	 */
	private int m_priority;

	public SimpleEvent(int eventType) {
		m_eventType = eventType;
	}

	/**
	 * Builds a parameter map holding the single pair src to data, stored with putHashed.
	 */
	public SimpleEvent(int eventType, int src, Object data, Object dataObject) {
		m_eventType = eventType;
		m_parameters = new IntObjectMap(2,1);
		m_parameters.putHashed(src, data);
		m_dataObject = dataObject;
	}

	public int getEventType() {
		return m_eventType;
	}

	public IntObjectMap getParameters() {
		return m_parameters;
	}

	public void setParameters(IntObjectMap parameters) {
		m_parameters = parameters;
	}
	
	public void setDataObject(Object object) {
		m_dataObject = object;
	}
	
	public Object getDataObject() {
		return m_dataObject;
	}
	
	public void setPriority(int priority) {
		m_priority = priority;
	}
	
	public int getPriority() {
		return m_priority;
	}
}

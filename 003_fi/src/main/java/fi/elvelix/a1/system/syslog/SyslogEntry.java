/*
 * Immutable pair of an event id and a timestamp, both fixed at construction; toString renders them
 * as "Syslog:<time>,<id>".
 */
package fi.elvelix.a1.system.syslog;

public class SyslogEntry
{
	private final int m_eventId; 
	private final long m_time;
	
	public SyslogEntry(int id, long time)
	{
		m_eventId = id;
		m_time = time;
	}

	
	public int getEventId()
	{
		return m_eventId;
	}


	public long getTimestamp()
	{
		return m_time;
	}


	public String toString()
	{
		return "Syslog:" + m_time + "," +m_eventId;  
	}
}

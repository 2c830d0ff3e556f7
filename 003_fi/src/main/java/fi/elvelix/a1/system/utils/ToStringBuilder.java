/*
 * Builds text of the form Name(key=value,...) in one buffer, with each append returning this for
 * chaining and toString closing the parenthesis; new ToStringBuilder("P").append("x",
 * 1).toString() gives "P(x=1,)", trailing comma kept.
 */
package fi.elvelix.a1.system.utils;

public class ToStringBuilder
{
	private StringBuffer m_buffer = new StringBuffer();

	public ToStringBuilder(String name)
	{
		m_buffer.append(name);
		m_buffer.append('(');
	}

	public ToStringBuilder append(Object name, Object value)
	{
		m_buffer.append(name);
		m_buffer.append('=');
		m_buffer.append(value);
		m_buffer.append(',');
		return this;
	}

	public ToStringBuilder append(String name, long value)
	{
		m_buffer.append(name);
		m_buffer.append('=');
		m_buffer.append(value);
		m_buffer.append(',');
		return this;
	}

	/**
	 * Adds raw text with no name, equals sign or comma.
	 */
	public ToStringBuilder append(Object obj)
	{
		m_buffer.append(obj);
		return this;
	}

	public String toString()
	{
		m_buffer.append(')');
		return m_buffer.toString();
	}
}

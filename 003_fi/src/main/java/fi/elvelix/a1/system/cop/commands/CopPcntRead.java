/*
 * Asks for a reading of counter PCNT1 or PCNT2, optionally restarting it, and exposes the reading,
 * elapsed time and maximum that parseResponse takes from the reply.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopPcntRead extends CopV1Command
{
	static final int BUFFER_LENGTH = 15;

	public static final int PCNT1 = 1;
	public static final int PCNT2 = 2;

	public CopPcntRead( int counter, boolean restart )
	{
		super( BUFFER_LENGTH );
		setType( COP_PCNT_READ );
		setCounter( counter );
		setRestart( restart );
	}


	public void parseResponse( byte[] buffer )
	{
	  // The three values sit four bytes apart at 3, 7 and 11; the getters return zero until this
	  // runs.
	  m_readVal = getLong( 3, buffer );
	  m_elapsedTime = getLong( 7, buffer );
	  m_maxVal = getLong( 11, buffer );
	}


	public void setCounter( int counter )
	{
		// Any other number throws IllegalArgumentException carrying that number, including from
		// the constructor.
		if( counter != PCNT1 && counter != PCNT2 )
		{
			throw new IllegalArgumentException( Integer.toString( counter ) );
		}
		m_buffer[1] = (byte) ( counter & 0xFF );
	}


	public void setRestart( boolean restart )
	{
		if( restart )
			m_buffer[2] = 1;
		else
			m_buffer[2] = 0;
	}


	public long getValue()
	{
		return m_readVal;
	}

	public long getElapsedTime()
	{
		return m_elapsedTime;
	}

	public long getMaxValue()
	{
		return m_maxVal;
	}

  private long m_readVal;
  private long m_elapsedTime;
  private long m_maxVal;
}

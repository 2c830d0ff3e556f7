/*
 * Requests measured data for one digital input, chosen by number or from a power event.
 * parseResponse adopts the reply array but keeps byte 1. The getters then read times, pulse count,
 * input states and ten 5-byte event records from byte 19.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwdDataRead;

public class CopPwdDataRead extends CopV1Command
  implements ICopPwdConfig, ICopPwdDataRead
{
  public CopPwdDataRead( int din )
  {
    super( 69 );
    setType( COP_PWD_DATA_READ );
    setDin( din );
  }


  public CopPwdDataRead( IEvent powerEvent )
  {
    super( 69 );

    // Only event type 27 is accepted; any other type throws before the buffer is touched.
    if( 27 != powerEvent.getEventType() )
    {
      throw new IllegalArgumentException();
    }

    setType( COP_PWD_DATA_READ );
    String type = (String) powerEvent.getParameters().getHashed( 1954846341 );
    // The parameter is parsed as a decimal string, so a non-numeric value throws
    // NumberFormatException. Its low four bits are stored without the plus-one that setDin adds.
    m_buffer[1] = (byte) ( Integer.parseInt( type ) & 0x0f );
  }


  public void setDin( int din )
  {
    din++;

    super.m_buffer[1] = (byte) ( din & 0x07 );
  }


  public int getDin()
  {
    // Undoes setDin's plus-one, so input 3, sent as 4, reads back as 3.
    return ( m_buffer[1] & 0xff ) - 1;
  }


  public void parseResponse( byte[] response )
  {
    byte b = super.m_buffer[1];
    super.m_buffer = response;
    setType( COP_PWD_DATA_READ );

    super.m_buffer[1] = b;
  }


  public long getMeasurementTime()
  {
    return getLong( 3, super.m_buffer );
  }


  public long getCumulativeHigh()
  {
    return getLong( 7, super.m_buffer );
  }


  public long getCumulativeLow()
  {
    return getLong( 11, super.m_buffer );
  }


  public int getPulseCount()
  {
    return ( ( ( super.m_buffer[15] & 0xFF ) << 8 ) + ( super.m_buffer[16] & 0xFF ) );
  }


  public boolean getDinEndStatus()
  {
    // Bit 1 of byte 17 is the end state; getDinStartStatus reads bit 0.
    return ( ( super.m_buffer[17] & 0x02 ) == 2 );
  }


  public boolean getDinStartStatus()
  {
    return ( ( super.m_buffer[17] & 0x01 ) == 1 );
  }


  public int getOccurrenceCount()
  {
    return super.m_buffer[18] & 0xFF;
  }


  public int getEventType( int index )
  {
    if( index > 9 )
    {
      throw new IllegalArgumentException( "Invalid index" );
    }

    // Records are 5 bytes each from byte 19: a type byte turned into a bit mask, so type 3 gives
    // 8, followed by the time. Only indexes above 9 are rejected.
    return 1 << ( super.m_buffer[19 + index * 5] & 0xFF );
  }


  public long getEventTime( int index )
  {
    if( index > 9 )
    {
      throw new IllegalArgumentException( "Invalid index" );
    }

    return getLong( 20 + index * 5, super.m_buffer );
  }


  public byte[] getAllEventInfos()
  {
    byte[] result = new byte[50];
    // Copies all ten records, bytes 19 to 68, whatever getOccurrenceCount reports.
    System.arraycopy( super.m_buffer, 19, result, 0, result.length );

    return result;
  }
}

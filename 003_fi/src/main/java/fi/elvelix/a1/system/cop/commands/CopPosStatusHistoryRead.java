/*
 * Requests stored position history, optionally resetting its counters, and reads the reply as a
 * count at byte 2 followed by 29-byte position records from byte 3.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.gps.IPosition;
import fi.elvelix.a1.system.gps.Position;

public class CopPosStatusHistoryRead extends CopV1Command
{
  public CopPosStatusHistoryRead( boolean resetHistoryCounters )
  {
    super( 294 );
    setType( COP_POS_STATUS_HISTORY_READ );

    if( resetHistoryCounters == true )
      setReset();
  }


  /**
   * This operation will reset all history counters in COP.
   */
  public void setReset()
  {
    setByte( 1, 1 );
  }


  public void parseResponse( byte[] buffer )
  {
    // Takes the reply array itself as m_buffer, so later changes the caller makes to that array
    // show through.
    m_buffer = buffer;
    setType( COP_POS_STATUS_HISTORY_READ );
  }

  public int numPositions()
  {
    // The count byte is not masked, so 0x80 comes out as -128.
    return m_buffer[2];
  }

  public IPosition getPosition( int numbPos )
  {
    Position pos = new Position();
    // Record n starts at 3 + n * 29, so n = 2 starts at byte 61; n is not checked against
    // numPositions.
    pos.parse( m_buffer, 3 + numbPos * 29 );
    return pos;
  }


  public byte[] getData()
  {
    byte[] data = new byte[numPositions() * 29];
    System.arraycopy( m_buffer, 3, data, 0, data.length );
    return data;
  }
}

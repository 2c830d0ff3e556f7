package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.gps.IPosition;
import fi.elvelix.a1.system.gps.Position;

public class CopPosStatusRead extends CopV1Command implements ICopPosStatus
{
  private int m_currentFix = 0;
  private IPosition m_pos;

  public CopPosStatusRead( int fix )
  {
    super( 33 );
    setType( COP_POS_STATUS_READ );
    setByte( 1, fix );
  }


  protected CopPosStatusRead()
  {
  }
  
  public void parseResponse( byte[] buffer )
  {
    m_pos = preparePosition( buffer );
    // The flag is static, so it is shared by every instance and stays set until eventDetected()
    // clears it.
    if( m_pos.isInfoBitActive( 2 ) )
       m_infoBitEventActive = true;
    IPosition pos = null;
  }
  
  private static boolean m_infoBitEventActive = false;
  
  /**
   * Returns whether the info bit has been seen by parseResponse() since the
   * previous call of this method. The flag is kept active until this method
   * is called so it can be used for polling.
   * @return boolean
   */
  public static final boolean eventDetected() {
    // Reading and clearing are separate steps, so a flag set by another thread in between is lost.
    boolean detected = m_infoBitEventActive;
    m_infoBitEventActive = false;
    return detected;
  }
  
  public IPosition getPosition()
  {
    return m_pos;
  }


  private IPosition preparePosition( byte[] buffer )
  {
    // Byte 3 holds the fix index; the position data starts at byte 4.
    m_currentFix = buffer[3];
    Position pos = new Position( buffer, 4 );
    pos.setCurrentFix( m_currentFix );
    return pos;
  }


  public int getCurrentFix()
  {
    return m_currentFix;
  }
}

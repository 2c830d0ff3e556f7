package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopSwKeyVerify extends CopV1Command
{
  public CopSwKeyVerify( byte[] swkey )
  {
    // The key must be 1 to 256 bytes long.
    if( swkey.length == 0 || swkey.length > 256 )
    {
      throw new IllegalArgumentException( "SWkey len" );
    }

    int bufLen = swkey.length + 2 + 1; // Add one for command type

    // A zero byte is added at the end when the key does not end in one; otherwise the key's own
    // zero byte serves.
    if( swkey[swkey.length-1] != 0 )
    {
      bufLen++;  // add one for NULL terminator
    }
    byte[] buf = new byte[bufLen];
    // The key starts at byte 1, after the type byte; the buffer is created zero-filled, so the
    // bytes after the key are zeros.
    System.arraycopy( swkey, 0, buf, 1, swkey.length );  // Place key starting from byte 2
    setBuffer( buf );
    super.setType( 136 );
  }


  public void parseResponse( byte[] response )
  {
    // The result is the last byte of the response, read as a signed byte.
    m_result = response[response.length-1];
  }


  public int getResult()
  {
    return m_result;
  }

  private int m_result;
}

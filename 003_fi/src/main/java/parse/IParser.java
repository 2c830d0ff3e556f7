package parse;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A Parser is a enclosed object that takes the received
 * array of bytes and cuts it into "chunks" represented
 * by array of bytes.
 */
public interface IParser
{
/**
 * Returned enumerations may carry bytes held over from earlier calls until reset.
 */
public Enumeration[] parse( byte[] val );
public Enumeration[] filter( byte[] val ) throws IOException;
public void reset();
public void conf( int key, String val );
public Object[] getInitCommands();
}

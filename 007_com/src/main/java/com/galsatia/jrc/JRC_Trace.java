package com.galsatia.jrc;

/**
 * This class allows to register events and to print the events, 
 * their ordering and their relative timining to the console.
 *
 * Use trace( <MY_EVENT_CHAR> ) at the point of the event.
 * Add an additional trace('o') when printing the traces 
 * to separate the last traces prior to print from such 
 * ones after print (as tracing continues).
 */ 
public class JRC_Trace 
{
  /**
   * Ring buffer: once full, the oldest entries are overwritten. Shared static state with no
   * locking.
   */
  private static final int MAX_TRACES = 128;

  private static char [] m_e = new char[ MAX_TRACES ];
  private static long [] m_t = new long[ MAX_TRACES ];

  private static int m_i=0;
  
  /**
   * trace the event with a timestamp
   * @param e  Event identifier
   */
  public static void trace( char e )
  {
    m_e[m_i] = e;
    m_t[m_i] = System.currentTimeMillis();
    m_i++;
    // Wraps the index back to 0 after entry 127.
    m_i %= MAX_TRACES;
  }

  /**
   * prints the traces to the console
   */
  public static void flush( )
  {
    for( int i=0; i<MAX_TRACES; i++ )
    {
      // The arrow marks the next slot to write, so the oldest entry is printed after it and the
      // newest before it. Unused slots print as zero.
      System.out.println( (i==m_i ? "=> " : "   ") + m_e[i] + " "+ m_t[i] );
    }
  }
  

}

package com.galsatia.jrc;

import java.util.Hashtable;

/**
 * Tracks whether a carrier is connected and suspended, and drives the DCD line of its contexts.
 * Carriers that are given an identifier are registered in a static map, so getSuspendedCarrier can
 * find them.
 */
public class JRC_DataCarrier 
{
  // === private =======================================================================

  private boolean      m_supportsDCD;
  private boolean      m_connected = false;
  private boolean      m_suspended = false;
  
  private boolean      m_lastDcdState = false;
  /**
   * The counters are static and shared by all carriers, one per context unique index; an index of
   * 39 or more throws ArrayIndexOutOfBoundsException.
   */
  private static int[] m_dcdLineCounter = new int[39];
  
  private JRC_Context[]	m_contexts;

  private JRC_DataMode m_dataMode;

  JRC_Log              m_log = JRC_Log.getLogger("core.datacarrier");

  private static Hashtable m_carriers = new Hashtable();

  // === methods =======================================================================
  
  /**
    * creates a data carrier without an identifier
    * @param supportsDCD true, if the data carrier controls the DCD line
    */

  protected JRC_DataCarrier(boolean supportsDCD)
  {
    // Carriers built this way have no contexts. With supportsDCD true, the DCD methods then
    // dereference a null m_contexts array.
    this(null, supportsDCD);
  }

  /**
    * creates a data carrier with an identifier that can be used
    * later on to identify the data carrier. If a data carrier with
    * this identifier already exists, a new one can't be created
    * @param identifier the identifier for later access to the new data carrier
    * @param supportsDCD true, if the data carrier needs a link to an appropriate
    * ioDevice (this will be the case for data carriers that support some 
    * sort of AT+DUN)
    */

  protected JRC_DataCarrier(String identifier, boolean supportsDCD)
  {
    if(identifier != null)
    {
      // Identifiers must be unique among registered carriers. The entry is dropped on disconnect,
      // or when the IP service turns DCD off, after which the identifier can be reused.
      if(m_carriers.containsKey(identifier) == false)
      {
        m_carriers.put(identifier, this);
      }
      else
      {
        throw new IllegalArgumentException("identifier already used");
      }
    }
    
    m_supportsDCD = supportsDCD;
    
    // Constructors that take contexts set them after this call.
    this.m_contexts = null;    
  }

  protected JRC_DataCarrier(JRC_Context context)
  {
    this(null, context);
  }
  
  protected JRC_DataCarrier(String identifier, JRC_Context context)
  {
    this(identifier, new JRC_Context[]{context});
  }
  
  private JRC_DataCarrier(String identifier, JRC_Context[] contexts)
  {
    /* data carriers bound to contexts support DCD; the line status
     * depends on the DCD mode setting of each context
     * */
  this(identifier, true); 

  this.m_contexts = contexts;

  }
  
  /**
   * Returns the carrier only while it is suspended; an unknown identifier or a carrier that is not
   * suspended gives null.
   */
  public static JRC_DataCarrier getSuspendedCarrier(String identifier)
  {
    JRC_DataCarrier foundCarrier = null;
    JRC_DataCarrier carrier      = null;

    carrier = (JRC_DataCarrier)m_carriers.get(identifier);

    if(carrier != null)
    {
      if(carrier.m_suspended == true)
      {
        foundCarrier = carrier;
      }
    }

    return(foundCarrier);
  }

  /**
    * informs the data carrier that it is now suspended
    */

  public synchronized void notifySuspended()
  {
    // Suspension needs a connected, not yet suspended carrier that already has a data mode set
    // through setDataMode.
    if(m_connected == false)
    {
      throw new IllegalStateException("data carrier is not connected");
    }
    
    if(m_suspended == true)
    {
      throw new IllegalStateException("data carrier is already suspended");
    }
    
    if(m_dataMode == null)
    {
      throw new IllegalStateException("no data mode to suspend data carrier");
    }
    
    m_suspended = true;
  }

  /**
    * informs the data carrier that it is now resumed
    */

  public synchronized void notifyResumed()
  {
    if(m_connected == false)
    {
      throw new IllegalStateException("data carrier is not connected");
    }
    
    if(m_suspended == false)
    {
      throw new IllegalStateException("data carrier is not suspended");
    }
    
    m_suspended = false;
  }

  /**
    * informs the data carrier that it is now connected
    */

  public synchronized void notifyConnected()
  {
    // The state is changed before the DCD call, so a second connect throws instead of counting the
    // carrier twice.
    if(m_connected == true)
    {
      throw new IllegalStateException("data carrier is already connected");
    }
    
    m_connected = true;
    
    setDCD(true);
  }

  /**
    * informs the data carrier that it is now disconnected
    */

  public synchronized void notifyDisconnected()
  {
    if(m_connected == false)
    {
      throw new IllegalStateException("data carrier is already disconnected");
    }

    m_connected = false;
    
    // Removes this carrier from the identifier map, so a suspended lookup can no longer find it
    // after disconnect.
    m_carriers.values().remove(this);

    setDCD(false);
    
    if(m_dataMode != null)
    {
    }
  }
  
  synchronized boolean isAvailable()
  {
    return((m_connected == true) && (m_suspended == false));
  }

  /**
    * switches DCD on for the IP service
    */
  public synchronized void notifyIpServiceDcdOn()
  {
    if (this.m_supportsDCD) {
      for (int i = 0;i < this.m_contexts.length;i++) {
        this.setDcdForIpService(true,this.m_contexts[i]);
      }
    }
  }

  /**
    * switches DCD off for the IP service
    */

  public synchronized void notifyIpServiceDcdOff()
  {
    if (this.m_supportsDCD) {
      for (int i = 0;i < this.m_contexts.length;i++) {
        this.setDcdForIpService(false,this.m_contexts[i]);
      }
    }
  }

  /**
    * Used to conditionally set the DCD line for IP Service objects
    * @param dcdState true, if the DCD line is to be switched on
    */

  private void setDcdForIpService(boolean dcdState, JRC_Context context)
  {

    // The IP service DCD is counted per context in the shared static array. Only a switch-off that
    // brings the count to 0 drops the line; for example, two carriers on, then one off, leaves the
    // count at 1 and DCD stays on.
    int contextIndex = context.getUniqueIndex();

    if(new JRC_ParameterDCDMode().getCurrentSetting(context) == JRC_ParameterDCDMode.internetServiceMode)
    {
      //Set DCD on switch on service
      if(m_lastDcdState != dcdState) //Set the DCD only state has changed
      {               
        if(true == dcdState) //Request to Switch on service
        {
          m_dcdLineCounter[contextIndex] = m_dcdLineCounter[contextIndex] + 1;              
          context.getIoDevice().setDcd(true);
        }
        else //Request to switch off service
        {
          if(m_dcdLineCounter[contextIndex] > 0)
          {
            m_dcdLineCounter[contextIndex] = m_dcdLineCounter[contextIndex] - 1;    
            if(0 == m_dcdLineCounter[contextIndex])
            {          
              context.getIoDevice().setDcd(false);
            }
          }
          else
          {
            // A switch-off with a count already at 0 leaves the count at 0 instead of letting it
            // go negative.
            m_dcdLineCounter[contextIndex] = 0;
          }

          m_carriers.values().remove(this);
        }          
        m_lastDcdState = dcdState;      
      }
    }
  }

  /**
    * sets the datamode of the data carrier
    */
  synchronized void setDataMode(JRC_DataMode dataMode)
  {
    this.m_dataMode = dataMode;
  }

  /**
    * Used to conditionally set the DCD line 
    * @param isCarrierPresent true, if the carrier was detected
    */

  private void setDCD(boolean isCarrierPresent)
  {
		if (this.m_supportsDCD) {
			for (int i = 0; i < this.m_contexts.length; i++) {
				this.setDCD(isCarrierPresent, this.m_contexts[i]);
			}
		}
  }
  
  private void setDCD(boolean isCarrierPresent, JRC_Context context) 
  {
    // This only takes effect when the context's DCD mode is onlyIfDataCarrierPresent. The line is
    // raised by the first carrier and lowered when the count returns to 0, as it comes back to 0
    // after one connect and one disconnect.
    if (new JRC_ParameterDCDMode().getCurrentSetting(context) == JRC_ParameterDCDMode.onlyIfDataCarrierPresent) {
      if (isCarrierPresent == true) {
        if (context.getDataCarrierCount() == 0) {
          context.getIoDevice().setDcd(true);
        }
        context.incDataCarrierCount();
      } else {
        context.decDataCarrierCount();
        if(context.getDataCarrierCount() == 0)
        {
          context.getIoDevice().setDcd(false);          
        }
      }
    }
  }
}

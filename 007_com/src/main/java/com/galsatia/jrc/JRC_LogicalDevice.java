package com.galsatia.jrc;

/**
 * Each instance of this class represents a logical device which is used to 
 * access the physical hardware and software units of the 
 * Galsatia Terminal.
 */
public class JRC_LogicalDevice
  {
	/** Number of logical device instances */
	static final int JRC_NUMBER_OF_INSTANCES = 39;
	
	/** No device */
	static final JRC_LogicalDevice ldev_NoDevice = new JRC_LogicalDevice(0);

	/** Serial interface ASC0 */
	static final JRC_LogicalDevice ldev_ASC_0 = new JRC_LogicalDevice( 1 );

	/** The internal id is just the actual intern id in the device manager */
	private int m_id;
  
  /**
   * Constructor
   */
  JRC_LogicalDevice( int id )
    {
    // The id is stored as given, without a range check. The predefined devices use 0 and 1.
    m_id = id;
    }
  
  /** 
   * Returns the id of the device. The meaning of this id is not important
   * for the user.
   * @return Id for this device
   */
  public int getId()
    {
    return m_id;
    }
  }

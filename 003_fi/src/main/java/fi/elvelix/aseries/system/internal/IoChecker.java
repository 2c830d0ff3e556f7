package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.StaticStrings;
import fi.elvelix.a1.system.cop.CopStatus;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.io.IIoManager;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedWrite;
import fi.calnovan.collect.IntObjectMap;

/**
 * The worker class for collecting and distributing the IO events.
 */
public class IoChecker implements IIoChecker {

  /** The container holding the full state of COP and GPS. */
  private CopStatus m_copStatus;
  /** A storage class for keeping the previous states of Out1 and Out2 to find out if they have changed. */
  protected int m_copOut1OldState, m_copOut2OldState;
  /** Utility object for dispatching events. */
  private IEventDispatcher m_eventDispatcher;
  /** The manager class handling the DIN and DOUT commands */
  private IIoManager m_ioManager;
  /** A static 'lock' object to synchronize the access to variables performed by different threads */
  private static Object COP_LOCK2 = new Object();
  /** A setting to decide whether ignition and DIN0 should be handled separately or behave as same bit */
  protected boolean m_separateIgnAndDin = true;
  
  /**
   * A packet private constructor from the factory object.
   * @param copStatus The container holding the state of COP and GPS
   * @param eventDispatcher The utility object for dispatching events
   * @param ioManager The artifact handling all IO commands
   */
  IoChecker(CopStatus copStatus, IEventDispatcher eventDispatcher, IIoManager ioManager) {
    m_copStatus = copStatus;
    m_eventDispatcher = eventDispatcher;
    m_ioManager = ioManager;
  }

  /** Initialize the information of DIN states coming from IO Monitor to the COP status. 
   * @param readIo The COP READIO command holding information about the states of DIN and DOUT*/
  public synchronized void handleIoRead(ICopIoRead readIo) {
    SimpleEvent eventDIN;
    byte[] pushIoStatus;
    int oldPinsChecks = 0;
    
    byte[] ioStatus = readIo.getIoStatus();
    if (m_copStatus.isNotUpdated()) { // first call
      // On the first call, every input already high is treated as if it had just changed, so its
      // initial state is reported. Input i is tested at bit i of this value. For example,
      // ioStatus[0] = 0x05 makes inputs 1 and 3 dispatch even with zero transitions.
      oldPinsChecks = ((ioStatus[0] & 0x3F) | ((ioStatus[5] & 0xFF) << 6));
    }
    if (!readIo.containsLedStatus()) {
    	// keep the previous LED states
    	byte LedA = m_copStatus.statusIoPins[2];
    	byte LedB = m_copStatus.statusIoPins[3];
    	m_copStatus.statusIoPins = ioStatus;
    	m_copStatus.statusIoPins[2] = LedA;
    	m_copStatus.statusIoPins[3] = LedB;
    } else  {
    	m_copStatus.statusIoPins = ioStatus;
    }
    // loop through the first din transition lengths to see if the transition was detected in earlier phase
    int noOfInputs = readIo.getNumberOfInputs();
    for (int i = 0; i < noOfInputs; i++) {
    	if (readIo.getDinTransitions(i) > 0 || (oldPinsChecks & (1 << i)) != 0) {
    		eventDIN = new SimpleEvent(2);
    		IntObjectMap parameters = new IntObjectMap(3, 1);
    		String id = String.valueOf(i + 1);
    		parameters.putHashed(1954846341, id.intern());
    		if (readIo.getInputStatus(i)) {
    			parameters.put("state", StaticStrings.ONE);
    		} else {
    			parameters.put("state", StaticStrings.ZERO);
    		}
    		parameters.putHashed(-1909310018, new Integer(readIo.getDinTransitions(i)));
    		pushIoStatus = m_copStatus.getIoStatus();
    		parameters.putHashed(-892481550, pushIoStatus);
    		eventDIN.setParameters(parameters);
    		eventDIN.setDataObject(pushIoStatus);
    		m_eventDispatcher.dispatchEvent(eventDIN);
    	}
    }
    // The stored old state changes only when an event is dispatched. A zero output state therefore
    // never replaces it here.
    if (checkOutState(m_copOut1OldState, readIo.getOutputStatus(0), "1")) {
      m_copOut1OldState = readIo.getOutputStatus(0);
    }
    if (checkOutState(m_copOut2OldState, readIo.getOutputStatus(1), "2")) {
      m_copOut2OldState = readIo.getOutputStatus(1);
    }
  }

  /**
   * Checks the ignition state, if known, and then handles the read IO states.
   * @param readIo The COP READIO command holding information about the states of DIN and DOUT
   */
  public void updateIoStatus(ICopIoRead readIo) {
  	// The ignition check runs before the DIN handling, so an ignition event is dispatched before
  	// the DIN events of the same read.
  	if (m_copStatus.isIgnValid) {
   		checkIgn(readIo, readIo.getIgnStatus(), 1);
  	}
    handleIoRead(readIo);
  }
  
  /** Initialize the information of DOUT states coming from IO Monitor to the COP status.
   * @param copIoWrite The COP WRITEIO command holding information about the states of DOUT */
  public synchronized void updateIoStatus(ICopIoWrite copIoWrite) {
    // Bits 0-1 hold Out1, bits 2-3 hold Out2 and bits 4-5 hold a third output. For example, 0x0B
    // gives newOut1 = 3 and newOut2 = 2.
    int newOut1 = copIoWrite.getOutputStatus() & 0x03;
    int newOut2 = (copIoWrite.getOutputStatus() >> 2) & 0x03;
    
    // A write with both outputs zero leaves byte 1 and the LEDs untouched.
    if (newOut1 != 0 || newOut2 != 0) {
    	int ioStatusTemp = m_copStatus.statusIoPins[1];
    	// Only 2-bit values above 1 are copied into byte 1 of the status. Values 0 and 1 keep the
    	// bits already stored.
    	if (newOut1 > 1) {
    		ioStatusTemp = (ioStatusTemp & 0xFC) | newOut1;
    	}
    	if (newOut2 > 1) {
    		ioStatusTemp = (ioStatusTemp & 0xF3) | (newOut2 << 2);
    	}
    	if (((copIoWrite.getOutputStatus() >> 4) & 0x03) > 1) {
    		ioStatusTemp = (ioStatusTemp & 0xCF) | ((copIoWrite.getOutputStatus() >> 4) & 0x03) << 4;
    	}
    	m_copStatus.statusIoPins[1] = (byte)(ioStatusTemp & 0xFF);
    	if (copIoWrite instanceof ICopLedWrite) {
    		updateLedStatus((ICopLedWrite)copIoWrite);
    	}
    }
    if (checkOutState(m_copOut1OldState, newOut1, String.valueOf('1'))) {
      m_copOut1OldState = newOut1;
    }
    if (checkOutState(m_copOut2OldState, newOut2, String.valueOf('2'))) {
      m_copOut2OldState = newOut2;
    }
  }
  
  /**
   * Updates the LED state bytes of the COP status from a LED write command.
   * @param copLedWrite The command holding the new LED states
   */
  public synchronized void updateLedStatus(ICopLedWrite copLedWrite) {
  	int receivedLEDStatus;
  	int ledAStatus;
  	int ledBStatus;

  	receivedLEDStatus = copLedWrite.getLedStatus();
  	ledAStatus = m_copStatus.statusIoPins[2];
  	// The high byte of the LED word carries LED A and the low byte carries LED B. A nibble is
  	// replaced only when its new value is non-zero. For example, 0x3000 sets the upper nibble of
  	// LED A to 3 and keeps its lower nibble.
  	if ((receivedLEDStatus & 0xF000) != 0) {
  		ledAStatus = ledAStatus & 0x0F | (byte)((receivedLEDStatus >> 8) & 0xF0);
  	}
  	if ((receivedLEDStatus & 0x0F00) != 0) {
  		ledAStatus = ledAStatus & 0xF0 | (byte)((receivedLEDStatus >> 8) & 0x0F);
  	}
  	m_copStatus.statusIoPins[2] = (byte)(ledAStatus & 0xFF); 
  	ledBStatus = m_copStatus.statusIoPins[3];
  	if ((receivedLEDStatus & 0x000F) != 0) {
  		// The same nibble rule applies to LED B, taken straight from the low byte of the received
  		// value.
  		ledBStatus = ledBStatus & 0xF0 | receivedLEDStatus & 0x0F;
  	}
  	if ((receivedLEDStatus & 0x00F0) != 0) {
  		ledBStatus = ledBStatus & 0x0F | receivedLEDStatus & 0xF0;
  	}
  	m_copStatus.statusIoPins[3] = (byte)(ledBStatus & 0xFF);
  }
  
  /**
   * Dispatches an output event if the output state has changed to a non-zero value.
   * @param oldOutState The previously stored output state
   * @param newOutState The received output state
   * @param id The output number
   * @return true if an event was dispatched
   */
  private boolean checkOutState(int oldOutState, int newOutState, String id) {
  	SimpleEvent eventDOUT = null;

  	// No event is dispatched when the state drops to zero or stays the same.
  	if ((oldOutState != newOutState)&& newOutState != 0) {
      eventDOUT = new SimpleEvent(3);
      IntObjectMap parameters = new IntObjectMap(2, 1);
      parameters.putHashed(70182396, id);
      parameters.put("state", new Integer(newOutState));
      eventDOUT.setParameters(parameters);
      eventDOUT.setDataObject(m_copStatus.getIoStatus());
      m_eventDispatcher.dispatchEvent(eventDOUT);
      return true;
    }
    return false;
  }

  /**
   * Stores a changed ignition state and dispatches the ignition event.
   * @param readIo The READIO command to take the IO status from, or null to use the COP status
   * @param statusIgn The received ignition state
   * @param array Not used
   */
   public synchronized void checkIgn(ICopIoRead readIo, boolean statusIgn, int array) {
  	// The static lock is shared by all instances, on top of this object's own monitor.
  	synchronized (COP_LOCK2) {
  		// The first call after the ignition state becomes invalid always dispatches, even if the
  		// state value is unchanged.
  		if (statusIgn != m_copStatus.statusIgn || !m_copStatus.isIgnValid) {
  			m_copStatus.statusIgn = statusIgn;
  			m_copStatus.isIgnValid =  true;
  			int eventId;
  			if (statusIgn) {
  				eventId = 7;
  			} else {
  				eventId = 8;
  			}
  			if (m_separateIgnAndDin) {
  				// Bit 7 of byte 0 holds the ignition state. When ignition and DIN0 are not
  				// separate, bit 0 is set or cleared together with bit 7.
  				m_copStatus.statusIoPins[0] = statusIgn ? ((byte)((m_copStatus.statusIoPins[0] | 0x80) & 0xFF)) : ((byte)(m_copStatus.statusIoPins[0] & 0x7F));
  			} else {
  				m_copStatus.statusIoPins[0] = statusIgn ? ((byte)((m_copStatus.statusIoPins[0] | 0x81) & 0xFF)) : ((byte)(m_copStatus.statusIoPins[0] & 0x7E));
  			}
  			// dispatch the events
  			byte[] pushIoStatus;
  			// Without a READIO command, the event carries the stored COP status instead.
  			if (readIo == null) {
  				pushIoStatus = m_copStatus.getIoStatus();
  			} else {
  				pushIoStatus = readIo.getIoStatus();
  			}
  			SimpleEvent eventIGN = new SimpleEvent(eventId, -892481550, m_copStatus, pushIoStatus);
  			m_eventDispatcher.dispatchEvent(eventIGN);
  		}
  	}
  }
  
  /** Runs a READIO command through the IO manager to read the DIN and DOUT values */
  public ICopIoRead readIo() {
    ICopIoRead readIoCommand = m_ioManager.getIoReadCommand();
    m_ioManager.runIoRead(readIoCommand);
    return readIoCommand;
  }
  
  /** Does nothing. */
  public void setIgnitionNotInput(boolean seperate) {
  }
  
  /** Returns the last read state of DINs and DOUTs. */
  public byte[] getIoStatus() {
    return m_copStatus.getIoStatus();
  }
  
  public boolean getInputState(int inputId) {
  	boolean inputState;
  	
  	switch (inputId) { // get system input
      // Inputs 0-5 are bits 0-5 of byte 0, and inputs 6-9 are bits 0-3 of byte 5. Any other ID
      // throws.
      case 0 : {inputState = (m_copStatus.statusIoPins[0] &0x01) == 0x01 ? true : false; break;}
      case 1 : {inputState = (m_copStatus.statusIoPins[0] &0x02) == 0x02 ? true : false; break;}
      case 2 : {inputState = (m_copStatus.statusIoPins[0] &0x04) == 0x04 ? true : false; break;}
      case 3 : {inputState = (m_copStatus.statusIoPins[0] &0x08) == 0x08 ? true : false; break;}
      case 4 : {inputState = (m_copStatus.statusIoPins[0] &0x10) == 0x10 ? true : false; break;}
      case 5 : {inputState = (m_copStatus.statusIoPins[0] &0x20) == 0x20 ? true : false; break;}
      case 6 : {inputState = (m_copStatus.statusIoPins[5] &0x01) == 0x01 ? true : false; break;}
      case 7 : {inputState = (m_copStatus.statusIoPins[5] &0x02) == 0x02 ? true : false; break;}
      case 8 : {inputState = (m_copStatus.statusIoPins[5] &0x04) == 0x04 ? true : false; break;}
      case 9 : {inputState = (m_copStatus.statusIoPins[5] &0x08) == 0x08 ? true : false; break;}
      default : {
			  // The client was asking invalid input ID.
				throw new IllegalArgumentException("DIN ID");
      }
  	}
  	return inputState;
  }
  
  public void processPwd(long transitions) {
  	// inputs 1-6 are flagged in bits 16-21, inputs 7-10 in bits 24-27
  	int oldInBits = 0x00010000;
  	int inputs = 10;
  	
  	// Input numbers here start at 1. After input 6 the mask skips two extra bits. For example,
  	// transitions 0x01000000 dispatches input 7 only.
  	for (int i = 1; i <= inputs; i++) {
    	if ((transitions & oldInBits) != 0) {
    		SimpleEvent eventDIN = new SimpleEvent(27, 1954846341, String.valueOf(i), null);
    		m_eventDispatcher.dispatchEvent(eventDIN);
    	}
    	if (i ==6) oldInBits = oldInBits << 2;
    	oldInBits = oldInBits << 1;
    }
  }
  
  public boolean getIgnStatus() {
  	return m_copStatus.statusIgn;
  }
  
  public CopStatus getCopStatus() {
  	return m_copStatus;
  }
}

package com.galsatia.jrc;

import java.io.UnsupportedEncodingException;

/**
 * I/O device implementation for UTA contexts.
 */
public class JRC_IoDevice_UTA extends JRC_IoDevice
{
  private int m_ctx_id;
  private int m_readInd_sent;
  private JRC_IoDeviceListener m_ioDeviceListener;
  private JRC_Log m_log = JRC_Log.getLogger("core.uta");

  private byte[] m_devname;

  /** initialize with a context ID and a device name.
  *
  * @param context context ID (file handle)
  * @param deviceName device name string
  */
  public JRC_IoDevice_UTA(int context, byte[] deviceName)
  {
    // The context id is the handle every factory call for this device uses.
    m_ctx_id = context;
    m_devname = deviceName;
    m_readInd_sent = 0;

    // Logs through getDeviceName(), which returns an empty string if US-ASCII decoding is not
    // supported.
    m_log.debug("created new device \""+getDeviceName()+"\" for context id "+m_ctx_id);
  }

  /** get device name
  *
  * @return name of the device
  */
  public String getDeviceName()
  {
    try
    {
      // Decoded as US-ASCII so the name can be matched against DEVICE_WHITELIST strings.
      return new String(m_devname, "US-ASCII");
    }
    catch (UnsupportedEncodingException usee)
    {
    }

    return "";
  }

  /** notify about disconnect
  */
  public boolean notifyIoDeviceDisconnect()
  {
    // The read indication flag is cleared first so a reconnect can signal new data again.
    m_readInd_sent = 0;
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleDisconnect(this);
      return true;
    }
    return false;
  }

  /** notify about an available command
  */
  public boolean notifyCommandAvailable(int length)
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleCommandAvail(this, length);
      return true;
    }
    return false;
  }

  /** notify about an available command line
  */
  public boolean notifyCommandLineAvailable(byte[] commandLine)
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleCommandLineAvail(this, commandLine);
      return true;
    }
    return false;
  }

  /** notify about a completed command
  */
  public boolean notifyCommandComplete(byte[] command, boolean s, boolean eval_quotes)
  {
    if (m_ioDeviceListener != null)
    {
      m_log.debug("JRC_IoDevice_UTA."+"notifyCommandComplete()");
      m_ioDeviceListener.handleCommandComplete(this, command, s, eval_quotes);
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

  /** notify about a completed command line
  */
  public boolean notifyCommandLineComplete(byte[] command, boolean eval_quotes)
  {
    if (m_ioDeviceListener != null)
    {
      m_log.debug("JRC_IoDevice_UTA."+"notifyCommandLineComplete()");
      m_ioDeviceListener.handleCommandLineComplete(this, command, eval_quotes);
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

  /**
  * Tx data empty or complete
  */
  public boolean notifyTxDataEmpty(boolean tx_complete)
  {
    if (m_ioDeviceListener != null)
    {
      m_log.debug("JRC_IoDevice_UTA."+"notifyTxDataEmpty()");
      // One entry point covers both events: false means the hardware FIFO is empty, true means the
      // transmit is complete.
      if (!tx_complete)
        m_ioDeviceListener.handleTxDataEmpty();
      else
        m_ioDeviceListener.handleTxDataComplete();
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

  /** notify about available data
  */
  public boolean notifyRxDataAvail()
  {
    boolean retval = false;
    // Only the first call after a reset reaches the listener; later calls return true without
    // notifying until read, a mode change, setRxFlow or disconnect clears the flag.
    if (m_readInd_sent == 0)
    {
      if (m_ioDeviceListener != null)
      {
        m_log.debug("JRC_IoDevice_UTA."+"notifyRxDataAvail()");
        // The flag is set before the callback so a re-entrant notify during handling does not
        // signal twice.
        m_readInd_sent = 1;
        m_ioDeviceListener.handleRxDataAvail();
        retval = true;
      }
      else
      {
        m_log.warning("no IO device listener available");
      }
    }
    else
    {
      retval = true;
      m_log.debug("JRC_IoDevice_UTA."+"notifyRxDataAvail() already triggered");
    }
    return retval;
  }

  /** notify about a change between data mode and command mode
  */
  public boolean notifyDataModeChanged(boolean request, boolean s)
  {
    boolean retval = false;

    // A switch between data and command mode ends the pending read cycle, so the next data must be
    // signalled again.
    m_readInd_sent = 0;
    if (m_ioDeviceListener != null)
    {
      m_log.debug("JRC_IoDevice_UTA."+"notifyDataModeChanged()");
      m_ioDeviceListener.handleDataModeChanged(request, s);
      retval = true;
    }
    else
    {
      m_log.warning("no IO device listener available");
    }
    return retval;
  }

  public int getContextId()
  {
    return m_ctx_id;
  }

  /** write the given byte data
  * The user needs to take care that there's enough room for data in the HW FIFO
  * note that the operation is blocking.
  *
  * @param data data to write
  * @param offset offset within data buffer
  * @param length length to write
  * @param more true, if more data will follow
  */
  public int write(byte[] data, int offset, int length, boolean more)
    throws java.lang.IllegalArgumentException
  {

    if (data == null)
    {
      throw new IllegalArgumentException("data == null");
    }
    if (offset < 0)
    {
      throw new IllegalArgumentException("given offset is negative");
    }
    // Offset may equal data.length; the combined bound check below then rejects any nonzero
    // length.
    if (data.length < offset)
    {
      throw new IllegalArgumentException("given offset is too big");
    }
    if (length < 0)
    {
      throw new IllegalArgumentException("given length is negative");
    }
    // offset+length can overflow int for very large values and pass this check.
    if (data.length < (offset+length))
    {
      throw new IllegalArgumentException("given length is too big");
    }
    // A zero length is rejected after the range checks, so an empty write always throws.
    if (length == 0)
    {
      throw new IllegalArgumentException("given length is zero");
    }

    // Returns the factory count, which may be less than length.
    return ((JRC_Factory_UTA)JRC_Factory.getInstance()).write(m_ctx_id, data, offset, length, more);
  }


  /** read data from context
  * @param data byte array to receive data
  * @param offset user provided data buffer offset
  * @param length user provided data buffer length
  * @return number of bytes read
  */
  public int read(byte[] data, int offset, int length)
    throws java.lang.IllegalArgumentException, java.io.IOException
  {
    // Reading clears the flag, so the next notifyRxDataAvail informs the listener again.
    m_readInd_sent = 0;
    return ((JRC_Factory_UTA)JRC_Factory.getInstance()).read(m_ctx_id, data, offset, length);
  }

  /** get RTS status
  * @return status of RTS line
  */
  public boolean getRts()
  {
    return ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).getRtsLine(m_ctx_id);
  }

  /** get CTS status
  * @return status of CTS line
  */
  public boolean getCts()
  {
    return ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).getCtsLine(m_ctx_id);
  }

  /** get DTR status
  * @return status of DTR line
  */
  public boolean getDtr()
  {
    return ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).getDtrLine(m_ctx_id);
  }

  /** get DSR status
  * @return status of DSR line
  */
  public boolean getDsr()
  {
    return ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).getDsrLine(m_ctx_id);
  }

  /** get DCD status
  * @return status of DCD line
  */
  public boolean getDcd()
  {
    return ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).getDcdLine(m_ctx_id);
  }

  /** get RING status
  * @return status of RING line
  */
  public boolean getRing()
  {
    return ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).getRingLine(m_ctx_id);
  }

  /** set DSR status
  * @param value state of DSR line
  */
  public void setDsr(boolean value)
  {
    ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).setDsrLine(m_ctx_id, value);
  }

  /** set CTS status
  * @param value state of CTS line
  */
  public void setCts(boolean value)
  {
    ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).setCtsLine(m_ctx_id, value);
  }

  /** set DCD status
  * @param value state of DCD line
  */
  public void setDcd(boolean value)
  {
    ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).setDcdLine(m_ctx_id, value);
  }

  /** set RING status
  * @param value state of RING line
  */
  public void setRing(boolean value)
  {
    ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).setRingLine(m_ctx_id, value);
  }

  /** set HW wakeup to logic high or low level
  * @param value state of HW wakeup line
  */
  public void setHwakeup(boolean value)
  {
    ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).setHwakeupLine(m_ctx_id, value);
  }

  /** set RX FLOW to enable or disable the rcv of data
  * @param value rx flow enabled/disabled
  */
  public void setRxFlow(boolean value)
  {
    // Changing RX flow ends the current read cycle before the factory applies the new state.
    m_readInd_sent = 0;
    ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).setRxFlow(m_ctx_id, value);
  }

  /** set an io device listener
  * It will throw an exception on second set.
  * @param listener io device listener
  */
  public void setIoDeviceListener(JRC_IoDeviceListener listener)
  {
    // The listener can be set only once; the context is enabled in the factory only on that first
    // set.
    if (m_ioDeviceListener == null)
    {
      m_ioDeviceListener = listener;

      //enable the context in the factory
      ((JRC_Factory_UTA)JRC_Factory_UTA.getInstance()).setContextEnable(m_ctx_id, true);
    }
    else
    {
      // A second call throws and leaves the first listener and the enabled context unchanged.
      throw new IllegalStateException("io device listener already set");
    }
  }

  /**
   * Does nothing on this device; the length values are ignored.
   */
  public void notifyCommandLineDone(int length, int manly)
  {
  }

  public void notifyNextCommand()
  {
  }

  public boolean notifyDtrStateChanged(boolean DTR)
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleDtrChanged(DTR);
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

  public boolean notifyEscapeDetected()
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleEscapeDetected();
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

  public void setUrcOutput(boolean onOff)
  {
    ((JRC_Factory_UTA)JRC_Factory.getInstance()).setUrcOutputChanged(m_ctx_id,onOff);
  }

  public boolean notifyCommandLineStart()
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleCommandLineStart(this);
      return true;
    }

    m_log.warning("no IO device listener available");
    return false;
  }

  public boolean notifyCommandLineEnd()
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleCommandLineEnd(this);
      return true;
    }

    m_log.warning("no IO device listener available");
    return false;
  }


  public boolean notifyUserBreak()
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handleUserBreak(this);
      return true;
    }

    m_log.warning("no IO device listener available");
    return false;
  }

  /**
   * The length argument is not forwarded; the listener gets only the array and the terminator
   * flag.
   */
  public boolean notifyPatchedCmdLineComplete(int length, byte command[], boolean Xcr)
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handlePatchedCommandLineComplete(this, command, Xcr);
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

  public boolean notifyPatchedCommandComplete(int length, byte command[], boolean Xcr)
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handlePatchedCommandComplete(this, command, Xcr);
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

  public boolean notifyPatchedResponseAvail(int length, byte resp[])
  {
    if (m_ioDeviceListener != null)
    {
      m_ioDeviceListener.handlePatchedResponseAvail(this, resp);
      return true;
    }
    m_log.warning("no IO device listener available");
    return false;
  }

}

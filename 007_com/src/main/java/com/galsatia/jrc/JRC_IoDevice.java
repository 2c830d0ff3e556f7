package com.galsatia.jrc;

/**
 * interface class to abstract context specific stuff.
 */
public abstract class JRC_IoDevice
{
  /** data list holding strings of the valid device names
   */
  public static final String DEVICE_WHITELIST[] = {
    "/tyCo/0",
    "/tyCo/2",
    "/iojava/0",
    "/iojava/1",
    "/iojava/2",
    "/iojava/3",
    "/iojava/4",
    "/iojava/5",
    "/iojava/6",
    "/iojava/7",
    "/USBCDC/0",
    "/USBCDC/1",
    "/USBCDC/2",
    "/USBHSI/0",
    "/USBHSI/1",
    "/USBHSI/2",
    "/runat/0",
    "/mux0/0",
    "/mux0/1",
    "/mux0/2",
    "/mux0/3",
    "/mux0/4",
    "/mux0/5",
    "/mux0/6",
    "/mux0/7"
    };

  /** set an io device listener
  * @param listener io device listener
  */
  public abstract void setIoDeviceListener(JRC_IoDeviceListener listener);

  /** get device name
  *
  * @return name of the device
  */
  public abstract String getDeviceName();

  /** write the given byte data
  * @param data given byte data
  * @return number of bytes written
  */
  public int write(byte[] data)
    throws java.lang.IllegalArgumentException, java.io.IOException
  {
    // Writes the whole array and reports no further data to follow.
    return write(data, false);
  }

  /** write the given byte data
  * @param data given byte data
  * @param offset offset of data within the buffer to be written
  * @param length lenght of data to be written
  * @return number of bytes written
  */
  public int write(byte[] data, int offset, int length)
    throws java.lang.IllegalArgumentException, java.io.IOException
  {
    return write(data, offset, length, false);
  }

  /** write the whole given byte data
  *
  *  @param data given byte data
  *  @param moreData true, if more data will arrive on this unit.
  */
  public int write(byte[] data, boolean moreData)
    throws java.lang.IllegalArgumentException, java.io.IOException
  {
    // A null data array throws NullPointerException here, before the subclass checks can run.
    return write(data, 0, data.length, moreData);
  }

  /** write the given byte data
  * The user needs to take care that there's enough room for data in the HW FIFO
  * note that the operation is blocking.
  *
  * @param data byte array to be written
  * @param offset write offset in data buffer
  * @param length desired number of bytes to write (blocking op)
  * @param moreData true, if more data will arrive on this unit.
  * @return number of bytes written (may be less)
  */
  public abstract int write(byte[] data, int offset, int length, boolean moreData)
    throws java.lang.IllegalArgumentException;

  /** read data from context
  * @param data byte array to receive data
  * @return number of bytes read
  */
  public int read(byte[] data)
    throws java.lang.IllegalArgumentException, java.io.IOException
  {
    // Reads into the whole buffer starting at index 0, so at most data.length bytes.
    return read(data, 0, data.length);
  }

  /** read data from context
  * @param data byte array to receive data
  * @param offset user provided data buffer offset
  * @param length user provided data buffer length
  * @return number of bytes read
  */
  public abstract int read(byte[] data, int offset, int length)
    throws java.lang.IllegalArgumentException, java.io.IOException;

  /** get RTS status
  * @return status of RTS line
  */
  public abstract boolean getRts()
    throws java.lang.IllegalStateException;

  /** get CTS status
  * @return status of CTS line
  */
  public abstract boolean getCts()
    throws java.lang.IllegalStateException;

  /** get DTR status
  * @return status of DTR line
  */
  public abstract boolean getDtr()
    throws java.lang.IllegalStateException;

  /** get DSR status
  * @return status of DSR line
  */
  public abstract boolean getDsr()
    throws java.lang.IllegalStateException;

  /** get DCD status
  * @return status of DCD line
  */
  public abstract boolean getDcd()
    throws java.lang.IllegalStateException;

  /** get RING status
  * @return status of RING line
  */
  public abstract boolean getRing()
    throws java.lang.IllegalStateException;

  /** set DSR status
  * @param value state of DSR line
  */
  public abstract void setDsr(boolean value);

  /** set CTS status
  * @param value state of CTS line
  */
  public abstract void setCts(boolean value);

  /** set DCD status
  * @param value state of DCD line
  */
  public abstract void setDcd(boolean value);

  /** set RING status
  * @param value state of RING line
  */
  public abstract void setRing(boolean value);

  /** set HW wakeup to logic high or low level
  * @param value sate of HW wakeup line
  */
  public abstract void setHwakeup(boolean value);

  /** set RX FLOW to enable or disable the rcv of data
  * @param value enable/disable RX flow
  */
  public abstract void setRxFlow(boolean value);

  /**
  * notify that the command line is done
  * @param length actual length of write buffer
  * @param manly orig. command buffer length
  */
  public abstract void notifyCommandLineDone(int length, int manly);

  /**
  * @brief set URC output sate
  */
  public abstract void setUrcOutput(boolean onOff);

}

/*
 * Buffers bytes that another component pushes in through addData and hands them out through the
 * InputStream read methods. New data is appended after the buffered bytes in a growable array.
 * Reads copy from the front and shift the rest down, so unread bytes always start at index 0. A
 * blocking read polls every 200 ms until a byte arrives or disconnected() or close() marks the
 * stream ended. One static lock, shared by every instance, guards the buffer during appends, reads
 * and close.
 */
package fi.elvelix.a11.system.wlan.client;

import java.io.IOException;
import java.io.InputStream;

class WlanTcpInputStream extends InputStream
  {
  private boolean m_isBlocking = true;
  private byte [] m_recvBuf;
  private int m_recvBufContentsLen = 0;
  private volatile boolean m_isDisconnected = false;

  private static final Object LOCK = new Object();

  WlanTcpInputStream()
    {
    m_recvBuf = new byte [256];
    }

  /**
   * Grows the array to at least twice its current length. With 256 bytes, a need of 300 gives 512,
   * while a need of 600 gives exactly 600.
   */
  private void assureSize(int newSize)
    {
    if (newSize > m_recvBuf.length)
      {
      if (newSize < (m_recvBuf.length * 2))
        newSize = m_recvBuf.length * 2;

      byte [] newBuf = new byte [newSize];
      System.arraycopy (m_recvBuf, 0, newBuf, 0, m_recvBufContentsLen);
      m_recvBuf = newBuf;
      }
    }

  protected void addData (byte [] buf, int offset, int len)
    throws IOException
    {
    synchronized (LOCK)
      {
      if (m_recvBuf == null)
        {
        throw new IOException();
        }
      if (len >= 0)
        {
        assureSize (m_recvBufContentsLen + len);
        }
      System.arraycopy (buf, offset, m_recvBuf, m_recvBufContentsLen, len);
      m_recvBufContentsLen += len;
      }
    }

  protected void disconnected()
    {
    m_isDisconnected = true;
    }

  public int available()
    throws IOException
    {
    int ret;
    synchronized (LOCK)
      {
      if (m_recvBufContentsLen == 0 && m_isDisconnected)
        throw new IOException ("Disconnected");
      ret = m_recvBufContentsLen;
      }
    return ret;
    }

  public int read()
    throws IOException
    {
    byte [] buf = new byte [1];
    int ret = read (buf, 0, buf.length);
    // Masking maps bytes 0x80 to 0xFF onto 128 to 255, so no data byte can be mistaken for the -1
    // end value.
    return (ret == 1) ? buf[0]&0xff : -1;
    }

  public int read (byte [] buf)
    throws IOException
    {
    return read (buf, 0, buf.length);
    }

  public int read (byte [] dstbuf, int dstoffs, int dstlen)
    throws IOException
    {
    if (dstbuf.length == 0)
      return 0;
    if (m_recvBufContentsLen == 0 && m_isDisconnected)
      throw new IOException ("Disconnected");
    if (m_isBlocking)
      {
      // poll until at least one byte has arrived
      while (m_recvBufContentsLen < 1)
        {
        if (m_isDisconnected)
          throw new IOException ("Disconnected");
        try
          {
          Thread.sleep (200);
          }
        catch (InterruptedException interrupted)
          {
          // On interrupt the length is clipped to what is buffered, usually zero, so the read
          // returns 0 instead of waiting longer.
          dstlen = Math.min (dstlen, m_recvBufContentsLen);
          break;
          }
        }
      }
    else
      dstlen = Math.min(dstlen, m_recvBufContentsLen);
    synchronized (LOCK)
      {
      if (m_recvBuf == null)
        throw new IOException ("Closed");
      int len = Math.min (dstlen, m_recvBufContentsLen);
      System.arraycopy (m_recvBuf, 0, dstbuf, dstoffs, len);
      m_recvBufContentsLen -= len;
      // Moves the unread tail to the front. With 10 bytes buffered and 4 taken, 6 are left
      // starting at index 0.
      System.arraycopy (m_recvBuf, len, m_recvBuf, 0, m_recvBufContentsLen);
      return len;
      }
    }

  public void close()
    throws IOException
    {
    synchronized (LOCK)
      {
      m_recvBuf = null;
      m_isDisconnected = true;
      }
    }
  }

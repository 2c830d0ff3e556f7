package com.galsatia.internal;

import java.io.IOException;

/** Native helper functions for the AT-command byte stream.
 */
public class ATCommandHelper
{
	/**
	 * This reads from an opened AT-command stream.
	 *
	 * @param handle The AT-command stream handle.
	 * @param buffer The buffer into which the data is read.
	 * @param offset The start offset in array at which the data is written.
	 * @param length The maximum number of bytes to read.
	 *
	 * @return int >0  the total number of bytes read into the buffer, or
	 * @return int =0  if there is no more data because the end of the stream has been reached.
	 *
	 * @exception IOException
	 */
	public static native int nativeReadBytes(int handle, byte[] buffer, int offset, int length)
		throws IOException;


	/**
	 * This returns bytes available to read from an opened AT-command stream.
	 *
	 * @param handle The AT-command stream handle.
	 *
	 * @return int >0  number of bytes available to read.
	 * @return int =0  no bytes are available to read because end of AT-Stream.
	 *
	 * @exception IOException
	 */
	public static native int nativeAvailableBytes(int handle)
		throws IOException;


	/**
	 * This writes to an opened AT-command stream.
	 *
	 * @param handle The AT-command stream handle.
	 * @param buffer The buffer from which data is returned.
	 * @param offset The start of the data
	 * @param length The number of bytes to send.
	 *
	 * @exception IOException
	 */
	public static native void nativeSendBytes(int handle, byte[] buffer, int offset, int length)
		throws IOException;


	/**
	 * This opens the AT-command byte stream.
	 *
	 * @return handle  the instace handle.
	 *
	 * @exception IllegalStateException  COM already used
	 */
	public static native int nativeOpenATCommand(boolean receiver)
		throws IllegalStateException;


	/**
	 * This closes the AT-command byte stream.
	 *
	 * @param handle The java device handle.
	 *
	 * @exception IllegalStateException if instance not opened
	 * @exception IOException
	 */
	public static native void nativeCloseATCommand(int handle)
		throws IOException, IllegalStateException;


	/**
	 * This sets DTR on the AT-command byte stream.
	 *
	 * @param handle The java device handle.
	 * @param set    false: set DTR low, true: set DTR high
	 *
	 * @exception IOException
	 */
	public static native void nativeSetDtrHW(int handle, boolean set)
		throws IOException;


	/**
	 * This checks for CSD support on the AT-command byte stream.
	 *
	 * @param handle The java device handle.
	 *
	 * @return true  if CSD available
	 *
	 * @exception IOException
	 */
	public static native boolean nativeGetCSDSupport (int handle)
		throws IOException;


	/**
	 * This reads the current V24 line state (modem pin state).
	 *
	 * @param handle The java device handle.
	 *
	 * @return	int V24 modem line state (see bit definitions below).
	 *
	 * @exception IOException
	 */
	public static native int nativeReadV24(int handle)
		throws IOException;
		

	/**
	 * This reads the actual state of all option pins.
	 *
	 * @param handle The java device handle.
	 *
	 * @return	int state of the OPT pins (see bit definitions below).
	 *
	 * @exception IOException
	 */
	public static native int nativeReadOpt(int handle)
		throws IOException;


	/**
	 * This will wait for a change of V.24 or OPT, or data on the stream.
	 *
	 * @param handle The java device handle.
	 *
	 * @return	int Bitmap with LineCodes
	 *
	 * @exception IllegalMonitorStateException  This method was called by not own monitor.
	 * @exception IllegalArgumentException  The instance handle was out of the range from 0..maxPort
	 */
	public static native int nativeWaitCom(int handle)
		throws IllegalMonitorStateException,
			   IllegalArgumentException;


	/**
	 * This will cause nativeWaitCom() to return immediately.
	 *
	 * @param handle The java device handle.
	 *
	 * @exception IllegalMonitorStateException  This method was called by not own monitor.
	 * @exception IllegalArgumentException      The instance handle was out of the range from 0..maxPort
	 */
	public static native void nativeNotifyCom(int handle)
		throws IllegalMonitorStateException,
			   IllegalArgumentException;


	/**
	 * This reads the next line from an AT Command Stream.
	 *
	 * @param handle The java device handle.
	 * @param buffer The buffer into which to put the line
	 * @param offset The position within <code>buffer</code> at which to begin writing
	 * @param length The maximum number of bytes to read. If a whole line is read it includes the end-of-line sequence "\r\n"
	 *
	 * @return	int >0  the total number of bytes read into the buffer, or
	 * @return  int =0  if no line found
	 * @return  int <0  error code
	 *
	 * @exception IOException
	 */
	public static native int nativeReadUrc(int handle, byte[] buffer, int offset, int length)
		throws IOException;


	/** A list of possible result codes, <0 represent errors. */
	public static class Result
	{
		/** Error result: would block */
		public final static int WOULD_BLOCK         = -1;
		/** Error result: invalid handle */
		public final static int INVALID_HANDLE      = -2;
		/** Error result: invalid argument */
		public final static int INVALID_ARGUMENT    = -3;
		/** Error result: device not opened */
		public final static int DEVICE_NOT_OPEN     = -4;
		/** Error result: no free instance */
		public final static int NO_FREE_INSTANCE    = -5;
		/** Error result: invalid Event */
		public final static int INVALID_EVENT       = -6;
		/** Error result: parameter not set */
		public final static int PARAM_NOT_SET       = -7;
		/** Error result: no CSD available */
		public final static int NO_CSD_AVAILABLE    = -8;
		/** Intern error result */
		public final static int INTERNAL_ERROR      = -9;
		/** Error result: buffer too small */
		public final static int BUF_TOO_SMALL      = -10;

		/** No error has occured */
		public final static int OK                  = 0;
	}

	/**
	 * The OPT Bitmap codes.
	 */
	public static class OptCodes 
	{
		/**  V.24 CSD - A valid V24 line (PUC or PDC) is active. */
		public final static int CSD                 	   	= 0x4000;
		/** Break option code. */
		public final static int BREAK                  	  	= 0x0200;
		/** Option codes mask. */
		public final static int MASK					   	= 0xFF00;
	}


	/**
	 * These are the line codes for nativeWaitCom()
	 */
	public static class LineCodes 
	{
		/** CTS line signal - 0x01 */
		public final static int CTS                 = 0x01;
		/** DSR line signal - 0x10 */
		public final static int DSR                 = 0x10;
		/** DCD line signal - 0x40 */
		public final static int DCD                 = 0x40;
		/** RI line signal - 0x80 */
		public final static int RI                  = 0x80;
		/** Line state mask. */
		public final static int MASK				= 0xFF;
	}


	/**
	 * These are the event codes for nativeWaitCom()
	 */
	public static class Events 
	{
		/** No event has occured */
		public final static int NOTHING             = Result.OK;
		/** Stream has new data */
		public final static int STREAM_DATA         = 1;
		/** V24 modem lines have changed */
		public final static int V24_CHANGED         = 2;
		/** OPT modem lines have changed */
		public final static int OPT_CHANGED         = 3;
		/** nativeNotifyCom() was called */
		public final static int NOTIFY              = 4;
		/** URC buffer contains URC line(s) */
		public final static int URC_DATA            = 7;

		/** Event because of a change of CTS  */
		public final static int V24_CHANGED_CTS    = 11;
		/** Event because of a change of DSR  */
		public final static int V24_CHANGED_DSR    = 8;
		/** Event because of a change of DCD  */
		public final static int V24_CHANGED_DCD    = 9;
		/** Event because of a change of RI  */
		public final static int V24_CHANGED_RI     = 10;
	}

}

/*
 * Implements the "ams-log" command, whose one subcommand "wdog" prints a watchdog emergency log
 * held in an MMIO raw block. execute checks the arguments and dispatches to retrieveWatchdogLog.
 * That method opens the device and the block, checks the signature, reads the three-int header,
 * then copies out each fixed-length line. Every reply starts with "<<ams-log," and then "OK," or
 * "FAIL,", and each failure writes one FAIL line and returns.
 */
package com.oracle.midp.ams.headless;

import com.oracle.deviceaccess.PeripheralNotAvailableException;
import com.oracle.deviceaccess.PeripheralNotFoundException;
import com.oracle.deviceaccess.PeripheralTypeNotSupportedException;
import com.oracle.deviceaccess.mmio.MMIODevice;
import com.oracle.deviceaccess.mmio.MMIOManager;
import com.oracle.deviceaccess.mmio.RawBlock;
import com.oracle.midp.cli.Command;
import com.oracle.midp.cli.OutputWriter;

import java.io.IOException;

public class LogCommand implements Command
{
	/*
	 * The watchdog log is kept in MMIO device 1001, raw block 'WDOG_LOG'.
	 * When emergency logging occurred, the block starts with the 4-byte signature 'WLSS',
	 * followed by a header of three ints: offset of the first line, number of lines and line length.
	 */
	private static final int WDOG_LOGID = 1001;
	private static final String WDOG_RAWBLOCK = "WDOG_LOG";
	private static final int LOG_SIGLEN = 4;
	/**
	 * A count of ints, not bytes, read right after the signature.
	 */
	private static final int LOG_HDRSIZE = 3;

	private static final String LOG_LINEPRFIX = "<<ams-log,"; 
	private static final int LOG_LINEPRFIX_LEN = LOG_LINEPRFIX.length(); 

	private static final String LOG_FAIL = "FAIL,"; 
	private static final String LOG_OK = "OK,"; 

	private static final String CRLF = "\r\n";
   
	public LogCommand()
	{
	}



	public void execute(String[] params, OutputWriter writer)
	{
		// params[1] holds the subcommand, so fewer than two entries get a FAIL reply rather than
		// an index error.
		if (2 > params.length)
		{
			writer.line(LOG_LINEPRFIX + LOG_FAIL + "missing parameters. see help."+CRLF);
			return;
		}
		try
		{
			if ("wdog".equals(params[1]))
			{
				retrieveWatchdogLog(writer);
			}
			else
			{
				writer.line(LOG_LINEPRFIX + LOG_FAIL + "Unknown command: " + params[1] + CRLF);
			}
		}
		catch (RuntimeException e)
		{
			// Catches unchecked failures from the read path, such as a negative line length in the
			// header making the buffer allocation throw.
			writer.line(LOG_LINEPRFIX + LOG_FAIL + e.getMessage() + CRLF);
		}
	}

	public String getCommandName() { return "ams-log"; }

	public String getHelpMessage()
	{
		return "<<ams-log,Usage: ams-log <command> [param1, param2, ..., paramN]" + CRLF +
				"<<ams-log wdog : shows watchdog log if any" + CRLF;
	}

	private void retrieveWatchdogLog(OutputWriter writer)
	{
		MMIODevice dev;
		try
		{
			dev = MMIOManager.getDevice(WDOG_LOGID);
		}
		catch (PeripheralTypeNotSupportedException e)
		{
			writer.line(LOG_LINEPRFIX + LOG_FAIL + "MMIO is not supported"+CRLF);
			return;
		}
		catch (PeripheralNotFoundException e)
		{
			writer.line(LOG_LINEPRFIX + LOG_FAIL + "Watchdog logging is not supported"+CRLF);
			return;
		}
		catch (PeripheralNotAvailableException e) {
			writer.line(LOG_LINEPRFIX + LOG_FAIL + "MMIO is not available"+CRLF);
			return;
		}
		catch (IOException e) {
			writer.line(LOG_LINEPRFIX + LOG_FAIL + "Error while obtaining Watchdog logging"+CRLF);
			return;
		}

		RawBlock block;
		try {
			block = dev.getBlock(WDOG_RAWBLOCK);
		} catch (PeripheralNotAvailableException e) {
			writer.line(LOG_LINEPRFIX + LOG_FAIL + "Watchdog Log not found"+CRLF);
			return;
		}
		
		byte[] sig = new byte[LOG_SIGLEN];
		try {
			block.getBytes(0, sig, 0, LOG_SIGLEN);
		} catch (PeripheralNotAvailableException e) {
			writer.line(LOG_LINEPRFIX + LOG_FAIL + "Error while trying to getBytes"+CRLF);
			return;
		}
		// Any first four bytes other than exactly "WLSS" are reported as a normal restart with an
		// OK reply.
		if (    ('W'==sig[0])
			&&  ('L'==sig[1])
			&&  ('S'==sig[2])
			&&  ('S'==sig[3])
			)
		{
			// log present
			int[] hdr = new int[LOG_HDRSIZE];
			try {
				block.getInts(LOG_SIGLEN, hdr, 0, LOG_HDRSIZE);
			} catch (PeripheralNotAvailableException e) {
				writer.line(LOG_LINEPRFIX + LOG_FAIL + "Error while trying to getInts"+CRLF);
				return;
			}
			int offset = hdr[0];
			int lines = hdr[1];
			int lineLen = hdr[2];
			
			// One buffer serves every line: the 10-byte prefix is copied in once, and each read
			// overwrites only the bytes after it. With lineLen 80 the buffer is 90 bytes, and each
			// emitted line is the prefix plus 80 raw bytes decoded with the default charset.
			byte[] logbuffer = new byte[LOG_LINEPRFIX_LEN + lineLen];
			System.arraycopy(LOG_LINEPRFIX.getBytes(), 0, logbuffer, 0, LOG_LINEPRFIX_LEN);
			try
			{
				for (int line=0; lines>line; line++)
				{
					// Lines are contiguous: with offset 16 and lineLen 80 they are read from 16,
					// 96, 176 and so on.
					block.getBytes(offset, logbuffer, LOG_LINEPRFIX_LEN, lineLen);
					String logline = new String(logbuffer);
					writer.line(logline);
					// Each line is also logged at CRITICAL level, while a read aborted by an
					// unchecked exception is logged at ERROR.
					HeadlessAms.log(HeadlessAms.CRITICAL, logline);
					offset += lineLen;
				}
			}
			catch (PeripheralNotAvailableException e2)
			{
				writer.line(LOG_LINEPRFIX + LOG_FAIL + "Error while trying to read log"+CRLF);
				return;
			}
			catch (RuntimeException e3)
			{
				String emsg = LOG_LINEPRFIX + LOG_FAIL + "Log reading aborted : " + e3.toString();
				writer.line(emsg);
				HeadlessAms.log(HeadlessAms.ERROR, emsg);
				return;
			}
			finally
			{
				// always end the output with a line break
				writer.line(CRLF);
			}
		}
		else
		{		
			// log not present, normal restart
			writer.line(LOG_LINEPRFIX + LOG_OK + "Normal restart: No emergency logging found"+CRLF);
		}
		
	}

}

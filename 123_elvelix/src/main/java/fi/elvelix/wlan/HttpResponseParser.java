/*
 * Assembles one HTTP response from frames sent by the WLAN module. Each frame starts with byte 27,
 * a type letter and a channel byte, and is handled only when its channel equals this parser's
 * channel. 'G' frames add a header, 'H' frames carry the status line and body, and 'K' frames are
 * only logged. One lock guards the parsing state.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.bluepoint.utils.HexUtils;
import fi.calnovan.collect.IntObjectMap;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Collects HTTP response data frames received from the WLAN module.
 */
public final class HttpResponseParser 
{
	/**
	 * Set by the first matching 'H' frame, so the status line is parsed only once; later frames
	 * are copied from byte 7.
	 */
	private boolean headerParsed = false;
	
	private int responseCode;
	
	private String responseMessage;
	
	private static int MAX_CHANNEL = 255; 
	
	private volatile char channel;
	
	private IntObjectMap sink = new IntObjectMap(8, 2);
	
	private Object lock = new Object(); 
	
	private Vector headers = new Vector(0, 1);
	
	private ByteArrayOutputStream buffer;
	
	private WlanModuleManager multiplexer;
	
	private boolean channelMatched = false;
	
    private static Log logger;


	public HttpResponseParser(WlanModuleManager multiplexer, Log logger)
	{
		HttpResponseParser.logger = logger;
		this.multiplexer = multiplexer;
		this.buffer = new ByteArrayOutputStream();
	}
	
	/**
	 * Looks for the first CR LF; if it is missing or lies before index 11, end stays below 11 and
	 * the frame is rejected. Digits at indexes 7-9 give the code ('2','0','0' gives 200), and the
	 * message runs from index 11 up to the CR.
	 */
	private int parseStatusLine(byte[] data)
	{
		int end = 0;
		for(int i=0; i < data.length-1; i++)
			if(data[i]==13 && data[i+1]==10)
			{
				end = i;
				break;
			}

		if(end < 11)
			throw new IllegalArgumentException("Invalid HTTP data!");

		final int code = 100*(data[7]-48) + 10*(data[8]-48) + (data[9]-48);
		this.responseCode = code;
		
		this.responseMessage = new String(data, 11, end-11);
    	System.out.println("m_responseCode: " + responseCode);
    	System.out.println("m_responseMessage: " + responseMessage);	
    		
    	return end+2; // move point after messag + \r\n (13,10)
	}
	
	
	public final void feed(byte[] data) 
	{
		if(data == null || data.length < 7 || data[0] != 27)
			throw new IllegalArgumentException("Invalid HTTP data!");
		
		final char destChannel = (char) data[2];
		
		if(data[1] == 'H') 
		{
			synchronized(lock)
			{
				if(channel == destChannel)
				{
					// We have a fully matching HTTP response!
					int offset = 7;
					if(!headerParsed)
					{
						// Parse header and set flag
						offset = this.parseStatusLine(data);
						headerParsed = true;
					}
					
					buffer.write(data, offset, data.length - offset);
				}
			}
		}
		else if(data[1] == 'K')
		{
            logger.debug("K data: " + HexUtils.convert(data));
            synchronized(lock)
			{
				if(channel == destChannel)
				{
					
				}
			}
		}
		else if(data[1] == 'G')
		{
                   logger.debug("G data: " + HexUtils.convert(data));
                   synchronized(lock)
			{
				if(channel == destChannel)
				{
					parseHeader(data);
				}
			} 
		} 
		else 
			return;
	}

	/**
	 * Reads the header line from index 11: the name is the text before the first ':' and the value
	 * is all of the rest, untrimmed. Frames of 11 bytes or less, or with no colon, are skipped.
	 * Values are keyed by the name's hashCode, and names are kept in arrival order.
	 */
	private void parseHeader(byte[] data)
	{
		if(data.length > 11)
		{
			int i = 0;
			for(i=11; i < data.length; i++)
			{
				if(data[i] == ':')
					break;
			}
			if(i >= data.length)
				return;
			
			String name = new String(data, 11, i-11);
			String value = new String(data, i+1, data.length-(i+1));
			this.sink.put(name.hashCode(), value);
			this.headers.addElement(name);
		}
		
	}

	public final boolean acceptsChannel(char c) 
	{
		if(c == channel)
		{
			this.channelMatched = true;
			return true;
		}
		else
		{
			return false;
		}
	}
}

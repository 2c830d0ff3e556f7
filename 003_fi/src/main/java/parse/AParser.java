package parse;

import fi.bluepoint.utils.HexUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits received bytes into packets at a configured separator.
 */
public class AParser implements IParser
{

/* NOTE: Not thread-safe, use this parser from one thread only. */
private byte[] separator;

/* NOTE: Same as above, bytes left over from the previous call. */
private byte[] leftover;

/*
 * These fields are used to avoid
 * unnecesary construction of objects.
 */
private final Enumeration[] enums = new Enumeration[2];
private final Enumeration[] filterEnums = new Enumeration[2];
private final Vector parsed = new Vector(1,1);
private final Vector filtered = new Vector(1,1);

/**
 * Parses given row into multiple rows or multiple parts
 * @param	b			array to be parsed
 * @param 	prefix		prefix to be added to the arr before parsing starts
 * @param	separator	separator to be used as a separating pattern
 * @param	out			Vector into which the created arrays shall be added
 * @param	ignore		If the separator should not be included in the returned array;
 * 						only the first part is split off in this mode
 * @return	The "extra" bytes that were not included in the complete packet
 */

public static byte[] split( byte[] b,
				byte[] prefix,
				byte[] separator,
				Vector out,
				boolean ignore )
{
	byte[] buf = b;

	if ( buf == null )
		return null;

	// Leftover bytes are put in front so a separator split across two calls is still found.
	if ( prefix != null )
	{
		byte[] temp = new byte[prefix.length + buf.length];
		System.arraycopy(prefix,0,temp,0,prefix.length);
		System.arraycopy(buf,0,temp,prefix.length,buf.length);
		buf = temp;
	}

	// Without a separator the whole buffer, prefix included, is one packet and nothing is carried
	// over.
	if ( separator == null )
	{
		// If no separator is set, then null
		// should be returned. So out just the line passed.
		out.addElement(buf);
		return null;
	}

	int startpos = 0;
	// Find out the position of packets met from the buffer
	int i2 = buf.length - separator.length + 1;

	for ( int i = 0; i < i2; ++i )
	{
		int j = separator.length - 1;
		boolean found = separator[0] == buf[i];
		while ( found && j > 0 )
		{
			if ( separator[j] != buf[i+j] )
				found = false;
			--j;
		}
		if ( found )
		{
			// Only the bytes before the first separator are emitted, and the rest becomes
			// leftover.
			if ( ignore )
			{
				byte[] temp = new byte[i];
				System.arraycopy(buf,startpos,temp,0,temp.length);
				out.addElement(temp);
				startpos = i + separator.length;
				break;
			}
			else
			{
				// Packets keep their separator: "ab|cd|e" with "|" gives "ab|" and "cd|", with "e"
				// left over.
				byte[] temp = new byte[i + separator.length - startpos];
				System.arraycopy(buf,startpos,temp,0,temp.length);
				out.addElement(temp);
				startpos = i + separator.length;
				// Scanning resumes after the separator, so matches never overlap.
				i = startpos -1;	// +1 is added in for loop header 
			}
		}
	}

	// Return the leftover bytes to be used as the next prefix
	byte[] ret = null;
	int diff = buf.length - startpos;
	// When the buffer ends exactly on a separator, null is returned.
	if ( diff > 0 )
	{
		ret = new byte[diff];
		System.arraycopy(buf,startpos,ret,0,ret.length);
	}

	return ret;
}

/**
 * @param b contains the bytes to be parsed into multiple packets
 * @return the array containing the packets met from the processed packets of bytes
 */
public Enumeration[] parse( byte[] b )
{
	parsed.removeAllElements();

	leftover = split(
			b,
			leftover,
			separator,
			parsed,
			false );

	// The same result array is reused on every call.
	enums[0] = parsed.elements();

	return enums;
}


public Enumeration[] filter( byte[] b )
{
	// Same story, reuse the cached objects.
	filtered.removeAllElements();

	if ( b != null )
		filtered.addElement(b);

	// Make sure that all the calls return the same
	// "cache" objects.
	filterEnums[0] = filtered.elements();

	return filterEnums;
}

public void reset()
{
	// Dropping the leftover makes the next parse start without a prefix.
	parsed.removeAllElements();
	leftover = null;
}

public void conf( int key, String data )
{
	// Separator configuration key
	if ( key == -1607459256 )
	{
		// A null value leaves the separator unchanged.
		if ( data != null )
			separator = sToH(data);
	}
}

/**
 * Only "0x"-prefixed hex is accepted. Any other text gives null, which turns splitting off.
 */
public static byte[] sToH(String str)
{
	if ( str.startsWith("0x") )
		return HexUtils.convert(str.substring(2));
	else
		//For now, cannot parse string
		return null;
}

public Object[] getInitCommands()
{
        return null;
}


}

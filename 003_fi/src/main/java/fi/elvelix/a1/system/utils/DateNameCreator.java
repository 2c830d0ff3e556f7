/*
 * Builds compact timestamp names from the current time. While the clock reads below a fixed
 * threshold, it uses one second after an earlier name instead. It also orders names by string
 * comparison.
 */
package fi.elvelix.a1.system.utils;

import fi.bluepoint.utils.IComparator;
import fi.bluepoint.utils.OrderedQueue;

import java.util.Enumeration;

/**
 * Creates file names from ISO 8601 timestamps.
 *
 */
public class DateNameCreator
{

	public static String getName(String basedOnOldData)
	{
		long dateValue = SysTime.getCurrentTimeMillis();
		
		// When the clock is low and an old name is given, the text before the first '.', shaped
		// YYYYMMDDhhmmss, becomes YYYY-MM-DDThh:mm:ssZ through the inserted separators, is parsed,
		// and is advanced by 1000 ms. An old name without '.' throws
		// StringIndexOutOfBoundsException.
		if( dateValue < new Long("1397130451000").longValue() && basedOnOldData != null )
		{
			System.out.println("ISO parsing: " +basedOnOldData);
			StringBuffer iso = new StringBuffer(basedOnOldData.substring(0, basedOnOldData.indexOf('.')));
			iso.insert(4, '-');
			iso.insert(7, '-');
			iso.insert(10, 'T');
			iso.insert(13, ':');
			iso.insert(16, ':');
			iso.insert(19, 'Z');
			dateValue = Iso8601FormatUtil.parseISO8601(iso.toString()).getTime() + 1000;
		} else {
			System.out.println("no parsing " +basedOnOldData + " " + (dateValue < new Long("1397130451000").longValue()));
		}
		
		StringBuffer iso2 = new StringBuffer(Iso8601FormatUtil.getTimeStamp(dateValue));
		// Deletes from the highest index down, so earlier positions do not shift while the six
		// separators are removed.
		iso2.deleteCharAt(19);
		iso2.deleteCharAt(16);
		iso2.deleteCharAt(13);
		iso2.deleteCharAt(10);
		iso2.deleteCharAt(7);
		iso2.deleteCharAt(4);
		return iso2.toString();
	}
	
	/**
	 * A non-String element causes ClassCastException. Digit names of equal length come out in
	 * chronological order.
	 */
	public OrderedQueue orderByName(Enumeration names)
	{
		OrderedQueue orderedNames = new OrderedQueue(new NameComparator());
		
		while( names.hasMoreElements() )
		{
			orderedNames.offer( (String) names.nextElement());
		}
		
		return orderedNames;
	}

	private class NameComparator implements IComparator
	{
		public long compare(Object first, Object later) throws ClassCastException
		{
			return ((String)first).compareTo((String)later);
		}
	}

	
}

package com.galsatia.coap.utils;

import java.util.Hashtable;

//
// This class shall hide the URI parsing because it could be that the URI
// parsing changes. In this case only the URI parsing has to be changed.
//

public final class UriUtils
{
	/**
	 * This class cannot be instantaniated
	 */
	private UriUtils()
	{
	}


	/**
	 * Example querry string: ?key1=value1&key2=value2&...&...&keyN=valueN
	 *
	 * @param  str  URI to parse
	 *
	 * @return <code>Hashtable</code> of parameters
	 *         or <code>null</code> if no parameters found
	 */
	public static Hashtable parseParameters(String str)
	{
		if ((str == null) || str.equals(""))
		{
			return null;
		}

		Hashtable params = null;


		// Without a '?', indexOf gives -1 and +1 makes 0, so the whole string is parsed as the
		// query. "a=1&b" gives {a="1", b=""}, and "path?" gives null.
		str = str.substring(str.indexOf("?") + "?".length());
		while (!str.equals(""))
		{
			String key   = null;
			String value = null;


			int amp = str.indexOf("&");
			if (amp != -1)
				{
					key = str.substring(0, amp);
			}
			else
				{
					key = str;
			}

			int equals = key.indexOf("=");
			if (equals != -1)
				{
					value = key.substring(equals + "=".length());
					key   = key.substring(0, equals);
			}
			else
				{
					value = "";
			}

			if (params == null)
				{
					params = new Hashtable();
			}
			// A repeated key keeps only its last value.
			params.put(key, value);

			if (amp != -1)
				{
					str = str.substring(amp + "&".length());
			}
			else
				{
					str = "";
			}
		}
		return params;
	}
}

/*
 * Base for URCs: it hands an URC text to the manager singleton for sending and builds the URC
 * output line from parameters. putUrcOutputParameterList writes the URC name, then a colon, then
 * each non-null parameter through putStringParameter or putNumericParameter. The bPrintSpace field
 * is instance state shared by these three methods, so that only the first parameter that actually
 * prints anything is preceded by a space.
 */
package com.galsatia.jrc;

import com.galsatia.io.ATStringConverter;

public abstract class JRC_Urc extends JRC_UrcBase {

	private boolean bPrintSpace = false;

	
	protected JRC_Urc(String name, int bufferPolicy, int nonIdlePolicy)
	{
		super(name, bufferPolicy, nonIdlePolicy);
	}

	
	protected JRC_Urc(String[] names, int bufferPolicy, int nonIdlePolicy)
	{
		super(names, bufferPolicy, nonIdlePolicy);
	}

	
	protected JRC_Urc(JRC_UrcType type, int bufferPolicy, int nonIdlePolicy)
	{
		super(type, bufferPolicy, nonIdlePolicy);
	}


	/**
	 * Sends to every connected context; the manager checks enablement per context and returns -1
	 * if any send fails.
	 */
	public final void generate(String urcBuffer)
	{
        JRC_UrcManager.getInstance().generate(this, urcBuffer);
    }

   
	public final void generate(String urcBuffer, JRC_Context ctx)
	{
        JRC_UrcManager.getInstance().generate(this, urcBuffer, ctx);
    }


	/**
	 * build the output parameter string for an URC
	 * 
	 * @param parameter		Array of parameters that are included in the URC
	 * @return				String with the parameters
	 */
	protected String putUrcOutputParameterList(JRC_Context JRC_p_Context, JRC_Parameter[] parameter)
	{
		// A null array and an empty array are both treated as having no parameters.
		boolean bHasParameter = parameter != null && parameter.length > 0;
		
		StringBuffer sb = new StringBuffer();
		String str = getUrcType().getUrcName();
		new JRC_Assert().assertTrue(JRC_p_Context != null);

		if (str != null)
		{
			sb.append(str);
			if (bHasParameter)
			{
				sb.append(":");
			}
		}

		if (!bHasParameter)
		{
			// With no parameters the result is only the URC name, without a colon.
			return sb.toString();
		}
		
		// Set here and cleared by the first formatter that prints output; for example, name +X
		// with numeric values 1 and 2 gives "+X: 1,2".
		bPrintSpace = true;
		for (int n = 0; n < parameter.length; n++)
		{
			JRC_Parameter JRC_l_Parameter = parameter[n];

			if (JRC_l_Parameter != null)
			{
				// A comma goes before every non-null entry after index 0, even when an earlier
				// entry was null or printed nothing.
				if (n != 0)
				{
					sb.append(',');
				}
				try
				{
					// A parameter that is not a string parameter fails this cast and is formatted
					// as numeric in the catch; a parameter that is neither type throws
					// ClassCastException from the second cast.
					sb.append(putStringParameter(JRC_p_Context, (JRC_ParameterString) JRC_l_Parameter));
				}
				catch (ClassCastException JRC_l_ClassCastException)
				{
					sb.append(putNumericParameter(JRC_p_Context, (JRC_ParameterNumeric) JRC_l_Parameter));
				}
			}
		}
		return sb.toString();
	}
	
	
	private String putStringParameter(JRC_Context JRC_p_Context, JRC_ParameterString JRC_p_ParameterString)
	{
		new JRC_Assert().assertTrue(JRC_p_Context != null);
		new JRC_Assert().assertTrue(JRC_p_ParameterString != null);

		StringBuffer sb = new StringBuffer();

		// An unsupported parameter yields an empty string with no quotes or space, and leaves
		// bPrintSpace set.
		if (JRC_p_ParameterString.isSupportedAsOutputParameter(JRC_p_Context))
		{
			String value = JRC_p_ParameterString.getCurValue(JRC_p_Context);

			if (bPrintSpace)
			{
				sb.append(' ');
				bPrintSpace = false;
			}
			
			if (JRC_p_ParameterString.isOutputQuoted())
			{
				sb.append('"');
			}
			
			if (value != null)
			{
				JRC_ParameterCharacterMode cscs = new JRC_ParameterCharacterMode();

				// In UCS2 mode the whole value becomes hex text and skips the per-character
				// escaping below.
				if (JRC_p_ParameterString.dependsOnAtPlusCscs() &&
					(cscs.getCurrentSetting(JRC_p_Context)) == JRC_ParameterCharacterMode.UCS2)
				{
					String str = ATStringConverter.Java2UCS2Hex(value);

					if (str != null)
					{
						sb.append(str);
					}
				}
				else
				{
					String valueConverted;
					try
					{
						valueConverted = value;
					}
					catch (IllegalArgumentException illegalArgumentException)
					{
						valueConverted = null;
					}

					if (valueConverted != null)
					{
						for (int i = 0; i < valueConverted.length(); i++)
						{
							char ch = valueConverted.charAt(i);

							switch (ch)
							{
								case '"':
									// A quote becomes \22 only when the parameter asks for escaped
									// quotes; a backslash always becomes \5C.
									if (JRC_p_ParameterString.areQuotesEscaped())
									{
										sb.append("\\22");
									}
									else
									{
										sb.append(ch);
									}
									break;

								case '\\':
									sb.append("\\5C");
									break;

								default:
									// A control character becomes a backslash and two hex digits;
									// for example, a line feed (0x0A) gives "a", which is padded
									// to "\0a".
									if (ch < ' ')
									{
										String tmp = Integer.toHexString(ch);
										int nAppend = 2 - tmp.length();

										sb.append('\\');
										for (int j = 0; j < nAppend; j++)
										{
											sb.append('0');
										}
										sb.append(tmp);
									}
									else if (ch > '\u007f')
									{
										// Illegal character
										new JRC_DevAssert().fail();
										// A character above 0x7F is reported through the
										// development assertion and written as a space.
										sb.append(' ');
									}
									else
									{
										sb.append(ch);
									}
									break;

							}
						}
					}
				}
			}
			if (JRC_p_ParameterString.isOutputQuoted())
			{
				sb.append('"');
			}
		}
		return sb.toString();
	}


	/**
	 * build the output string for a numeric parameter
	 * 
	 * @param JRC_p_ParameterString		The numeric parameter
	 * @return					The formatted value
	 */
	private String putNumericParameter(JRC_Context JRC_p_Context, JRC_ParameterNumeric JRC_p_ParameterString)
	{
		new JRC_Assert().assertTrue(JRC_p_Context != null);
		new JRC_Assert().assertTrue(JRC_p_ParameterString != null);

		StringBuffer sb = new StringBuffer();

		if (JRC_p_ParameterString.isSupportedAsOutputParameter(JRC_p_Context))
		{
			if (bPrintSpace)
			{
				sb.append(' ');
				bPrintSpace = false;
			}
			
			int value = JRC_p_ParameterString.getCurValue(JRC_p_Context);
			
			if (JRC_p_ParameterString.isOutputQuoted())
			{
				sb.append('"');
			}

			// Hex output is padded to at least four digits; for example, 26 gives "1a" and then
			// "001a". A longer hex string is kept whole.
			if (JRC_p_ParameterString.inputUsesHexFormat())
			{
				String tmp = Integer.toHexString(value);
				int nAppend = 4 - tmp.length();

				for (int j = 0; j < nAppend; j++)
				{
					sb.append('0');
				}
				sb.append(tmp);
			}
			else
			{
				sb.append(Integer.toString(value));
			}

			if (JRC_p_ParameterString.isOutputQuoted())
			{
				sb.append('"');
			}
		}
		return sb.toString();
	}

}

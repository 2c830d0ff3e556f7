/*
 * Holds one test command parameter that wraps exactly one inner parameter: either a string
 * parameter built from one or more allowed values, or a numeric one built from a maximum, a
 * min/max pair or a range list. Each constructor calls one init overload, and that overload fills
 * only its own field. getParameter returns whichever field is set. The string form also carries
 * flags for brackets and a connector, which are read back through package-private accessors.
 */
package com.galsatia.jrc;

public class JRC_TestCommandParameter extends JRC_Parameter
{
	/**
	 * These defaults apply when a constructor leaves them alone: brackets on, connector off. The
	 * single-String constructors never change the connector flag.
	 */
	private boolean m_useBrackets = true;
	private boolean m_useConnector = false;

	/**
	 * No constructor sets both of these, so getParameter can treat whichever one is non-null as
	 * the wrapped parameter.
	 */
	private JRC_ParameterString m_pString = null;
	private JRC_ParameterNumeric m_pNumeric = null;

	public JRC_TestCommandParameter(String values, boolean dependsOnAtCscs)
	{
		this(values, dependsOnAtCscs, true);
	}

	public JRC_TestCommandParameter(String values, boolean dependsOnAtCscs, boolean useBrackets)
	{
		super(null);
		init(values, dependsOnAtCscs, useBrackets);
	}

	public JRC_TestCommandParameter(String[] values, boolean dependsOnAtCscs, boolean useBrackets)
	{
		this(values, dependsOnAtCscs, useBrackets, false);
	}

	public JRC_TestCommandParameter(String[] values, boolean dependsOnAtCscs, boolean useBrackets, boolean useConnector)
	{
		super(null);
		init(values, dependsOnAtCscs, useBrackets, useConnector);
	}

	private void init(String values, boolean dependsOnAtCscs, boolean useBrackets)
	{
		m_pString = new TestCommandParameterString(this, dependsOnAtCscs,
				new JRC_RangeListString(values));

		m_useBrackets = useBrackets;
	}

	private void init(String[] values, boolean dependsOnAtCscs, boolean useBrackets, boolean useConnector)
	{
		m_pString = new TestCommandParameterString(this, dependsOnAtCscs,
				new JRC_RangeListString(values));

		m_useBrackets = useBrackets;
		m_useConnector = useConnector;
	}

	public JRC_TestCommandParameter(int max)
	{
		this(max, false);
	}

	public JRC_TestCommandParameter(int max, boolean inputUsesHexFormat)
	{
		super(null);
		init(max, inputUsesHexFormat);
	}

	public JRC_TestCommandParameter(int min, int max)
	{
		this(min, max, false);
	}

	public JRC_TestCommandParameter(int min, int max, boolean inputUsesHexFormat)
	{
		super(null);
		init(min, max, inputUsesHexFormat);
	}

	public JRC_TestCommandParameter(JRC_RangeListNumeric range)
	{
		this(range, false);
	}

	public JRC_TestCommandParameter(JRC_RangeListNumeric range, boolean inputUsesHexFormat)
	{
		super(null);
		init(inputUsesHexFormat, range);
	}

	private void init(int max, boolean inputUsesHexFormat)
	{
		// Builds a one-entry range list from max alone; the shorter constructors pass false for
		// the hex flag.
		init(inputUsesHexFormat, new JRC_RangeListNumeric(new JRC_RangeNumeric[]
		{ new JRC_RangeNumeric(max) }));
	}

	private void init(int min, int max, boolean inputUsesHexFormat)
	{
		init(inputUsesHexFormat, new JRC_RangeListNumeric(new JRC_RangeNumeric[]
		{ new JRC_RangeNumeric(min, max) }));
	}

	private void init(boolean inputUsesHexFormat, JRC_RangeListNumeric range)
	{
		m_pNumeric = new TestCommandParameterNumeric(this, inputUsesHexFormat, range);
	}

	boolean useBrackets()
	{
		return m_useBrackets;
	}

	boolean useConnector()
	{
		return m_useConnector;
	}

	JRC_Parameter getParameter()
	{
		// Numeric is checked first, and the assertion confirms the string side stayed unset. If
		// neither is set, the development assertion fails, and null is returned if that assertion
		// does not throw.
		if (m_pNumeric != null)
		{
			new JRC_DevAssert().assertNull(m_pString);
			return m_pNumeric;
		} else if (m_pString != null)
		{
			new JRC_DevAssert().assertNull(m_pNumeric);
			return m_pString;
		} else
		{
			new JRC_DevAssert().fail("invalid parameter type");
		}
		return null;
	}

	static class TestCommandParameterNumeric extends JRC_ParameterNumeric
	{
		private boolean m_usesHexFormat;
		private final JRC_TestCommandParameter owner;

		public TestCommandParameterNumeric(JRC_TestCommandParameter owner, boolean inputUsesHexFormat,
				JRC_RangeListNumeric range)
		{
			// Passes null and 0 to the base; the hex flag lives only in this subclass and is what
			// inputUsesHexFormat reports.
			super(null, 0, range);
			this.owner = owner;
			m_usesHexFormat = inputUsesHexFormat;
		}

		public boolean inputUsesHexFormat()
		{
			return m_usesHexFormat;
		}
	}

	private static class TestCommandParameterString extends JRC_ParameterString
	{
		/**
		 * Reported by dependsOnAtPlusCscs; when it is true and the character mode is UCS2, URC
		 * output writes the value as UCS2 hex.
		 */
		private boolean m_cscs;
		private final JRC_TestCommandParameter owner;

		protected TestCommandParameterString(JRC_TestCommandParameter owner, boolean dependsOnAtCscs,
				JRC_RangeListString range)
		{
			super(null, 0, range);
			this.owner = owner;
			m_cscs = dependsOnAtCscs;
		}

		public boolean dependsOnAtPlusCscs()
		{
			return m_cscs;
		}
	}
}

package fi.elvelix.a1.system.utils;

import java.util.NoSuchElementException;

public class  StringTokenizer
{
	private String m_source;

	private char[] m_separators;

	private boolean m_include = false;

	private int m_pos;

	/**
	 * Constructor.
	 * <p>
	 * When include is false, the sign is skipped when next token method is
	 * called. When include is true, the sign is included in the next token.
	 *
	 * @param source
	 *            string to tokenize
	 * @param sep
	 *            separator string
	 * @param include
	 *            true if separators are included
	 */
	public StringTokenizer(String source, String sep, boolean include)
	{
		// Both arguments are required. An empty sep is allowed and makes the whole source one
		// token.
		if (source == null) {
			throw new IllegalArgumentException("source");
		}

		if (sep == null) {
			throw new IllegalArgumentException("sep");
		}

		m_source = source;
		m_include = include;

		m_separators = new char[sep.length()];
		for (int i = 0; i < sep.length(); i++) {
			m_separators[i] = sep.charAt(i);
		}

		m_pos = 0;
	}

	private boolean isSeparator(char ch)
	{
		for (int i = 0; i < m_separators.length; i++) {
			if (m_separators[i] == ch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests if there are more tokens available from this tokenizer's string.
	 *
	 * @return true if there are more tokens; false otherwise.
	 */
	public boolean hasMoreTokens()
	{
		// True only while unread characters remain. An empty source has no tokens at all.
		return m_pos < m_source.length();
	}

	/**
	 * Returns the next token from this string tokenizer.
	 *
	 * @return the next token from this string tokenizer.
	 * @exception NoSuchElementException
	 *                if there are no more tokens in this tokenizer's string.
	 */
	public String nextToken()
	{
		if (this.m_pos >= this.m_source.length()) {
			throw new java.util.NoSuchElementException();
		}

		int startPos = m_pos;
		// Scans up to the first separator. A separator at the current position gives an empty
		// token, so "a,,b" yields "a", "", "b".
		while (this.m_pos < this.m_source.length()
		        && !isSeparator(this.m_source.charAt(this.m_pos))) {
			this.m_pos++;
		}

		// With include set, the separator that ended the token is returned with it: "a,b" gives
		// "a," then "b". Without include it is consumed and dropped.
		if(this.m_pos <m_source.length() && m_include ) {
			this.m_pos++;
			if(this.m_pos > m_source.length()) {
				this.m_pos = m_source.length();
			}
			return m_source.substring(startPos, this.m_pos);
		}

		// Steps past the separator, or one past the end when none was found. hasMoreTokens then
		// reports false, so a trailing separator such as "a," yields only "a".
		return m_source.substring(startPos, this.m_pos++);
	}

	/**
	 * Returns the next token as int.
	 *
	 * @return the next token as int.
	 * @exception NoSuchElementException
	 *                if there are no more tokens in this tokenizer's string.
	 * @exception NumberFormatException
	 *                if the token is invalid integer
	 */
	public int nextTokenAsInt()
	{
		return Integer.parseInt(nextToken());
	}

	/**
	 * Returns the next token as long.
	 *
	 * @return the next token as long.
	 * @exception NoSuchElementException
	 *                if there are no more tokens in this tokenizer's string.
	 * @exception NumberFormatException
	 *                if the token is invalid integer
	 */
	public long nextTokenAsLong()
	{
		return Long.parseLong(nextToken());
	}

}

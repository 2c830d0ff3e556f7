package fi.elvelix.a.a.io;

import java.util.NoSuchElementException;

/**
 * Utility class to replace the StringTokenizer.
 */
public final class Tokenizer
{
	/**
	 * The data that is being iterated, cannot be null.
	 */
	private String source;
	
	/**
	 * The delimiter characters.
	 */
	private char[] delimiters;
	
	/**
	 * True if a token includes its trailing delimiter.
	 */
	private boolean returnDelimiters = false;
	
	/**
	 * Pointer to the next possible token start.
	 */
	private int position;
	
	/**
	 * Constructor.
	 */
	public Tokenizer(String source, String sep, boolean returnValues)
	{
		if (source == null)
			throw new IllegalArgumentException("source");
		
		if (sep == null)
			throw new IllegalArgumentException("sep");
		
		this.source = source;
		this.returnDelimiters = returnValues;
		
		delimiters = new char[sep.length()];
		
		for (int i = 0; i < sep.length(); i++)
			delimiters[i] = sep.charAt(i);
		
		position = 0;
	}
	
	/**
	 * Returns true if char is in the delimeters list.
	 * @param c char
	 * @return true is the char is in the list
	 */
	private boolean isDelimiter(char c)
	{
		for (int i = 0; i < delimiters.length; i++)
		{
			if (delimiters[i] == c)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true if there are more tokens available.
	 */
	public final boolean hasMoreTokens()
	{
		return position < source.length();
	}
	
	/**
	 * Returns the next token.
	 *
	 * @exception NoSuchElementException if no more tokens exist
	 */
	public final String nextToken()
	{
		if (position >= source.length())
			throw new NoSuchElementException();
		
		int start = position;
		
		while (position < source.length())
		{
			char c = source.charAt(position);
			
			// Token is separated by delimiter
			if (isDelimiter(c) == false)
			{
				position++;
			}
			else if (returnDelimiters)
			{
				position++;
				// The clamp never triggers because position was still below length before the
				// increment.
				if (position > source.length())
					position = source.length();
				// With returnDelimiters the token keeps its trailing delimiter, so "a,b" gives
				// "a," then "b".
				return source.substring(start, position);
			}
			else
			{
				break;
			}
		}
		
		// The post-increment skips the delimiter; two delimiters in a row give an empty token.
		return source.substring(start, position++);
	}
}

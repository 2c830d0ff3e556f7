package com.galsatia.jrc;

import com.galsatia.jrc.util.Sorter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Public container class. It helps  for unique Urc Class during JRC_UrcManager
 * creates JRC Urc instance
 */
public final class JRC_UrcClassTable
{
	static private Hashtable m_urcClasses = new Hashtable();

	/**
	 * Every writer synchronizes on this one string object; the readers below do not take it.
	 */
	static private final String lock = "lock";

	private JRC_UrcClassTable()
	{
		;
	}
    
	/**
	 * public methode for adding an urc class to the hashtable
	 * @param key key for the urc class
     * @param value Urc class
	 */
    public static void addUrcClass(final String key, final Class value) 
    {
        synchronized(lock)
        {
        	m_urcClasses.put(key,value);
        }
    }

	/**
	 * Getter for the names of all added Urcs
	 * @return alphabetically sorted array containing the names of all added URCs
	 */
	static public String[] getUrcNames()
	{
		Enumeration e = m_urcClasses.keys();
		// The array is sized before enumeration, so an entry added at the same moment could
		// overflow or leave an unfilled slot.
		String[] temp = new String[m_urcClasses.size()];
		int i = 0;
		while (e.hasMoreElements())
			temp[i++] = (String) e.nextElement();
		new Sorter().sort(temp, false);
		return temp;
	}

	/**
	 * Getter for the Urc classes of all added Urcs
	 * @return Array containing URC classes of all added URCs
	 */
	static public Class[] getUrcClasses()
	{
		Enumeration e = m_urcClasses.elements();
		Class[] temp = new Class[m_urcClasses.size()];
		int i = 0;
		while (e.hasMoreElements())
			temp[i++] = (Class) e.nextElement();
		return temp;
	}

	/**
	 * this methode searches the internal hashtable and looks for a matching urc class that
	 * corresponds to given argument.
	 * @param urcName
	 * @return Urc Class
	 */
    private static Class getUrcClassByUrcName(String urcName) 
    {
        return (Class) m_urcClasses.get(urcName);
    }

    /**
     * This methode looks for a matching extended urc class and create a new instance for it
     * @param urcMessage valid urc string containing additional data
     * @return Instance of a URC
     */
    public static JRC_Urc_Extended_Cb getUrcExtCbClass(String urcMessage)
    {

    	// The name is the text before the first colon. A message that starts with a colon or has
    	// no colon yields null.
    	if (urcMessage.indexOf(":")>0)
    	{
            String urcName = urcMessage.substring(0,urcMessage.indexOf(":"));
            if (urcName == null || urcName.length()==0) 
            	return null;
            
            // An unregistered name gives a null class; the NullPointerException that follows is
            // caught below and turned into null.
            Class klass = getUrcClassByUrcName(urcName);
            
            try
            {
            	// A new instance is created for every callback, and any failure returns null, so
            	// callers only need to handle null.
            	return (JRC_Urc_Extended_Cb) klass.newInstance();
            }
            catch (ClassCastException e)
            {
            	return null;
            }
            catch(InstantiationException e)
            {
            	return null;
            }
            catch(IllegalAccessException e)
            {
            	return null;
            }
            catch (Exception e)
            {
            	return null;
            }
    	}
    	else
    		return null;
    }
    
}

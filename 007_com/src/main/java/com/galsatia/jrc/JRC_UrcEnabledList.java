/*
 * Keeps per-context URC enablement by listing only the disabled types, so a new list reports every
 * type as enabled. Types match by URC name through JRC_UrcType.equals. setUrcEnable adds or
 * removes an entry only when the state changes, so no type appears twice.
 */
package com.galsatia.jrc;

import java.util.Vector;

public class JRC_UrcEnabledList
{
	private Vector m_disabledUrcs = new Vector();

	public boolean isEnabled(JRC_UrcType type)
	{
		return !contains(type);
	}

	public void setUrcEnable(boolean enable, JRC_UrcType type)
	{
		boolean isInList = contains(type);
		if (enable)
		{
			if (isInList)
			{
				removeUrcType(type);
			}
		}
		else
		{
			if (!isInList)
			{
				m_disabledUrcs.addElement(type);
			}
		}
	}

	private boolean contains(JRC_UrcType type)
	{
		synchronized (m_disabledUrcs)
		{
			for (int i = 0; i < m_disabledUrcs.size(); i++)
			{
				if (((JRC_UrcType) m_disabledUrcs.elementAt(i)).equals(type))
				{
					return true;
				}
			}
		}
		return false;
	}

	private boolean removeUrcType(JRC_UrcType type)
	{
		synchronized (m_disabledUrcs)
		{
			for (int i = 0; i < m_disabledUrcs.size(); i++)
			{
				if (((JRC_UrcType) m_disabledUrcs.elementAt(i)).equals(type))
				{
					m_disabledUrcs.removeElementAt(i);
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * SAE settings type that adds nothing to the inherited simple settings.
 */
package fi.elvelix.a11.system.can.sae;

import fi.elvelix.a11.system.can.cif.CanCifSimpleSettings;

/**
 * SAE protocol simple settings.
 *
 */
public class CanSaeSimpleSettings extends CanCifSimpleSettings 
{
	public CanSaeSimpleSettings() 
	{
	}
}

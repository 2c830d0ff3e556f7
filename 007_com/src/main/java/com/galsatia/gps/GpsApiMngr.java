/*
 * Provides a public no-argument constructor whose signature declares IOException.
 */
package com.galsatia.gps;

import java.io.IOException;

public class GpsApiMngr
{
	public GpsApiMngr() throws IOException
	{
	}
}

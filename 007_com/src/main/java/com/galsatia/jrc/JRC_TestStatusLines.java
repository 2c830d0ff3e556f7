/*
 * Reads and drives the serial status lines of a context's I/O device, with one pass-through call
 * per line and nothing cached. Getters cover RTS, CTS, DTR, DSR, RING and DCD. Setters exist only
 * for DSR, CTS, DCD and RING, so RTS and DTR can only be read here.
 */
package com.galsatia.jrc;

/**
 * class for testing and simulating specific status lines
 */
public class JRC_TestStatusLines
{
	public boolean getRts(JRC_Context ctx)
	{
		return ctx.getIoDevice().getRts();
	}

	public boolean getCts(JRC_Context ctx)
	{
		return ctx.getIoDevice().getCts();
	}

	public boolean getDtr(JRC_Context ctx)
	{
		return ctx.getIoDevice().getDtr();
	}

	public boolean getDsr(JRC_Context ctx)
	{
		return ctx.getIoDevice().getDsr();
	}

	public boolean getRing(JRC_Context ctx)
	{
		return ctx.getIoDevice().getRing();
	}

	public boolean getDcd(JRC_Context ctx)
	{
		return ctx.getIoDevice().getDcd();
	}

	public void setDsr(JRC_Context ctx, boolean setOn)
	{
		ctx.getIoDevice().setDsr(setOn);
	}

	public void setCts(JRC_Context ctx, boolean setOn)
	{
		ctx.getIoDevice().setCts(setOn);
	}

	public void setDcd(JRC_Context ctx, boolean setOn)
	{
		ctx.getIoDevice().setDcd(setOn);
	}

	public void setRing(JRC_Context ctx, boolean setOn)
	{
		ctx.getIoDevice().setRing(setOn);
	}
}

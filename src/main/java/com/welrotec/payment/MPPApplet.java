package com.welrotec.payment;

/**
 * An M/Chip Advance applet under its own name.
 */
public class MPPApplet extends MchipAdvanceApplet
{
	public String getName()
	{
		return "MPP";
	}
}

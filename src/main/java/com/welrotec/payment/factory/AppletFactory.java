/*
 * Maps a one-byte type code to a newly created applet of the matching subclass; every call builds
 * a fresh object.
 */
package com.welrotec.payment.factory;

import com.welrotec.payment.MPPApplet;
import com.welrotec.payment.MchipAdvanceApplet;
import com.welrotec.payment.VMPAApplet;
import com.welrotec.payment.exception.AppletTypeNotSupportedException;
import com.welrotec.payment.generic.AbstractEMVApplet;

public class AppletFactory 
{
	public static final byte MCHIP_ADAVNCE_APPLET	= 0x01;
	public static final byte VMPA_APPLET			= 0x02;
	public static final byte MPP_APPLET				= 0x03;
	
	public AbstractEMVApplet createApplet(byte appletType) throws AppletTypeNotSupportedException 
	{
		AbstractEMVApplet app;
		
		// Only 0x01, 0x02 and 0x03 are accepted; any other byte, zero included, throws
		// AppletTypeNotSupportedException rather than returning null.
		switch(appletType)
		{
		case MCHIP_ADAVNCE_APPLET :
			app = new MchipAdvanceApplet();
			break;
		case VMPA_APPLET :
			app = new VMPAApplet();
			break;
		case MPP_APPLET :
			app = new MPPApplet();
			break;
		default :
			throw new AppletTypeNotSupportedException();
			
		}
		
		return app;
	}
}

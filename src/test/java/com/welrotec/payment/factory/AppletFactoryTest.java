/*
 * Checks that AppletFactory builds each supported applet with its name and AID, and that the
 * applet's SELECT and READ RECORD commands come out as expected. It also checks that other type
 * bytes are refused.
 */
package com.welrotec.payment.factory;

import static org.junit.Assert.*;

import org.junit.Test;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.exception.AppletTypeNotSupportedException;
import com.welrotec.payment.generic.AbstractEMVApplet;

public class AppletFactoryTest
{
	@Test
	public void createsEachApplet() throws Exception
	{
		byte[] types = { AppletFactory.VMPA_APPLET, AppletFactory.MCHIP_ADAVNCE_APPLET, AppletFactory.MPP_APPLET };
		// MPP shares the M/Chip Advance AID and differs only in its name.
		String[][] expected = { { "VMPA", "A0000000031010" }, { "M/Chip Advance", "A0000000041010" }, { "MPP", "A0000000041010" } };
		for (int i = 0; i < types.length; i++)
		{
			AbstractEMVApplet applet = new AppletFactory().createApplet(types[i]);
			assertEquals(expected[i][0], applet.getName());
			assertEquals(expected[i][1], applet.getAID());
			// Lc 07 for the 7-byte AID, then Le 00.
			assertEquals("00A4040007" + expected[i][1] + "00", applet.getAPDUSelect().toString());
			// Record 3 goes into P1, giving 03, and Le is 00.
			assertEquals("00B2035C00", applet.getAPDUReadRecordTransactionLog(3).toString());
		}
		// A numeric code that does not parse gives "".
		assertEquals("", CurrencyTable.getCurrency("09X8"));
	}
	
	@Test(expected = AppletTypeNotSupportedException.class)
	public void rejectsOtherTypes() throws Exception
	{
		// 0x04 is none of the three supported types.
		new AppletFactory().createApplet((byte) 0x04);
	}
}

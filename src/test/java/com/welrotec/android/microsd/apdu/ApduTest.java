/*
 * Checks how CommandAPDU and ResponseAPDU build, classify and print APDUs. It also checks which
 * malformed inputs they reject. A command built from hex fields, from bytes or from one hex string
 * prints the same.
 */
package com.welrotec.android.microsd.apdu;

import static org.junit.Assert.*;

import org.junit.Test;

import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.android.microsd.apdu.exception.WrongRAPDUFormatException;

public class ApduTest {

	@Test
	public void commandAPDUFromFieldsBytesAndHex() throws Exception {
		// Fields in order: CLA, INS, P1, P2, Lc, data, Le, as hex text.
		CommandAPDU fields = new CommandAPDU("00", "A4", "04", "00", "02", "3F00", "00");
		CommandAPDU bytes = new CommandAPDU((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0, (byte) 2,
				new byte[] { 0x3F, 0x00 }, (byte) 0);
		// Lc 02, two data bytes and Le 00 make a case 4 command, eight bytes in all.
		assertEquals(CommandAPDU.CASE_4, fields.getCase());
		assertEquals("00A40400023F0000", fields.toString());
		assertEquals(fields.toString(), bytes.toString());
		assertArrayEquals(new byte[] { 0, (byte) 0xA4, 4, 0, 2, 0x3F, 0, 0 }, fields.toByteArray());
		// Four bytes is case 1, a fifth byte alone is Le for case 2, and Lc with data but no Le is
		// case 3.
		assertEquals(CommandAPDU.CASE_1, new CommandAPDU("00C00000").getCase());
		assertEquals(CommandAPDU.CASE_2, new CommandAPDU("00B2015C00").getCase());
		assertEquals(CommandAPDU.CASE_3, new CommandAPDU("00A40400023F00").getCase());
	}

	@Test
	public void commandAPDUFormatErrors() {
		// Each must be rejected: a one-digit CLA, an Lc of 03 with only two data bytes, and a
		// three-digit Le.
		String[][] bad = { { "0", "A4", "04", "00", "", "", "" }, { "00", "A4", "04", "00", "03", "3F00", "" },
				{ "00", "A4", "04", "00", "", "", "000" } };
		for (String[] f : bad) {
			try {
				new CommandAPDU(f[0], f[1], f[2], f[3], f[4], f[5], f[6]);
				fail(String.join(",", f));
			} catch (WrongCAPDUFormatException expected) {
			}
		}
		// Three bytes lack P2, and nine digits do not make whole bytes.
		for (String apdu : new String[] { "00A404", "00A404000" }) {
			try {
				new CommandAPDU(apdu);
				fail(apdu);
			} catch (WrongCAPDUFormatException expected) {
			}
		}
	}

	@Test
	public void responseAPDUFromHex() throws Exception {
		// Lower-case hex is accepted, and the last two bytes are the status word.
		ResponseAPDU response = new ResponseAPDU("aabb9000");
		assertEquals(0x9000, response.getSw());
		assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xBB }, response.getDataOut());
		assertEquals("AABB9000", response.toString());
		// With only a status word, getDataOut is null, not an empty array.
		assertNull(new ResponseAPDU("6A83").getDataOut());
		// One byte is too short for a status word, and five digits do not make whole bytes.
		for (String apdu : new String[] { "90", "9000A" }) {
			try {
				new ResponseAPDU(apdu);
				fail(apdu);
			} catch (WrongRAPDUFormatException expected) {
			}
		}
	}
}

/*
 * Tests MicroSD end to end against a properties file that writeCard fills with atr, firmware,
 * field and one record per AID. Tests rewrite the file partway through to change the ATR or the
 * field. Each test assumes the mode, chaining setting and card that the test before it left. Every
 * test that changes the card writes it back to T0_ATR with field false. Responses are compared as
 * hex text, so the raw 61xx and 6Cxx replies show only while chaining is off.
 */
package com.welrotec.android.microsd;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.exception.UnkownModeException;
import com.welrotec.android.microsd.exception.WrongModeException;
import com.welrotec.android.microsd.field.IFieldState;
import com.welrotec.payment.factory.AppletFactory;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;
import com.welrotec.payment.exception.NoTransactionLogException;

/**
 * MicroSD on the stand-in card. MicroSD is a singleton that takes the card file at its first
 * successful getInstance, so all tests share one card file and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MicroSDTest {

	/**
	 * test05 expects these ATRs to be run as T=0, as T=1, and as T=0 with T=1 offered later;
	 * coldReset returns them as written, spaces included.
	 */
	private static final String T0_ATR = "3B 84 00 80 31 80 65";
	private static final String T1_ATR = "3B 80 01";
	private static final String T0_THEN_T1_ATR = "3B 80 80 01 01";
	/**
	 * 41 bytes, so a READ RECORD with a wrong Le draws 6C29.
	 */
	private static final String VMPA_RECORD = "0012400000000015000000000000000978261201"
			+ "00434F524E45522042414B45525920202020202020";
	/**
	 * 14 bytes: the M/Chip parse gives ATC 0007 and currency 0826, which is GBP.
	 */
	private static final String MCHIP_RECORD = "4000000000099008262612150007";
	/**
	 * CLA 00, INS A4, P1 04, P2 00, Lc 07 and the 7-byte AID; without an Le appended it is a case
	 * 3 command.
	 */
	private static final String SELECT_VMPA = "00A4040007A0000000031010";
	/**
	 * Tag 84 holding the AID, inside tag 6F: 11 bytes, hence the 610B replies.
	 */
	private static final String FCI_VMPA = "6F098407A0000000031010";

	private static File _card;

	@BeforeClass
	public static void pointAtCard() throws IOException {
		// createTempFile only reserves a unique path; deleting the file leaves no card, which
		// test01 needs for its first getInstance to fail.
		_card = File.createTempFile("card", ".properties");
		_card.delete();
		_card.deleteOnExit();
		System.setProperty("microsd.card", _card.getPath());
	}

	/**
	 * Every call writes firmware 1.4.0 and each AID's single record again, so only atr and field
	 * vary between calls.
	 */
	private static void writeCard(String atr, boolean field) throws IOException {
		try (FileWriter out = new FileWriter(_card)) {
			out.write("atr=" + atr + "\nfirmware=1.4.0\nfield=" + field + "\nA0000000031010="
					+ VMPA_RECORD + "\nA0000000041010=" + MCHIP_RECORD + "\n");
		}
	}

	private static String send(String apdu) throws Exception {
		return MicroSD.getInstance().sendAPDU(new CommandAPDU(apdu)).toString();
	}

	@Test
	public void test01OpenNeedsCard() throws Exception {
		try {
			MicroSD.getInstance();
			fail("no card");
		} catch (NoMicroSDException expected) {
		}
		writeCard(T0_ATR, false);
		// Once the card file exists, getInstance succeeds and keeps returning the same object.
		assertSame(MicroSD.getInstance(), MicroSD.getInstance());
	}

	@Test
	public void test02Versions() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		assertEquals(Info.VERSION, MicroSD.getVersion());
		assertEquals("1.4.0", microSD.getFirmwareVersion());
		// Reads fail with the file gone; finally puts the card back so later tests have one.
		_card.delete();
		try {
			microSD.getFirmwareVersion();
			fail("card removed");
		} catch (NoMicroSDException expected) {
		} finally {
			writeCard(T0_ATR, false);
		}
	}

	@Test
	public void test03Modes() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		microSD.selectMode(MicroSDMode.CONTACT);
		assertEquals(MicroSDMode.CONTACT, microSD.getCurrentMode());
		microSD.selectMode(MicroSDMode.CONTACTLESS);
		assertEquals(MicroSDMode.CONTACTLESS, microSD.getCurrentMode());
		try {
			// 0x11 is none of the modes, and the rejected call must leave CONTACTLESS in place.
			microSD.selectMode((byte) 0x11);
			fail("unknown mode");
		} catch (UnkownModeException expected) {
		}
		assertEquals(MicroSDMode.CONTACTLESS, microSD.getCurrentMode());
		// Leaves NO_MODE, which test04 relies on for its first coldReset to fail.
		microSD.selectMode(MicroSDMode.NO_MODE);
		assertEquals(MicroSDMode.NO_MODE, microSD.getCurrentMode());
	}

	@Test
	public void test04Reset() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		try {
			microSD.coldReset();
			fail("not in contact mode");
		} catch (WrongModeException expected) {
		}
		microSD.selectMode(MicroSDMode.CONTACT);
		assertEquals(T0_ATR, microSD.coldReset());
		assertEquals(T0_ATR, microSD.warmReset());
	}

	@Test
	public void test05SendAPDUByProtocol() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		// Chaining off exposes the 61xx and 6Cxx replies that automatic GET RESPONSE or resending
		// would otherwise hide.
		microSD.enableAPDUChaining(false);
		microSD.selectMode(MicroSDMode.CONTACT);
		// T=0: the case 4 SELECT goes without its Le, the case 1 GET RESPONSE with Le 00
		assertEquals("610B", send(SELECT_VMPA + "00"));
		// Returns the 11 bytes held since the SELECT, with 9000.
		assertEquals(FCI_VMPA + "9000", send("00C00000"));
		writeCard(T1_ATR, false);
		// Contact mode is selected again after each new ATR before sending; under T=1 the Le 00
		// travels with the SELECT, so the FCI comes back at once.
		microSD.selectMode(MicroSDMode.CONTACT);
		assertEquals(FCI_VMPA + "9000", send(SELECT_VMPA + "00"));
		// the first TD names the protocol the card runs; a later one only offers another
		writeCard(T0_THEN_T1_ATR, false);
		microSD.selectMode(MicroSDMode.CONTACT);
		assertEquals("610B", send(SELECT_VMPA + "00"));
		writeCard(T0_ATR, false);
		// Outside contact mode, sendAPDU must refuse.
		microSD.selectMode(MicroSDMode.NO_MODE);
		try {
			send(SELECT_VMPA);
			fail("not in contact mode");
		} catch (WrongModeException expected) {
		}
	}

	@Test
	public void test06Chaining() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		microSD.selectMode(MicroSDMode.CONTACT);
		microSD.enableAPDUChaining(false);
		assertEquals("610B", send(SELECT_VMPA + "00"));
		// Le 05 against a 41-byte record gives 6C with SW2 29, which is 41 in hex.
		assertEquals("6C29", send("00B2015C05"));
		microSD.enableAPDUChaining(true);
		// With chaining on, MicroSD is expected to send the GET RESPONSE after 610B itself.
		assertEquals(FCI_VMPA + "9000", send(SELECT_VMPA + "00"));
		// It is also expected to resend the command with Le 29 after 6C29.
		assertEquals(VMPA_RECORD + "9000", send("00B2015C05"));
		// GET RESPONSE takes Le from SW2 for a case 3 command on T=0 and any command on T=1
		assertEquals(FCI_VMPA + "9000", send(SELECT_VMPA));
		writeCard(T1_ATR, false);
		microSD.selectMode(MicroSDMode.CONTACT);
		// Selects VMPA so that READ RECORD has records to read.
		send(SELECT_VMPA + "00");
		// A case 1 READ RECORD on T=1 draws 6129, and the GET RESPONSE that follows uses Le 29.
		assertEquals(VMPA_RECORD + "9000", send("00B2015C"));
		writeCard(T0_ATR, false);
	}

	@Test
	public void test07FieldPresence() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		microSD.selectMode(MicroSDMode.CONTACT);
		try {
			microSD.getFieldPresence();
			fail("not in contactless mode");
		} catch (WrongModeException expected) {
		}
		microSD.selectMode(MicroSDMode.CONTACTLESS);
		assertFalse(microSD.getFieldPresence());
		// The card is read again on each call, so rewriting field changes the next reading without
		// selecting the mode again.
		writeCard(T0_ATR, true);
		assertTrue(microSD.getFieldPresence());
		writeCard(T0_ATR, false);
	}

	@Test
	public void test08FieldWatcher() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		final BlockingQueue<Boolean> heard = new LinkedBlockingQueue<Boolean>();
		microSD.selectMode(MicroSDMode.NO_MODE);
		microSD.registerFieldWatcher(new IFieldState() {
			public void onFieldStateChanged(boolean fieldPresent) {
				heard.add(fieldPresent);
			}
		});
		// The watcher starts from absent, so field must be true before polling begins, or no first
		// event comes.
		writeCard(T0_ATR, true);
		microSD.selectMode(MicroSDMode.CONTACTLESS);
		// Polling runs every 100 ms, so two seconds allows many polls.
		assertEquals(Boolean.TRUE, heard.poll(2, TimeUnit.SECONDS));
		writeCard(T0_ATR, false);
		assertEquals(Boolean.FALSE, heard.poll(2, TimeUnit.SECONDS));
		microSD.selectMode(MicroSDMode.CONTACT);
		writeCard(T0_ATR, true);
		// 400 ms is four poll intervals; any event heard here means polling went on after the
		// switch to contact mode.
		Thread.sleep(400);
		assertTrue("stopped on leaving contactless", heard.isEmpty());
		writeCard(T0_ATR, false);
	}

	@Test
	public void test09Terminate() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		microSD.selectMode(MicroSDMode.CONTACT);
		microSD.terminate();
		// terminate must leave NO_MODE, even from contact mode.
		assertEquals(MicroSDMode.NO_MODE, microSD.getCurrentMode());
	}

	@Test
	public void test10TransactionLog() throws Exception {
		MicroSD microSD = MicroSD.getInstance();
		microSD.selectMode(MicroSDMode.CONTACT);
		microSD.enableAPDUChaining(true);
		// ATC and currency name per applet: VMPA's record gives 0012 and EUR, MPP's gives 0007 and
		// GBP.
		String[][] expected = { { "0012", "EUR" }, { "0007", "GBP" } };
		byte[] types = { AppletFactory.VMPA_APPLET, AppletFactory.MPP_APPLET };
		for (int i = 0; i < types.length; i++) {
			AbstractEMVApplet applet = new AppletFactory().createApplet(types[i]);
			assertEquals(0x9000, microSD.sendAPDU(applet.getAPDUSelect()).getSw());
			AbstractTransactionLog log = applet.processTransactionLog(
					microSD.sendAPDU(applet.getAPDUReadRecordTransactionLog(1)));
			assertEquals(expected[i][0], log.getDataElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER));
			assertEquals(expected[i][1], log.getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME));
			// Each AID holds one record, so record 2 is answered 6A83 and must fail to parse.
			ResponseAPDU none = microSD.sendAPDU(applet.getAPDUReadRecordTransactionLog(2));
			try {
				applet.processTransactionLog(none);
				fail("no such record");
			} catch (NoTransactionLogException e) {
			}
		}
	}
}

/*
 * Prints a card's SDK and firmware versions and ATR, reads each payment applet's transaction log,
 * then watches the contactless field for a given number of seconds. It works through one MicroSD
 * instance. It first uses contact mode, where it resets the card and sends APDUs, and then
 * contactless mode, where the registered listener hears field changes. The argument is the number
 * of seconds to watch the field.
 */
import com.welrotec.android.microsd.MicroSD;
import com.welrotec.android.microsd.MicroSDMode;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.field.IFieldState;
import com.welrotec.payment.exception.NoTransactionLogException;
import com.welrotec.payment.factory.AppletFactory;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

/**
 * Reads the card's versions, ATR and payment logs, then watches the reader field.
 * Argument: the seconds to watch the field (default 0).
 */
public class MicroSDExample {

	/**
	 * The applets are tried in this order, and each one is selected before its records are read.
	 */
	private static final byte[] APPLET_TYPES = { AppletFactory.VMPA_APPLET,
			AppletFactory.MCHIP_ADAVNCE_APPLET, AppletFactory.MPP_APPLET };
	/**
	 * Indexed by element id minus one, in id order from APPLICATION_TRANSACTION_COUNTER to
	 * TRANSACTION_DATE.
	 */
	private static final String[] ELEMENT_NAMES = { "ATC", "CID", "Amount", "Currency code",
			"Currency", "Date" };

	public static void main(String[] args) throws Exception {
		// An argument that is not a number throws NumberFormatException here, before the card is
		// opened.
		int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		MicroSD microSD;
		try {
			microSD = MicroSD.getInstance();
		} catch (NoMicroSDException e) {
			System.out.println("No card: check the file that -Dmicrosd.card names");
			System.exit(1);
			// Without this return, microSD would not be definitely assigned after the catch.
			return;
		}
		System.out.println("SDK version: " + MicroSD.getVersion());
		System.out.println("Firmware: " + microSD.getFirmwareVersion());

		// Reset and APDU exchange need contact mode; otherwise they throw WrongModeException.
		microSD.selectMode(MicroSDMode.CONTACT);
		System.out.println("ATR: " + microSD.coldReset());
		// With chaining on, a SELECT returns its data with 9000 rather than a bare 61xx, so the
		// status check below works.
		microSD.enableAPDUChaining(true);
		for (byte type : APPLET_TYPES) {
			AbstractEMVApplet applet = new AppletFactory().createApplet(type);
			ResponseAPDU select = microSD.sendAPDU(applet.getAPDUSelect());
			System.out.println(applet.getName() + " " + applet.getAID() + ": SELECT " + select);
			// Anything other than 9000, such as 6A82 for an absent AID, means the applet cannot be
			// read.
			if (select.getSw() != 0x9000) {
				System.out.println("  not on the card");
				continue;
			}
			try {
				// There is no upper bound; the loop ends only when processTransactionLog throws
				// NoTransactionLogException for the first missing record.
				for (int record = 1;; record++) {
					AbstractTransactionLog log = applet.processTransactionLog(
							microSD.sendAPDU(applet.getAPDUReadRecordTransactionLog(record)));
					System.out.println("  record " + record + ":");
					for (byte id = AbstractLogElements.APPLICATION_TRANSACTION_COUNTER; id <= AbstractLogElements.TRANSACTION_DATE; id++) {
						System.out.println("    " + ELEMENT_NAMES[id - 1] + ": " + log.getDataElement(id));
					}
				}
			} catch (NoTransactionLogException e) {
				System.out.println("  no more records");
			}
		}

		microSD.registerFieldWatcher(new IFieldState() {
			public void onFieldStateChanged(boolean fieldPresent) {
				System.out.println("Field changed: " + (fieldPresent ? "present" : "absent"));
			}
		});
		microSD.selectMode(MicroSDMode.CONTACTLESS);
		System.out.println("Field present: " + microSD.getFieldPresence());
		// The 1000L keeps the product a long, so a large seconds value does not overflow int.
		Thread.sleep(seconds * 1000L);
		// Leaves the card in NO_MODE.
		microSD.terminate();
		System.out.println("Mode after terminate: " + microSD.getCurrentMode());
	}
}

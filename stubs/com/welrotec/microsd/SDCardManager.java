/*
 * Stand-in for the card's driver library, which needs the device; see README.md.
 */
package com.welrotec.microsd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import com.welrotec.hse.FileAccess;
import com.welrotec.hse.Logger;
import com.welrotec.hse.psi.UnknownFilePathException;
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;

/**
 * Simulates a T=0 card whose content is the properties file named by the system property
 * microsd.card when the library is initialised: atr, firmware, field, and per applet AID its log
 * records in hex, comma-separated. The file is read anew on every call that needs it, so the card
 * can change between calls.
 */
public class SDCardManager implements IMicroSDACLController {

	private static final byte NO_MODE = 0x00;
	private static final byte CONTACT = 0x40;
	private static final byte CONTACTLESS = (byte) 0x80;

	private File _card;
	private byte _state = NO_MODE;
	private String _selectedAid = null;
	private byte[] _pending = null;

	public void initLibrary(FileAccess fileAccess, Logger logger) throws MicroSDException {
		_card = new File(System.getProperty("microsd.card", ""));
		if (!_card.isFile()) {
			throw new MicroSDException();
		}
	}

	public byte getSECurrentState() throws UnknownFilePathException {
		readCard();
		return _state;
	}

	public String getFirmwareVersion() throws UnknownFilePathException {
		return readCard().getProperty("firmware", "");
	}

	public void connect() {
		_state = CONTACT;
	}

	public void disconnect() {
		_state = NO_MODE;
	}

	public void enableACLChip() {
		_state = CONTACTLESS;
	}

	public void disableACLChip() {
		_state = NO_MODE;
	}

	public void iccReset(byte resetType) {
		_selectedAid = null;
		_pending = null;
	}

	public String getATR() {
		return content().getProperty("atr", "");
	}

	public boolean getFieldPresence() {
		return Boolean.parseBoolean(content().getProperty("field", "false"));
	}

	/**
	 * CLA INS P1 P2, then either Le alone or Lc, the data and an optional Le.
	 */
	public String apduTransmit(byte[] command) {
		byte ins = command[1];
		int p1 = command[2] & 0xFF;
		String data = "";
		Integer le = null;
		if (command.length == 5) {
			le = command[4] & 0xFF;
		} else if (command.length > 5) {
			int lc = command[4] & 0xFF;
			data = ByteTool.arrayToHexString(Arrays.copyOfRange(command, 5, 5 + lc));
			if (command.length > 5 + lc) {
				le = command[5 + lc] & 0xFF;
			}
		}
		byte[] answer;
		if (ins == (byte) 0xC0) {
			if (_pending == null) {
				return "6985";
			}
			answer = _pending;
		} else {
			_pending = null;
			if (ins == (byte) 0xA4) {
				if (data.isEmpty() || content().getProperty(data) == null) {
					return "6A82";
				}
				_selectedAid = data;
				String aidTlv = "84" + lengthByte(data) + data;
				answer = StringTool.hexToByteArray("6F" + lengthByte(aidTlv) + aidTlv);
			} else if (ins == (byte) 0xB2) {
				String[] records = _selectedAid == null ? new String[0]
						: content().getProperty(_selectedAid).replace(" ", "").split(",");
				if (p1 < 1 || p1 > records.length || records[p1 - 1].isEmpty()) {
					return "6A83";
				}
				answer = StringTool.hexToByteArray(records[p1 - 1]);
			} else {
				return "6D00";
			}
		}
		String length = ByteTool.toHex((byte) answer.length);
		if (le == null) {
			_pending = answer;
			return "61" + length;
		}
		if (le != 0 && le != answer.length) {
			return "6C" + length;
		}
		_pending = null;
		return ByteTool.arrayToHexString(answer) + "9000";
	}

	private static String lengthByte(String hex) {
		return ByteTool.toHex((byte) (hex.length() / 2));
	}

	private Properties readCard() throws UnknownFilePathException {
		Properties card = new Properties();
		try (InputStream in = new FileInputStream(_card)) {
			card.load(in);
		} catch (IOException e) {
			throw new UnknownFilePathException();
		}
		return card;
	}

	/**
	 * The card's content, empty once the card is gone.
	 */
	private Properties content() {
		try {
			return readCard();
		} catch (UnknownFilePathException e) {
			return new Properties();
		}
	}
}

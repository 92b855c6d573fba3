/*
 * Stand-in for the card's driver library, which needs the device; see README.md.
 */
package com.welrotec.microsd;

import com.welrotec.hse.FileAccess;
import com.welrotec.hse.Logger;
import com.welrotec.hse.psi.UnknownFilePathException;

/**
 * The calls that MicroSD and FieldStateWatcher make on the card.
 */
public interface IMicroSDACLController {

	void initLibrary(FileAccess fileAccess, Logger logger) throws MicroSDException;

	byte getSECurrentState() throws UnknownFilePathException;

	String getFirmwareVersion() throws UnknownFilePathException;

	void connect();

	void disconnect();

	void enableACLChip();

	void disableACLChip();

	void iccReset(byte resetType);

	String getATR();

	/**
	 * The response in hex: data, then SW1 SW2.
	 */
	String apduTransmit(byte[] command);

	boolean getFieldPresence();
}

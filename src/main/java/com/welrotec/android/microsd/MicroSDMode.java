/*
 * Byte codes for the element's modes, compared against the value of getSECurrentState.
 */
package com.welrotec.android.microsd;

public class MicroSDMode {

	public static final byte NO_MODE = 0b00000000;
	
	/**
	 * ISO7816 keeps the same value as CONTACT.
	 */
	@Deprecated
	public static final byte ISO7816 = 0b01000000;
	public static final byte CONTACT = 0b01000000;
	
	public static final byte CONTACTLESS = (byte) 0b10000000;
	
}

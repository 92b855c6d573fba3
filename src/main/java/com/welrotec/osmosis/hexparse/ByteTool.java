package com.welrotec.osmosis.hexparse;

/**
 * Bytes as upper-case hex, two digits per byte.
 */
public class ByteTool {

	public static String toHex(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	/**
	 * A null array gives "".
	 */
	public static String arrayToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		if (bytes != null) {
			for (byte b : bytes) {
				hex.append(toHex(b));
			}
		}
		return hex.toString();
	}
}

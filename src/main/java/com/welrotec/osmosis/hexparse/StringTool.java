/*
 * Converts hex text into ints, bytes and binary-digit strings, and pads strings with leading
 * zeros. Each conversion goes through Integer.parseInt or Character.digit, so upper- and
 * lower-case digits read alike.
 */
package com.welrotec.osmosis.hexparse;

/**
 * Conversions of hex strings, read in either case.
 */
public class StringTool {

	/**
	 * More than eight hex digits, or a value above 7FFFFFFF, throws NumberFormatException.
	 */
	public static int hexToInt(String hex) {
		return Integer.parseInt(hex, 16);
	}

	public static byte[] hexToByteArray(String hex) {
		// The length is halved, rounding down, so "ABC" gives one byte from "AB".
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// The pair parses to 0 to 255 and the cast wraps it, so "FF" gives -1.
			bytes[i] = (byte) hexToInt(hex.substring(2 * i, 2 * i + 2));
		}
		return bytes;
	}

	/**
	 * Four binary digits per hex digit, so "8F" gives "10001111".
	 */
	public static String hexToBin(String hex) {
		StringBuilder bin = new StringBuilder();
		for (char c : hex.toCharArray()) {
			// Each digit's binary form is padded to four places, so "1" gives "0001".
			bin.append(leftZeroPad(Integer.toBinaryString(Character.digit(c, 16)), 4));
		}
		return bin.toString();
	}

	public static String leftZeroPad(String value, int length) {
		StringBuilder padded = new StringBuilder(value);
		// A value already at or past length is returned unchanged.
		while (padded.length() < length) {
			padded.insert(0, '0');
		}
		return padded.toString();
	}
}

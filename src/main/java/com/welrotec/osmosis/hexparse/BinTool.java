package com.welrotec.osmosis.hexparse;

public class BinTool {

	/**
	 * The value of a string of binary digits.
	 */
	public static int toInt(String bin) {
		return Integer.parseInt(bin, 2);
	}
}

/*
 * Holds the SDK's version string and display name as constants.
 */
package com.welrotec.android.microsd;

public class Info {
	
	public static final String VERSION ="2.1.1";
	public static final String NAME ="Welrotec MicroSD SDK";

}

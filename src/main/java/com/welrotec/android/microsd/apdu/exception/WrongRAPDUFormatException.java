/*
 * Thrown when a response APDU's hex is too short or odd-length.
 */
package com.welrotec.android.microsd.apdu.exception;

public class WrongRAPDUFormatException extends Exception {

	private static final long serialVersionUID = 1L;
}

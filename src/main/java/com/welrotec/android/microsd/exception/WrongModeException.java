/*
 * Thrown when an operation needs a mode the card is not in.
 */
package com.welrotec.android.microsd.exception;

public class WrongModeException extends Exception {

	private static final long serialVersionUID = 1L;
}

/*
 * Thrown when a command APDU's fields or hex cannot form a command.
 */
package com.welrotec.android.microsd.apdu.exception;

public class WrongCAPDUFormatException extends Exception {

	private static final long serialVersionUID = 1L;
}

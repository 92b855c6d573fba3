/*
 * Thrown when no card is found or its files cannot be read.
 */
package com.welrotec.android.microsd.exception;

public class NoMicroSDException extends Exception {

	private static final long serialVersionUID = 1L;
}

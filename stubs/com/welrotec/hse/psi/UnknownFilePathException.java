/*
 * Stand-in for the card's driver library, which needs the device; see README.md.
 */
package com.welrotec.hse.psi;

/**
 * The card's files cannot be read: the card is gone.
 */
public class UnknownFilePathException extends Exception {

	private static final long serialVersionUID = 1L;
}

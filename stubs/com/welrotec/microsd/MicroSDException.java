/*
 * Stand-in for the card's driver library, which needs the device; see README.md.
 */
package com.welrotec.microsd;

/**
 * The library found no card.
 */
public class MicroSDException extends Exception {

	private static final long serialVersionUID = 1L;
}

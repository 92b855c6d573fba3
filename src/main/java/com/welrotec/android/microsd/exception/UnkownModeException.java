/*
 * Thrown by selectMode for a mode byte it does not know.
 */
package com.welrotec.android.microsd.exception;

public class UnkownModeException extends Exception {

	private static final long serialVersionUID = 1L;
}

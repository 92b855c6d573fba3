/*
 * Thrown by AppletFactory.createApplet for a type byte it does not know.
 */
package com.welrotec.payment.exception;

public class AppletTypeNotSupportedException extends Exception
{
	private static final long serialVersionUID = 1L;
}

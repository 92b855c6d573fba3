/*
 * Thrown by processTransactionLog when a response holds no log record.
 */
package com.welrotec.payment.exception;

public class NoTransactionLogException extends Exception
{
	private static final long serialVersionUID = 1L;
}

/*
 * Byte ids used as map keys for transaction log fields; values 0x01 to 0x07 are all distinct, so
 * fields never overwrite each other.
 */
package com.welrotec.payment.generic;

public abstract class AbstractLogElements 
{
	public static final byte APPLICATION_TRANSACTION_COUNTER = 0x01;
	public static final byte CRYPTOGRAM_INFORMATION_DATA = 0x02;
	public static final byte AMOUNT_AUTHORIZED = 0x03;
	public static final byte TRANSACTION_CURRENCY_CODE = 0x04;
	public static final byte TRANSACTION_CURRENCY_NAME= 0x05;
	
	public static final byte TRANSACTION_DATE = 0x06;
	public static final byte TRANSACTION_STATUS = 0x07;
}

/*
 * Splits one transaction log record, given as a string, into fields at fixed character positions,
 * stores each under a byte id through AbstractTransactionLog, then adds a currency name looked up
 * from the parsed currency code.
 */
package com.welrotec.payment;

import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class VMPATransactionLog extends AbstractTransactionLog
{
	public VMPATransactionLog()
	{
		super();
	}
	
	public VMPATransactionLog(String log)
	{
		// Runs the superclass constructor first, so the map exists before any addLogElement call.
		this();
		
		// The last field ends at 42+40, so the string needs at least 82 characters or substring
		// throws StringIndexOutOfBoundsException; characters past 82 are ignored.
		addLogElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER, log.substring(0, 4));
		addLogElement(AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA, log.substring(4, 6));
		addLogElement(AbstractLogElements.AMOUNT_AUTHORIZED, log.substring(6, 18));
		addLogElement((byte)-3, log.substring(18, 18+12));
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE, log.substring(30, 30+4));
		addLogElement(AbstractLogElements.TRANSACTION_DATE, log.substring(34, 34+6));
		addLogElement((byte)-2, log.substring(40, 40+2));
		addLogElement((byte)-4, log.substring(42, 42+40));
		
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME, CurrencyTable.getCurrency(getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE)));
	}
}

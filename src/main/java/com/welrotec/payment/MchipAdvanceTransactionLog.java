/*
 * Splits one record's hex into its elements by fixed offsets and stores each one under its
 * AbstractLogElements id. It then adds the currency name, which it derives from the stored
 * currency code.
 */
package com.welrotec.payment;

import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

/**
 * Parses one 14-byte M/Chip log record: CID, amount authorized, currency code, date, ATC.
 */
public class MchipAdvanceTransactionLog extends AbstractTransactionLog
{
	/**
	 * Leaves the log with no elements.
	 */
	public MchipAdvanceTransactionLog()
	{
		super();
	}
	
	/**
	 * Offsets count hex digits, and 28 or more are needed: "4000000000099008262612150007" gives
	 * CID 40, amount 000000000990, currency 0826, date 261215 and ATC 0007.
	 */
	public MchipAdvanceTransactionLog(String log)
	{
		this();
		
		addLogElement(AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA, log.substring(0, 2));
		addLogElement(AbstractLogElements.AMOUNT_AUTHORIZED, log.substring(2, 14));
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE, log.substring(14, 18));
		addLogElement(AbstractLogElements.TRANSACTION_DATE, log.substring(18, 24));
		addLogElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER, log.substring(24, 28));
		
		// Runs after the code is stored, because it reads the code back; 0826 gives GBP, and an
		// unknown code gives "".
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME, CurrencyTable.getCurrency(getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE)));
	}
}

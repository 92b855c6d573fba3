package com.welrotec.payment.generic;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.payment.exception.NoTransactionLogException;

/**
 * Each applet supplies its own select and read-record commands plus the parser for their
 * responses.
 */
public abstract class AbstractEMVApplet 
{
	public abstract String getName();
	public abstract String getAID();
	public abstract CommandAPDU getAPDUSelect();
	public abstract CommandAPDU getAPDUReadRecordTransactionLog(int recordNumber);
	public abstract AbstractTransactionLog processTransactionLog(ResponseAPDU response) throws NoTransactionLogException;
}

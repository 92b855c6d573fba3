/*
 * Describes an applet by its name and AID and builds its SELECT and READ RECORD commands through
 * the base class helpers. processTransactionLog turns the record hex from logRecord into a
 * VMPATransactionLog.
 */
package com.welrotec.payment;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.payment.exception.NoTransactionLogException;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class VMPAApplet extends AbstractEMVApplet
{
	public String getName()
	{
		return "VMPA";
	}
	
	public String getAID()
	{
		// SELECT carries these 7 bytes, so its Lc is 07.
		return "A0000000031010";
	}
	
	public CommandAPDU getAPDUSelect()
	{
		return buildSelect();
	}
	
	public CommandAPDU getAPDUReadRecordTransactionLog(int recordNumber)
	{
		// The record number goes into P1.
		return buildReadRecord(recordNumber);
	}
	
	public AbstractTransactionLog processTransactionLog(ResponseAPDU response) throws NoTransactionLogException
	{
		// logRecord may throw NoTransactionLogException, for example for a record the card lacks.
		return new VMPATransactionLog(logRecord(response));
	}
}

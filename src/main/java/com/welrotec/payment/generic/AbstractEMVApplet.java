package com.welrotec.payment.generic;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.osmosis.hexparse.ByteTool;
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
	
	/**
	 * SELECT by the applet's AID, case 4: 00 A4 04 00, Lc, AID, Le 00.
	 */
	protected CommandAPDU buildSelect()
	{
		String aid = getAID();
		return buildCommand("A4", "04", "00", ByteTool.toHex((byte) (aid.length() / 2)), aid);
	}
	
	/**
	 * READ RECORD of a record of the log file, SFI 11, case 2: 00 B2 n 5C, Le 00.
	 */
	protected CommandAPDU buildReadRecord(int recordNumber)
	{
		return buildCommand("B2", ByteTool.toHex((byte) recordNumber), "5C", "", "");
	}
	
	/**
	 * The record as hex, when the status is 9000 and data came with it.
	 */
	protected String logRecord(ResponseAPDU response) throws NoTransactionLogException
	{
		if (response.getSw() != 0x9000 || response.getDataOut() == null)
		{
			throw new NoTransactionLogException();
		}
		return ByteTool.arrayToHexString(response.getDataOut());
	}
	
	private CommandAPDU buildCommand(String ins, String p1, String p2, String lc, String dataIn)
	{
		try
		{
			return new CommandAPDU("00", ins, p1, p2, lc, dataIn, "00");
		}
		catch (WrongCAPDUFormatException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

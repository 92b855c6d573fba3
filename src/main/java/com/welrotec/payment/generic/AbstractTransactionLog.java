package com.welrotec.payment.generic;

import java.util.HashMap;

/**
* Abstract class that define a common structure of the EMV Transaction Log
*
*/
public abstract class AbstractTransactionLog
{
	/**
	 * One entry per element id.
	 */
	protected HashMap<Byte, String> _logElements;

	/**
	 * Return a data element contained in the transaction log.
	 * 
	 * @param  dataElementId 		the identifiant of the data element
	 * @return						the value of the data element contained in a single transaction log
	 */
	public String getDataElement(byte dataElementId)
	{
		// An unknown id yields an empty string rather than null, so an absent element looks the
		// same as one stored empty.
		if(_logElements.containsKey(dataElementId))
				return _logElements.get(dataElementId);
		else
			return "";
	}
	
	/**
	 * Constructor that initialize the Hashmap. 
	 * 
	 */
	public AbstractTransactionLog()
	{
		_logElements = new HashMap<Byte, String>();
	}
	
	/**
	 * Save data element contained in the transaction log.
	 * 
	 * @param id 		identification of the data element
	 * @param value		corresponding of the data element
	 */
	protected void addLogElement(Byte id, String value)
	{
		// A repeated id replaces the earlier value.
		_logElements.put(id, value);
	}
}

package com.welrotec.payment;

import java.util.Currency;

/**
 * ISO 4217 numeric codes, as a log record holds them, to alphabetic codes.
 */
public class CurrencyTable
{
	/**
	 * "0978" gives "EUR"; a code that is unknown or not a number gives "".
	 */
	public static String getCurrency(String numericCode)
	{
		int code;
		try
		{
			code = Integer.parseInt(numericCode);
		}
		catch (NumberFormatException e)
		{
			return "";
		}
		for (Currency currency : Currency.getAvailableCurrencies())
		{
			if (currency.getNumericCode() == code)
			{
				return currency.getCurrencyCode();
			}
		}
		return "";
	}
}

/*
 * Models a command APDU as hex-string fields and classifies it as case 1 to 4 according to which
 * of Lc and Le are present. The two-character field constructor validates the fields and checks Lc
 * against the data length. The byte constructor converts each value to hex and delegates to it.
 * The single-string constructor splits a full hex APDU and copies the fields of a temporary
 * instance built from the pieces. toString concatenates the fields, and toByteArray converts that
 * string to bytes.
 */
package com.welrotec.android.microsd.apdu;

import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;

public class CommandAPDU {
	
	public static final int CASE_1 = 1;
	public static final int CASE_2 = CASE_1+1;
	public static final int CASE_3 = CASE_1+2;
	public static final int CASE_4 = CASE_1+3;
	
	/**
	 * Derived in the constructor from which of Lc and Le are present.
	 */
	private int _apduCase = 0;
	
	private String _cla;
	private String _ins;
	private String _p1;
	private String _p2;
	private String _lc;
	private String _datain;
	private String _le;
	
	public CommandAPDU(byte cla, byte ins, byte p1, byte p2, byte lc, byte[] dataIn, byte le)  throws WrongCAPDUFormatException
	{
		this(ByteTool.toHex(cla), ByteTool.toHex(ins), ByteTool.toHex(p1), ByteTool.toHex(p2), ByteTool.toHex(lc), ByteTool.arrayToHexString(dataIn), ByteTool.toHex(le));
	}
	
	/**
	 * The case starts at CASE_1, becomes CASE_3 when Lc is present and CASE_2 when Le is present,
	 * and becomes CASE_4 when both are present. Lc must equal the data length in bytes; for
	 * example, Lc "02" needs four hex characters of data. An empty Lc discards dataIn.
	 */
	public CommandAPDU(String cla, String ins, String p1, String p2, String lc, String dataIn, String le)  throws WrongCAPDUFormatException 
	{
		if ((cla.length() != 2) || (ins.length() != 2) || (p1.length() != 2) || (p2.length() != 2)){
			throw new WrongCAPDUFormatException();
		}
		
		_cla = cla;
		_ins = ins;
		_p1 = p1;
		_p2 = p2;
		
		
		_apduCase = CommandAPDU.CASE_1;
		
		if (lc.length() == 2){
			_lc = lc;
			
			//check lc accord with data in size
			if (StringTool.hexToInt(lc) != (dataIn.length() / 2)){
				throw new WrongCAPDUFormatException();
			}
			
			_apduCase = CommandAPDU.CASE_3;
			_datain = dataIn;
		}
		else if (lc.equals("") || lc == null){
			_lc = "";
			_datain = "";
		}else{
			throw new WrongCAPDUFormatException();
		}
		
		
		if (le.length() == 2){
			_le = le;
			_apduCase = CommandAPDU.CASE_2;
		}
		else if (le.equals("") || le == null){
			_le = "";
		}else{
			throw new WrongCAPDUFormatException();
		}
		
		if(!_le.equals("") && !_lc.equals("")){
			_apduCase = CASE_4;
		}
		
		
	}
		
	/**
	 * Eight characters give case 1 and ten give a lone Le. For longer input, the fifth byte is Lc,
	 * followed by Lc data bytes and an optional Le byte. For example, 00A40400023F00 yields Lc 02
	 * and data 3F00, which is case 3.
	 */
	public CommandAPDU(String apdu) throws WrongCAPDUFormatException
	{
		
		String cla = ""; 
		String ins = ""; 
		String p1 = ""; 
		String p2 = ""; 
		String lc = ""; 
		String dataIn = ""; 
		String le = "";
		
		int apduLength = apdu.length();
		
		if ((apduLength % 2) != 0){
			throw new WrongCAPDUFormatException();
		}
		
		if (apduLength < 8){
			throw new WrongCAPDUFormatException();
		}
		
		
		cla = apdu.substring(0, 2);
		ins = apdu.substring(2, 4);
		p1 = apdu.substring(4, 6);
		p2 = apdu.substring(6, 8);
		
		if (apduLength == 10){ // only Le, Case2 apdu
			le = apdu.substring(8, 10);
		}else if(apduLength > 10){ // there is LC and Data In
			lc = apdu.substring(8, 10);
			int lclength = StringTool.hexToInt(lc);
			
			if (lclength != 0){
				// Math.min keeps a short string from overrunning; the shortened data then fails
				// the Lc check.
				dataIn = apdu.substring(10, Math.min(apduLength, 10+(lclength*2)));
			}
			
			if (apduLength > 10+(lclength*2)){
				// Only one Le byte is taken; characters after it are ignored.
				le = apdu.substring(10+(lclength*2), 12+(lclength*2));
			}
			
			
		}
		
		CommandAPDU tmpApdu = new CommandAPDU (cla, ins, p1, p2, lc, dataIn, le);	
		
		//Fill _* variables
		_apduCase = tmpApdu.getCase();
		_cla = tmpApdu.getCla();
		_ins = tmpApdu.getIns();
		_p1 = tmpApdu.getP1();
		_p2 = tmpApdu.getP2();
		
		_lc = tmpApdu.getLc();
		_datain = tmpApdu.getDataIn();
		
		_le = tmpApdu.getLe();
	}
	
	public int getCase(){
		return _apduCase;
	}
	
	public String getCla(){
		return _cla;
	}
	
	public String getIns(){
		return _ins;
	}
	
	public String getP1(){
		return _p1;
	}
	
	public String getP2(){
		return _p2;
	}
	
	public String getLc(){
		return _lc;
	}
	
	public String getDataIn(){
		return _datain;
	}
	
	public String getLe(){
		return _le;
	}
	
	public String toString(){
		
		StringBuffer apdu = new StringBuffer(_cla);
		apdu.append(_ins);
		apdu.append(_p1);
		apdu.append(_p2);
		apdu.append(_lc);
		apdu.append(_datain);
		apdu.append(_le);
		return apdu.toString();
	}
	
	public byte[] toByteArray(){
		String apdu = toString();
		return StringTool.hexToByteArray(apdu);
	}


}

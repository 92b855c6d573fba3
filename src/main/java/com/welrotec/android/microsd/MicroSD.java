/*
 * Provides one shared access point to a microSD secure element, switching it between no mode,
 * contact and contactless operation and exchanging APDUs in contact mode. The constructor
 * initialises the controller library and builds a field-state watcher on the same controller.
 * selectMode records the transmission protocol read from the ATR. sendAPDU later uses that
 * protocol to reshape the command's Le. When chaining is enabled, sendAPDU follows a 61xx or 6Cxx
 * status word with one more exchange. Most public calls first read the current mode from the
 * controller and turn an UnknownFilePathException into NoMicroSDException.
 */
package com.welrotec.android.microsd;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.android.microsd.apdu.exception.WrongRAPDUFormatException;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.exception.UnkownModeException;
import com.welrotec.android.microsd.exception.WrongModeException;
import com.welrotec.android.microsd.field.FieldStateWatcher;
import com.welrotec.android.microsd.field.IFieldState;
import com.welrotec.hse.FileAccess;
import com.welrotec.hse.Logger;
import com.welrotec.hse.psi.UnknownFilePathException;
import com.welrotec.microsd.IMicroSDACLController;
import com.welrotec.microsd.MicroSDException;
import com.welrotec.microsd.SDCardManager;
import com.welrotec.osmosis.hexparse.BinTool;
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;

public class MicroSD {
    /**
     * Single shared instance, created lazily by getInstance under the class lock.
     */
    private static volatile MicroSD _instance = null;

    private static final int T0 = 0;
    private static final int T1 = 1;


    private IMicroSDACLController _microsdController;
    private FieldStateWatcher _fieldStateWatcher = null;
    /**
     * Read by sendAPDU to decide whether a 61xx or 6Cxx status triggers a follow-up exchange.
     */
    private boolean _apduChainingEnabled = false;
    /**
     * Protocol parsed from the ATR on the last CONTACT selection; it stays T0 until a contact
     * selection reads a T=1 ATR.
     */
    private int _protocol = T0;

    /**
     * A library initialisation failure becomes NoMicroSDException, so no instance is stored and a
     * later getInstance call tries again.
     */
    private MicroSD() throws NoMicroSDException {

        _microsdController = new SDCardManager();
        try {
        	_microsdController.initLibrary(new FileAccess(), new Logger());
        } catch (MicroSDException e) {
        	throw new NoMicroSDException();
        }
        _fieldStateWatcher = new FieldStateWatcher(_microsdController);
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one instance; if the
     * constructor throws, _instance stays null.
     */
    public static synchronized MicroSD getInstance() throws NoMicroSDException {
        if (_instance == null) {
            _instance = new MicroSD();
        }
        return _instance;
    }

    public static String getVersion() {
        return Info.VERSION;
    }

    /**
     * Tears down the mode currently active before entering the requested one. Leaving contactless
     * disables the chip and stops field polling; leaving contact disconnects. Selecting CONTACT
     * connects and re-reads the protocol even if already in contact mode.
     */
    public synchronized void selectMode(byte microSDmode) throws UnkownModeException, NoMicroSDException {
    	try {
	        byte currentMode = _microsdController.getSECurrentState();
	
	        switch (microSDmode) {
	            case MicroSDMode.NO_MODE:
	                if (currentMode == MicroSDMode.CONTACTLESS) {
	                    _microsdController.disableACLChip();
	                    _fieldStateWatcher.stopFieldPolling();
	                } else if (currentMode == MicroSDMode.CONTACT) {
	                    _microsdController.disconnect();
	                }
	                break;
	            case MicroSDMode.CONTACT:
	                if (currentMode == MicroSDMode.CONTACTLESS) {
	                    _microsdController.disableACLChip();
	                    _fieldStateWatcher.stopFieldPolling();
	                }
	                _microsdController.connect();
	                _protocol = getProtocolType(_microsdController.getATR());
	                break;
	            case MicroSDMode.CONTACTLESS:
	                if(currentMode == MicroSDMode.CONTACT){
	                    _microsdController.disconnect();
	                }
	                _microsdController.enableACLChip();
	                // Polling is started only when the watcher is not empty.
	                if (!_fieldStateWatcher.isEmpty()) {
	                    _fieldStateWatcher.startFieldPolling();
	                }
	                break;
	            default:
	                throw new UnkownModeException();
	        }
    	} catch (UnknownFilePathException e) {
    		throw new NoMicroSDException();
    	}
    }

    public synchronized byte getCurrentMode() throws NoMicroSDException {
    	try {
    		return _microsdController.getSECurrentState();
    	} catch (UnknownFilePathException e) {
    		throw new NoMicroSDException();
    	}
    }

    /**
     * Not synchronized; the flag affects every later sendAPDU call.
     */
    public void enableAPDUChaining(boolean enable) {
        _apduChainingEnabled = enable;
    }

    /**
     * Allowed only in contact mode; resets the card through iccReset with 0x01 and returns the ATR
     * the controller reports afterwards.
     */
    public synchronized String coldReset() throws WrongModeException, NoMicroSDException {
    	byte currentMode = 0;
    	try {
	        currentMode = _microsdController.getSECurrentState();
		} catch (UnknownFilePathException e) {
			throw new NoMicroSDException();
		}

        if (currentMode != MicroSDMode.CONTACT) {
            throw new WrongModeException();
        }

        _microsdController.iccReset((byte) 0x01);

        return _microsdController.getATR();
    }

    /**
     * Same mode check as coldReset; issues iccReset with 0x01 and returns the resulting ATR.
     */
    public synchronized String warmReset() throws WrongModeException, NoMicroSDException {

    	byte currentMode = 0;
    	try {
	        currentMode = _microsdController.getSECurrentState();
		} catch (UnknownFilePathException e) {
			throw new NoMicroSDException();
		}

        if (currentMode != MicroSDMode.CONTACT) {
            throw new WrongModeException();
        }

        _microsdController.iccReset((byte) 0x01);

        return _microsdController.getATR();
    }

    /**
     * Copies the command, adapts its Le for T=0, and transmits it in contact mode. With chaining
     * enabled, it follows a 61xx or 6Cxx status word with exactly one extra exchange and returns
     * that result instead.
     */
    public synchronized ResponseAPDU sendAPDU(CommandAPDU apdu) throws WrongModeException, NoMicroSDException {

    	byte currentMode = 0;
    
    	// Keeps a case 4 command's original Le on T=0, so it can serve as the GET RESPONSE length.
    	String case4Le = "";
    	
    	CommandAPDU apduLocal = null;
    	try {
    		apduLocal  = new CommandAPDU(apdu.getCla(),apdu.getIns(), apdu.getP1(),apdu.getP2(),apdu.getLc(),apdu.getDataIn(),apdu.getLe());
		} catch (WrongCAPDUFormatException e2) {
			e2.printStackTrace();
		}

    	try {
    		currentMode = _microsdController.getSECurrentState();
		} catch (UnknownFilePathException e) {
			throw new NoMicroSDException();
		}

        if (currentMode != MicroSDMode.CONTACT) {
            throw new WrongModeException();
        }
        ResponseAPDU rapdu = null;
    	// set Le according to apdu case and protocol
        if (_protocol ==T0) {
        	// On T=0, a case 1 command gets Le "00" appended, so it goes out with P3 = 00; for
        	// example, 00A40000 becomes 00A4000000.
        	if(apdu.getCase() == CommandAPDU.CASE_1) { 	
        		
        		try {
    				apduLocal  = new CommandAPDU(apdu.getCla(),apdu.getIns(), apdu.getP1(),apdu.getP2(),apdu.getLc(),apdu.getDataIn(),"00");
    			} catch (WrongCAPDUFormatException e) {
    				e.printStackTrace();
    			}

        	} else if (apdu.getCase() == CommandAPDU.CASE_4) {
        		// on T=0 the Le is sent separately with GET RESPONSE
        		try {
        			
    				// On T=0, a case 4 command is sent without Le; for example, Lc 02, data 3F00
    				// and Le 10 is sent as case 3, and "10" is kept for GET RESPONSE.
    				apduLocal  = new CommandAPDU(apdu.getCla(),apdu.getIns(), apdu.getP1(),apdu.getP2(),apdu.getLc(),apdu.getDataIn(),"");
    				case4Le = apdu.getLe();
    				
    			} catch (WrongCAPDUFormatException e) {
    				e.printStackTrace();
    			}

         	}
        }
        	
        String resp = _microsdController.apduTransmit(apduLocal.toByteArray());

        try {
			rapdu = new ResponseAPDU(resp);
		} catch (WrongRAPDUFormatException e) {
			e.printStackTrace();
		}

        if(_apduChainingEnabled){

            // On 61xx, sends GET RESPONSE 00 C0 00 00 with the saved Le unless it is empty or
            // "00", else SW2; for example, SW 6120 with no saved Le gives Le 20. The first data is
            // prefixed to the raw reply, so the returned status is that of GET RESPONSE. A further
            // 61xx in that reply is not followed.
            if( (rapdu.getSw() & 0xFF00) ==0x6100){
            	CommandAPDU capduDR = null;
            	try {

            		capduDR = new CommandAPDU("00","C0","00","00","","",(!case4Le.equals("") && !case4Le.equals("00")? case4Le:ByteTool.toHex((byte)(rapdu.getSw() & 0xFF))));
    			} catch (WrongCAPDUFormatException e) {
    				e.printStackTrace();
    			}

                String rapduDR = _microsdController.apduTransmit(capduDR.toByteArray());   
                try {
					rapdu = new ResponseAPDU(ByteTool.arrayToHexString(rapdu.getDataOut())+ rapduDR);
				} catch (WrongRAPDUFormatException e) {
					e.printStackTrace();
				}
            }else if( (rapdu.getSw() & 0xFF00) == 0x6C00 ){
            	CommandAPDU apduWL = null;
            	try {
    				apduWL  = new CommandAPDU(apduLocal.getCla(),apduLocal.getIns(), apduLocal.getP1(),apduLocal.getP2(),apduLocal.getLc(),apduLocal.getDataIn(), ByteTool.toHex((byte)(rapdu.getSw() & 0xFF)));
    			} catch (WrongCAPDUFormatException e) {
    				e.printStackTrace();
    			}
                String rapduWL = _microsdController.apduTransmit(apduWL.toByteArray());
                try {
					rapdu = new ResponseAPDU(rapduWL);
				} catch (WrongRAPDUFormatException e) {
					e.printStackTrace();
				}

            }
        }

        return rapdu;
    }

    /**
     * Only valid in contactless mode; not synchronized, unlike the other controller calls.
     */
    public boolean getFieldPresence() throws WrongModeException, NoMicroSDException {

    	try {
    		byte currentMode = _microsdController.getSECurrentState();
	
	        if (currentMode != MicroSDMode.CONTACTLESS) {
	            throw new WrongModeException();
	        }
	        return _microsdController.getFieldPresence();
    	} catch (UnknownFilePathException e) {
    		throw new NoMicroSDException();
    	}
    }

    /**
     * Adds the listener under the instance lock.
     */
    public synchronized void registerFieldWatcher(IFieldState fieldState) {
        _fieldStateWatcher.addFieldListener(fieldState);
    }

    public synchronized String getFirmwareVersion() throws NoMicroSDException {
    	try {
    		return _microsdController.getFirmwareVersion().toString();
    	} catch (UnknownFilePathException e) {
    		throw new NoMicroSDException();
    	}

    }
    //release MicroSD resource
    public void terminate(){
        try {
            // Switching to NO_MODE undoes whichever mode is active; failures are printed, not
            // thrown.
            selectMode(MicroSDMode.NO_MODE);
        } catch (UnkownModeException e) {
            e.printStackTrace();
        } catch (NoMicroSDException e) {
			e.printStackTrace();
		}

    }

    //private method that reads the protocol type from the atr's T0 and TD bytes
    private int getProtocolType(String atr){

        // Walks the ATR interface bytes and returns the protocol number from the first TD byte, or
        // T0 when there is no TD. For example, T0 byte E9 has Y bits 1110: TB and TC are skipped,
        // and TD1 81 gives protocol 1.
        int t = 0;
        int k = 0;
        String atrValue;
        String y,td,decompose;
        boolean firstTD = true;

        // A missing or empty ATR is treated as T=0.
        if(atr == null || atr.equals("")){
            return T0;
        }
        // Spaces are stripped and letters uppercased, so a spaced form such as "3B E9 00 ..."
        // parses the same as the compact one.
        atr = atr.replace(" ", "");
        atr = atr.toUpperCase();

        atrValue = atr;

        // skip TS, then read T0
        atrValue = atrValue.substring(2);
        String t0 = atrValue.substring(0,2);
        atrValue = atrValue.substring(2);

        // The high four bits of T0 are Y1; index 3 of y is the lowest of them and flags TA, index
        // 0 flags TD.
        decompose = StringTool.hexToBin(t0);
        y = decompose.substring(0,4);
        k = BinTool.toInt(decompose.substring(4));

        while (y != null){

            if (y.charAt(3) == '1'){
                //skip TA
            	atrValue = atrValue.substring(2);
            }
            if (y.charAt(2) == '1'){
                //skip TB
                atrValue = atrValue.substring(2);
            }
            if (y.charAt(1) == '1'){
                //skip TC
                atrValue = atrValue.substring(2);
            }

            // A TD byte both names a protocol and carries the Y flags for the next group. The
            // first TD names the protocol the card runs; later ones only offer others.
            if (y.charAt(0) == '1'){
                //get TD
                td = atrValue.substring(0,2);
                atrValue = atrValue.substring(2);
                decompose = StringTool.hexToBin(td);
                y = decompose.substring(0,4);
                if (firstTD) {
                    t = BinTool.toInt(decompose.substring(4));
                    firstTD = false;
                }
            }else {
                // With no TD byte there are no more interface groups, so the loop ends.
                y = null;
            }
        }

        return t;
    }

}

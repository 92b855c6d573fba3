/*
 * Holds a response APDU as optional data bytes plus the status bytes SW1 and SW2. The hex-string
 * constructor splits the last two bytes off as the status. getSw packs them into one int, and
 * toString rebuilds the hex form.
 */
package com.welrotec.android.microsd.apdu;

import com.welrotec.android.microsd.apdu.exception.WrongRAPDUFormatException;
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;

public class ResponseAPDU {
    private byte[] _dataOut;
    private byte _sw1;
    private byte _sw2;

    public ResponseAPDU() {
        this (null, (byte) 0x00, (byte) 0x00);
    }

    public ResponseAPDU(String apdu) throws WrongRAPDUFormatException {
        if ( apdu==null || apdu.isEmpty()){
            // A null or empty string leaves the data null and both status bytes zero, so getSw
            // returns 0.
            return;
        }
        //must hold at least the two SW bytes, in whole bytes
        if ((apdu.length() < 4) || (apdu.length() % 2 != 0)) {
            throw new WrongRAPDUFormatException();
        }
        byte[] apduArray = StringTool.hexToByteArray(apdu);

        _sw1 = apduArray[apduArray.length - 2];
        _sw2 = apduArray[apduArray.length - 1];

        //2 is the sw size
        if (apduArray.length -2 > 0) {
            _dataOut = new byte[(apduArray.length -2)];

            for (int i = 0; i < (apduArray.length -2); i += 1) {
                _dataOut[i] = apduArray[i];
            }
        }
    }

    public ResponseAPDU(byte[] dataout, byte sw1, byte sw2) {
        _dataOut = dataout;
        _sw1 = sw1;
        _sw2 = sw2;
    }

    public int getSw() {
        // Masking stops sign extension; for example, SW1 0x90 (byte value -112) and SW2 0x00 give
        // 0x9000.
        return ((_sw1 & 0xFF) << 8) + (_sw2 & 0xFF);
    }

    public byte[] getDataOut(){
        return _dataOut;
    }

    public String toString() {

        return ByteTool.arrayToHexString(_dataOut) + StringTool.leftZeroPad(ByteTool.toHex(_sw1),2) + StringTool.leftZeroPad(ByteTool.toHex(_sw2),2);
    }
}

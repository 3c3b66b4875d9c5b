/*
 * Turns the ID bytes carried by an NFC intent into a display string. The bytes become uppercase
 * hex, the byte order is reversed, and when AppConfig.decodeType is 10 the result is converted to
 * decimal. getUid returns an empty string when the intent carries no ID.
 */
package com.welvanex.pac.utils;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.welvanex.pac.base.AppConfig;
import com.tools.util.Log2;

public class NfcUidReader {
    private final static byte[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private Context context;

    public NfcUidReader(Context context) {
        this.context = context;
    }

    public static String getUid(Intent rawIntent) {
        String uid = "";
        byte[] rawId = rawIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (rawId != null && rawId.length > 0) {
            uid = getHexString(rawId, rawId.length);
            uid = formatUid(uid);

        }
        return uid;
    }

    public static String getHexString(byte[] raw, int len) {
        // Each byte becomes two hex characters, and only the first len bytes are converted: {0x04,
        // 0xA1} gives "04A1".
        byte[] hex = new byte[2 * len];
        int index = 0;
        int pos = 0;

        for (byte b : raw) {
            if (pos >= len) {
                break;
            }
            pos++;
            int v = b & 0xFF;
            hex[index++] = HEX_DIGITS[v >>> 4];
            hex[index++] = HEX_DIGITS[v & 0xF];
        }
        return new String(hex);
    }

    private static String formatUid(String uid) {
        uid = uid.toUpperCase();
        Log2.i("16进制   : " + uid);
        StringBuffer str = new StringBuffer();
        // 按字节倒序
        for (int i = uid.length() - 1; i > 0; i = i - 2) {
            str.append(uid.substring(i - 1, i + 1));
        }
        uid = str.toString();
        Log2.i("16进制反码: " + uid);
        if (AppConfig.decodeType == 10){
            return hexToDecimal(uid);
        }else{
            return uid;
        }
    }

    private static String hexToDecimal(String hex) {
        int leadingZeros = 0;
        int length = hex.length();
        // A hex value above 7FFFFFFFFFFFFFFF makes parseLong throw NumberFormatException.
        String decimal = String.valueOf(Long.parseLong(hex, 16));
        StringBuffer padded = new StringBuffer(decimal);

        // 计算从0开头需要补位几个0
        if (hex.substring(0, 1).equals("0")) {
            while (leadingZeros < length) {
                if (Integer.valueOf(hex.substring(0, leadingZeros + 1), 16) != 0) {
                    break;
                }
                leadingZeros++;
            }
            if (leadingZeros == length) {
                leadingZeros = -1;
            }
        } else {
            leadingZeros = -1;
        }


        if (leadingZeros >= 0){
            for (int n = 0; n < leadingZeros; n++) {
                // 在第一位,插入一个0
                padded.insert(0, "0");
            }
        }
        Log2.i("10进制   : " + padded.toString());
        // The zero-padded form only goes to the log, so "00A1" logs "00161" but returns "161".
        return decimal;
    }
}

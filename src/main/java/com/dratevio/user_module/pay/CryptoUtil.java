/*
 * Derives a key with RsaDecryptor from a modulus and exponent, then AES-decrypts data with it. Any
 * exception prints a trace and returns null, so callers must check for null.
 */
package com.dratevio.user_module.pay;

import com.dratevio.crypto.RsaDecryptor;

public class CryptoUtil {

    public static String decrypt(String data, String modulu, String exponent) {
        try {
            String key = RsaDecryptor.decryptRsa(modulu, exponent);
            return com.crypto.util.AesCrypt.decrypt(key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Stand-in for the AES-with-password helper that the app calls as com.crypto.util.AesCrypt (also written
 * com.crypto.aes.AesCrypt and com.b.a.a_2 in the decompiled code). The real helper decodes the hidden server
 * addresses with a key from the native "encode" library; both stay hidden here, so this stand-in decodes and
 * encodes nothing: every address it hands back is blank and the app's server calls take their failure path.
 */
package com.crypto.util;

import java.security.GeneralSecurityException;

public class AesCrypt {

    public static String decrypt(String key, String cipherText) throws GeneralSecurityException {
        return "";
    }

    public static String encrypt(String key, String plainText) throws GeneralSecurityException {
        return "";
    }
}

/*
 * Reverses the encryptor: it decodes the Base64 text, decrypts each marker-separated block with
 * the public key and builds a string in the platform default charset.
 */
package com.dratevio.crypto;

import java.security.PublicKey;

public class RsaDecryptor {

    /**
     * RSA解密
     * @param encryptedMessageBase64
     * @param publicKeyBase64
     */
    public static String decryptRsa(String encryptedMessageBase64, String publicKeyBase64){
        byte[] decryptBytes;
        String message = null;
        try {
            byte[] encrypted = Base64Codec.decode(encryptedMessageBase64);
            PublicKey rsaPublicKey = RsaCipher.loadPublicKey(publicKeyBase64);
            decryptBytes = RsaCipher.rsaDecryptLong(encrypted, rsaPublicKey.getEncoded());
            message = new String(decryptBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return message;
    }

}

/*
 * Encrypts a string's default-charset bytes with a Base64 public key and returns the block-joined
 * ciphertext as Base64, or null on any failure.
 */
package com.dratevio.crypto;

import java.security.PublicKey;

public class RsaEncryptor {

    /**
     * 使用RSA加密
     * @param content 需要加密的内容
     * @param publicKeyBase64 公钥
     * @return 加密后的数据
     */
    public static String encryptRsa(String content,String publicKeyBase64){
        String msg = null;
        try {
            PublicKey rsaPublicKey = RsaCipher.loadPublicKey(publicKeyBase64);
            byte[] encrypted = RsaCipher.rsaEncryptLong(content.getBytes(),rsaPublicKey.getEncoded());
            // Base64Codec.encode adds a space after every 60 characters; the decoder skips
            // whitespace, so round trips still work.
            msg = Base64Codec.encode(encrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return msg;
    }

}

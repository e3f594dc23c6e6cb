/*
 * Splits data of any length into RSA/ECB/PKCS1 blocks and joins them back, using an X.509-encoded
 * public key in both directions. rsaEncryptLong cuts the plaintext into chunks of at most 245
 * bytes, encrypts each with rsaEncryptBlock and concatenates the ciphertexts with partMarker
 * between them. rsaDecryptLong scans for that marker, decrypts each segment with rsaDecryptBlock
 * and concatenates the plain bytes. loadPublicKey turns a Base64 string into a key through
 * Base64Codec. Each block call rebuilds the key and cipher from the encoded bytes.
 */
package com.dratevio.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

    // Marker of multiple blocks. If the cipher contains it, it means the
    // target data is not within a single block
    public static final byte[] partMarker = "#PART#".getBytes();

    /**
     * Load public key object from string.
     *
     * @param publicKeyBase64
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey loadPublicKey(String publicKeyBase64) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Base64Codec.decode skips whitespace and throws a RuntimeException on characters outside
        // its alphabet, so malformed text fails before key parsing.
        byte[] keyBytes = Base64Codec.decode(publicKeyBase64);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * RSA encryption
     *
     * @param data      Data to be encrypted
     * @param publicKey Public key (certificate) of target
     * @return Bytes
     */
    public static byte[] rsaEncryptBlock(byte[] data, byte[] publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey  pubKey = keyFactory.generatePublic(keySpec);
        // One doFinal handles the whole input, so the data must fit in a single RSA block; this is
        // why the Long variants split their data.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Encrypt the message
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(data);
    }

    /**
     * RSA decipher
     *
     * @param encrypted Encrypted binary data
     * @param publicKey Public key used to decrypt
     * @return Plain binary data
     */
    public static byte[] rsaDecryptBlock(byte[] encrypted, byte[] publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // DECRYPT_MODE with a public key undoes encryption done with the matching private key.
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        return cipher.doFinal(encrypted);
    }

    /**
     * RSA encryption
     *
     * @param data      Data
     * @param publicKey Public key
     */
    public static byte[] rsaEncryptLong(byte[] data, byte[] publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int len = data.length;
        // With a 2048-bit key, PKCS#1 v1.5 padding leaves 256 − 11 = 245 bytes.
        int maxLen = 245;   // max plaintext bytes per block
        // Inputs up to and including 245 bytes go out as one block with no marker.
        if (len <= maxLen) return rsaEncryptBlock(data, publicKey);
        // Boxed bytes collect the output because its length is known only after every block is
        // encrypted.
        List<Byte> lb = new ArrayList<>(2048);
        int blen = 0;
        byte[] buffer = new byte[maxLen];
        int blockIndex = 0;
        // For 600 bytes, blocks close at i = 244, 489 and 599 with sizes 245, 245 and 110, giving
        // c1 #PART# c2 #PART# c3.
        for (int i = 0; i < len; ++i) {
            buffer[blen++] = data[i];
            // The i == len - 1 test flushes the final, shorter block.
            if (blen == maxLen || i == len - 1) {
                ++blockIndex;
                // Multiple blocks
                if (blockIndex != 1) {
                    // Add marker
                    for (byte c : partMarker) {
                        lb.add(c);
                    }
                }
                // Encrypt block
                byte[] block = rsaEncryptBlock(buffer, publicKey);
                for (byte c : block) lb.add(c);
                // Allocate buffer for next block
                if (i == len - 1) {
                    buffer = null;
                } else {
                    // The next buffer is sized to the bytes left, e.g. min(245, 110) = 110, so
                    // rsaEncryptBlock never receives unused trailing zeros.
                    buffer = new byte[Math.min(maxLen, len - i - 1)];
                }
                blen = 0;
            }
        }
        int rl = lb.size();
        byte[] nb = new byte[rl];
        int index = 0;
        for (byte c : lb) nb[index++] = c;
        return nb;
    }

    /**
     * 密钥解密长数据
     * @param encrypted 加密后数据
     * @param publicKey 公钥
     */
    public static byte[] rsaDecryptLong(byte[] encrypted, byte[] publicKey)
            throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int pmLen = partMarker.length;
        // With no marker there is nothing to split on, so the whole input is decrypted as one
        // block.
        if (pmLen <= 0) return rsaDecryptBlock(encrypted, publicKey);
        int len = encrypted.length;
        int bStart = 0;
        List<Byte> lb = new ArrayList<>(1024);
        int index = 0;
        for (int i = 0; i < len; ++i) {
            byte c = encrypted[i];
            // is the last byte
            boolean isEnd = i == len - 1;
            // mm marks a segment boundary: either the last byte or the start of a complete marker.
            boolean mm = false;
            if (isEnd) mm = true;
            else if (c == partMarker[0]) {
                if (pmLen <= 1) mm = true;
                else if (i + pmLen < len) {
                    for (int j = 1; j < pmLen; ++j) {
                        if (partMarker[j] != encrypted[i + j]) break;
                        if (j == pmLen - 1) mm = true;
                    }
                }
            }
            if (mm) {
                // Before a marker the segment is encrypted[bStart, i); at the end bl becomes len -
                // bStart so the last byte is included.
                int bl = i - bStart;
                if (isEnd) bl = len - bStart;
                byte[] ebt = new byte[bl];
                System.arraycopy(encrypted, bStart, ebt, 0, ebt.length);
                byte[] block = rsaDecryptBlock(ebt, publicKey);
                for (byte b : block) {
                    lb.add(b);
                }
                // Jumps past the marker; the loop's ++i resumes at bStart. With 256-byte blocks, a
                // marker at i = 256 gives bStart = 262.
                bStart = i + pmLen;
                i = bStart - 1;
            }
        }
        int rl = lb.size();
        byte[] nb = new byte[rl];
        for (byte c : lb) nb[index++] = c;
        return nb;
    }

}

/*
 * Plain JUnit checks of the crypto helpers against the JDK. Base64Codec is compared with
 * java.util.Base64. RsaEncryptor and RsaDecryptor are compared with a Cipher that holds the
 * private key of a fresh 2048-bit pair.
 */
package com.dratevio.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Random;
import javax.crypto.Cipher;
import org.junit.Test;

public class CryptoTest {

    @Test
    public void base64RoundTripsEveryTailLength() {
        // A fixed seed gives the same random data on every run.
        Random random = new Random(7);
        // 100, 101 and 102 bytes leave 1, 2 and 0 bytes after the last full group of three, which
        // covers each padding case.
        for (int len = 100; len < 103; len++) {
            byte[] data = new byte[len];
            random.nextBytes(data);
            String text = Base64Codec.encode(data);
            // Spaces are removed before comparing, so the encoder may insert spaces but must
            // otherwise match the standard alphabet and padding.
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), text.replace(" ", ""));
            assertArrayEquals(data, Base64Codec.decode(text));
        }
    }

    @Test
    public void rsaBothWaysWithOnePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64Codec.encode(pair.getPublic().getEncoded());
        // A 12-character prefix plus 300 characters makes 312 bytes. That is more than one
        // 2048-bit PKCS#1 block can carry (256 minus 11, or 245 bytes), so the ciphertext holds
        // two blocks.
        String message = "13800138000-" + "x".repeat(300);

        // the app encrypts with the server's public key; the server reads it with its private key
        byte[] sent = Base64Codec.decode(RsaEncryptor.encryptRsa(message, publicKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Each encrypted block is 256 bytes, the key's modulus size. The second block starts after
        // the first one plus the RsaCipher.partMarker bytes between them.
        byte[] first = cipher.doFinal(sent, 0, 256);
        byte[] second = cipher.doFinal(sent, 256 + RsaCipher.partMarker.length, 256);
        assertEquals(message, new String(first) + new String(second));

        // the server signs its answer with the private key; the app reads it with the public key
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        String answer = Base64Codec.encode(cipher.doFinal("{\"code\":0}".getBytes()));
        assertEquals("{\"code\":0}", RsaDecryptor.decryptRsa(answer, publicKey));
    }
}

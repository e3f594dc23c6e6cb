/*
 * Returns the lowercase hex MD5 of a string's bytes in the platform default charset, 32 characters
 * long.
 */
package com.soldator.wechatclear.permission;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String str) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            byte[] result = digest.digest(str.getBytes());

            for (byte b : result) {
                //获取字节的低八位有效值
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);
                // Pads single-digit values so every byte gives two characters: 0x0a becomes 0a,
                // not a.
                if (hexString.length() == 1) {
                    sb.append("0");
                }
                sb.append(hexString);

            }
        } catch (NoSuchAlgorithmException e) {
            // If the digest is unavailable, the exception is printed and an empty string is
            // returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}

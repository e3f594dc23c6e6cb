package com.dratevio.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {

    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static int sextetValue(char c) {
        if ((c >= 'A') && (c <= 'Z'))
            return c - 65;
        else if ((c >= 'a') && (c <= 'z'))
            return c - 97 + 26;
        else if ((c >= '0') && (c <= '9'))
            return c - 48 + 26 + 26;
        else
            switch (c) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
    }

    /**
     * Encode the byte data to base 64 string.
     * @param data Byte
     * @return String
     */
    public static String encode(final byte[] data) {
        int len = data.length;
        StringBuffer ret = new StringBuffer(data.length * 3 / 2);
        int d = len;
        int i = 0;
        int cc = 0;

        // Read 3 bytes at a time
        while (i <= d - 3) {
            int i0 = (data[i++] & 0xff) << 16;
            int i1 = ((data[i] & 0xff) << 8);
            ++i;
            int i2 = data[i] & 0xff;
            ++i;
            int n = (i0 | i1 | i2);
            // Output 4 chars for 3 bytes
            ret.append(alphabet[(n >> 18) & 0x3f]);
            ret.append(alphabet[(n >> 12) & 0x3f]);
            ret.append(alphabet[(n >> 6) & 0x3f]);
            ret.append(alphabet[n & 0x3f]);
            // Insert a space after every 15 groups (60 chars)
            if (++cc >= 15) {
                ret.append(" ");
                cc = 0;
            }
        }
        d = 0 + len;
        switch (d - i) {
            case 2: {
                // Read 2 bytes, output 3 chars and one padding char
                int i0 = (data[i++] & 0xff) << 16;
                int i1 = (data[i] & 0xff) << 8;
                int n = (i0 | i1);
                ret.append(alphabet[(n >> 18) & 0x3f]);
                ret.append(alphabet[(n >> 12) & 0x3f]);
                ret.append(alphabet[(n >> 6) & 0x3f]);
                ret.append("=");
                break;
            }
            case 1: {
                // Read 1 byte, output 2 chars and two padding chars
                int i0 = (data[i++] & 0xff) << 16;
                int n = (i0);
                ret.append(alphabet[(n >> 18) & 0x3f]);
                ret.append(alphabet[(n >> 12) & 0x3f]);
                ret.append("==");
                break;
            }
            default: {
                // length % 3 == 0, nothing left
                break;
            }
        }

        return ret.toString();
    }

    private static void decodeTo(final String s, final OutputStream out) throws IOException {
        int i0, i1, i2, i3;
        int len = s.length();
        int pos = 0, n;
        while (true) {
            // Skip whitespaces, if any
            while ((pos < len) && (s.charAt(pos) <= ' ')){
                pos++;
            }
            // We're done, if we reached the end of the string
            if (pos == len)
                return;
            // Convert next 4 base64 chars to 3 data bytes
            i0 = (sextetValue(s.charAt(pos)) << 18)
                    + (sextetValue(s.charAt(pos + 1)) << 12);
            pos += 2;
            i0 += (sextetValue(s.charAt(pos)) << 6)
                    + sextetValue(s.charAt(pos + 1));
            n = i0;
            i1 = (n >> 16) & 0xff;
            out.write(i1);
            if (s.charAt(pos) != '=') {
                i2 = (n >> 8) & 0xff;
                out.write(i2);
                if (s.charAt(pos + 1) != '=') {
                    i3 = n & 0xff;
                    out.write(i3);
                } else {
                    // There was padding, and there should be no more data
                    break;
                }
                pos += 2;
            } else {
                // There was padding, and there should be no more data
                break;
            }
        }
    }

    /**
     * Decodes a string to byte array.
     * @param s String
     * @return Byte array.
     */
    public static byte[] decode(final String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeTo(s, out);
        } catch (IOException ex) {
            // Strings don't cause IO exceptions
            throw new RuntimeException();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " +
                    ex.toString());
        }
        return result;
    }
}

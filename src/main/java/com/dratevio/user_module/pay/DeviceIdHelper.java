/*
 * Derives a device identifier string from device properties. getDeviceId joins the telephony id,
 * Android ID, build serial and a build-derived UUID, skipping empty parts, with "|" after each of
 * the first three. The joined text is SHA-1 hashed, hex encoded in upper case, and that hex text
 * is MD5 hashed into 32 lowercase hex characters. If no part is available or hashing yields
 * nothing, the MD5 of a random UUID is returned instead, so that result differs on every call.
 */
package com.dratevio.user_module.pay;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdHelper {

    /**
     * 根据设备信息生成设备标识
     * 
     * @param context 上下文
     * @return 设备id
     */
    public static String getDeviceId(Context context) {

        StringBuilder deviceId = new StringBuilder();

        // 电话服务标识
        String tmSerial,
        // Android ID
        androidId,
        // 硬件序列号
        serial,
        // 由设备构建信息生成的UUID
        boardUUID;

        tmSerial = getTelephonyId(context);
        androidId = getAndroidId(context);
        serial = getSerial();
        // getBoardUuid returns "" rather than null on failure, so replace is always safe; the
        // hyphens of the UUID text are stripped.
        boardUUID = getBoardUuid().replace("-", "");

        try {
            if (tmSerial != null && tmSerial.length() > 0) {
                deviceId.append(tmSerial);
                deviceId.append("|");
            }

            if (androidId != null && androidId.length() > 0) {
                deviceId.append(androidId);
                deviceId.append("|");
            }

            if (serial != null && serial.length() > 0) {
                deviceId.append(serial);
                deviceId.append("|");
            }

            if (boardUUID != null && boardUUID.length() > 0) {
                deviceId.append(boardUUID);
            }

            // When sha1 fails it returns an empty array, toHexString gives "", and control falls
            // through to the random fallback below.
            if (deviceId.length() > 0) {
                byte[] hash = sha1(deviceId.toString());

                String sha1 = toHexString(hash);
                if (sha1 != null && sha1.length() > 0) {
                    return md5(sha1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Random fallback: not stable across calls, unlike the hashed path.
        return md5(UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Writes two hex digits per byte, high nibble first; for byte 0xAF the loop appends 'a' then
     * 'f', and the result is upper-cased to "AF".
     */
    private static String toHexString(byte[] buffer) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < buffer.length; ++i) {
            // 半字节(nibble)
            int halfByte = (buffer[i] >>> 4) & 0x0f;
            // The do-while runs exactly twice: the test sees 0 and continues, then sees 1 and
            // stops.
            int twoHalves = 0;
            // 两个半字节(byte)
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    result.append((char) ('0' + halfByte));
                else
                    result.append((char) ('a' + (halfByte - 10)));
                halfByte = buffer[i] & 0x0f;
            } while (twoHalves++ < 1);
        }
        return result.toString().toUpperCase(Locale.CHINA);
    }

    private static byte[] sha1(String info) {
        try {
            // Any failure here, including a missing algorithm, yields an empty array instead of
            // throwing.
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
            sha1Digest.reset();
            byte[] textByte = info.getBytes("UTF-8");
            sha1Digest.update(textByte);
            return sha1Digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private static String getBoardUuid() {
        try {
            // Fixed prefix followed by eight digits, each the length of one build field taken mod
            // 10.
            String value = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length()
                    % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                    + Build.SERIAL.length() % 10;
            // The prefix string's hash becomes the high 64 bits and the serial's hash the low 64
            // bits of the UUID.
            return new UUID(value.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getAndroidId(Context context) {
        try {
            // May return null; getDeviceId's null check then skips the Android ID part.
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getTelephonyId(Context context) {
        try {
            // 只获取电话服务，不读取设备号，始终返回 null
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Because of this, the telephony part is always skipped in getDeviceId; the empty
            // string below is reached only if getSystemService throws, and it is skipped too.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String md5(String text) {

        // Empty or null input gives "", not the MD5 of an empty string.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        try {
            // 加密后的字符串
            String hex, end;
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(text.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                hex = Integer.toHexString(b & 0xFF);
                // Pads single-digit values, so 0x0A becomes "0a" and every byte adds exactly two
                // characters.
                if (hex.length() == 1)
                    end = "0" + hex;
                else
                    end = hex;
                sb.append(end);
            }

            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}

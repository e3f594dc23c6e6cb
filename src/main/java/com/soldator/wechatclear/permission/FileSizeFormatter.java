/*
 * Splits a byte count into a two-decimal number and its unit, choosing B, KB, MB or GB by powers
 * of 1024.
 */
package com.soldator.wechatclear.permission;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    /**
     * 格式化文件大小
     */
    public static  String[] formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Zero is returned as 0 KB without going through the #.00 pattern.
        if (size == 0) {
            return new String[]{"0", "KB"};
        }
        if (size < 1024) {
            return new String[]{df.format((double) size), "B"};
        } else if (size < 1024 * 1024) {
            // For example, 1536 bytes gives 1536 / 1024 = 1.5, formatted as 1.50 with unit KB.
            return new String[]{df.format((double) size / 1024), "KB"};
        } else if (size < 1024 * 1024 * 1024) {
            return new String[]{df.format((double) size / 1048576), "MB"};
        } else {
            return new String[]{df.format((double) size / 1073741824), "GB"};
        }

    }
}

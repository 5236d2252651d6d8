// Stand-in for the Easemob chat SDK 2.x (in-process replacement): sizes as text (spelled as the SDK spells
// it).
package com.easemob.util;

import java.text.DecimalFormat;

public class TextFormater {
    public static String getDataSize(long bytes) {
        DecimalFormat format = new DecimalFormat("###.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024f) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return format.format(bytes / 1024f / 1024f) + "MB";
        }
        return format.format(bytes / 1024f / 1024f / 1024f) + "GB";
    }
}

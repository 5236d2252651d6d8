package com.melnovan.chumenla.openudid;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A device id made once and kept in the preferences; sent to the server as "imei".
 */
public class OpenUdid {

    private static String openUdid;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        openUdid = prefs.getString("openudid", null);
        if (openUdid == null) {
            openUdid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openudid", openUdid).commit();
        }
    }

    public static String getOpenUdid() {
        return openUdid == null ? "" : openUdid;
    }
}

package com.melnovan.chumenla.cutil;

import java.util.UUID;

import android.content.Context;

/**
 * Request signatures shared with the server: the MD5 of the parts joined with "|" and the
 * signing key. The server checks "token" the same way and signs an order's price with buildSign.
 */
public class SignUtil {

    private static final String SIGN_KEY = "chumenla-api";

    private static String sign(String first, Long stamp, String... extra) {
        StringBuilder sb = new StringBuilder(first).append('|').append(stamp);
        for (String part : extra) {
            sb.append('|').append(part);
        }
        return Md5Util.md5(sb.append('|').append(SIGN_KEY).toString());
    }

    public static String buildSignWithUser(int userId, Long stamp, String... extra) {
        return sign(String.valueOf(userId), stamp, extra);
    }

    public static String buildSignWithParams(String key, Long stamp, String... extra) {
        return sign(key, stamp, extra);
    }

    /** The MoneyToken of an order: the price signed with the request's time stamp. */
    public static String buildSign(String price, Long stamp) {
        return sign("price:" + price, stamp);
    }

    /** A key stem no other upload has: the user, the time and a random part. */
    public static String generateNonce(int userId) {
        return userId + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** The upload token the server handed out (DCXGetServerStamp, DCXUserUpdateStat). */
    public static String getTrimmedUpToken(Context context) {
        return context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).getString("UpToken", "").trim();
    }
}

package com.melnovan.chumenla.cutil;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

public class AccountUtil {

    /** The account as typed, without spaces or dashes. */
    public static String formatAccount(Context context, String account) {
        return account.replaceAll("[\\s-]", "");
    }

    /** User text as sent to the server: trimmed, without control characters. */
    public static String encodeText(Context context, String text) {
        return text == null ? "" : text.replaceAll("[\\p{Cntrl}&&[^\n]]", "").trim();
    }

    /** A name or text with its emoticon codes shown as pictures, sized for the TextView. */
    public static Spannable formatNickName(Context context, TextView textView, String text) {
        return SmileUtils.getSmiledText(context, textView, new SpannableString(text == null ? "" : text));
    }
}

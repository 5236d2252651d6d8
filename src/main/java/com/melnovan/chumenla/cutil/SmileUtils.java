package com.melnovan.chumenla.cutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.melnovan.chumenla.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticon codes such as "[smile]" in text, shown as pictures. Each code is a public static field
 * named as the code without brackets; the emoticon panel looks the fields up by those names.
 */
public class SmileUtils {

    public static final String smile = "[smile]";
    public static final String laugh = "[laugh]";
    public static final String wink = "[wink]";
    public static final String cry = "[cry]";
    public static final String angry = "[angry]";
    public static final String love = "[love]";
    public static final String cool = "[cool]";
    public static final String shy = "[shy]";
    public static final String surprise = "[surprise]";
    public static final String sleep = "[sleep]";
    public static final String kiss = "[kiss]";
    public static final String sad = "[sad]";

    /** Field names in panel order. */
    public static final String[] NAMES = { "smile", "laugh", "wink", "cry", "angry", "love", "cool", "shy",
            "surprise", "sleep", "kiss", "sad" };
    private static final int[] ICONS = { R.drawable.emoji_c_smile, R.drawable.emoji_c_laugh, R.drawable.emoji_c_wink,
            R.drawable.emoji_c_cry, R.drawable.emoji_c_angry, R.drawable.emoji_c_love, R.drawable.emoji_c_cool,
            R.drawable.emoji_c_shy, R.drawable.emoji_c_surprise, R.drawable.emoji_c_sleep, R.drawable.emoji_c_kiss,
            R.drawable.emoji_c_sad };

    private static final Pattern CODE = Pattern.compile("\\[[a-z]+\\]");
    private static final Map<String, Integer> emoticons = new HashMap<String, Integer>();

    static {
        for (int i = 0; i < NAMES.length; i++) {
            emoticons.put("[" + NAMES[i] + "]", ICONS[i]);
        }
    }

    public static boolean containsKey(String key) {
        return emoticons.containsKey(key);
    }

    /** The picture of the emoticon with this field name, or 0. */
    public static int getIcon(String name) {
        Integer icon = emoticons.get("[" + name + "]");
        return icon == null ? 0 : icon;
    }

    /** Puts a picture, as high as a line of the TextView, over every known code in the text. */
    public static Spannable getSmiledText(Context context, TextView textView, Spannable text) {
        int size = textView.getLineHeight();
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Integer icon = emoticons.get(matcher.group());
            if (icon != null && text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length == 0) {
                Drawable drawable = context.getResources().getDrawable(icon);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}

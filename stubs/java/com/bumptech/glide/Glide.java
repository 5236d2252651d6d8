// Stand-in for the Glide 3 image loader under its plain entry name: with(context) is the obfuscated i.b(context).
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static i with(Context context) {
        return i.b(context);
    }
}

// Stand-in for the Glide 3 image loader's request manager, under the obfuscated name the code calls:
// b(context) = with, a(url or path) = load, a(resId) = load a drawable; load(url) as in the plain API.
package com.bumptech.glide;

import android.content.Context;

public class i {
    private final Context context;

    private i(Context context) {
        this.context = context;
    }

    public static i b(Context context) {
        return new i(context);
    }

    public RequestBuilder a(String model) {
        return new RequestBuilder(context, model, 0);
    }

    public RequestBuilder a(int resourceId) {
        return new RequestBuilder(context, null, resourceId);
    }

    public RequestBuilder load(String model) {
        return a(model);
    }
}

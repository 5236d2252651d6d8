// Stand-in for the Glide 3 image loader's SimpleTarget, under the obfuscated name the code calls:
// a(resource, animation) = onResourceReady, called on the main thread.
package com.bumptech.glide.request.b;

import com.bumptech.glide.request.a.c;

public abstract class g<T> {
    public abstract void a(T resource, c<? super T> animation);
}

// Stand-in for the Glide 3 image loader's GlideAnimation, under the obfuscated name the code calls (no animations here).
package com.bumptech.glide.request.a;

public interface c<T> {
}

// Stand-in for the Glide 3 image loader's request builder (obfuscated names as the code calls them): l/c/d/e
// (bitmap, transform and cache choices) change nothing here; a(resId) = placeholder, a(w, h) = override size,
// a(view) = into(view), a(target) = into(target). It shows the placeholder first, then loads the http(s) URL or local
// file (a video file gives its first frame) off the main thread, scaled down to about the requested or screen size,
// and delivers it on the main thread unless the view was given another request meanwhile.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.request.b.g;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RequestBuilder {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, RequestBuilder> CURRENT = new WeakHashMap<>();
    private final Context context;
    private final String model;
    private final int resourceId;
    private int placeholder, width, height;

    RequestBuilder(Context context, String model, int resourceId) {
        this.context = context;
        this.model = model;
        this.resourceId = resourceId;
    }

    public RequestBuilder l() {
        return this;
    }

    public RequestBuilder c() {
        return this;
    }

    public RequestBuilder d() {
        return this;
    }

    public RequestBuilder e() {
        return this;
    }

    public RequestBuilder a(int placeholderId) {
        placeholder = placeholderId;
        return this;
    }

    public RequestBuilder a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void a(ImageView view) {
        into(view);
    }

    public void into(final ImageView view) {
        CURRENT.put(view, this);
        if (resourceId != 0 || placeholder != 0) {
            view.setImageResource(resourceId != 0 ? resourceId : placeholder);
        } else {
            view.setImageDrawable(null);
        }
        load(bitmap -> {
            if (CURRENT.get(view) == this) {
                view.setImageBitmap(bitmap);
            }
        });
    }

    public void a(final g<Bitmap> target) {
        load(bitmap -> target.a(bitmap, null));
    }

    private void load(final Consumer<Bitmap> done) {
        if (model == null || model.isEmpty()) {
            return;
        }
        POOL.execute(() -> {
            final Bitmap bitmap = decode();
            if (bitmap != null) {
                main.post(() -> done.accept(bitmap));
            }
        });
    }

    private Bitmap decode() {
        try {
            byte[] data = model.startsWith("http://") || model.startsWith("https://") ? download() : null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(data, options);
            if (options.outWidth <= 0) {
                return data == null ? ThumbnailUtils.createVideoThumbnail(model, MediaStore.Images.Thumbnails.MINI_KIND) : null;
            }
            int w = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels;
            int h = height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(data, options);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(byte[] data, BitmapFactory.Options options) {
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : BitmapFactory.decodeFile(model, options);
    }

    private byte[] download() throws Exception {
        try (InputStream in = new URL(model).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}

/*
 * Loads, saves and downsizes bitmaps. decodeScaledBitmap first shrinks the picture at decode time
 * by a power-of-two sample to limit memory, then hands the result to scaleBitmap, which cuts it to
 * the exact width.
 */
package com.melnovan.chumenla.cutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.melnovan.chumenla.capplication.AppPaths;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as JPEG to AppPaths.IMAGE_DIR + fileName. */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        // mkdirs returns false when the folder already exists. Its result is ignored, so any real
        // failure shows up when the stream below is opened.
        new File(AppPaths.IMAGE_DIR).mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppPaths.IMAGE_DIR + fileName)) {
            // Writes JPEG at quality 90. The stream is closed by try-with-resources, and I/O
            // errors are only printed, so the caller gets no sign of failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Decodes the picture no wider than maxWidth. */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the picture's size into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved width still reaches maxWidth. For a 4000 px wide
        // picture and maxWidth 800, the sample becomes 4 (4000/8 = 500 is below 800), so it
        // decodes at 1000 px and scaleBitmap cuts that to 800. An unreadable file leaves outWidth
        // at -1, so the loop is skipped and null flows through.
        while (options.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return scaleBitmap(BitmapFactory.decodeFile(path, options), maxWidth);
    }

    /** Scales the bitmap down to maxWidth, keeping its shape. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        // Null passes straight through. A picture already no wider than maxWidth is returned
        // unchanged rather than copied.
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // Integer math keeps the ratio with a floor of 1: 1000x750 scaled to 800 wide gives
        // 750*800/1000 = 600.
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}

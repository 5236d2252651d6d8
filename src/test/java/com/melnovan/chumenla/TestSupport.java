package com.melnovan.chumenla;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import localserver.BackendServer;

/** Starts the backend replacement once and points ServerApi's settings at it; saves screens as PNG. */
public final class TestSupport {

    private static BackendServer server;

    public static synchronized String startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            String url = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("chumenla.api.url", url);
            System.setProperty("chumenla.route.url", url);
        }
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** Runs the main looper until the background work that posted to it has answered. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Draws the activity's window into target/NAME.png. */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

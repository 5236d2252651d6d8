package com.melnovan.chumenla;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.content.Context;
import localserver.BackendServer;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;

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

    public static BackendServer backend() {
        return server;
    }

    /** Registers a new account on the backend (the phone must be new to it), as the register screens do. */
    public static UserCInfo register(String phone, String password, String nick) {
        CxrRequestInfo<String> code = ServerApi.sendMobileCode(phone, 1);
        CxrRequestInfo<UserCInfo> user = ServerApi.registerUser(phone, password, code.getInfo(), nick, 1, "");
        if (user.resultCode <= 0) {
            throw new IllegalStateException(user.resultDes);
        }
        return user.getInfo();
    }

    /** A new account, stored on this device and logged in to the chat, as after the login screen. */
    public static UserCInfo signIn(Context context, String phone, String nick) {
        UserCInfo user = register(phone, "secret" + phone, nick);
        EMChatManager.getInstance().login("" + user.getUserID(), user.getUserSecret(), new EMCallBack() {
            public void onSuccess() { }
            public void onProgress(int progress, String status) { }
            public void onError(int code, String message) { throw new IllegalStateException(message); }
        });
        CommonUtils.saveUserInfo(context, user, true);
        return user;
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

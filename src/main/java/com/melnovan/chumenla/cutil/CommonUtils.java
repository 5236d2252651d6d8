/*
 * Gathers static helpers used across the app: a server-aligned clock, app version lookup, the
 * signed-in account and upload picture limits kept in SharedPreferences, dialogs, toasts and the
 * soft keyboard, screen sizes and unit conversion, colour and duration text, and folder cleanup.
 * Two preference files are used: "shared_key_setting" holds the clock stamps and the recording
 * flag, and "userinfo" holds the account and the picture limits. No method keeps state of its own;
 * everything lasting goes through those files.
 */
package com.melnovan.chumenla.cutil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cview.emoji.EmoticonBuilder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class CommonUtils {

    /** Now on the server's clock: the last server stamp plus the local time passed since. */
    public static Long getTimestamp() {
        long now = new Date().getTime();
        MyCApplication app = MyCApplication.getInstance();
        // Before the application object exists there are no settings to read, so the local clock
        // is returned.
        if (app == null) {
            return now;
        }
        SharedPreferences settings = app.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        long serverStamp = settings.getLong(SettingKeys.SERVER_STAMP, 0);
        // With no stored server stamp (0 or below) the local clock is used as is.
        if (serverStamp <= 0) {
            return now;
        }
        // Example: the server stamp 1000000 was stored when the local clock read 400000, and the
        // local clock now reads 400500, so the result is 1000000 + 400500 - 400000 = 1000500. If
        // STAMP_TIME is missing it defaults to now, and the result is the server stamp itself.
        return serverStamp + now - settings.getLong(SettingKeys.STAMP_TIME, now);
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Keeps the signed-in account in "userinfo". */
    public static void saveUserInfo(Context context, UserCInfo user, boolean chatLoggedIn) {
        // Writes the id twice: as an int under "UserID", which checkLogin reads, and as text under
        // SettingKeys.USER_ID. PhoneNum falls back to getMobilePhone when getPhone is null or
        // empty. commit() writes synchronously on the calling thread, so the values are stored
        // when the method returns.
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putInt("UserID", user.getUserID())
                .putString(SettingKeys.USER_ID, String.valueOf(user.getUserID()))
                .putString("UserSecret", user.getUserSecret())
                .putString("PhoneNum", TextUtils.isEmpty(user.getPhone()) ? user.getMobilePhone() : user.getPhone())
                .putString("NickName", user.getNick())
                .putString("Face", user.getFace())
                .putInt("Sex", user.getSex())
                .putBoolean("ChatLoggedIn", chatLoggedIn)
                .commit();
    }

    /** Whether an account is signed in on this device. */
    public static boolean checkLogin(Context context) {
        // Counts as signed in when the "UserID" int stored by saveUserInfo is above 0; with no
        // stored value, the default 0 reads as signed out.
        return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("UserID", 0) > 0;
    }

    public static void setRecordingState(Context context, boolean recording) {
        // Stores the flag under "IsRecording" in "shared_key_setting", with a synchronous commit.
        context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("IsRecording", recording).commit();
    }

    public static boolean isLocationAvailable(Context context) {
        // True when either fine or coarse location permission is granted. It checks permission
        // only, not whether location is switched on.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSdCard() {
        // Only a read-write mount counts; storage mounted read-only reports
        // MEDIA_MOUNTED_READ_ONLY and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Width of uploaded pictures: the server's PicSize, kept in "userinfo". */
    public static int getUploadImageSize(Context context) {
        int size = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("PicSize", 0);
        // A stored value of 0 or below, including a missing one, falls back to 800.
        return size > 0 ? size : 800;
    }

    /** JPEG quality of uploaded pictures: the server's PicPress, kept in "userinfo". */
    public static int getUploadImageQuality(Context context) {
        int quality = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("PicPress", 0);
        // Values outside 1..100, including a missing one read as 0, fall back to 80: 120 gives 80,
        // and 100 is kept.
        return quality > 0 && quality <= 100 ? quality : 80;
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static EmoticonBuilder createEmoticonBuilder(Context context) {
        return new EmoticonBuilder(context);
    }

    public static ProgressDialog showLoadingDialog(Context context) {
        // A cancelable dialog with an empty message.
        return showProgressDialog(context, "", true);
    }

    public static ProgressDialog showProgressDialog(Context context, int resId, boolean cancelable) {
        return showProgressDialog(context, context.getString(resId), cancelable);
    }

    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Back can cancel the dialog when cancelable is true, but a touch outside never does. The
        // dialog is already showing when returned, so the caller must dismiss it, for example
        // through dismissDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog, Activity activity) {
        // Dismisses only when the dialog exists and is showing and the activity is present and not
        // finishing; otherwise nothing is done.
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInput(View view) {
        // Focus is requested first because the keyboard attaches to the focused view;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        view.requestFocus();
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context) {
        // Does nothing unless the context is an Activity with a focused view, because the window
        // token comes from that view.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideSoftInput(context, ((Activity) context).getCurrentFocus());
        }
    }

    public static void hideSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A colour such as "#ff8800" or "ff8800". */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.GRAY;
        }
        // Null or empty gives gray. Otherwise a missing "#" is added, so "ff8800" and "#ff8800"
        // both parse. Text that Color.parseColor cannot read makes it throw
        // IllegalArgumentException.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    /** Seconds as "m:ss". */
    public static String formatDuration(int seconds) {
        // Minutes are not capped at 59: 75 gives "1:15" and 3725 gives "62:05".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** The pictures that are given, without the empty places. */
    public static String[] toStringArray(String[] items) {
        // Keeps the input order. A null input gives an empty array, never null.
        List<String> list = new ArrayList<String>();
        if (items != null) {
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /** WeChat pay amount: the price already in cents, rounded. */
    public static int toCents(double cents) {
        // The argument is already in cents. Math.round rounds halves up, so 1999.5 gives 2000, and
        // its long result is narrowed to int.
        return (int) Math.round(cents);
    }

    /** Draws the drawable (a picture or a shape) into a bitmap. */
    public static Bitmap readBitmap(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId, null);
        // Shapes and colours without an intrinsic size report -1. The width then falls back to the
        // screen width and the height to half of it: on a 1080 px wide screen that is 1080 by 540.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getScreenWidth(context);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : width / 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds must be set before drawing so the drawable fills the whole new bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Deletes what the folder holds, keeping the folder. */
    public static void deleteDir(File dir, Context context) {
        // listFiles gives null when dir is not a folder or cannot be read, so a null or plain-file
        // argument does nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A subfolder's contents are removed first because File.delete fails on a folder that
            // is not empty.
            if (file.isDirectory()) {
                deleteDir(file, context);
            }
            file.delete();
        }
    }
}

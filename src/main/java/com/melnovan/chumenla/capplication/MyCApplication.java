/*
 * Application object that creates the media folders, keeps a list of living activities and applies
 * the stored chat notification settings at start-up. The static instance is set in onCreate, so
 * getInstance returns null before then. The lifecycle callbacks add each created activity and
 * remove each destroyed one, and finishAllActivities walks that list. logout signs out of the chat
 * server and clears the stored account keys.
 */
package com.melnovan.chumenla.capplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

public class MyCApplication extends Application {

    private static MyCApplication instance;
    /**
     * Holds each activity from its onCreate to its onDestroy, in creation order.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static MyCApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        for (String dir : new String[] { AppPaths.IMAGE_DIR, AppPaths.VIDEO_DIR, AppPaths.MEDIA_DIR, AppPaths.CACHE_PATH }) {
            // mkdirs also creates the parent APP_DIR. Its return value is ignored, so a folder
            // that cannot be made is not reported here.
            new File(dir).mkdirs();
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activities.add(activity); }
            public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        });
        SharedPreferences settings = getSharedPreferences("shared_key_setting", MODE_PRIVATE);
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // Each option reads "shared_key_setting" and defaults to true when its key has never been
        // written.
        options.setNoticeBySound(settings.getBoolean(SettingKeys.KEY_SOUND, true));
        options.setNoticedByVibrate(settings.getBoolean(SettingKeys.KEY_VIBRATE, true));
        options.setNotificationEnable(settings.getBoolean(SettingKeys.KEY_NOTIFICATION, true));
    }

    /** Leaves the chat server and forgets the stored account. */
    public void logout() {
        EMChatManager.getInstance().logout();
        // commit writes synchronously, so the three keys are gone when logout returns.
        getSharedPreferences("userinfo", MODE_PRIVATE).edit().remove("UserID").remove("UserSecret")
                .remove(SettingKeys.USER_ID).commit();
    }

    public void finishAllActivities() {
        // Iterates over a copy, so the list can change through the lifecycle callbacks without
        // breaking the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}

package com.melnovan.chumenla.capplication;

import android.os.Environment;

/**
 * Folders of the app on external storage; each ends with "/".
 */
public class AppPaths {
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/tudyy/";
    public static final String IMAGE_DIR = APP_DIR + "image/";
    public static final String VIDEO_DIR = APP_DIR + "video/";
    public static final String MEDIA_DIR = APP_DIR + "media/";
    public static final String CACHE_PATH = APP_DIR + "cache/";
    /** Set once the start-up tasks of the first screen have run. */
    public static boolean s_startupDone = false;
}

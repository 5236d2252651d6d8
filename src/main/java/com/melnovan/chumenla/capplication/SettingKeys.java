package com.melnovan.chumenla.capplication;

/**
 * Keys of the preferences "shared_key_setting" and "userinfo".
 */
public class SettingKeys {
    /** shared_key_setting: the server time stamp and the local time it was received (ms). */
    public static final String SERVER_STAMP = "ServerStamp";
    public static final String STAMP_TIME = "StampTime";
    public static final String BANNER_URL = "BannerUrl";
    public static final String KEY_SOUND = "NoticeBySound";
    public static final String KEY_VIBRATE = "NoticeByVibrate";
    public static final String KEY_NOTIFICATION = "NotificationEnable";
    public static final String NEW_EMOJI = "NewEmoji";
    /** userinfo: the user id as text (the chat user name). */
    public static final String USER_ID = "UserName";
    public static final String WX_ID = "WXID";
}

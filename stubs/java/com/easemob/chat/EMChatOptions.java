// Stand-in for the Easemob chat SDK 2.x (in-process replacement): notification options of the chat client.
package com.easemob.chat;

public class EMChatOptions {
    public void setNoticeBySound(boolean noticeBySound) {
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
    }

    public void setNotificationEnable(boolean notificationEnable) {
    }
}

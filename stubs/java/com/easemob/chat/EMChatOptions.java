// Stand-in for the Easemob chat SDK 2.x (in-process replacement): notification options of the chat client.
package com.easemob.chat;

public class EMChatOptions {
    private boolean noticeBySound = true;
    private boolean noticedByVibrate = true;
    private boolean notificationEnable = true;

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }

    public void setNotificationEnable(boolean notificationEnable) {
        this.notificationEnable = notificationEnable;
    }
}

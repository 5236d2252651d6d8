// Stand-in for the Easemob chat SDK 2.x (in-process replacement): the client's app key and file storage
// address (files stay on this device's disk, so the storage address is the file scheme).
package com.easemob.chat;

public class EMChatConfig {
    private static final EMChatConfig instance = new EMChatConfig();

    public final String APPKEY = "local#chat";

    public static EMChatConfig getInstance() {
        return instance;
    }

    public String getStorageUrl() {
        return "file:///";
    }
}

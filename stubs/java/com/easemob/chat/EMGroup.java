// Stand-in for the Easemob chat SDK 2.x (in-process replacement): a group (the in-process server has none).
package com.easemob.chat;

public class EMGroup {
    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}

// Stand-in for the Easemob chat SDK 2.x (in-process replacement): a group with its members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private final List<String> members;

    public EMGroup(String groupId, List<String> members) {
        this.groupId = groupId;
        this.members = new ArrayList<String>(members);
    }

    public String getGroupId() {
        return groupId;
    }

    List<String> getMembers() {
        return members;
    }
}

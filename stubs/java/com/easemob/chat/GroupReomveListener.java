// Stand-in for the Easemob chat SDK 2.x (in-process replacement): the current user removed from a group, or
// a group dissolved (spelled as the app spells it).
package com.easemob.chat;

public abstract class GroupReomveListener {
    public abstract void onUserRemoved(String groupId, String groupName);

    public abstract void onGroupDestroy(String groupId, String groupName);
}

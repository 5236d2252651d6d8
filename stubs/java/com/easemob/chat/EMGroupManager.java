// Stand-in for the Easemob chat SDK 2.x (in-process replacement): the in-process server has no groups, so the
// group lists are empty and no group change is ever reported.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            throw new EaseMobException("not logged in");
        }
        return new ArrayList<EMGroup>();
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        throw new EaseMobException("group " + groupId + " not found");
    }

    public void createOrUpdateLocalGroup(EMGroup group) {
    }

    public void addGroupChangeListener(GroupReomveListener listener) {
    }

    public void removeGroupChangeListener(GroupReomveListener listener) {
    }
}

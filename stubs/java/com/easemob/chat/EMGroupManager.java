// Stand-in for the Easemob chat SDK 2.x (in-process replacement): the groups of the in-process server
// (shared by all users; one process has no separate local copy) and the group listeners. A test sets up a
// group with createOrUpdateLocalGroup(new EMGroup(id, members)); group messages go to its members.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    private static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private static final EMGroupManager instance = new EMGroupManager();

    private final List<GroupReomveListener> listeners = new CopyOnWriteArrayList<GroupReomveListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    static List<String> membersOf(String groupId) {
        synchronized (groups) {
            EMGroup group = groups.get(groupId);
            return group == null ? Collections.<String>emptyList() : new ArrayList<String>(group.getMembers());
        }
    }

    public void loadAllGroups() {
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        List<EMGroup> mine = new ArrayList<EMGroup>();
        synchronized (groups) {
            for (EMGroup group : groups.values()) {
                if (group.getMembers().contains(user)) {
                    mine.add(group);
                }
            }
        }
        return mine;
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        synchronized (groups) {
            EMGroup group = groups.get(groupId);
            if (group == null) {
                throw new EaseMobException("group " + groupId + " not found");
            }
            return group;
        }
    }

    public void createOrUpdateLocalGroup(EMGroup group) {
        synchronized (groups) {
            groups.put(group.getGroupId(), group);
        }
    }

    public void addGroupChangeListener(GroupReomveListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupReomveListener listener) {
        listeners.remove(listener);
    }
}

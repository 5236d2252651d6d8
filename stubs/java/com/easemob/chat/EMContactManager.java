// Stand-in for the Easemob chat SDK 2.x (in-process replacement): each user's black list on the in-process
// server; messages from a blacklisted user are not delivered.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    /**
     * Black lists live only in this process's memory and are lost when it ends, unlike the SDK,
     * which keeps them on its server.
     */
    private static final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();
    private static final EMContactManager instance = new EMContactManager();

    public static EMContactManager getInstance() {
        return instance;
    }

    static synchronized boolean blocks(String user, String sender) {
        Set<String> blackList = blackLists.get(user);
        return blackList != null && blackList.contains(sender);
    }

    /**
     * The both flag is not used here.
     */
    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        synchronized (EMContactManager.class) {
            Set<String> blackList = blackLists.get(user);
            if (blackList == null) {
                blackList = new HashSet<String>();
                blackLists.put(user, blackList);
            }
            blackList.add(username);
        }
    }
}

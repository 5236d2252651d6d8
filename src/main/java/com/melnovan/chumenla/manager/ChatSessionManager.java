/*
 * Holds one app-wide list of chat activities that have registered and not yet unregistered,
 * guarded by the instance's lock.
 */
package com.melnovan.chumenla.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Keeps the chat screens that are in the foreground, from onResume to onStop.
public class ChatSessionManager {
	private static ChatSessionManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ChatSessionManager getInstance(Context context) {
		if (instance == null)
			instance = new ChatSessionManager();
		return instance;
	}

	public synchronized void register(Activity activity) {
		// Registering twice keeps a single entry, so one unregister removes it.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public synchronized void unregister(Activity activity) {
		activities.remove(activity);
	}
}

// Stand-in for the Easemob chat SDK 2.x (in-process replacement): connection state of the logged-in user.
package com.easemob.chat;

public interface ConnectionListener {
    void onConnected();

    void onReConnected();

    void onReConnecting();

    void onConnecting(String progress);

    void onDisConnected(String error);
}

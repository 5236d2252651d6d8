// Stand-in for the Easemob chat SDK 2.x (in-process replacement): receives the chat events it was
// registered for.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}

// Stand-in for the Easemob chat SDK 2.x (in-process replacement): the content of a message; the receiver
// gets a copy.
package com.easemob.chat;

public abstract class MessageBody implements Cloneable {
    MessageBody copy() {
        try {
            return (MessageBody) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

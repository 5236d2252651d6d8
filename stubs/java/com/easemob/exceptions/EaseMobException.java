// Stand-in for the Easemob chat SDK 2.x (in-process replacement): the error a chat operation throws.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}

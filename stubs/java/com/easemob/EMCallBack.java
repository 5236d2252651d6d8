// Stand-in for the Easemob chat SDK 2.x (in-process replacement): the result callback of an operation.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

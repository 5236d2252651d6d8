// Stand-in for Qiniu's upload SDK: told on the main thread of the share (0 to 1) uploaded so far.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}

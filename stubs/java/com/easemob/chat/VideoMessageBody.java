// Stand-in for the Easemob chat SDK 2.x (in-process replacement): a video body with its thumbnail, length
// in seconds and size in bytes (not kept).
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
    private final String localThumb;
    private final int length;

    public VideoMessageBody(File file, String localThumb, int length, long fileSize) {
        super(file);
        this.localThumb = localThumb;
        this.length = length;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public int getLength() {
        return length;
    }
}

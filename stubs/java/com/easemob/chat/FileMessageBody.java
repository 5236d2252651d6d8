// Stand-in for the Easemob chat SDK 2.x (in-process replacement): a body carrying a file; the in-process
// server keeps the file where it is and gives its file URL as the remote URL.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    protected String fileName;
    protected String localUrl;
    protected String remoteUrl;
    protected String secret;

    FileMessageBody(File file) {
        fileName = file.getName();
        localUrl = file.getAbsolutePath();
    }

    void upload() {
        remoteUrl = new File(localUrl).toURI().toString();
        secret = "";
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }
}

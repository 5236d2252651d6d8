// Stand-in for the Easemob chat SDK 2.x (in-process replacement): downloads a file over HTTP (or any URL
// java.net opens) to a local path, reporting progress, success and error to the callback.
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HttpFileManager {
    private final String serverUrl;

    public HttpFileManager(Context context, String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void downloadFile(String remoteUrl, String localPath, String appKey, Map<String, String> headers,
            CloudOperationCallback callback) {
        File file = new File(localPath);
        try {
            URLConnection connection = new URL(new URL(serverUrl), remoteUrl).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            long total = connection.getContentLengthLong();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        callback.onProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            callback.onSuccess(localPath);
        } catch (Exception e) {
            file.delete();
            callback.onError(e.toString());
        }
    }
}

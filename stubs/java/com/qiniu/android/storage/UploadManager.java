// Stand-in for Qiniu's upload SDK. The upload server cannot be had: put() stores the bytes or the file under the key
// in the folder that the system property upload.dir names (default java.io.tmpdir + "/chumenla-uploads"; the backend
// replacement serves it at /files/<key>), off the main thread, and answers the handler on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class UploadManager {
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Both put overloads pass on everything but the token, so any token, even an empty or expired
     * one, gets an upload here. Qiniu's SDK instead sends the token to its server, which refuses
     * the upload unless the token is valid.
     */
    public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(data, null, key, handler, options);
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        upload(null, new File(filePath), key, handler, options);
    }

    private void upload(byte[] data, File file, String key, UpCompletionHandler handler, UploadOptions options) {
        new Thread(() -> {
            ResponseInfo info;
            JSONObject response = null;
            File dir = new File(System.getProperty("upload.dir", System.getProperty("java.io.tmpdir") + "/chumenla-uploads"));
            File target = new File(dir, key);
            try (InputStream in = data != null ? new ByteArrayInputStream(data) : new FileInputStream(file)) {
                target.getParentFile().mkdirs();
                long total = data != null ? data.length : file.length(), done = 0;
                boolean cancelled = false;
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[256 * 1024];
                    for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (options != null && options.progressHandler != null) {
                            final double percent = total > 0 ? (double) done / total : 1;
                            main.post(() -> options.progressHandler.progress(key, percent));
                        }
                        cancelled = options != null && options.cancellationSignal != null
                                && options.cancellationSignal.isCancelled();
                    }
                }
                if (cancelled) {
                    target.delete();
                    info = new ResponseInfo(-2, "cancelled by user");
                } else {
                    info = new ResponseInfo(200, null);
                    response = new JSONObject().put("key", key);
                }
            } catch (Exception e) {
                info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
            }
            final ResponseInfo answer = info;
            final JSONObject body = response;
            main.post(() -> handler.complete(key, answer, body));
        }).start();
    }
}

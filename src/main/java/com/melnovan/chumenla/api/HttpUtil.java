/*
 * Sends a blocking form POST and returns the reply body decoded as UTF-8. It encodes the
 * parameters, writes them, accepts only status 200, then reads the whole body. The connection is
 * disconnected on every exit path. On Android this must run off the main thread.
 */
package com.melnovan.chumenla.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    /**
     * Milliseconds, applied separately to connecting and to each read: up to 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    /** Posts the parameters form-encoded and returns the body of the answer. */
    public static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Separators go only between pairs: {a=1, b="x y"} becomes "a=1&b=x+y", in the map's
            // iteration order.
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty value, "key=", rather than dropped.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 raises an Exception naming the status and the URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered before decoding, so a multi-byte character split across
            // reads still decodes correctly.
            return bytes.toString("UTF-8");
        } finally {
            // Runs after success, after the status exception and after I/O failures alike.
            conn.disconnect();
        }
    }
}

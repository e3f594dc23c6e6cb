/*
 * Sends HTTP requests through HttpURLConnection and returns the response text. post and postData
 * form-encode a map into a POST body, while get and its two aliases send a GET with no body. Both
 * paths end in send, which owns the connection, applies ten-second timeouts and turns every
 * failure or non-200 status into "err".
 */
package com.dratevio.user_module.pay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's server calls. Each returns the response body, or "err" when the call fails for any reason.
 */
public class HttpClient {

    public static String post(String url, Map<String, String> params, String charset) {
        return postData(url, params, charset);
    }

    /**
     * Sends params as a form-encoded POST body.
     */
    public static String postData(String url, Map<String, String> params, String charset) {
        try {
            StringBuilder body = new StringBuilder();
            // Entries are joined with '&' in the map's iteration order, and a null value becomes
            // an empty value, so {"a": "x y", "b": null} encodes as a=x+y&b=.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), charset)).append('=').append(URLEncoder.encode(value, charset));
            }
            return send(url, body.toString().getBytes(charset), charset);
        } catch (Exception e) {
            // An unknown charset name or a null params map ends here as "err", the same result
            // send gives for its own failures.
            return "err";
        }
    }

    public static String get(String url) {
        return send(url, null, "utf-8");
    }

    public static String getVersionInfo(String url) {
        return get(url);
    }

    public static String request(String url) {
        return get(url);
    }

    private static String send(String url, byte[] body, String charset) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-null body is what makes the request a POST; get passes null and keeps the
            // default GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any status other than 200, including other 2xx codes, returns "err" without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "err";
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads until read reports the end of the stream, then decodes the whole body with
                // the request's charset (utf-8 for GET).
                for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
                return data.toString(charset);
            }
        } catch (Exception e) {
            return "err";
        } finally {
            // Runs on every path, including the early "err" returns, so the connection is always
            // released.
            if (connection != null) connection.disconnect();
        }
    }
}

package com.valrevia.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the channel server. Callers subclass it anonymously with the type the answer's data
 * is read as (String, or an entity class) and hand it to DataManager.requestHttp, which sends it and
 * calls back exactly one of onSuccess / onFailed on the main thread.
 */
public abstract class HttpRequest<T> {
    private String url;
    private String body = "";
    private boolean post;

    public abstract void onSuccess(T result);

    public abstract void onFailed(int code, String msg);

    /** The form body, from QGParameter.create(). */
    public HttpRequest<T> addParameter(String body) {
        this.body = body == null ? "" : body;
        return this;
    }

    public HttpRequest<T> post() {
        post = true;
        return this;
    }

    public HttpRequest<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Sends the request on the calling thread and returns the answer's text; non-200 is an IOException. */
    public String send() throws IOException {
        String target = post || body.isEmpty() ? url : url + "?" + body;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " " + target);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

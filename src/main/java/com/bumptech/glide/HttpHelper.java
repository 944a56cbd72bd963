package com.bumptech.glide;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import http.HttpCallback;
import http.ResponseListener;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP helper (OkHttp). Every request runs on the calling thread, which the callers keep
 * off the UI thread (executors and reply callbacks), and the callback is called on that thread.
 */
public final class HttpHelper {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs params as a form. A 2xx reply body goes to onResponse; any other status, a failed
     * request or an exception thrown while handling the body goes to onError.
     */
    public static void post(String url, Map params, HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Object entry : params.entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            form.add(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            callback.onResponse(response.body().string());
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * GETs url. The listener gets the status code first, then the body of a 200 reply, or "" for
     * any other status. An exception thrown while handling the body goes to onError; a failed
     * request is thrown to the caller.
     */
    public static void get(String url, ResponseListener listener) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            int code = response.code();
            listener.onResponseCode(code);
            String body = code == 200 ? response.body().string() : "";
            try {
                listener.onResponse(body);
            } catch (Exception e) {
                listener.onError(e);
            }
        }
    }

    /** GETs url and returns the body of the reply, whatever its status. */
    public static String fetch(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The password as it is stored and sent: MD5, 32 lower-case hex digits. */
    public static String md5(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /** Throws NullPointerException for a null argument. */
    public static <T> T checkNotNull(T arg) {
        if (arg == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return arg;
    }
}

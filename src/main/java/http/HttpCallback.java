package http;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/**
 * Receives the reply of a request made through com.bumptech.glide.HttpHelper: the body, or the exception
 * that stopped the request or the handling of its body.
 */
public interface HttpCallback {
    void onResponse(String response) throws JSONException, NoSuchAlgorithmException;

    void onError(Exception e);
}

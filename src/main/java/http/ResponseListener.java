package http;

/**
 * An HttpCallback of a GET (com.bumptech.glide.HttpHelper.get) that is also told the HTTP status code before
 * the body arrives.
 */
public interface ResponseListener extends HttpCallback {
    void onResponseCode(int code);
}

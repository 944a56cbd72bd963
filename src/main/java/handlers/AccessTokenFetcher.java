package handlers;

import androidx.room.NetworkTask;

import org.json.JSONObject;

import wechat.WxLoginHelper;

/**
 * Thread that trades the WeChat login code for an access token (GET of the oauth2 access_token URL)
 * and then fetches the user's profile (androidx.room.NetworkTask kind 8, on this thread).
 */
public final class AccessTokenFetcher extends Thread {
    public final WxLoginHelper wxLoginHelper;
    public final String url;

    public AccessTokenFetcher(WxLoginHelper wxLoginHelper, String url) {
        this.wxLoginHelper = wxLoginHelper;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            String resultsJSON = com.bumptech.glide.HttpHelper.fetch(url);
            wxLoginHelper.logger.info("MicroMsg.WXEntryActivity服务器返回: " + resultsJSON);
            JSONObject tokenJSON = new JSONObject(resultsJSON);
            String accessToken = tokenJSON.getString("access_token");
            String openid = tokenJSON.getString("openid");
            new NetworkTask(wxLoginHelper, accessToken, openid, 8).run();
        } catch (Exception ex) {
            // The user stays where the login started.
            wxLoginHelper.logger.error("MicroMsg.WXEntryActivity", ex);
        }
    }
}

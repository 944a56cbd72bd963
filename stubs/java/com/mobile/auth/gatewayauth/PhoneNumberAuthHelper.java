// Stand-in for Aliyun number authentication (one-key login; a sign-in service whose SDK is not served
// here). There is no carrier gateway here, so one-key login is never available: the environment check
// and every token request answer on the main thread through onTokenFailed with a failure code and
// message as JSON (read with TokenRet.fromJson), and the app takes its own fallback.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    /** Failure code reported for "one-key login is not available here". */
    static final String CODE_UNAVAILABLE = "600008";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile TokenResultListener listener;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.setAuthListener(listener);
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public void checkEnvAvailable(int serviceType) {
        reportUnavailable();
    }

    public void getLoginToken(Context context, int timeoutMs) {
        reportUnavailable();
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void reportUnavailable() {
        mainHandler.post(() -> {
            TokenResultListener current = listener;
            if (current == null) {
                return;
            }
            JSONObject result = new JSONObject();
            try {
                result.put("code", CODE_UNAVAILABLE);
                result.put("msg", "One-key login is not available: no carrier number gateway can be reached.");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            current.onTokenFailed(result.toString());
        });
    }
}

// Stand-in for Aliyun number authentication (one-key login; a sign-in service whose SDK is not served
// here): receives the result of an environment check or a token request as JSON text.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}

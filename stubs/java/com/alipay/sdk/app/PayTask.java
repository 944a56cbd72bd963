// Stand-in for the Alipay SDK (com.alipay.sdk; a billing service, so no real payment is made here):
// payV2 answers unpaid (resultStatus 6001, the user left the payment) with a memo and an empty result,
// and no H5 page URL is taken over, so the app's web view loads it itself.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available here; the order was not paid.");
        result.put("result", "");
        return result;
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}

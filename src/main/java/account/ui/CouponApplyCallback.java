/*
 * Handles the HTTP replies on the coupon screen, and mode picks how they are read. Mode 0 reloads
 * the coupon list when the status is "success". Other modes parse the nested "data" string and
 * post a TaskRunnable carrying it to the UI thread. Non-success replies are otherwise ignored, and
 * errors are logged the same way in every mode.
 */
package account.ui;

import com.lorneno.remotecamera.my.UseCouponsActivity;
import http.HttpCallback;
import logging.Logger2;
import app.remotecamera.net.TaskRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CouponApplyCallback implements HttpCallback {
    public final int mode;
    public final UseCouponsActivity activity;

    public CouponApplyCallback(UseCouponsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onError(Exception e) {
        switch (mode) {
            case 0:
                Logger2.error("UseCouponsActivity", e.getMessage(), e, activity);
                break;
            default:
                Logger2.error("UseCouponsActivity", e.getMessage(), e, activity);
                break;
        }
    }

    @Override
    public void onResponse(String content) throws JSONException {
        switch (mode) {
            case 0:
                JSONObject jsonObject = new JSONObject(content);
                String status = jsonObject.getString("status");
                if (status.equals("success")) {
                    // loadCoupons is called directly on the callback's thread rather than through
                    // runOnUiThread as in the other branch.
                    activity.loadCoupons();
                }
                break;
            default:
                JSONObject jsonObject1 = new JSONObject(content);
                if (jsonObject1.getString("status").equals("success")) {
                    // A success reply without "data" throws JSONException out of onResponse.
                    String data = jsonObject1.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    Logger2.info("UseCouponsActivity", "data:" + dataObject);
                    activity.runOnUiThread(new TaskRunnable(7,this, dataObject));
                }
                break;
        }
    }


}

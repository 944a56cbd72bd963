/*
 * Builds the form parameters for one of three account requests and hands them to HttpHelper.post,
 * together with a callback for the reply. ProfileRefreshListener queues instances with mode 1 and
 * ProfileDeleteListener queues them with mode 2, both on CommonUtils.singleThreadExecutor, so run
 * is off the UI thread there. Most values come from the activity's preferences. An exception
 * thrown by post is printed and logged, not rethrown.
 */
package account.ui;

import com.bumptech.glide.HttpHelper;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;

import app.callback2.MultiCallback;
import logging.Logger2;
import app.media.DeviceIdProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mode 0 queries duration info, mode 1 queries authorization, and any other value requests account
 * closure. Each mode passes a parameter map and a callback to HttpHelper.post.
 */
public final class ProfileRequestTask implements Runnable {
    public final int mode;
    public final MyProfileActivity activity;

    public ProfileRequestTask(MyProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // 查询用户时长信息
            case 0: {
                MyProfileActivity activity = this.activity;
                // A missing union id is sent as an empty string.
                String unionId = activity.preferences.getString(activity.getString(R.string.webchat_unionid), "");
                String url = activity.getString(R.string.queryuserdurationinfo);
                HashMap params = new HashMap<>();
                // Unlike the other modes, the phone number comes from the activity's mobileNumber
                // field instead of preferences.
                params.put("mobilenumber", activity.mobileNumber);
                params.put("wxunionid", unionId);

                try {
                    // CloseAccountCallback gets code 1 here. The closure request uses the same
                    // class with code 0.
                    HttpHelper.post(url, params, new CloseAccountCallback(activity, 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is caught so it does not end the run on the executor thread.
                    Logger2.logException("MyProfileActivity", e.getMessage(), e, activity);
                }
                break;
            }
            // 查询用户授权
            case 1: {
                MyProfileActivity activity = this.activity;
                // This empty list and code 24 are passed to MultiCallback together with the
                // activity.
                ArrayList list = new ArrayList<>();
                String mobileNumber = activity.preferences.getString(activity.getString(R.string.mobile_number), "");
                String unionId = activity.preferences.getString(activity.getString(R.string.webchat_unionid), "");
                String url = activity.getString(R.string.queryuserauth);
                HashMap params = new HashMap<>();
                params.put("mobilenumber", mobileNumber);
                params.put("wxunionid", unionId);

                try {
                    HttpHelper.post(url, params, new MultiCallback(activity, list, 24));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.logException("MyProfileActivity", e.getMessage(), e, activity);
                }
                break;
            }
            // 注销账号
            default: {
                // Every mode other than 0 and 1, including 2 from ProfileDeleteListener, sends the
                // closure request.
                MyProfileActivity activity = this.activity;
                // The new instance is not kept. The next line reads the static
                // DeviceIdProvider.deviceId.
                new DeviceIdProvider(activity.getApplicationContext());
                String androidId = DeviceIdProvider.deviceId.toString();
                String unionId = activity.preferences.getString(activity.getString(R.string.webchat_unionid), "");
                String nickName = activity.preferences.getString(activity.getString(R.string.webchat_nickName), "");
                String mobileNumber = activity.preferences.getString(activity.getString(R.string.mobile_number), "");
                String url = activity.getString(R.string.close_account);
                HashMap params = new HashMap<>();
                params.put("mobilenumber", mobileNumber);
                params.put("wxunionid", unionId);
                params.put("wxnickname", nickName);
                // The closure request also carries the MAC address, Android id, version name and
                // local IP, plus a fixed usage label.
                params.put("loginmac", com.bumptech.glide.AppUtils.macAddress());
                params.put("androidid", androidId);
                params.put("appversion", com.bumptech.glide.AppUtils.versionName(activity));
                params.put("usage", "delete account");
                params.put("localip", com.bumptech.glide.AppUtils.localIpAddress());

                try {
                    HttpHelper.post(url, params, new CloseAccountCallback(activity, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.logException("MyProfileActivity", e.getMessage(), e, activity);
                }
                break;
            }
        }
    }
}

/*
 * Runs one of four POST requests, chosen by the action code. Each case reads its endpoint URL from
 * string resources, builds a form map, and hands the reply to a MainUpdateListener whose code
 * tells it which response it is handling. Case 0 queries the user's authorisations (listener code
 * 3), and case 1 looks a user up by phone number (code 0). Case 2 fetches system config (code 2),
 * and any other value fetches notices (code 4). Exceptions thrown inside each try are printed and
 * logged through Logger2 with the activity, never rethrown.
 */
package app.callbacks2;

import logging.Logger2;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class QueryTask implements Runnable {
    public final int action;
    // 所属的MainActivity
    public final MainActivity activity;

    // 构造函数接收Activity参数
    public QueryTask(MainActivity activity,int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action){
            // 查询用户权限
            case 0: {
                // authIds is replaced with a fresh empty list before the request, so entries from
                // an earlier query are gone before this reply is handled.
                activity.authIds = new ArrayList<>();
                // 获取本地存储的手机号码
                String mobileNumber = activity.preferences.getString(activity.getString(R.string.mobile_number), "");
                // 获取本地存储的微信用户标识
                String unionId = activity.preferences.getString(activity.getString(R.string.webchat_unionid), "");
                String url = activity.getString(R.string.queryuserauth);

                // 构造POST请求参数
                HashMap<String, String> params = new HashMap<>();
                // Missing preferences default to empty strings, so the request is still sent with
                // both keys present even when both values are empty.
                params.put("mobilenumber", mobileNumber);
                params.put("wxunionid", unionId);

                // In case 0 the resource and preference lookups sit outside the try, so only the
                // post call's exceptions are caught here; case 1 wraps its whole body.
                try {
                    // 发送POST请求
                    com.bumptech.glide.HttpHelper.post(url, params, new MainUpdateListener(activity,3));
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Logger2.e("MainActivity", message, e, activity);
                }
                break;
            }
            // 按手机号查询用户
            case 1:
                try {
                    String url = activity.getString(R.string.queryuserbymobilenumber);
                    // 构造POST请求参数
                    HashMap<String, String> params = new HashMap<>();
                    // This case sends the number held on the activity's field, not the stored
                    // preference used by case 0.
                    params.put("mobilenumber", activity.mobileNumber);

                    // 发送POST请求
                    com.bumptech.glide.HttpHelper.post(url, params, new MainUpdateListener(activity,0));
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Logger2.e("MainActivity", message, e, activity);
                }
                break;
            // 查询系统配置
            case 2:
                String url2 = activity.getString(R.string.query_sys_config);
                // 构造POST请求参数
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("null", "");
                // 发送POST请求
                try {
                    com.bumptech.glide.HttpHelper.post(url2, params2, new MainUpdateListener(activity,2));
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Logger2.e("MainActivity", message, e, activity);
                }
                break;
            // 获取通知消息
            default:
                String url3 = activity.getString(R.string.query_app_notice);
                HashMap<String, String> params3 = new HashMap<>();
                params3.put("mobilenumber", "");

                // 发送POST请求
                try {
                    com.bumptech.glide.HttpHelper.post(url3, params3, new MainUpdateListener(activity,4));
                } catch (Exception e) {
                    String message = e.getMessage();
                    Logger2.e("MainActivity", message, e, activity);
                    e.printStackTrace();
                }
                break;
        }
    }
}

/*
 * Sends one of three HTTP posts, picked by kind, and hands each reply to its own callback object.
 * Each branch builds its request only from the fields its constructor filled. The type held in
 * listener must match the kind, or the cast in run fails. A post that throws is logged against the
 * owning screen and is not rethrown.
 */
package app.callbacks2;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.AccountEditActivity;
import com.lorneno.remotecamera.setting.AddMobileActivity;

import java.util.HashMap;

import app.callback.DispatchTask;
import app.callbacks.CallbackHandler;
import app.callbacks.OrderClickListener;
import app.listener.AccountEditClickListener;
import app.listener.AddMobileClickListener;
import app.netdisk.ui.MqttAccountCallback;
import logging.Logger2;

/**
 * 后台网络请求：
 * kind 3 保存修改后的监控账号（save_mqtt_account_info，回复交给 DispatchTask 10）；
 * kind 4 按用户名密码查询要添加的手机账号（query_mqtt_account_by_user_pwd，回复交给 MqttAccountCallback 0）；
 * 订单构造器：向 url 提交订单参数（request_order_url，回复交给 CallbackHandler 0）。
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final String username;
    public final String hashedPassword;
    public final String password;
    /**
     * Holds an AccountEditClickListener for kind 3, an AddMobileClickListener for kind 4 and an
     * OrderClickListener otherwise; run casts it to match.
     */
    public final Object listener;
    public final String url;
    public final HashMap params;
    public final String payType;

    /**
     * Used for kinds 3 and 4; the order fields stay null.
     */
    public TaskRunnable(int kind, String username, String hashedPassword, String password, Object listener) {
        this.kind = kind;
        this.username = username;
        this.hashedPassword = hashedPassword;
        this.password = password;
        this.listener = listener;
        this.url = null;
        this.params = null;
        this.payType = null;
    }

    /**
     * Order constructor: kind 0 sends run to the default branch.
     */
    public TaskRunnable(OrderClickListener listener, String url, HashMap params, String payType) {
        this.kind = 0;
        this.listener = listener;
        this.url = url;
        this.params = params;
        this.payType = payType;
        this.username = null;
        this.hashedPassword = null;
        this.password = null;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                AccountEditActivity activity = ((AccountEditClickListener) listener).activity;
                HashMap<String, String> account = new HashMap<>();
                account.put("username", username);
                // Only the hashed password is sent; the plain one is passed to the reply callback
                // alone.
                account.put("password", hashedPassword);
                account.put("clientid", activity.storedClientId);
                // A null previous username is sent as an empty string rather than left out.
                account.put("oldusername", activity.username == null ? "" : activity.username);
                try {
                    com.bumptech.glide.HttpHelper.post(activity.getString(R.string.save_mqtt_account_info), account,
                            new DispatchTask(10, password, listener, username));
                } catch (Exception e) {
                    // A post that throws is logged against the edit screen, and run returns
                    // without retrying.
                    Logger2.logException("AccountEditActivity", e.getMessage(), e, activity);
                }
                return;
            }
            case 4: {
                AddMobileActivity activity = ((AddMobileClickListener) listener).activity;
                HashMap<String, String> account = new HashMap<>();
                account.put("username", username);
                account.put("password", hashedPassword);
                try {
                    com.bumptech.glide.HttpHelper.post(activity.getString(R.string.query_mqtt_account_by_user_pwd), account,
                            new MqttAccountCallback(0, username, hashedPassword, password, listener));
                } catch (Exception e) {
                    Logger2.logException("AddMobileActivity", e.getMessage(), e, activity);
                }
                return;
            }
            default: {
                // Any kind other than 3 or 4 ends up here, so listener must then be an
                // OrderClickListener.
                OrderClickListener orderClickListener = (OrderClickListener) listener;
                try {
                    // payType goes to the reply handler along with the listener that holds the
                    // order screen.
                    com.bumptech.glide.HttpHelper.post(url, params, new CallbackHandler(0, orderClickListener, payType));
                } catch (Exception e) {
                    Logger2.logException("OrderActivity", e.getMessage(), e, orderClickListener.activity);
                }
            }
        }
    }
}

/*
 * Broadcast receiver that registers an app id with the LoginActivity's WeChat API each time a
 * broadcast arrives, ignoring the intent's contents.
 */
package app.callbacks2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorneno.remotecamera.LoginActivity;

public final class WechatRegisterReceiver extends BroadcastReceiver {
    // 所属的LoginActivity
    public final LoginActivity activity;
    
    // 构造函数接收Activity参数
    public WechatRegisterReceiver(LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}

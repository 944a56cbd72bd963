/*
 * Turns the result of a background Alipay call into a toast on the main thread; on success it
 * replaces the order screen with the main screen.
 */
package app.callbacks2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.pay.OrderActivity;

import java.util.Map;

import app.media.CommonUtils;
import logging.Logger2;

/**
 * 在界面线程处理支付宝支付结果（CallbackDispatcher kind 22 发送 what=1，obj 为 payV2 的结果 Map）。
 * resultStatus 为 "9000" 表示支付成功，会员权益以服务器确认的订单为准。
 */
public final class PayController extends Handler {

    public final OrderActivity activity;

    public PayController(OrderActivity activity) {
        // Bound to the main looper, so the toasts and startActivity run on the UI thread whichever
        // thread sends the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Map<String, String> result = (Map<String, String>) msg.obj;
        String resultStatus = result.get("resultStatus");
        Logger2.logInfo("OrderActivity", "alipay resultStatus=" + resultStatus + ",memo=" + result.get("memo"));
        // Any other status, including a missing key that yields null, is treated as a failed
        // payment.
        if ("9000".equals(resultStatus)) {
            CommonUtils.showToast(activity, "支付成功");
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        } else {
            CommonUtils.showToast(activity, "支付失败，订单未支付");
        }
    }
}

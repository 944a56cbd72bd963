/*
 * Tracks how the MainActivity's express ad renders. Both outcomes log the milliseconds elapsed
 * since renderStartTime, which the load listener stamps just before calling render(). A failure
 * only toasts the message and code, while a success swaps the rendered view into the container.
 */
package app.callbacks2;

import android.view.View;
import android.widget.Toast;

import logging.Logger2;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lorneno.remotecamera.MainActivity;

// TT广告交互监听器
public final class ExpressAdEventListener implements TTNativeExpressAd.ExpressAdInteractionListener {

    // 所属的MainActivity
    public final MainActivity activity;

    // 构造函数接收Activity参数
    public ExpressAdEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClicked(View view, int type) {

    }

    @Override
    public final void onAdShow(View view, int type) {

    }

    @Override
    public final void onRenderFail(View view, String msg, int code) {
        Logger2.i("ExpressView","render fail:" + (System.currentTimeMillis() - activity.renderStartTime));
        com.bumptech.glide.MiscHelper.showToast(activity.context, msg + " code:" + code, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onRenderSuccess(View view, float width, float height) {
        Logger2.i("ExpressView","render success:" + (System.currentTimeMillis() - activity.renderStartTime));
        // Clearing first leaves exactly one ad view in the container, replacing any earlier banner
        // instead of stacking on top of it.
        activity.expressContainer.removeAllViews();
        activity.expressContainer.addView(view);
    }
}

/*
 * Receives the ad SDK's dislike callbacks for the MainActivity's express banner. Choosing a reason
 * empties the banner container, and every selection or cancel is echoed as a short toast.
 */
package app.callbacks2;

import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.lorneno.remotecamera.MainActivity;

// TT广告Dislike回调
public final class DislikeListener implements TTAdDislike.DislikeInteractionCallback {

    // 所属的MainActivity
    public final MainActivity activity;

    // 构造函数接收Activity参数
    public DislikeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow() {

    }

    @Override
    public final void onSelected(int position, String value, boolean enforce) {
        com.bumptech.glide.MiscHelper.showToast(activity.context, "点击 " + value, Toast.LENGTH_SHORT);
        //用户选择不喜欢原因后，移除广告展示
        activity.expressContainer.removeAllViews();
        // When enforce is true, an extra toast reports the forced close; the container has already
        // been emptied above in either case.
        if (enforce) {
            com.bumptech.glide.MiscHelper.showToast(activity.context, "模版Banner 穿山甲sdk强制将view关闭了", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onCancel() {
        com.bumptech.glide.MiscHelper.showToast(activity.context, "点击取消 ", Toast.LENGTH_SHORT);
    }
}

/*
 * Handles the ad load result for the MainActivity. An error empties the banner container. A
 * successful load replaces activity.expressAd and wires its event and dislike listeners, plus a
 * download listener for download ads. It then stamps renderStartTime and starts rendering, whose
 * outcome arrives later in ExpressAdEventListener, which reads the same timestamp.
 */
package app.callbacks2;

import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lorneno.remotecamera.MainActivity;

import java.util.List;

// TT广告加载监听器
public final class ExpressAdLoadListener implements TTAdNative.NativeExpressAdListener {
    // 所属的MainActivity
    public final MainActivity activity;
    
    // 构造函数接收Activity参数
    public ExpressAdLoadListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onError(int code, String message) {
        activity.expressContainer.removeAllViews();
    }
    
    @Override
    public final void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list returns without touching the current ad or the container.
        if (ads == null || ads.size() == 0) {
            return;
        }
        
        // 销毁之前的广告
        if (activity.expressAd != null) {
            // The old ad is destroyed before the field is overwritten, because after the
            // assignment below nothing in this code still references it.
            activity.expressAd.destroy();
        }
        
        // 获取新的广告并设置
        activity.expressAd = ads.get(0);
        // 30 * 1000 = 30000, the slide interval in milliseconds.
        activity.expressAd.setSlideIntervalTime(30 * 1000);
        
        // 设置广告交互监听器
        activity.expressAd.setExpressInteractionListener(new ExpressAdEventListener(activity));
        
        // 设置dislike回调
        activity.expressAd.setDislikeCallback(activity, new DislikeListener(activity));
        
        // 如果是下载类型广告，设置下载监听器
        if (activity.expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            activity.expressAd.setDownloadListener(new MainUpdateListener(activity,6));
        }
        
        // 记录开始时间并开始渲染
        activity.renderStartTime = System.currentTimeMillis();
        if (activity.expressAd != null) {
            activity.expressAd.render();
        } else {
            com.bumptech.glide.MiscHelper.showToast(activity.context, "请先加载广告..", Toast.LENGTH_SHORT);
        }
    }
}

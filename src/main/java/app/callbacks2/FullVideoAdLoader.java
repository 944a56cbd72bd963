/*
 * Receives full-screen video ad load callbacks and holds one ad at a time, with logging and
 * download listeners attached. The held ad is shown when the no-argument cached callback fires,
 * then released so a later ad can be taken.
 */
package app.callbacks2;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import logging.Logger2;

public final class FullVideoAdLoader implements TTAdNative.FullScreenVideoAdListener {
    public TTFullScreenVideoAd cachedAd;
    public final Activity activity;

    public FullVideoAdLoader(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * While an ad is held, later ads are ignored, so listeners are attached only once per held ad.
     * The activity must be a MainActivity, or the download listener cast fails.
     */
    public void cacheAd(TTFullScreenVideoAd ad) {
        if (cachedAd != null) {
            return;
        }
        cachedAd = ad;
        cachedAd.setFullScreenVideoAdInteractionListener(new FullVideoAdLogListener(activity));
        cachedAd.setDownloadListener(new MainUpdateListener((com.lorneno.remotecamera.MainActivity) activity, 6));
    }

    @Override
    public void onError(int code, String message) {
        Log.i("CA AdLoadListener", "Callback --> onError: " + code + ", " + message);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        Log.i("CA AdLoadListener", "Callback --> onFullScreenVideoAdLoad");
        cacheAd(ad);
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        Log.i("CA AdLoadListener", "Callback --> onFullScreenVideoCached");
        cacheAd(ad);
    }

    @Override
    public void onFullScreenVideoCached() {
        if (cachedAd != null) {
            // Clearing cachedAd after showing lets cacheAd accept the next ad that arrives through
            // either load callback.
            cachedAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            cachedAd = null;
        }
    }
}

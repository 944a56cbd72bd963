/*
 * Logs each full-screen video ad interaction callback (show, bar click, close, video complete,
 * skip) at debug level under one tag, and does nothing else.
 */
package app.callbacks2;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.lang.ref.WeakReference;

public final class FullVideoAdLogListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    public FullVideoAdLogListener(Activity activity) {
        this.activityHolder = new WeakReference<>(activity);
    }

    /**
     * Held through a weak reference, so this listener alone does not keep the activity from being
     * garbage-collected.
     */
    private final WeakReference<Activity> activityHolder;

    @Override
    public void onAdShow() {
        Log.d("CA AdLifeListener", "Callback --> FullVideoAd show");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d("CA AdLifeListener", "Callback --> FullVideoAd bar click");
    }

    @Override
    public void onAdClose() {
        Log.d("CA AdLifeListener", "Callback --> FullVideoAd close");
    }

    @Override
    public void onVideoComplete() {
        Log.d("CA AdLifeListener", "Callback --> FullVideoAd complete");
    }

    @Override
    public void onSkippedVideo() {
        Log.d("CA AdLifeListener", "Callback --> FullVideoAd skipped");
    }
}

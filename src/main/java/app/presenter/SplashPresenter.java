/*
 * Loads a CSJ splash ad sized to the screen and shows it in the activity's splash container once
 * it has rendered. Before showing it, the ad, this presenter and a new SplashCardCallback are
 * stored in the shared SplashState, and this presenter listens for the ad's show, click and close
 * events. A failed load, a failed render and a closed ad all lead to goToMainActivity. The
 * finished flag lets that hand-off run only once. loadSplashAd starts the sequence, and the SDK
 * then calls the listener methods.
 */
package app.presenter;

import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;

import java.lang.ref.SoftReference;

import app.splash.SplashCardCallback;
import app.splash.SplashState;

/**
 * Loads the CSJ splash ad into the splash screen's container and, when the ad closes or fails,
 * goes on to MainActivity.
 */
public final class SplashPresenter implements TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {
    private static final String TAG = "SplashPresenter";

    public static final class State {
        public final CSJSplashActivity activity;

        State(CSJSplashActivity activity) {
            this.activity = activity;
        }
    }

    public final State state;
    /**
     * Set by the first goToMainActivity, so later navigation requests and late render results do
     * nothing.
     */
    private boolean finished;

    public SplashPresenter(CSJSplashActivity activity) {
        this.state = new State(activity);
    }

    public void loadSplashAd(String codeId, int timeoutMs) {
        // The requested image size is the full screen in pixels, for example 1080 by 2340 on such
        // a display.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                .setImageAcceptedSize(state.activity.getResources().getDisplayMetrics().widthPixels,
                        state.activity.getResources().getDisplayMetrics().heightPixels)
                .build();
        // This presenter gets the load and render results, and timeoutMs bounds how long the SDK
        // may take.
        TTAdSdk.getAdManager().createAdNative(state.activity).loadSplashAd(adSlot, this, timeoutMs);
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd ad) {
    }

    @Override
    public void onSplashLoadFail(CSJAdError error) {
        Log.i(TAG, "splash load failed: " + error.getMsg());
        goToMainActivity();
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        // A render that arrives after navigation has begun or while the activity is closing is
        // dropped, so the ad is never shown on a dying screen.
        if (finished || state.activity.isFinishing()) {
            return;
        }
        SplashState splashState = SplashState.getInstance();
        splashState.adRef = new SoftReference<>(ad);
        splashState.presenterRef = new SoftReference<>(this);
        splashState.callback = new SplashCardCallback(state.activity, ad, this);
        ad.setSplashCardListener(splashState.callback);
        ad.setSplashAdListener(this);
        // Emptying the container first leaves only this ad's view in it.
        state.activity.splashContainer.removeAllViews();
        ad.showSplashView(state.activity.splashContainer);
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        Log.i(TAG, "splash render failed: " + error.getMsg());
        goToMainActivity();
    }

    @Override
    public void onSplashAdShow(CSJSplashAd ad) {
        Log.i(TAG, "splash shown");
    }

    @Override
    public void onSplashAdClick(CSJSplashAd ad) {
    }

    @Override
    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
        goToMainActivity();
    }

    public void goToMainActivity() {
        if (finished) {
            return;
        }
        // The flag is set before any work, so a second trigger such as a close after a failure
        // cannot start MainActivity twice.
        finished = true;
        CSJSplashActivity activity = state.activity;
        activity.startActivity(new Intent(activity, MainActivity.class));
        // The container is checked for null before it is cleared.
        if (activity.splashContainer != null) {
            activity.splashContainer.removeAllViews();
        }
        activity.finish();
    }
}

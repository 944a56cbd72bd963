/*
 * Listener for a splash ad's card events. When the card is ready, it lifts the stored card view
 * out of its parent into a full-window frame on the activity's decor view and asks the ad to draw
 * its card there. The activity and presenter are held through soft references, so either may be
 * cleared by the garbage collector, and each is null-checked before use. State is shared through
 * the SplashState singleton. Closing removes the frame, opens MainActivity, finishes the splash
 * activity and clears the shared view and ad reference.
 */
package app.splash;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;

import java.lang.ref.SoftReference;

import app.presenter.SplashPresenter;

public final class SplashCardCallback implements CSJSplashAd.SplashCardListener {
    public final SoftReference<Activity> activityRef;
    public SoftReference<View> cardView;
    public final SoftReference<SplashPresenter> presenterRef;

    public SplashCardCallback(CSJSplashActivity activity, CSJSplashAd ad, SplashPresenter presenter) {
        activityRef = new SoftReference<>(activity);
        new SoftReference<>(ad);
        presenterRef = new SoftReference<>(presenter);
    }

    @Override
    public final void onSplashCardReadyToShow(CSJSplashAd ad) {
        SplashState.getInstance().ready = true;
        if (SplashState.getInstance().ready) {
            SplashState state = SplashState.getInstance();
            Activity activity = activityRef.get();
            // Nothing happens unless the activity is still reachable and an ad reference has been
            // stored in SplashState.
            if (state.ready && activity != null && state.adRef != null) {
                View cardView = state.view;
                if (cardView != null) {
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    com.bumptech.glide.AppHelper.removeFromParent(cardView);
                    // Wrap the card in a full-size frame on top of the window's decor view
                    FrameLayout container = new FrameLayout(cardView.getContext());
                    // The card fills the container and the container fills the decor view.
                    container.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    decorView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    CSJSplashAd splashAd = null;
                    // The ad is taken from SplashState; if its soft reference was cleared, the
                    // frame is still added but showSplashCardView is skipped.
                    SoftReference<CSJSplashAd> adRef = SplashState.getInstance().adRef;
                    if (adRef != null) {
                        splashAd = adRef.get();
                    }
                    if (splashAd != null) {
                        splashAd.showSplashCardView(decorView, activity);
                    }
                    // The frame is recorded on the callback stored in SplashState, so
                    // onSplashCardClose on that callback can later hide and detach it.
                    SplashCardCallback callback = state.callback;
                    if (callback != null) {
                        callback.cardView = new SoftReference<>(container);
                    }
                }
            }
        }
    }

    @Override
    public final void onSplashCardClick() {
    }

    @Override
    public final void onSplashCardClose() {
        SoftReference<View> cardRef = this.cardView;
        // cardView stays null if the ready path never set it on this instance, in which case there
        // is nothing to detach.
        if (cardRef != null && cardRef.get() != null) {
            this.cardView.get().setVisibility(View.GONE);
            com.bumptech.glide.AppHelper.removeFromParent(this.cardView.get());
        }
        SoftReference<SplashPresenter> presenterRef = this.presenterRef;
        // If the presenter was collected, no navigation happens and the splash activity stays
        // open.
        if (presenterRef.get() != null) {
            SplashPresenter presenter = presenterRef.get();
            Intent intent = new Intent(presenter.state.activity, MainActivity.class);
            CSJSplashActivity activity = presenter.state.activity;
            activity.startActivity(intent);
            if (activity.splashContainer != null) {
                activity.splashContainer.removeAllViews();
            }
            activity.finish();
        }
        // With view and adRef cleared, a later ready event fails the adRef check and does nothing.
        SplashState instance = SplashState.getInstance();
        instance.view = null;
        instance.adRef = null;
    }
}

/*
 * Animator listener that, when an animation ends, moves the click-eye view into a screen-sized
 * frame placed at a target point inside the container, then asks the splash ad to show its
 * click-eye view. All work happens in onAnimationEnd, which Android also calls after a cancel. The
 * constructor captures all geometry up front.
 */
package app.splash;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import app.callback2.MultiCallback;
import app.presenter.ClickEyePresenter;

public final class ClickEyeAnimator implements Animator.AnimatorListener {
    public final SplashConfig splashConfig;
    public final MultiCallback clickEyeInfo;
    public final View clickEyeView;
    public final ViewGroup container;
    public final float targetX;
    /**
     * Pixel offset added to the computed translation; only index 0 (x) and index 1 (y) are read.
     */
    public final int[] offset;
    public final float targetY;
    public final FrameLayout eyeLayout;

    public ClickEyeAnimator(SplashConfig splashConfig, MultiCallback clickEyeInfo, View clickEyeView, ViewGroup container, float targetX, int[] offset, float targetY, FrameLayout eyeLayout) {
        this.splashConfig = splashConfig;
        this.clickEyeInfo = clickEyeInfo;
        this.clickEyeView = clickEyeView;
        this.container = container;
        this.targetX = targetX;
        this.offset = offset;
        this.targetY = targetY;
        this.eyeLayout = eyeLayout;
    }

    public final void onAnimationCancel(Animator animation) {
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationStart(Animator animation) {
    }

    public final void onAnimationEnd(Animator animation) {
        View eyeView = clickEyeView;
        // Passed to removeFromParent first, because addView below throws if the view still has a
        // parent.
        com.bumptech.glide.AppHelper.removeFromParent(eyeView);
        // Scale and position are reset to identity so the view fills the frame at its origin, and
        // placement comes only from the frame's translation.
        eyeView.setScaleX(1.0f);
        eyeView.setScaleY(1.0f);
        eyeView.setX(0.0f);
        eyeView.setY(0.0f);
        // Position the frame at the target point relative to the container's on-screen location
        int[] location = new int[2];
        // Screen coordinates are converted into the container's space: for example, targetX 900, a
        // container left edge at 20 and offset[0] of 16 give 900 - 20 + 16 = 896.
        container.getLocationOnScreen(location);
        float finalX = (targetX - ((float) location[0])) + ((float) offset[0]);
        float finalY = (targetY - ((float) location[1])) + ((float) offset[1]);
        FrameLayout frame = eyeLayout;
        frame.addView(eyeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame is sized from splashConfig's screen dimensions, not from the container's size.
        container.addView(frame, new FrameLayout.LayoutParams(splashConfig.screenWidth, splashConfig.screenHeight));
        frame.setTranslationX(finalX);
        frame.setTranslationY(finalY);
        MultiCallback info = clickEyeInfo;
        // With no callback pair, the view is still positioned, but the ad is never told to show
        // its click-eye view.
        if (info != null) {
            // primary must hold a CSJSplashAd and secondary a ClickEyePresenter, or these casts
            // throw ClassCastException.
            CSJSplashAd splashAd = (CSJSplashAd) info.primary;
            ClickEyePresenter presenter = (ClickEyePresenter) info.secondary;
            splashAd.showSplashClickEyeView(presenter.view);
            // Clears splashRef on the singleton returned by getInstance, not through the
            // splashConfig field.
            SplashConfig.getInstance().splashRef = null;
        }
    }
}

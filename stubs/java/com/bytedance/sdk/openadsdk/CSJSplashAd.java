// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk; an ad service served only from
// ByteDance's own repository): a splash ad. Its view is blank; once it is attached to a window the
// ad counts as shown and, with no countdown to wait for, closes at once (on the main thread), so the app
// moves on. There are no card or click-eye ads here, so those calls show nothing.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public final class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public interface SplashCardListener {
        void onSplashCardReadyToShow(CSJSplashAd ad);

        void onSplashCardClick();

        void onSplashCardClose();
    }

    private final View splashView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SplashAdListener splashAdListener;
    private boolean shown;

    CSJSplashAd(Context context) {
        splashView = new View(context);
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void showSplashView(ViewGroup container) {
        if (splashView.getParent() == null) {
            container.addView(splashView);
        }
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.splashAdListener = listener;
    }

    public void setSplashCardListener(SplashCardListener listener) {
    }

    public void showSplashCardView(ViewGroup container, Activity activity) {
    }

    public void showSplashClickEyeView(ViewGroup container) {
    }

    private void onShown() {
        if (shown) {
            return;
        }
        shown = true;
        SplashAdListener listener = splashAdListener;
        if (listener != null) {
            listener.onSplashAdShow(this);
        }
        mainHandler.post(() -> {
            SplashAdListener current = splashAdListener;
            if (current != null) {
                current.onSplashAdClose(this, CSJSplashCloseType.COUNT_DOWN_OVER);
            }
        });
    }
}

/*
 * Holds one process-wide splash record, created on first use through double-checked locking on a
 * volatile field. SplashPresenter fills it after a render succeeds.
 */
package app.splash;

import android.view.View;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

import java.lang.ref.SoftReference;

import app.presenter.SplashPresenter;

/** The splash card shared between the splash screen and the card callback (singleton). */
public final class SplashState {
    private static volatile SplashState instance;

    public boolean ready;
    public View view;
    /**
     * The ad and presenter are held softly, so they may be cleared under memory pressure, and
     * readers must allow for null.
     */
    public SoftReference<CSJSplashAd> adRef;
    public SoftReference<SplashPresenter> presenterRef;
    public SplashCardCallback callback;

    private SplashState() {
    }

    public static SplashState getInstance() {
        if (instance == null) {
            synchronized (SplashState.class) {
                if (instance == null) {
                    instance = new SplashState();
                }
            }
        }
        return instance;
    }
}

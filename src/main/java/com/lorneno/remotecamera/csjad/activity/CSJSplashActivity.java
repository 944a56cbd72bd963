/*
 * Starts the ad SDK and, once it reports ready, has SplashPresenter load the splash ad into this
 * screen. If the SDK fails to start, the presenter moves straight on to the main screen without an
 * ad. Back presses are ignored.
 */
package com.lorneno.remotecamera.csjad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorneno.remotecamera.R;

import app.presenter.SplashPresenter;

/** The splash ad shown after login; goes on to MainActivity when the ad closes or fails. */
public class CSJSplashActivity extends Activity {
    public ViewGroup splashContainer;
    public SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csj_splash);
        splashContainer = findViewById(R.id.splash_container);
        // Created before the SDK starts, so both init callbacks find it set.
        presenter = new SplashPresenter(this);
        TTAdSdk.init(getApplicationContext(),
                new TTAdConfig.Builder().appId("YOUR_AD_APP_ID").appName(getString(R.string.app_name)).build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        // The init callback can arrive after the screen has begun finishing, and
                        // no ad is loaded then.
                        if (!isFinishing()) {
                            presenter.loadSplashAd("YOUR_AD_CODE_ID", 3500);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        presenter.goToMainActivity();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The splash cannot be skipped with Back; it ends by itself.
    }
}

/*
 * Lazily created process-wide holder for splash click-eye geometry: screen size, offsets, pixel
 * margins and a 300 ms duration, plus a soft reference and an isShown flag. getInstance uses
 * double-checked locking on the volatile field, so concurrent first calls build a single instance.
 */
package app.splash;

import com.lorneno.remotecamera.MainApplication;

import java.lang.ref.SoftReference;

public final class SplashConfig {
    public int screenWidth;
    public int screenHeight;
    public int offsetX;
    public int offsetY;
    /**
     * Both pixel values are computed once, from MainApplication.instance, when the singleton is
     * first built.
     */
    public final int edgeMargin = com.bumptech.glide.AppHelper.dpToPx(MainApplication.instance, 16.0f);
    public final int minSize = com.bumptech.glide.AppHelper.dpToPx(MainApplication.instance, 100.0f);
    public final int sizeFactor = 1;
    public final int durationMs = 300;
    public SoftReference splashRef;
    public final int[] locationBuffer = new int[2];
    public boolean isShown = false;
    public static volatile SplashConfig instance;

    public SplashConfig() {
    }

    public static SplashConfig getInstance() {
        if (instance == null) {
            synchronized (SplashConfig.class) {
                if (instance == null) {
                    instance = new SplashConfig();
                }
            }
        }
        return instance;
    }
}

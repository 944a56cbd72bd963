// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk; an ad service served only from
// ByteDance's own repository): why a splash ad closed.
package com.bytedance.sdk.openadsdk;

public final class CSJSplashCloseType {
    /** The countdown ran out. */
    public static final int COUNT_DOWN_OVER = 2;

    private CSJSplashCloseType() {
    }
}

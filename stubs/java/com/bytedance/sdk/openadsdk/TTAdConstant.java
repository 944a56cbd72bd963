// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk; an ad service served only from
// ByteDance's own repository): constants.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** The ad opens a web page. */
    public static final int INTERACTION_TYPE_BROWSER = 2;
    /** The ad downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }

    private TTAdConstant() {
    }
}

// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): an EGL context holder.
// There is no GL here, so it only keeps what it was given; drawing through it shows nothing.
package org.webrtc;

import android.view.Surface;

public class EglBase {
    /** EGL_RECORDABLE_ANDROID set, for surfaces that feed a video encoder. */
    public static final int[] CONFIG_RECORDABLE = {0x3142, 1};

    public interface Context {
    }

    private final Context context = new Context() {
    };
    private Surface surface;

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void createSurface(Surface surface) {
        if (this.surface != null) {
            throw new RuntimeException("Already has an EGLSurface");
        }
        this.surface = surface;
    }

    public void makeCurrent() {
    }

    public void swapBuffers() {
    }

    public void release() {
        surface = null;
    }
}

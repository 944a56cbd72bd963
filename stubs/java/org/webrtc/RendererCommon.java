// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): renderer types shared by
// the drawers and SurfaceViewRenderer.
package org.webrtc;

public class RendererCommon {
    public interface GlDrawer {
        void release();
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }
}

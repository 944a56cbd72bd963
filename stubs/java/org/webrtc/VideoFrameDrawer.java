// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): draws a frame with a GL
// drawer. There is no GL here, so drawing leaves the target as it is.
package org.webrtc;

import android.graphics.Matrix;

public class VideoFrameDrawer {
    public VideoFrameDrawer() {
    }

    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix,
                          int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
    }

    public void release() {
    }
}

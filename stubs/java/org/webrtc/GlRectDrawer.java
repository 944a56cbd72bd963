// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): the GL drawer of frames.
// There is no GL here, so it holds nothing.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    public GlRectDrawer() {
    }

    @Override
    public void release() {
    }
}

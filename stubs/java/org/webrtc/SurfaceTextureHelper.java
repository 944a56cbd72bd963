// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): names the thread a
// capturer delivers its frames on. There is no GL texture here.
package org.webrtc;

public class SurfaceTextureHelper {
    final String threadName;

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public void stopListening() {
    }

    public void dispose() {
    }
}

// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): base of audio and video
// tracks; a disabled or disposed track passes nothing on.
package org.webrtc;

public class MediaStreamTrack {
    public enum MediaType {
        MEDIA_TYPE_AUDIO,
        MEDIA_TYPE_VIDEO
    }

    final String id;
    final MediaType kind;
    volatile boolean enabled = true;
    volatile boolean disposed;

    MediaStreamTrack(String id, MediaType kind) {
        this.id = id;
        this.kind = kind;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}

// Stand-in for WebRTC's Java API (org.webrtc; the app calls members no public build has, and the natives
// do not load here): receives video frames from a track, a capturer or a renderer chain.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}

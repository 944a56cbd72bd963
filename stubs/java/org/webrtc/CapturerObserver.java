// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): where a capturer hands its
// frames; a VideoSource's observer passes them on to the source's tracks.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}

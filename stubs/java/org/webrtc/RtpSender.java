// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): the sending side of a
// transceiver, returned by PeerConnection.addTrack.
package org.webrtc;

public class RtpSender {
    final MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }
}

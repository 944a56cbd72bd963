// Stand-in for WebRTC's Java API (org.webrtc.audio; its natives do not load here): the audio device
// module handed to the PeerConnectionFactory builder.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}

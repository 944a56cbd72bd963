// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): the microphone source of
// an audio track. No sound is captured here.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}

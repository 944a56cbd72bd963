// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): an audio track. No sound
// is carried here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, MediaType.MEDIA_TYPE_AUDIO);
    }
}

// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): the tracks received from
// the far end, as handed to PeerConnection.Observer.onAddStream.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    MediaStream() {
    }
}

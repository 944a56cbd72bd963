// Stand-in for WebRTC's Java API (org.webrtc; its natives do not load here): a video track hands each
// frame from its source (or, for a received track, from the far end) to the sinks added to it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private final VideoSource source;

    VideoTrack(String id, VideoSource source) {
        super(id, MediaType.MEDIA_TYPE_VIDEO);
        this.source = source;
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        if (!enabled || disposed) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        sinks.clear();
        if (source != null) {
            source.tracks.remove(this);
        }
    }
}

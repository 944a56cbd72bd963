package app.media;

import org.webrtc.Logging;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Passes frames on to a target that can be changed at any time (used to swap the local and the
 * remote view). Frames are dropped while there is no target.
 */
public final class ProxyVideoSink implements VideoSink {
    public VideoSink target;

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (target == null) {
            Logging.d("ProxyVideoSink", "Dropping frame in proxy because target is null.");
            return;
        }
        target.onFrame(frame);
    }

    public synchronized void setTarget(VideoSink target) {
        this.target = target;
    }
}

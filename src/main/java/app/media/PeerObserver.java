/*
 * Forwards five WebRTC PeerConnection callbacks to BaseMedia.executor. Each is wrapped in a
 * TaskRunnable with this observer and the callback's argument, so the callback returns as soon as
 * the task is queued.
 */
package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import androidx.constraintlayout.motion.widget.TaskRunnable;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Peer connection events. Each one is handed to BaseMedia.executor, so they are handled one at a
 * time and in order, by TaskRunnable cases 23 to 27.
 */
public final class PeerObserver implements PeerConnection.Observer {
    /**
     * The BaseMedia that owns the connection, kept alongside the observer that each queued task
     * receives.
     */
    public final BaseMedia media;

    public PeerObserver(BaseMedia media) {
        this.media = media;
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // The candidate is only queued here; nothing about the connection is touched on the
        // callback thread.
        BaseMedia.executor.execute(new TaskRunnable(23, this, candidate));
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        BaseMedia.executor.execute(new TaskRunnable(24, this, newState));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        BaseMedia.executor.execute(new TaskRunnable(25, this, newState));
    }

    @Override
    public void onAddStream(MediaStream stream) {
        BaseMedia.executor.execute(new TaskRunnable(26, this, stream));
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        BaseMedia.executor.execute(new TaskRunnable(27, this, candidates));
    }
}

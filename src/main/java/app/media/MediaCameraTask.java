/*
 * Runs one camera action for a BaseMedia, selected by kind: 0 switches between cameras, 1 restarts
 * a stopped capturer at the stored width, height and frame rate, and 2 and 3 mark the peer
 * connection closed. Any other kind does nothing.
 */
package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.apache.log4j.Category;
import org.webrtc.CameraVideoCapturer;

public final class MediaCameraTask implements Runnable {
    public final int kind;
    public final BaseMedia media;

    public MediaCameraTask(BaseMedia media, int kind) {
        this.kind = kind;
        this.media = media;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        BaseMedia media = this.media;
        switch (kind) {
            case 0:
                Category log = BaseMedia.log;
                // Only a CameraVideoCapturer can switch; any other capturer is logged and left
                // alone.
                if (media.videoCapturer instanceof CameraVideoCapturer) {
                    // Switching is refused when there is no video capture or the peer connection
                    // is already closed, and the log reports both flags.
                    if (!media.hasVideoCapture() || media.peerConnectionClosed) {
                        log.error("BaseMedia Failed to switch camera. Video: " + media.hasVideoCapture() + ". Error : " + media.peerConnectionClosed);
                        return;
                    }
                    log.debug("BaseMedia Switch camera");
                    ((CameraVideoCapturer) media.videoCapturer).switchCamera(null);
                    return;
                }
                log.debug("BaseMedia Will not switch camera, video caputurer is not a camera");
                return;
            case 1:
                // captureStopped is set once capture has been stopped, so this restarts only a stopped
                // capturer.
                if (media.videoCapturer == null || !media.captureStopped) {
                    return;
                }
                BaseMedia.log.debug("BaseMedia Restart video source.");
                // captureStopped is cleared only after startCapture returns, so an exception
                // leaves the source marked as stopped.
                media.videoCapturer.startCapture(media.videoWidth, media.videoHeight, media.frameRate);
                media.captureStopped = false;
                return;
            case 2:
                if (!media.peerConnectionClosed) {
                    media.peerConnectionClosed = true;
                    return;
                }
                return;
            case 3:
                if (!media.peerConnectionClosed) {
                    media.peerConnectionClosed = true;
                    return;
                }
                return;
            default:
                return;
        }
    }
}

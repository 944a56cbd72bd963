package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import androidx.constraintlayout.helper.widget.BackgroundTask;
import androidx.constraintlayout.motion.widget.TaskRunnable;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Results of creating and setting descriptions. A created description is kept as
 * media.localDescription and set as local by TaskRunnable's default case; a successful set lets
 * BackgroundTask case 14 send it. Failures mark the peer connection as failed.
 */
public final class SdpObserverImpl implements SdpObserver {
    public final BaseMedia media;

    public SdpObserverImpl(BaseMedia media) {
        this.media = media;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        String description = sdp.description;
        // The video codec chosen in the capture parameters is put first, as for the remote SDP.
        if (media.hasVideoCapture()) {
            description = BaseMedia.preferCodec(description, BaseMedia.mapCodecName(media.captureParams));
        }
        SessionDescription localSdp = new SessionDescription(sdp.type, description);
        media.localDescription = localSdp;
        BaseMedia.executor.execute(new TaskRunnable(28, this, localSdp));
    }

    @Override
    public void onSetSuccess() {
        BaseMedia.executor.execute(new BackgroundTask(14, this));
    }

    @Override
    public void onCreateFailure(String error) {
        BaseMedia.notifyPeerErrorAndClose(media, "createSDP error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        BaseMedia.notifyPeerErrorAndClose(media, "setSDP error: " + error);
    }
}

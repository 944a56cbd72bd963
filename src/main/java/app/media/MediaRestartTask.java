/*
 * Runs one capture or signaling step for a BaseMedia, selected by kind. Kinds 0 and 2 stop,
 * dispose and null the video capturer, then release the surface texture helper. Kind 1 sends a
 * restart message. Any other kind marks the peer connected, restarts capture if a capturer exists
 * and refreshes the status.
 */
package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.webrtc.SurfaceTextureHelper;

public final class MediaRestartTask implements Runnable {
    public final int kind;
    public final BaseMedia media;

    public MediaRestartTask(BaseMedia baseMedia, int kind) {
        this.kind = kind;
        this.media = baseMedia;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        BaseMedia media = this.media;
        switch (kind) {
            case 0:
                try {
                    // videoCapturer must be non-null here; an interrupt while stopping is rethrown
                    // unchecked, leaving captureStopped and the capturer untouched.
                    media.videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                media.captureStopped = true;
                media.videoCapturer.dispose();
                media.videoCapturer = null;
                SurfaceTextureHelper helper = media.surfaceHelper;
                if (helper != null) {
                    // The helper stops delivering frames before it is disposed, and the field is
                    // cleared so later code sees no helper.
                    helper.stopListening();
                    media.surfaceHelper.dispose();
                    media.surfaceHelper = null;
                    return;
                }
                return;
            case 1:
                media.sendRestartMessage();
                return;
            case 2:
                try {
                    media.videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                media.captureStopped = true;
                media.videoCapturer.dispose();
                media.videoCapturer = null;
                SurfaceTextureHelper helper2 = media.surfaceHelper;
                if (helper2 != null) {
                    helper2.stopListening();
                    media.surfaceHelper.dispose();
                    media.surfaceHelper = null;
                    return;
                }
                return;
            default:
                try {
                    // onPeerReady is called only once an SDP has been sent; an MqttException from
                    // it is printed and the remaining steps still run.
                    if (media.isSdpSent) {
                        media.onPeerReady();
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                BaseMedia.isPeerConnected = true;
                media.captureStopped = true;
                if (media.videoCapturer != null) {
                    BaseMedia.log.debug("BaseMedia Restart video source.");
                    media.videoCapturer.startCapture(media.videoWidth, media.videoHeight, media.frameRate);
                    // With no capturer present, captureStopped stays true, so the source stays marked
                    // as stopped.
                    media.captureStopped = false;
                }
                // The status update comes last, after the connected flag and capture state are
                // settled.
                media.onStatusUpdate();
                return;
        }
    }
}

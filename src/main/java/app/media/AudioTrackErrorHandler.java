/*
 * Reports WebRTC audio-playout failures the same way as the recording side: each callback logs the
 * message, the start error also logs its code, and only the message text goes to
 * BaseMedia.notifyPeerError for the bound media.
 */
package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioTrackErrorHandler implements JavaAudioDeviceModule.AudioTrackErrorCallback {
    public final BaseMedia media;

    public AudioTrackErrorHandler(BaseMedia baseMedia) {
        this.media = baseMedia;
    }

    @Override
    public final void onWebRtcAudioTrackError(String errorMessage) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioTrackError: " + errorMessage);
        BaseMedia.notifyPeerError(this.media, errorMessage);
    }

    @Override
    public final void onWebRtcAudioTrackInitError(String errorMessage) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioTrackInitError: " + errorMessage);
        BaseMedia.notifyPeerError(this.media, errorMessage);
    }

    @Override
    public final void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
        // The error code appears only in the log; the peer receives just the message.
        BaseMedia.log.info("BaseMedia onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
        BaseMedia.notifyPeerError(this.media, errorMessage);
    }
}

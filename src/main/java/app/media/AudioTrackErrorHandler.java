package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Every playout error, whatever its kind, goes to notifyPeerError with only its message. The start
 * error code appears only in the log.
 */
public final class AudioTrackErrorHandler implements JavaAudioDeviceModule.AudioTrackErrorCallback {
    public final BaseMedia media;

    public AudioTrackErrorHandler(BaseMedia baseMedia) {
        this.media = baseMedia;
    }

    @Override
    public final void onWebRtcAudioTrackError(String str) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioTrackError: " + str);
        BaseMedia.notifyPeerError(this.media, str);
    }

    @Override
    public final void onWebRtcAudioTrackInitError(String str) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioTrackInitError: " + str);
        BaseMedia.notifyPeerError(this.media, str);
    }

    @Override
    public final void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String str) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioTrackStartError: " + audioTrackStartErrorCode + ". " + str);
        BaseMedia.notifyPeerError(this.media, str);
    }
}

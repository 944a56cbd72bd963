package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Every record error, whatever its kind, goes to notifyPeerError with only its message. The start
 * error code appears only in the log.
 */
public final class AudioRecordErrorHandler implements JavaAudioDeviceModule.AudioRecordErrorCallback {
    public final BaseMedia media;

    public AudioRecordErrorHandler(BaseMedia baseMedia) {
        this.media = baseMedia;
    }

    @Override
    public final void onWebRtcAudioRecordError(String str) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioRecordError: " + str);
        BaseMedia.notifyPeerError(this.media, str);
    }

    @Override
    public final void onWebRtcAudioRecordInitError(String str) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioRecordInitError: " + str);
        BaseMedia.notifyPeerError(this.media, str);
    }

    @Override
    public final void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String str) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioRecordStartError: " + audioRecordStartErrorCode + ". " + str);
        BaseMedia.notifyPeerError(this.media, str);
    }
}

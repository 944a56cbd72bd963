/*
 * Reports WebRTC audio-capture failures: each of the three error callbacks logs the message, with
 * the start-error code placed before it where one is given, and passes only the message text to
 * BaseMedia.notifyPeerError for the BaseMedia supplied at construction.
 */
package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioRecordErrorHandler implements JavaAudioDeviceModule.AudioRecordErrorCallback {
    /**
     * The media instance that every error is reported against, fixed at construction.
     */
    public final BaseMedia media;

    public AudioRecordErrorHandler(BaseMedia baseMedia) {
        this.media = baseMedia;
    }

    @Override
    public final void onWebRtcAudioRecordError(String errorMessage) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioRecordError: " + errorMessage);
        BaseMedia.notifyPeerError(this.media, errorMessage);
    }

    @Override
    public final void onWebRtcAudioRecordInitError(String errorMessage) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioRecordInitError: " + errorMessage);
        BaseMedia.notifyPeerError(this.media, errorMessage);
    }

    @Override
    public final void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
        BaseMedia.log.info("BaseMedia onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
        BaseMedia.notifyPeerError(this.media, errorMessage);
    }
}

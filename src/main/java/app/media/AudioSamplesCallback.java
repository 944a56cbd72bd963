package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Receives each buffer of audio that WebRTC records during a call and hands it to the recorder.
 */
public final class AudioSamplesCallback implements JavaAudioDeviceModule.SamplesReadyCallback {
    public final BaseMedia media;

    public AudioSamplesCallback(BaseMedia baseMedia) {
        this.media = baseMedia;
    }

    @Override
    public final void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        if (BaseMedia.activeRecorder != null) {
            BaseMedia.activeRecorder.onAudioSamples(audioSamples.getData());
        }
    }
}

package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Receives each buffer of recorded audio; the samples themselves are not used here.
 */
public final class AudioSamplesCallback implements JavaAudioDeviceModule.SamplesReadyCallback {
    public final BaseMedia media;

    public AudioSamplesCallback(BaseMedia baseMedia) {
        this.media = baseMedia;
    }

    @Override
    public final void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        if (BaseMedia.appSettings != null) {
            boolean useSecondTrack = this.media.useSecondTrack;
        }
    }
}

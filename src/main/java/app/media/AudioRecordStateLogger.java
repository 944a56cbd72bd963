/*
 * Logs when WebRTC audio recording starts and stops; it holds no state and only writes to the
 * shared BaseMedia logger.
 */
package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioRecordStateLogger implements JavaAudioDeviceModule.AudioRecordStateCallback {
    @Override
    public final void onWebRtcAudioRecordStart() {
        BaseMedia.log.info("BaseMedia Audio recording starts");
    }

    @Override
    public final void onWebRtcAudioRecordStop() {
        BaseMedia.log.info("BaseMedia udio recording stops");
    }
}

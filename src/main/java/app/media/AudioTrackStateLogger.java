/*
 * Logs when WebRTC audio playout starts and stops, keeping no state beyond the shared BaseMedia
 * logger.
 */
package app.media;

import com.lorneno.remotecamera.util.BaseMedia;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioTrackStateLogger implements JavaAudioDeviceModule.AudioTrackStateCallback {
    @Override
    public final void onWebRtcAudioTrackStart() {
        BaseMedia.log.info("BaseMedia Audio playout starts");
    }

    @Override
    public final void onWebRtcAudioTrackStop() {
        BaseMedia.log.info("BaseMedia udio playout stops");
    }
}

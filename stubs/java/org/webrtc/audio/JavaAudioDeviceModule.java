// Stand-in for WebRTC's Java API (org.webrtc.audio; its natives do not load here): the audio device
// module and its callback types. It records while a peer connection of its factory is connected and sends
// an audio track, as WebRTC does; there is no microphone here, so each 10 ms it hands the samples callback
// 10 ms of silence (16-bit mono PCM at 16 kHz). Nothing is played.
package org.webrtc.audio;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Plays and records nothing: setSending counts the peer connections that send audio, and while at
 * least one does, a daemon thread hands the samples callback 320 zero bytes every 10 ms; release
 * clears them, stops that thread and reports the stop.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode {
        AUDIO_RECORD_START_EXCEPTION,
        AUDIO_RECORD_START_STATE_MISMATCH
    }

    public enum AudioTrackStartErrorCode {
        AUDIO_TRACK_START_EXCEPTION,
        AUDIO_TRACK_START_STATE_MISMATCH
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    /** Recorded PCM samples. */
    public static class AudioSamples {
        private final byte[] data;

        private AudioSamples(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static class Builder {
        private SamplesReadyCallback samplesReadyCallback;
        private AudioRecordStateCallback audioRecordStateCallback;

        private Builder() {
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
            this.samplesReadyCallback = samplesReadyCallback;
            return this;
        }

        /**
         * The error callback is dropped in this stub, unlike WebRTC, which keeps it and reports
         * recording failures through it.
         */
        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback audioRecordStateCallback) {
            this.audioRecordStateCallback = audioRecordStateCallback;
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback audioTrackStateCallback) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(samplesReadyCallback, audioRecordStateCallback);
        }
    }

    /**
     * The context is ignored here; WebRTC's builder keeps it to reach the system audio service.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    private final SamplesReadyCallback samplesReadyCallback;
    private final AudioRecordStateCallback audioRecordStateCallback;
    private final Set<Object> senders = ConcurrentHashMap.newKeySet();
    private ScheduledExecutorService recordThread;

    private JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback, AudioRecordStateCallback audioRecordStateCallback) {
        this.samplesReadyCallback = samplesReadyCallback;
        this.audioRecordStateCallback = audioRecordStateCallback;
    }

    /** A connected peer connection starts (sending) or stops sending audio: recording runs while any sends. */
    public synchronized void setSending(Object peerConnection, boolean sending) {
        if (!(sending ? senders.add(peerConnection) : senders.remove(peerConnection))) {
            return;
        }
        if (sending && recordThread == null) {
            recordThread = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "AudioRecordJavaThread");
                t.setDaemon(true);
                return t;
            });
            if (audioRecordStateCallback != null) {
                audioRecordStateCallback.onWebRtcAudioRecordStart();
            }
            recordThread.scheduleAtFixedRate(() -> {
                if (samplesReadyCallback != null) {
                    samplesReadyCallback.onWebRtcAudioRecordSamplesReady(new AudioSamples(new byte[320]));
                }
            }, 10, 10, TimeUnit.MILLISECONDS);
        } else if (senders.isEmpty()) {
            release();
        }
    }

    @Override
    public synchronized void release() {
        senders.clear();
        if (recordThread != null) {
            recordThread.shutdownNow();
            recordThread = null;
            if (audioRecordStateCallback != null) {
                audioRecordStateCallback.onWebRtcAudioRecordStop();
            }
        }
    }
}

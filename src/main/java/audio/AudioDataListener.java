package audio;

/**
 * Receives captured microphone PCM. Implementers override one of the two names: CallSocketListener
 * onAudioData, VideoRecorder onAudioSamples; each default hands the data to the other.
 */
public interface AudioDataListener {
    default void onAudioData(byte[] audioData) {
        onAudioSamples(audioData);
    }

    default void onAudioSamples(byte[] audioData) {
        onAudioData(audioData);
    }
}

/*
 * Logs each audio-focus change by name under the tag UtilsAudioManager and does nothing else, so a
 * loss of focus neither pauses nor ducks any audio here.
 */
package app.media;

import android.media.AudioManager;
import android.util.Log;

/**
 * 音频焦点监听：只记录焦点变化。
 */
public final class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * AudioManager calls this with one of its AUDIOFOCUS_* codes; the switch only turns the code
     * into a name for the log.
     */
    @Override
    public final void onAudioFocusChange(int focusChange) {
        String typeOfChange;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                typeOfChange = "AUDIOFOCUS_GAIN";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                typeOfChange = "AUDIOFOCUS_LOSS";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT";
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                break;
            // Any code outside the seven listed ones is logged as AUDIOFOCUS_INVALID.
            default:
                typeOfChange = "AUDIOFOCUS_INVALID";
                break;
        }
        Log.d("UtilsAudioManager", "onAudioFocusChange: " + typeOfChange);
    }
}

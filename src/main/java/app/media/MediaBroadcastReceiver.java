/*
 * Serves one broadcast receiver class in three roles, chosen by an int mode set at construction,
 * with target holding the object each role acts on. Mode 0 treats target as a BaseMedia and, on a
 * refresh message, reapplies the language preference and recreates it. Mode 1 treats target as an
 * AudioDeviceManager fed by wired-headset intents. Any other mode treats it as an
 * AppRtcBluetoothManager driven by headset connection and SCO audio intents. The cast in each
 * branch depends on the constructor pairing mode and target correctly.
 */
package app.media;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import util.AppPrefUtils;

import com.lorneno.remotecamera.util.BaseMedia;

public final class MediaBroadcastReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive: 0 is language refresh, 1 is wired headset, and anything
     * else is Bluetooth. The field is not final, so changing it also changes which cast is applied
     * to target.
     */
    public int mode;
    public final Object target;

    /**
     * Callers must pass a target that matches the mode, or onReceive throws ClassCastException;
     * mode 0 has no typed constructor and is set up through this one.
     */
    public MediaBroadcastReceiver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Mode 2 falls to the default branch, which handles Bluetooth headset intents.
     */
    public MediaBroadcastReceiver(AppRtcBluetoothManager appRtcBluetoothManager) {
        this(2, appRtcBluetoothManager);
    }

    public MediaBroadcastReceiver(AudioDeviceManager audioDeviceManager) {
        this(1, audioDeviceManager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int mode = this.mode;
        final Object obj = this.target;
        switch (mode){
            case 0:
                BaseMedia.log.info("广播----接收到的是----" + intent.getStringExtra("msg"));
                // Only the exact EVENT_REFRESH_LANGUAGE message triggers work, and the preference
                // is applied before recreate runs.
                if (intent.getStringExtra("msg").equals("EVENT_REFRESH_LANGUAGE")) {
                    BaseMedia media = (BaseMedia) obj;
                    media.applyLanguagePreference();
                    media.recreate();
                }
                break;
            case 1:
                // The headset intent reports state 1 for plugged and microphone 1 for a mic; a
                // missing extra reads as 0, meaning unplugged with no mic.
                int state = intent.getIntExtra("state", 0);
                int microphone = intent.getIntExtra("microphone", 0);
                String name = intent.getStringExtra("name");
                StringBuilder sb = new StringBuilder("WiredHeadsetReceiver.onReceive");
                sb.append(CommonUtils.currentThreadInfo());
                sb.append(": a=");
                sb.append(intent.getAction());
                sb.append(", s=");
                sb.append(state == 0 ? "unplugged" : "plugged");
                sb.append(", m=");
                AppPrefUtils.appendAll(sb, microphone == 1 ? "mic" : "no mic", ", n=", name, ", sb=");
                // isInitialStickyBroadcast tells whether this is the cached intent delivered at
                // registration rather than a fresh change.
                sb.append(isInitialStickyBroadcast());
                Log.d("UtilsAudioManager", sb.toString());
                ((AudioDeviceManager) obj).wiredHeadsetPlugged = state == 1;
                ((AudioDeviceManager) obj).updateAudioDeviceState();
                break;
            default:
                AppRtcBluetoothManager bluetoothManager = (AppRtcBluetoothManager) obj;
                // Intents are ignored entirely while the manager is UNINITIALIZED.
                if (bluetoothManager.state != AppRtcBluetoothManager.State.UNINITIALIZED) {
                    String action = intent.getAction();
                    if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                        Log.d("AppRTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_CONNECTION_STATE_CHANGED, s=" + AppRtcBluetoothManager.stateToString(connectionState) + ", sb=" + isInitialStickyBroadcast() + ", BT state: " + bluetoothManager.state);
                        // Only connected and disconnected count; intermediate states change
                        // nothing.
                        if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                            // A fresh headset connection resets the SCO retry counter before the
                            // device state is recomputed.
                            bluetoothManager.scoConnectionAttempts = 0;
                            bluetoothManager.updateAudioDeviceState();
                        } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                            bluetoothManager.onHeadsetDisconnected();
                            bluetoothManager.updateAudioDeviceState();
                        }
                    } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                        // A missing extra reads as audio disconnected.
                        int audioState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                        Log.d("AppRTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_AUDIO_STATE_CHANGED, s=" + AppRtcBluetoothManager.stateToString(audioState) + ", sb=" + isInitialStickyBroadcast() + ", BT state: " + bluetoothManager.state);
                        // SCO audio connected becomes SCO_CONNECTED only when a connect was
                        // pending; otherwise it is logged as unexpected.
                        if (audioState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                            // onScoAudioConnected runs on every audio-connected intent, before the
                            // state check below and whatever its result.
                            bluetoothManager.onScoAudioConnected();
                            if (bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTING) {
                                Log.d("AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now connected");
                                bluetoothManager.state = AppRtcBluetoothManager.State.SCO_CONNECTED;
                                bluetoothManager.scoConnectionAttempts = 0;
                                bluetoothManager.updateAudioDeviceState();
                            } else {
                                Log.w("AppRTCBluetoothManager", "Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
                            }
                        } else if (audioState == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                            Log.d("AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now connecting...");
                        } else if (audioState == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                            Log.d("AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now disconnected");
                            // The sticky copy delivered at registration replays an old disconnect,
                            // so this returns early and also skips the closing "onReceive done"
                            // log.
                            if (isInitialStickyBroadcast()) {
                                Log.d("AppRTCBluetoothManager", "Ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
                                return;
                            }
                            bluetoothManager.updateAudioDeviceState();
                        }
                    }
                    Log.d("AppRTCBluetoothManager", "onReceive done: BT state=" + bluetoothManager.state);
                }
                break;
        }
    }
}

package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import util.AppPrefUtils;

import com.lorneno.remotecamera.util.BaseMedia;

/**
 * The mode decides the type of target: 0 is a BaseMedia, 1 an AudioDeviceManager, any other value
 * an AppRtcBluetoothManager.
 */
public final class MediaBroadcastReceiver extends BroadcastReceiver {
    public int mode;
    public final Object target;

    public MediaBroadcastReceiver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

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
                // Intents for mode 0 must carry a "msg" extra, because equals is called on it
                // directly.
                if (intent.getStringExtra("msg").equals("EVENT_REFRESH_LANGUAGE")) {
                    BaseMedia media = (BaseMedia) obj;
                    media.applyLanguagePreference();
                    // The language preference is applied before recreate, so the recreated screen
                    // picks up the new language.
                    media.recreate();
                }
                break;
            case 1:
                // A missing "state" extra reads as 0. Only the value 1 counts as plugged, so every
                // other value clears wiredHeadsetPlugged.
                int intExtra = intent.getIntExtra("state", 0);
                int intExtra2 = intent.getIntExtra("microphone", 0);
                String stringExtra = intent.getStringExtra("name");
                StringBuilder sb = new StringBuilder("WiredHeadsetReceiver.onReceive");
                sb.append(CommonUtils.currentThreadInfo());
                sb.append(": a=");
                sb.append(intent.getAction());
                sb.append(", s=");
                sb.append(intExtra == 0 ? "unplugged" : "plugged");
                sb.append(", m=");
                AppPrefUtils.appendAll(sb, intExtra2 == 1 ? "mic" : "no mic", ", n=", stringExtra, ", sb=");
                sb.append(isInitialStickyBroadcast());
                Log.d("UtilsAudioManager", sb.toString());
                ((AudioDeviceManager) obj).wiredHeadsetPlugged = intExtra != 1 ? false : true;
                ((AudioDeviceManager) obj).updateAudioDeviceState();
                break;
            default:
                AppRtcBluetoothManager bluetoothManager = (AppRtcBluetoothManager) obj;
                // All headset broadcasts are ignored until the manager has left UNINITIALIZED.
                if (bluetoothManager.state != AppRtcBluetoothManager.State.UNINITIALIZED) {
                    String action = intent.getAction();
                    if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                        int intExtra3 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                        Log.d("AppRTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_CONNECTION_STATE_CHANGED, s=" + AppRtcBluetoothManager.stateToString(intExtra3) + ", sb=" + isInitialStickyBroadcast() + ", BT state: " + bluetoothManager.state);
                        // The profile state is 2 when connected and 0 when disconnected.
                        // Intermediate states change nothing.
                        if (intExtra3 == 2) {
                            // A fresh connection resets the retry count before device state is
                            // recomputed.
                            bluetoothManager.scoConnectionAttempts = 0;
                            bluetoothManager.updateAudioDeviceState();
                        } else if (intExtra3 != 1 && intExtra3 != 3 && intExtra3 == 0) {
                            bluetoothManager.onHeadsetDisconnected();
                            bluetoothManager.updateAudioDeviceState();
                        }
                    } else if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
                        // If the extra is missing, the default of 10 makes it read as audio
                        // disconnected.
                        int intExtra4 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);
                        Log.d("AppRTCBluetoothManager", "BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_AUDIO_STATE_CHANGED, s=" + AppRtcBluetoothManager.stateToString(intExtra4) + ", sb=" + isInitialStickyBroadcast() + ", BT state: " + bluetoothManager.state);
                        // A value of 12 means SCO audio is connected. It becomes SCO_CONNECTED
                        // only when a connect was pending; otherwise it is logged as unexpected.
                        if (intExtra4 == 12) {
                            bluetoothManager.onScoAudioConnected();
                            if (bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTING) {
                                Log.d("AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now connected");
                                bluetoothManager.state = AppRtcBluetoothManager.State.SCO_CONNECTED;
                                bluetoothManager.scoConnectionAttempts = 0;
                                bluetoothManager.updateAudioDeviceState();
                            } else {
                                Log.w("AppRTCBluetoothManager", "Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
                            }
                        } else if (intExtra4 == 11) {
                            Log.d("AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now connecting...");
                        } else if (intExtra4 == 10) {
                            Log.d("AppRTCBluetoothManager", "+++ Bluetooth audio SCO is now disconnected");
                            // A sticky broadcast replays the last state from before registration,
                            // so it must not tear down audio. This return also skips the closing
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

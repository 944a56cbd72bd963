/*
 * Listens for Bluetooth profile proxies and passes headset proxy connect and disconnect events to
 * the shared AppRtcBluetoothManager, storing or clearing its headset proxy and then calling
 * onBluetoothStateChanged. Events for other profiles, and any event while the manager is
 * UNINITIALIZED, such as after stop, are ignored.
 */
package app.media;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public final class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
    private static final String TAG = "AppRTCBluetoothManager";

    public final AppRtcBluetoothManager bluetoothManager;

    public BluetoothServiceListener(AppRtcBluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile != BluetoothProfile.HEADSET || bluetoothManager.state == AppRtcBluetoothManager.State.UNINITIALIZED) {
            return;
        }
        Log.d(TAG, "BluetoothServiceListener.onServiceConnected: BT state=" + bluetoothManager.state);
        bluetoothManager.bluetoothHeadset = (BluetoothHeadset) proxy;
        bluetoothManager.onBluetoothStateChanged();
        Log.d(TAG, "onServiceConnected done: BT state=" + bluetoothManager.state);
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile != BluetoothProfile.HEADSET || bluetoothManager.state == AppRtcBluetoothManager.State.UNINITIALIZED) {
            return;
        }
        Log.d(TAG, "BluetoothServiceListener.onServiceDisconnected: BT state=" + bluetoothManager.state);
        // SCO is stopped before the proxy and device are cleared, and the state is set to
        // HEADSET_UNAVAILABLE before onBluetoothStateChanged, so the notification sees the headset
        // as gone.
        bluetoothManager.stopScoAudio();
        bluetoothManager.bluetoothHeadset = null;
        bluetoothManager.bluetoothDevice = null;
        bluetoothManager.state = AppRtcBluetoothManager.State.HEADSET_UNAVAILABLE;
        bluetoothManager.onBluetoothStateChanged();
        Log.d(TAG, "onServiceDisconnected done: BT state=" + bluetoothManager.state);
    }
}

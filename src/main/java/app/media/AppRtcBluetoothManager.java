/*
 * Tracks whether a Bluetooth headset is connected and whether its SCO audio link is up, and passes
 * each change on to AudioDeviceManager. start(), run on the main thread, checks the permission,
 * the adapter and off-call SCO support, then asks for the HEADSET profile proxy and registers the
 * headset receiver. The service listener and the receiver are both built with this instance.
 * updateDevice() turns the proxy's connected-device list into a state, and stopScoAudio() takes
 * down the SCO link. Nearly every method asserts the main thread, and the timeout runnable is
 * posted to and removed from a main-looper Handler.
 */
package app.media;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.bumptech.glide.UiTask;

import java.util.List;

import org.webrtc.ThreadUtils;

/**
 * 蓝牙耳机管理 (AppRTC 的 AppRTCBluetoothManager)。Tracks the HEADSET profile proxy and the SCO audio
 * link, and reports every change to the AudioDeviceManager.
 */
public final class AppRtcBluetoothManager {
    private static final String TAG = "AppRTCBluetoothManager";

    /** 蓝牙状态 */
    public enum State {
        /**
         * The constructor sets this state, and start() only proceeds from it.
         */
        UNINITIALIZED,
        ERROR,
        HEADSET_UNAVAILABLE,
        HEADSET_AVAILABLE,
        SCO_DISCONNECTING,
        SCO_CONNECTING,
        SCO_CONNECTED
    }

    public final Context context;
    public final AudioDeviceManager audioDeviceManager;
    public final AudioManager audioManager;
    public final Handler handler;
    /**
     * Reset to 0 by start() once the permission and state checks pass.
     */
    public int scoConnectionAttempts;
    public State state;
    public final BluetoothServiceListener serviceListener;
    /**
     * Filled by start(), and stays null on a device without Bluetooth.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Null until the profile proxy is delivered; updateDevice() does nothing while it is null.
     */
    public BluetoothHeadset bluetoothHeadset;
    /**
     * The first connected headset found by updateDevice(), or null when none is connected.
     */
    public BluetoothDevice bluetoothDevice;
    public final BroadcastReceiver bluetoothHeadsetReceiver;
    // SCO 连接超时 (4 s) 后检查连接结果
    public final Runnable bluetoothTimeoutRunnable = new UiTask(19, this);

    /**
     * Must be called on the main thread. The Handler is bound to the main looper, so anything it
     * runs lands on the thread that the checkIsOnMainThread calls demand.
     */
    public AppRtcBluetoothManager(Context context, AudioDeviceManager audioDeviceManager) {
        Log.d(TAG, "ctor");
        ThreadUtils.checkIsOnMainThread();
        this.context = context;
        this.audioDeviceManager = audioDeviceManager;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.state = State.UNINITIALIZED;
        this.serviceListener = new BluetoothServiceListener(this);
        this.bluetoothHeadsetReceiver = new MediaBroadcastReceiver(this);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Activates the HEADSET profile proxy and the headset receiver. State becomes
     * HEADSET_UNAVAILABLE; the proxy callback then decides whether a headset is available.
     */
    public void start() {
        ThreadUtils.checkIsOnMainThread();
        Log.d(TAG, "start");
        // Android 12 (S) and later need BLUETOOTH_CONNECT; earlier releases use BLUETOOTH.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        // On this and every early return below, the state stays UNINITIALIZED, so start() can be
        // tried again later.
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "Process (pid=" + Process.myPid() + ") lacks " + permission + " permission");
            return;
        }
        // A second call after a successful start logs a warning and changes nothing.
        if (state != State.UNINITIALIZED) {
            Log.w(TAG, "Invalid BT state");
            return;
        }
        bluetoothHeadset = null;
        bluetoothDevice = null;
        scoConnectionAttempts = 0;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.w(TAG, "Device does not support Bluetooth");
            return;
        }
        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            Log.e(TAG, "Bluetooth SCO audio is not available off call");
            return;
        }
        // The proxy is delivered later to serviceListener. A false result means the request could
        // not be made.
        if (!bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET)) {
            Log.e(TAG, "BluetoothAdapter.getProfileProxy(HEADSET) failed");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        // Receives both headset connection changes and SCO audio-state changes.
        context.registerReceiver(bluetoothHeadsetReceiver, filter);
        // A headset counts as unavailable until the proxy has been read.
        state = State.HEADSET_UNAVAILABLE;
        Log.d(TAG, "start done: BT state=" + state);
    }

    /** 停止 SCO 音频连接 */
    public void stopScoAudio() {
        ThreadUtils.checkIsOnMainThread();
        Log.d(TAG, "stopScoAudio: BT state=" + state + ", SCO is on: " + audioManager.isBluetoothScoOn());
        // Does nothing outside the two SCO states; for example, in HEADSET_AVAILABLE the audio
        // manager is left alone.
        if (state != State.SCO_CONNECTING && state != State.SCO_CONNECTED) {
            return;
        }
        // The timer is cancelled first, so the timeout cannot run after SCO has been stopped.
        cancelTimer();
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        state = State.SCO_DISCONNECTING;
        Log.d(TAG, "stopScoAudio done: BT state=" + state);
    }

    /** 耳机断开：停止 SCO */
    public void onHeadsetDisconnected() {
        // Has no effect unless SCO is connecting or connected.
        stopScoAudio();
    }

    /** SCO 已连接：取消超时计时 */
    public void onScoAudioConnected() {
        // Only stops the timeout; the state is not changed here.
        cancelTimer();
    }

    public void cancelTimer() {
        ThreadUtils.checkIsOnMainThread();
        Log.d(TAG, "cancelTimer");
        // If nothing is posted, this removes nothing and does no harm.
        handler.removeCallbacks(bluetoothTimeoutRunnable);
    }

    /** Reads the connected headset from the proxy: HEADSET_AVAILABLE with one, HEADSET_UNAVAILABLE without. */
    public void updateDevice() {
        // Before start() or before the proxy arrives, there is no device list to read.
        if (state == State.UNINITIALIZED || bluetoothHeadset == null) {
            return;
        }
        Log.d(TAG, "updateDevice");
        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
        if (devices.isEmpty()) {
            bluetoothDevice = null;
            state = State.HEADSET_UNAVAILABLE;
            Log.d(TAG, "No connected bluetooth headset");
        } else {
            // Only the first device is used; with two headsets connected, the second is ignored.
            bluetoothDevice = devices.get(0);
            state = State.HEADSET_AVAILABLE;
            Log.d(TAG, "Connected bluetooth headset: " + bluetoothDevice.getName());
        }
        Log.d(TAG, "updateDevice done: BT state=" + state);
    }

    public void onBluetoothStateChanged() {
        updateAudioDeviceState();
    }

    /** 通知音频设备管理重新选择设备 */
    public void updateAudioDeviceState() {
        ThreadUtils.checkIsOnMainThread();
        Log.d(TAG, "updateAudioDeviceState");
        // AudioDeviceManager decides which device to use from the current state.
        audioDeviceManager.updateAudioDeviceState();
    }

    /**
     * Covers both the connection-state constants and the adapter power-state constants of
     * BluetoothAdapter. Their values do not overlap, so one switch holds them all; any other value
     * gives "INVALID".
     */
    public static String stateToString(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothAdapter.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothAdapter.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothAdapter.STATE_DISCONNECTING:
                return "DISCONNECTING";
            case BluetoothAdapter.STATE_OFF:
                return "OFF";
            case BluetoothAdapter.STATE_ON:
                return "ON";
            case BluetoothAdapter.STATE_TURNING_OFF:
                return "TURNING_OFF";
            case BluetoothAdapter.STATE_TURNING_ON:
                return "TURNING_ON";
            default:
                return "INVALID";
        }
    }
}

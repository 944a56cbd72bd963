/*
 * Chooses and applies the audio route for a call among speakerphone, earpiece, wired headset and
 * Bluetooth SCO, and restores the phone's earlier audio settings afterwards. start saves the
 * current mode, speakerphone and microphone state, takes voice-call focus, starts the Bluetooth
 * manager and proximity sensor, runs a first updateAudioDeviceState and then listens for headset
 * plugs. updateAudioDeviceState rebuilds the available set from bluetoothManager.state and
 * wiredHeadsetPlugged, reconciles the user's choice, starts or stops SCO, and switches through
 * setAudioDevice when the device or the set changed. stop tears this down and restores the saved
 * values. Every entry point that checks the thread must run on the main thread, and
 * audioManagerState keeps start and stop strictly alternating.
 */
package app.media;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.constraintlayout.helper.widget.BackgroundTask;

import app.callbacks2.CallSocketListener;
import logging.Logger2;

import java.util.HashSet;

import org.webrtc.ThreadUtils;

/**
 * 音频设备管理 类
 */
public final class AudioDeviceManager {

    private static final String TAG = "UtilsAudioManager";

    /** 音频管理状态 */
    public enum AudioManagerState {
        UNINITIALIZED,
        RUNNING
    }

    /** 音频设备 */
    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH,
        NONE
    }

    /**
     * start proceeds only from UNINITIALIZED and stop only from RUNNING, so a repeated call of
     * either is logged and ignored.
     */
    public AudioManagerState audioManagerState; //状态 RUNNING 或 UNINITIALIZED

    public final Context context;
    /**
     * Set by start and cleared by stop; updateAudioDeviceState logs a device change only while it
     * is non-null.
     */
    public CallSocketListener callback; // 回调 callback
    public final AudioManager audioManager;
    /**
     * Its state field drives every decision in updateAudioDeviceState, and stop tears its fields
     * down directly instead of calling a stop method on it.
     */
    public final AppRtcBluetoothManager bluetoothManager; // 蓝牙管理
    /**
     * Registered at the end of start and unregistered in stop; unregistering a receiver that was
     * never registered throws, so stop depends on the RUNNING guard.
     */
    public final MediaBroadcastReceiver wiredHeadsetReceiver; // 广播接收者
    public AudioFocusChangeListener audioFocusListener; // 音频焦点监听

    /**
     * Fixed to "auto" and only logged; routing never reads it.
     */
    public final String speakerphoneSetting; // 扬声器 预置
    /**
     * stop sets this to null and only the constructor creates it, so a start after a stop runs
     * without a proximity sensor.
     */
    public ProximitySensor proximitySensor; // 接近传感器
    /**
     * This field and the next two are captured in start and written back by stop, so they hold the
     * pre-call values, not the live ones.
     */
    public boolean speakerphoneEnabled; // 保存的扬声器状态
    public int audioMode = AudioManager.MODE_IN_COMMUNICATION;

    /**
     * Used when SCO is not connected and no wired headset is plugged.
     */
    public final AudioDevice defaultAudioDevice; // 默认的音频设备
    /**
     * Compared with the newly chosen device so setAudioDevice runs only on a real change.
     */
    public AudioDevice selectedDevice; // 选中的音频播放设备
    /**
     * NONE means no preference; with NONE or BLUETOOTH, an available headset gets SCO started,
     * while any other value keeps SCO off.
     */
    public AudioDevice userSelectedDevice;
    /**
     * Replaced with a new set on each update, apart from the BLUETOOTH removal after a failed SCO
     * start; setAudioDevice accepts only members of it.
     */
    public HashSet<AudioDevice> availableDevices = new HashSet<>(); // 可用设备

    public boolean microphoneMuted; // 麦克风静音
    /**
     * Counts both wired headsets and USB audio devices, as scanned in start.
     */
    public boolean wiredHeadsetPlugged; // 有线耳机已插入

    /**
     * Constructor.
     */
    public AudioDeviceManager(Context context) {
        Log.d(TAG, "ctor");
        // Throws if called off the main thread, so the manager must be built there.
        ThreadUtils.checkIsOnMainThread();
        this.context = context;
        // 获取 AudioManager
        this.audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        Log.d("AppRTCBluetoothManager", "create" + CommonUtils.currentThreadInfo());
        this.bluetoothManager = new AppRtcBluetoothManager(context, this);
        this.wiredHeadsetReceiver = new MediaBroadcastReceiver(this);
        // Starting UNINITIALIZED is what lets the first start pass its guard.
        this.audioManagerState = AudioManagerState.UNINITIALIZED;
        this.speakerphoneSetting = "auto";
        Log.d(TAG, "useSpeakerphone: " + speakerphoneSetting);
        // 默认使用扬声器
        defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
        // 接近传感器 监听到事件 回调
        BackgroundTask proximitySensorListener = new BackgroundTask(15, this);
        this.proximitySensor = new ProximitySensor(context, proximitySensorListener);
        Log.d(TAG, "defaultAudioDevice: " + defaultAudioDevice);
        Log.d(TAG, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Id: " + Build.ID + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }

    /**
     * Saves the audio state, takes audio focus for the call and starts listening to the wired
     * headset, Bluetooth and the proximity sensor. stop() undoes all of it.
     */
    public final void start(CallSocketListener callback) {
        Log.d(TAG, "start");
        ThreadUtils.checkIsOnMainThread();
        // Returning early keeps the first start's saved mode, speakerphone and mute values from
        // being overwritten by the call settings.
        if (audioManagerState == AudioManagerState.RUNNING) {
            Log.e(TAG, "AudioManager is already active");
            return;
        }
        this.callback = callback;
        audioManagerState = AudioManagerState.RUNNING;
        // 保存当前音频状态, stop() 时恢复
        audioMode = audioManager.getMode();
        speakerphoneEnabled = audioManager.isSpeakerphoneOn();
        microphoneMuted = audioManager.isMicrophoneMute();
        // Reset before scanning, so the result reflects only devices present now; for example, one
        // attached USB audio device makes the route WIRED_HEADSET instead of the speaker.
        wiredHeadsetPlugged = false;
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || info.getType() == AudioDeviceInfo.TYPE_USB_DEVICE) {
                wiredHeadsetPlugged = true;
            }
        }
        // 请求通话音频焦点
        audioFocusListener = new AudioFocusChangeListener();
        // A denied request is only logged; the call setup continues without focus.
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Log.d(TAG, result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Audio focus request granted for VOICE_CALL streams" : "Audio focus request failed");
        // 通话模式, 麦克风打开
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // A microphone left muted before the call is unmuted here; its earlier state is back after
        // stop.
        if (audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
        }
        // Clearing the set means the first update sees a changed set, since the new set holds at
        // least WIRED_HEADSET or SPEAKER_PHONE, so a route is always applied on start.
        userSelectedDevice = AudioDevice.NONE;
        selectedDevice = AudioDevice.NONE;
        availableDevices.clear();
        // Runs before updateAudioDeviceState so that the update reads the Bluetooth manager's
        // started state.
        bluetoothManager.start();
        if (proximitySensor != null) {
            proximitySensor.start();
        }
        updateAudioDeviceState();
        // 监听有线耳机插入和拔出
        context.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        Log.d(TAG, "AudioManager started");
    }

    /**
     * Changes selection of the currently active audio device.
     */
    public final void setAudioDevice(AudioDevice device) {
        Log.d(TAG, "setAudioDeviceInternal(device=" + device + ")");
        // Precondition: the device must be in availableDevices, otherwise an AssertionError is
        // thrown before any routing changes.
        if (!availableDevices.contains(device)) {
            throw new AssertionError("Expected condition to be true");
        }
        switch (device) {
            // Only SPEAKER_PHONE turns the speaker on; the other routes just turn it off, and this
            // method does no Bluetooth or headset routing itself.
            case SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                break;
            case EARPIECE:
                setSpeakerphoneOn(false);
                break;
            case WIRED_HEADSET:
                setSpeakerphoneOn(false);
                break;
            case BLUETOOTH:
                setSpeakerphoneOn(false);
                break;
            default:
                Log.e(TAG, "Invalid audio device selection");
                break;
        }
        selectedDevice = device;
    }

    /**
     * 打开或关闭扬声器
     */
    public final void setSpeakerphoneOn(boolean on) {
        boolean isOn = audioManager.isSpeakerphoneOn();
        // Change the route only if necessary.
        if (isOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Stops the audio manager and restores the previously stored audio states.
     */
    public final void stop() {
        Log.d(TAG, "stop");
        ThreadUtils.checkIsOnMainThread();
        if (audioManagerState != AudioManagerState.RUNNING) {
            Log.e(TAG, "Trying to stop AudioManager in incorrect state: " + audioManagerState);
            return;
        }
        // Flipped first so the RUNNING guard rejects a second stop even if a later step throws.
        audioManagerState = AudioManagerState.UNINITIALIZED;

        context.unregisterReceiver(wiredHeadsetReceiver); // 取消监听, 有线耳机插入和拔出

        // 停止蓝牙管理
        ThreadUtils.checkIsOnMainThread();
        Log.d("AppRTCBluetoothManager", "stop: BT state=" + bluetoothManager.state);
        if (bluetoothManager.bluetoothAdapter != null) {
            bluetoothManager.stopScoAudio();
            // An UNINITIALIZED manager never registered its receiver, so unregistering it would
            // throw.
            if (bluetoothManager.state != AppRtcBluetoothManager.State.UNINITIALIZED) {
                bluetoothManager.context.unregisterReceiver(bluetoothManager.bluetoothHeadsetReceiver);
                bluetoothManager.cancelTimer();
                BluetoothHeadset headset = bluetoothManager.bluetoothHeadset;
                if (headset != null) {
                    bluetoothManager.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                    bluetoothManager.bluetoothHeadset = null;
                }
                bluetoothManager.bluetoothAdapter = null;
                bluetoothManager.bluetoothDevice = null;
                // Back in UNINITIALIZED, BluetoothServiceListener ignores any profile callback
                // that arrives after this.
                bluetoothManager.state = AppRtcBluetoothManager.State.UNINITIALIZED;
                Log.d("AppRTCBluetoothManager", "stop done: BT state=" + bluetoothManager.state);
            }
        }
        // The speakerphone, microphone and mode are restored before focus is abandoned, so the
        // previous focus owner resumes with the earlier settings.
        setSpeakerphoneOn(speakerphoneEnabled);// 扬声器

        // Restore previously stored audio states.
        boolean mute = microphoneMuted;
        if (audioManager.isMicrophoneMute() != mute) {
            audioManager.setMicrophoneMute(mute); // 麦克风 静音 true/false
        }
        audioManager.setMode(audioMode);

        // Abandon audio focus. Gives the previous focus owner, if any, focus.
        audioManager.abandonAudioFocus(audioFocusListener);
        audioFocusListener = null;
        Log.d(TAG, "Abandoned audio focus for VOICE_CALL streams");

        if (proximitySensor != null) {
            proximitySensor.threadChecker.checkIsOnValidThread();
            Log.d("AppRTCProximitySensor", "stop" + CommonUtils.currentThreadInfo());
            proximitySensor.stop();
            // Nulling it means a later start skips the sensor.
            proximitySensor = null;
        }

        // With no callback, later updates no longer log device changes.
        callback = null;
        Log.d(TAG, "AudioManager stopped");
    }

    /**
     * Updates list of possible audio devices and make new device selection.
     */
    public final void updateAudioDeviceState() {
        ThreadUtils.checkIsOnMainThread();

        Log.d(TAG, "--- updateAudioDeviceState: "
              + "wired headset=" + wiredHeadsetPlugged + ", "
              + "BT state=" + bluetoothManager.state);
        Log.d(TAG, "Device status: "
              + "available=" + availableDevices + ", "
              + "selected=" + selectedDevice + ", "
              + "user selected=" + userSelectedDevice);

        // Update the set of available audio devices.
        HashSet<AudioDevice> newAudioDevices = new HashSet<>();

        // updateDevice may change bluetoothManager.state, so every later check reads the refreshed
        // state.
        if (bluetoothManager.state == AppRtcBluetoothManager.State.HEADSET_AVAILABLE
            || bluetoothManager.state == AppRtcBluetoothManager.State.HEADSET_UNAVAILABLE
            || bluetoothManager.state == AppRtcBluetoothManager.State.SCO_DISCONNECTING) {
            bluetoothManager.updateDevice();
        }

        // 蓝牙
        if (bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTED
            || bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTING) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        } else if (bluetoothManager.state == AppRtcBluetoothManager.State.HEADSET_AVAILABLE) {
            newAudioDevices.add(AudioDevice.BLUETOOTH);
        }
        // 扬声器
        if (wiredHeadsetPlugged) {
            // 插入有线耳机。 注意 这也会自动涵盖罕见的情况，即 插入有线耳机 + 启用蓝牙耳机。
            newAudioDevices.add(AudioDevice.WIRED_HEADSET);
        } else {
            // 没有连接线
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE);

            // 仅在设备支持电话功能时添加听筒
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                newAudioDevices.add(AudioDevice.EARPIECE);
            }
        }
        // 记录对可用音频设备的任何更改。
        boolean audioDevicesChanged = !availableDevices.equals(newAudioDevices);

        // 更新设备集
        availableDevices = newAudioDevices;
        // A Bluetooth preference is dropped once the headset is gone, which lets a reconnected
        // headset start SCO again under NONE.
        if (bluetoothManager.state == AppRtcBluetoothManager.State.HEADSET_UNAVAILABLE
            && userSelectedDevice == AudioDevice.BLUETOOTH) {
            userSelectedDevice = AudioDevice.NONE;
        }
        if (wiredHeadsetPlugged && userSelectedDevice == AudioDevice.SPEAKER_PHONE) {
            // If a user selected speaker phone earlier and now switches to a wired headset,make wired headset as user selected device.
            userSelectedDevice = AudioDevice.WIRED_HEADSET;
        }
        // Unplugging the headset sends a user who was on the wired headset to the speaker instead
        // of leaving a preference for a device that is gone.
        if (!wiredHeadsetPlugged && userSelectedDevice == AudioDevice.WIRED_HEADSET) {
            userSelectedDevice = AudioDevice.SPEAKER_PHONE;
        }

        // Example: HEADSET_AVAILABLE with the user at NONE starts SCO; with the user at
        // SPEAKER_PHONE it does not.
        boolean needBluetoothAudioStart =
            bluetoothManager.state == AppRtcBluetoothManager.State.HEADSET_AVAILABLE
            && (userSelectedDevice == AudioDevice.NONE
                || userSelectedDevice == AudioDevice.BLUETOOTH);

        // Need to stop Bluetooth audio if Bluetooth is connected but
        // another device has been selected by an user.
        boolean needBluetoothAudioStop =
            (bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTED
             || bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTING)
            && (userSelectedDevice != AudioDevice.NONE
                && userSelectedDevice != AudioDevice.BLUETOOTH);

        if (bluetoothManager.state == AppRtcBluetoothManager.State.HEADSET_AVAILABLE
            || bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTING
            || bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTED) {
            Log.d(TAG, "Need BT audio: start=" + needBluetoothAudioStart + ", "
                  + "stop=" + needBluetoothAudioStop + ", "
                  + "BT state=" + bluetoothManager.state);
        }
        // Start or stop Bluetooth SCO connection given states set earlier.
        if (needBluetoothAudioStop) {
            bluetoothManager.stopScoAudio();
            bluetoothManager.updateDevice();
        }
        // Checking both flags keeps a start and a stop from happening in the same pass.
        if (needBluetoothAudioStart && !needBluetoothAudioStop) {
            // Attempt to start Bluetooth SCO audio (takes a few second to start).
            ThreadUtils.checkIsOnMainThread();
            AudioManager btAudioManager = bluetoothManager.audioManager;
            Log.d("AppRTCBluetoothManager", "startSco: BT state=" + bluetoothManager.state
                  + ", attempts: " + bluetoothManager.scoConnectionAttempts
                  + ", SCO is on: " + btAudioManager.isBluetoothScoOn());
            boolean scoStarted;
            // Gives up once scoConnectionAttempts reaches 2; each attempt below adds one, so at
            // most two starts are tried.
            if (bluetoothManager.scoConnectionAttempts >= 2) {
                Log.e("AppRTCBluetoothManager", "BT SCO connection fails - no more attempts");
                scoStarted = false;
            } else if (bluetoothManager.state == AppRtcBluetoothManager.State.HEADSET_AVAILABLE) {
                Log.d("AppRTCBluetoothManager", "Starting Bluetooth SCO and waits for ACTION_AUDIO_STATE_CHANGED...");
                // The state changes before startBluetoothSco, so an update that runs while
                // connecting sees SCO_CONNECTING and does not start again.
                bluetoothManager.state = AppRtcBluetoothManager.State.SCO_CONNECTING;
                btAudioManager.startBluetoothSco();
                btAudioManager.setBluetoothScoOn(true);
                bluetoothManager.scoConnectionAttempts++;
                // 启动 SCO 连接超时计时
                ThreadUtils.checkIsOnMainThread();
                Log.d("AppRTCBluetoothManager", "startTimer");
                // Posts the timeout runnable on the manager's handler after 4000 ms; stop removes
                // it through cancelTimer.
                bluetoothManager.handler.postDelayed(bluetoothManager.bluetoothTimeoutRunnable, 4000L);
                Log.d("AppRTCBluetoothManager", "startScoAudio done: BT state=" + bluetoothManager.state
                      + ", SCO is on: " + btAudioManager.isBluetoothScoOn());
                scoStarted = true;
            } else {
                Log.e("AppRTCBluetoothManager", "BT SCO connection fails - no headset available");
                scoStarted = false;
            }
            // Removing BLUETOOTH and forcing audioDevicesChanged makes the switch below run, so
            // the route moves off Bluetooth.
            if (!scoStarted) {
                // Remove BLUETOOTH from list of available devices since SCO failed.
                availableDevices.remove(AudioDevice.BLUETOOTH);
                audioDevicesChanged = true;
            }
        }

        // Update selected audio device.
        AudioDevice newAudioDevice;

        // Only SCO_CONNECTED selects Bluetooth; while SCO is still connecting, the wired headset
        // or speaker is used. Example: connecting with nothing plugged selects SPEAKER_PHONE.
        if (bluetoothManager.state == AppRtcBluetoothManager.State.SCO_CONNECTED) {
            // If a Bluetooth is connected, then it should be used as output audio device.
            newAudioDevice = AudioDevice.BLUETOOTH;
        } else {
            // No Bluetooth device available.
            // Fallback to wired headset if it is plugged in. Otherwise the default device is used.
            newAudioDevice = wiredHeadsetPlugged
                ? AudioDevice.WIRED_HEADSET
                : defaultAudioDevice;
        }

        // Switch to new device but only if there has been any changes.
        if (newAudioDevice != selectedDevice
            || audioDevicesChanged) {
            // Do the required device switch.
            setAudioDevice(newAudioDevice);
            Log.d(TAG, "New device status: "
                  + "available=" + availableDevices + ", "
                  + "selected=" + newAudioDevice);
            // Log the device change when a client is listening.
            if (callback != null) {
                // The callback is only tested for null; no method on it is called here, the change
                // is just logged.
                Logger2.log("CallActivity", " onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + selectedDevice);
            }
        }
        Log.d(TAG, "--- updateAudioDeviceState done");
    }

}

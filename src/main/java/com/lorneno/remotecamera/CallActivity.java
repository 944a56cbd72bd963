/*
 * Runs one side of a WebRTC call, either the capturing camera or the viewing monitor, as chosen by
 * the intent's button_key. onCreate reads the extras into fields, builds the EGL context, the
 * audio module and the peer connection factory, and wires both renderers through proxy sinks. The
 * camera side then starts its local preview and may start recording, while the monitor builds its
 * peer connection at once. Work is spread over the static two-thread callExecutor: a
 * room-subscribe task (repeated every 15 s on the monitor side), a 1-second UI ticker and the idle
 * black-screen timer, with UI changes posted back through runOnUiThread. The BaseMedia hooks turn
 * connection events into flags and numbered CallUiUpdateTask cases, and releaseResources tears
 * everything down once.
 */
package com.lorneno.remotecamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneno.remotecamera.aipytorch.ResultView;
import com.lorneno.remotecamera.util.BaseMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.callbacks2.CallActionTask;
import app.callbacks2.CallAuthCallback;
import app.callbacks2.CallClickListener;
import app.callbacks2.CallConnectTask;
import app.callbacks2.CallCountdownTask;
import app.callbacks2.CallSocketListener;
import app.callbacks2.CallUiUpdateTask;
import app.callbacks2.SwipeTouchListener;
import app.callbacks2.TimerDispatchTask;
import app.callbacks2.VideoRecorder;
import app.media.AiDetector;
import app.media.AudioDeviceManager;
import app.media.AudioRecordErrorHandler;
import app.media.AudioRecordStateLogger;
import app.media.AudioSamplesCallback;
import app.media.AudioTrackErrorHandler;
import app.media.AudioTrackStateLogger;
import app.media.CommonUtils;
import app.media.ProxyVideoSink;
import androidx.constraintlayout.motion.widget.TaskRunnable;
import detection.DetectionResult;
import event.CallStateEvent;
import logging.Logger2;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.webrtc.Camera2Enumerator;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * The call screen. In camera mode (button_key camera or record) this phone captures and sends its
 * video: it waits for a monitor's "turnconnect" on its room topic and then makes the offer. In
 * monitor mode (button_key monitor) it asks the camera for a call ("turnconnect") and shows the
 * received video. Signalling goes over MQTT through BaseActivity.sendMessage / BaseMedia.onMessage.
 */
public class CallActivity extends BaseMedia implements SensorEventListener {
    /**
     * Static, so it is shared by every instance of the screen and outlives any one of them.
     * releaseResources cancels only the two futures this class keeps, connectFuture and uiFuture.
     */
    public static final ScheduledExecutorService callExecutor = Executors.newScheduledThreadPool(2);
    /**
     * Static flag read by attachLocalTracks: a video track created while it is true also feeds
     * activeRecorder. startLocalRecording sets it and stopRecordingFromKey clears it.
     */
    public static boolean isRecordingStarted = false;

    public final Logger2 logger = Logger2.getInstance();

    //region views
    public SurfaceViewRenderer remoteVideoView;
    public SurfaceViewRenderer localVideoView;
    public ResultView resultView;
    public ImageView qrCodeImage;
    /**
     * Black cover shown by pauseVideo; its SwipeTouchListener takes the taps while the renderers
     * are paused.
     */
    public View blackScreenView;
    public View rightMenu;
    public View leftMenu;
    public View bottomMenu;
    public ImageButton takePhotoButton;
    public ImageButton recordVideoButton;
    public ImageButton stopRecordButton;
    public ImageButton continueRecordButton;
    public ImageButton pauseButton;
    public ImageButton rotateButton;
    public ImageButton switchRemoteCameraButton;
    public ImageButton flashLightButton;
    public ImageButton qrCodeButton;
    public ImageButton lockScreenButton;
    public ImageButton orientationButton;
    public ImageButton muteButton;
    public ImageButton microMuteButton;
    public ImageButton callButton;
    /** iv_call_hangup: ends a ringing call request or an AI alarm. */
    public ImageButton talkHangupButton;
    /** iv_hang_up: leaves the call screen. */
    public ImageButton hangUpButton;
    public ImageButton playButton;
    public TextView connectionStateText;
    public TextView callStatusText;
    public TextView noticeText;
    public TextView statusText;
    public TextView lightWarningText;
    public TextView aiDetectingText;
    public TextView recordingTimeView;
    /**
     * highlightResolution pairs these views with 320 x 240, 640 x 480, 1280 x 720, 1920 x 1080 and
     * 3840 x 2160, in the order resolution0, 1, 2, 4, 5.
     */
    public TextView resolution0Text;
    public TextView resolution1Text;
    public TextView resolution2Text;
    /** There is no view for it in activity_call, so it stays null. */
    public TextView resolution3Text;
    public TextView resolution4Text;
    public TextView resolution5Text;
    //endregion

    //region call state
    public String roomKey = "";
    /**
     * Its value alone picks the mode in readIntent: only the monitor string makes this the
     * receiving side, and any other value, record included, is the camera side.
     */
    public String buttonKey = "";
    public String targetId = "";
    public String connectType = "turn";
    public String iceServerType = "turn";
    public String iceServersString = "";
    /**
     * True only on the monitor side, which makes onCreate repeat the room-subscribe task on a
     * fixed delay instead of running it once.
     */
    public boolean isCaller = false;
    public boolean toSendOffer = false;
    public boolean checkDiskSpace = false;
    public boolean enableRecordVideo = false;
    public boolean twoWayMonitor = false;
    public boolean monitorAiDetect = false;
    /** The feature the server must grant for this call ("remote-monitor" or "dashcam-record"). */
    public String callId = "";
    /** The user's auth ids as text (extra "alauth"). */
    public String callMode = "";
    public String userFeatures = "";
    public String remoteDeviceId = "";
    public String localDeviceId = "";
    public String functionMode = "";
    public String recordButtonText = "";
    public String savedResolution = "";
    public String resolutionSetting = "";
    public boolean useEncode = false;
    public String encode = "VP8";
    public String maxResolution = "";
    public String vipMaxResolution = "";
    /**
     * JSON text with username, password and topicid built in readIntent, or the bare room key if
     * building fails; handed to TaskRunnable case 9 for the QR code.
     */
    public String qrContent = "";
    public boolean isInCall = false;
    /**
     * Guard that makes releaseResources run its teardown only the first time it is called.
     */
    public boolean isCallClosed = false;
    public boolean feedsSwapped = false;
    /**
     * Computed once in readIntent from enable_record_video and the rights text; it gates
     * auto-recording on the camera side.
     */
    public boolean canRecord = false;
    public boolean isBlackScreen = false;
    public boolean isPlaying = true;
    public boolean isRinging = false;
    public boolean micMuted = false;
    public boolean speakerMuted = false;
    /**
     * Call volume saved by adjustVolume just before muting, and written back when it unmutes.
     */
    public int savedVolume = 0;
    public boolean noOperation = false;
    public boolean permissionSettingsOpened = false;
    /**
     * Idle seconds before CallUiUpdateTask case 14 runs; parsed from preferences, falling back to
     * 60.
     */
    public int delayToBlackScreen = 60;
    /** Seconds since the call was connected, written by CallUiUpdateTask case 2. */
    public long connectedSeconds = 0;
    /**
     * Counts taps on the black screen; handleScreenTap resets it to 0 on the second tap.
     */
    public int unlockTapCount = 0;
    /**
     * Seconds left in the call-request countdown; -1 means no countdown is running.
     */
    public int countdownSeconds = -1;
    public Timer countdownTimer;
    public Runnable callTimeoutTask;
    /**
     * Main-looper handler, so its callback can touch views even when messages are sent from the
     * countdown Timer thread.
     */
    public Handler handler;
    public Ringtone alarmPlayer;
    public Ringtone ringtone;
    /**
     * Points at the same Ringtone object as ringtone (see onCreate), so stopping ringtone also
     * stops the call tone.
     */
    public Ringtone callTonePlayer;
    public Vibrator vibrator;
    public AudioDeviceManager audioManagerHelper;
    public EglBase eglBase;
    /**
     * Tracks are given these proxies rather than the views, so swapFeeds can move a picture to the
     * other view without touching any track.
     */
    public ProxyVideoSink localRendererSink = new ProxyVideoSink();
    public ProxyVideoSink remoteRendererSink = new ProxyVideoSink();
    public VideoSink localRenderer;
    public VideoSink localStream;
    public org.webrtc.RtpSender audioSender;
    /**
     * Handle of the 1-second UI ticker, kept so releaseResources can cancel it.
     */
    public ScheduledFuture<?> uiFuture;
    /**
     * Handle of the monitor's repeating room-subscribe task; it stays null on the camera side.
     */
    public ScheduledFuture<?> connectFuture;
    //endregion

    //region recording
    public VideoRecorder videoRecorder;
    public String recordFilePath = "";
    public String recordingPath = "";
    public String recordingDir = "";
    /** The file the recorder's muxer opens; follows recordingPath at every segment start. */
    public String recordPath = "";
    /**
     * Finished segment paths in the order addRecordedVideo received them, oldest at index 0.
     */
    public List<String> savedRecordings = new ArrayList<>();
    /**
     * SystemClock.elapsedRealtime() in milliseconds when the current segment started.
     */
    public long recordStartTime = 0;
    //endregion

    //region sensors
    public SensorManager sensorManager;
    public int lastSensorX = 0;
    public int lastSensorY = 0;
    public int lastSensorZ = 0;
    public long lastMoveTimeSec = 0;
    public long lastMoveTime = 0;
    public boolean isStill = true;
    /**
     * Set in onCreate to true only when an AI detector was created.
     */
    public boolean lightEnabled = false;
    public float lightValue = 0;
    public StringBuilder lightLog = new StringBuilder();
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViews, which would otherwise get null for every view id.
        setContentView(R.layout.activity_call);
        // Keeps the display awake for the whole call; dimming is done by this screen's own black
        // cover instead.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViews();
        // Runs before anything else reads the mode flags (receiveOnly, isInitiator, isCaller),
        // because everything below branches on them.
        readIntent(getIntent());

        // msg.arg1 carries the seconds left and msg.obj the prefix text; for example arg1 12 shows
        // the prefix followed by 12 and the seconds sign.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            // CallCountdownTask ticks: "<text><seconds>秒". The ringing stops at 0 or once answered.
            if (!isRinging || msg.arg1 <= 0) {
                // Clearing cancels and nulls countdownTimer so no later tick arrives; vibration
                // stop and case 17 happen only while still ringing.
                countdownSeconds = -1;
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                if (isRinging) {
                    vibrator.cancel();
                    runOnUiThread(new CallUiUpdateTask(this, 17));
                }
                callStatusText.setText("");
                callStatusText.setVisibility(View.INVISIBLE);
                return true;
            }
            callStatusText.setVisibility(View.VISIBLE);
            callStatusText.setText(msg.obj + String.valueOf(msg.arg1) + "秒");
            return true;
        });
        // The same case 17 the countdown ends with, wrapped as a Runnable that can be scheduled on
        // its own.
        callTimeoutTask = () -> runOnUiThread(new CallUiUpdateTask(this, 17));
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The app's own phone3 sound rings when the phone has no default ringtone.
        Uri phone3 = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.phone3);
        // getRingtone can return null when the phone has no default ringtone; the check below
        // covers that.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), phone3);
        }
        callTonePlayer = ringtone;
        // The alarm uses the app's own sound whether or not the phone has a default ringtone.
        alarmPlayer = RingtoneManager.getRingtone(getApplicationContext(), phone3);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Creates eglBase, which both renderers need before init, and the factory
        // attachLocalTracks builds tracks from.
        createFactory();
        // Both renderers and the capture SurfaceTextureHelper made in attachLocalTracks share this
        // one EGL context.
        remoteVideoView.init(eglBase.getEglBaseContext(), null);
        remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteVideoView.setEnableHardwareScaler(true);
        localVideoView.init(eglBase.getEglBaseContext(), null);
        localVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // Places the small local SurfaceView above the full-size remote one.
        localVideoView.setZOrderMediaOverlay(true);
        localVideoView.setEnableHardwareScaler(true);
        localRenderer = localRendererSink;
        localStream = localRendererSink;
        // BaseMedia's remoteSinks list gets the remote proxy, so received video goes to whichever
        // view swapFeeds chose.
        remoteSinks = new ArrayList<>();
        remoteSinks.add(remoteRendererSink);
        // The camera shows its own picture full screen; the monitor shows the camera's.
        swapFeeds(isInitiator);

        audioManagerHelper = new AudioDeviceManager(getApplicationContext());
        audioManagerHelper.start(new CallSocketListener(this));

        setListeners();
        // readIntent has already normalised resolutionText, so for "1280 x 720" the third
        // resolution label turns yellow.
        highlightResolution(resolutionText);
        connectionStateText.setText(" 未连接 ");
        runOnUiThread(new CallUiUpdateTask(this, 13));

        // Camera side: the AI detector watches the captured video (OpenCV/PyTorch must load).
        if (isInitiator && prefs.getBoolean(getString(R.string.enable_ai_detect), false)) {
            createDetector();
        } else if (receiveOnly && monitorAiDetect
                && prefs.getBoolean(getString(R.string.key_enable_monitor_ai_detect), false)) {
            createDetector();
        }
        // createDetector leaves aiDetector null when construction throws, so this is false
        // whenever detection could not start.
        lightEnabled = aiDetector != null;

        if (isInitiator) {
            // The QR code lets a monitor add this camera by scanning.
            if (preferences.getBoolean(getString(R.string.show_qr_code), true)) {
                callExecutor.execute(new TaskRunnable(9, this, qrContent));
                runOnUiThread(new CallConnectTask(this, true, 0));
            }
            // Runs before auto-recording so videoTrack exists; on the camera side
            // startLocalRecording records videoTrack and gives up when it is null.
            startLocalPreview();
            atScheduledTime(false, hangUpButton, hangUpButton::performClick);
            // Auto-recording needs all three: record mode, the right to record (canRecord) and the
            // preference, which defaults to on.
            if (functionMode.equals(getString(R.string.record)) && canRecord
                    && prefs.getBoolean(getString(R.string.enable_auto_record_video_for_camera), true)) {
                startLocalRecording();
            }
        } else {
            // The monitor builds its peer connection now, so the camera's offer can be answered.
            runOnUiThread(new CallConnectTask(this, false, 1));
        }

        callExecutor.execute(new CallActionTask(this, 2));
        // Only the monitor and record modes set callId, so the plain camera mode skips the rights
        // check.
        if (!callId.equals("")) {
            callExecutor.execute(new CallUiUpdateTask(this, 1));
        }
        // Subscribes the room topic. The monitor also asks the camera for a call, again every 15
        // seconds until connected.
        if (isCaller) {
            // First run after 500 ms, then 15 s after each run ends; the handle is kept so
            // releaseResources can stop it.
            connectFuture = callExecutor.scheduleWithFixedDelay(new CallActionTask(this, 1), 500, 15000, TimeUnit.MILLISECONDS);
        } else {
            callExecutor.execute(new CallActionTask(this, 1));
        }
        // Ticks once a second from one second after start until releaseResources cancels uiFuture.
        uiFuture = callExecutor.scheduleWithFixedDelay(new CallUiUpdateTask(this, 2), 1, 1, TimeUnit.SECONDS);
        // Starts the first idle countdown toward the black screen.
        scheduleBlackScreen();
    }

    public void findViews() {
        remoteVideoView = findViewById(R.id.remoteVideoView);
        localVideoView = findViewById(R.id.localVideoView);
        resultView = findViewById(R.id.resultView);
        qrCodeImage = findViewById(R.id.iv_img_qrcode);
        blackScreenView = findViewById(R.id.iv_black_screen);
        rightMenu = findViewById(R.id.rlMenu);
        leftMenu = findViewById(R.id.rlMenu2);
        bottomMenu = findViewById(R.id.ll_btn_bottom);
        takePhotoButton = findViewById(R.id.iv_take_photo);
        recordVideoButton = findViewById(R.id.iv_record_video);
        stopRecordButton = findViewById(R.id.iv_stop_recording);
        continueRecordButton = findViewById(R.id.iv_continue_to_record);
        pauseButton = findViewById(R.id.iv_pause);
        rotateButton = findViewById(R.id.iv_exchange);
        switchRemoteCameraButton = findViewById(R.id.iv_switch_remote_camera);
        flashLightButton = findViewById(R.id.iv_flash_light);
        qrCodeButton = findViewById(R.id.iv_qr_code);
        lockScreenButton = findViewById(R.id.iv_lock_screen);
        orientationButton = findViewById(R.id.iv_Landscape_portrait);
        muteButton = findViewById(R.id.iv_mute);
        microMuteButton = findViewById(R.id.iv_micro_mute);
        callButton = findViewById(R.id.iv_call);
        talkHangupButton = findViewById(R.id.iv_call_hangup);
        hangUpButton = findViewById(R.id.iv_hang_up);
        playButton = findViewById(R.id.iv_play);
        connectionStateText = findViewById(R.id.tvConnStatus);
        callStatusText = findViewById(R.id.tv_voice_calling);
        noticeText = findViewById(R.id.tvNote);
        statusText = findViewById(R.id.tvTurnNote);
        lightWarningText = findViewById(R.id.tvLight);
        aiDetectingText = findViewById(R.id.tvAIDetecting);
        recordingTimeView = findViewById(R.id.tvNode);
        resolution0Text = findViewById(R.id.tvResolution0);
        resolution1Text = findViewById(R.id.tvResolution1);
        // Ids and field names differ: resolution2Text is tvResolution4, resolution4Text is
        // tvResolution5 and resolution5Text is tvResolution6.
        resolution2Text = findViewById(R.id.tvResolution4);
        resolution4Text = findViewById(R.id.tvResolution5);
        resolution5Text = findViewById(R.id.tvResolution6);
    }

    /** Extras as MainActivity, SaveDeviceTopicCallback and UiTask case 3 put them. */
    public void readIntent(Intent intent) {
        // valueOr treats a missing and an empty extra alike, so the room falls back to this
        // phone's own uni_room preference.
        roomKey = valueOr(intent.getStringExtra("room_key"), preferences.getString(getString(R.string.uni_room), ""));
        buttonKey = valueOr(intent.getStringExtra("button_key"), getString(R.string.camera));
        receiveOnly = buttonKey.equals(getString(R.string.monitor));
        isInitiator = !receiveOnly;
        // The monitor is the caller and the camera is the host, the side that makes the offer.
        isCaller = receiveOnly;
        isHost = isInitiator;
        toSendOffer = intent.getBooleanExtra("to_send_offer", false);
        iceServerType = valueOr(intent.getStringExtra("ice_server_type"), "turn");
        connectType = iceServerType;
        checkDiskSpace = intent.getBooleanExtra("check_disk_space", false);
        iceServersString = valueOr(intent.getStringExtra("ice_servers_string"), "");
        // An empty ICE string is replaced by JSON with an empty iceServers list, so the parser
        // always gets a JSON object.
        parsedIceServers = CommonUtils.parseIceServers(iceServersString.equals("") ? "{\"iceServers\":[]}" : iceServersString, iceServerType);
        enableRecordVideo = intent.getBooleanExtra("enable_record_video", false);
        twoWayMonitor = intent.getBooleanExtra("auth_monitor_two_way_video", false);
        monitorAiDetect = intent.getBooleanExtra("auth_monitor_ai_detect", false);
        callMode = valueOr(intent.getStringExtra("alauth"), "");
        userFeatures = callMode;
        useEncode = intent.getBooleanExtra("use_encode", false);
        isLocalSwitched = intent.getBooleanExtra("enable_send_sms", false);
        functionMode = buttonKey;
        recordButtonText = buttonKey;
        // The right the server must grant: remote-monitor for the monitor, dashcam-record for
        // record mode, and empty for plain camera mode.
        if (receiveOnly) {
            callId = "remote-monitor";
        } else if (buttonKey.equals(getString(R.string.record))) {
            callId = "dashcam-record";
        }
        // For example, a monitor whose rights text contains remote-monitor may record even with
        // enable_record_video false; a camera needs dashcam-record or that extra.
        canRecord = enableRecordVideo || callMode.contains(receiveOnly ? "remote-monitor" : "dashcam-record");

        // The room key doubles as the MQTT topic (roomCode), the message target and the remote
        // device id.
        roomCode = roomKey;
        targetId = roomKey;
        mobileNumber = preferences.getString(getString(R.string.mobile_number), "");
        remoteDeviceId = roomKey;
        localDeviceId = preferences.getString(getString(R.string.uni_room), "");
        encode = prefs.getString(getString(R.string.key_video_encode), getString(R.string.default_encode));
        // parseInt falls back to 30 when the preference is not a number.
        frameRate = parseInt(prefs.getString(getString(R.string.key_video_frame_rate), getString(R.string.default_video_frame_rate)), 30);
        delayToBlackScreen = parseInt(prefs.getString(getString(R.string.key_delay_to_black_screen_time),
                getString(R.string.default_delay_to_black_screen_time)), 60);

        String resolution = valueOr(intent.getStringExtra("resolution"),
                prefs.getString(getString(R.string.key_video_resolution), getString(R.string.default_video_resolution)));
        // Only "W x H" with spaces around the x is accepted; "1280x720", for example, becomes 1280
        // x 720.
        if (!resolution.contains(" x ")) {
            resolution = "1280 x 720";
        }
        setResolution(resolution);
        savedResolution = resolution;
        resolutionSetting = resolution;

        if (receiveOnly) {
            // Only the monitor reads this preference; startLocalPreview later compares the text
            // form with "false" and "true".
            onlyVoiceCall = prefs.getBoolean(getString(R.string.enable_monitor_two_way_voice_call), false);
            onlyVoiceCallText = String.valueOf(onlyVoiceCall);
        }
        // If building the JSON fails, the QR code carries only the room key.
        try {
            JSONObject qr = new JSONObject();
            qr.put("username", preferences.getString(getString(R.string.key_username), ""));
            qr.put("password", preferences.getString(getString(R.string.key_password), ""));
            qr.put("topicid", roomKey);
            qrContent = qr.toString();
        } catch (Exception e) {
            qrContent = roomKey;
        }
    }

    public void setListeners() {
        flashLightButton.setOnClickListener(new CallClickListener(this, 0));
        resolution0Text.setOnClickListener(new CallClickListener(this, 1));
        resolution1Text.setOnClickListener(new CallClickListener(this, 2));
        resolution2Text.setOnClickListener(new CallClickListener(this, 3));
        resolution4Text.setOnClickListener(new CallClickListener(this, 4));
        resolution5Text.setOnClickListener(new CallClickListener(this, 6));
        localVideoView.setOnClickListener(new CallClickListener(this, 7));
        talkHangupButton.setOnClickListener(new CallClickListener(this, 8));
        hangUpButton.setOnClickListener(new CallClickListener(this, 9));
        recordVideoButton.setOnClickListener(new CallClickListener(this, 10));
        playButton.setOnClickListener(new CallClickListener(this, 11));
        // The play and continue buttons share case 11.
        continueRecordButton.setOnClickListener(new CallClickListener(this, 11));
        stopRecordButton.setOnClickListener(new CallClickListener(this, 12));
        remoteVideoView.setOnClickListener(new CallClickListener(this, 13));
        callButton.setOnClickListener(new CallClickListener(this, 14));
        muteButton.setOnClickListener(new CallClickListener(this, 15));
        microMuteButton.setOnClickListener(new CallClickListener(this, 17));
        takePhotoButton.setOnClickListener(new CallClickListener(this, 18));
        pauseButton.setOnClickListener(new CallClickListener(this, 19));
        qrCodeButton.setOnClickListener(new CallClickListener(this, 20));
        rotateButton.setOnClickListener(new CallClickListener(this, 21));
        switchRemoteCameraButton.setOnClickListener(new CallClickListener(this, 22));
        blackScreenView.setOnTouchListener(new SwipeTouchListener(this, 0));
        // The lock button blanks the screen at once instead of waiting for the idle timer.
        lockScreenButton.setOnClickListener(v -> pauseVideo());
        // Flips between landscape and portrait; any other current orientation, unspecified for
        // example, goes to landscape.
        orientationButton.setOnClickListener(v -> setRequestedOrientation(
                getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        // Only the monitor can switch the camera of the other side.
        if (!receiveOnly) {
            switchRemoteCameraButton.setVisibility(View.GONE);
        }
    }

    public void createFactory() {
        // Made before initialize; renderers and the capture helper depend on it.
        eglBase = EglBase.create();
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(getApplicationContext())
                .createInitializationOptions());
        // The audio device module carries this screen's sample, error and state callbacks; the
        // factory below is built on it, and releaseResources frees the factory first.
        audioDeviceModule = JavaAudioDeviceModule.builder(getApplicationContext())
                .setSamplesReadyCallback(new AudioSamplesCallback(this))
                .setAudioRecordErrorCallback(new AudioRecordErrorHandler(this))
                .setAudioTrackErrorCallback(new AudioTrackErrorHandler(this))
                .setAudioRecordStateCallback(new AudioRecordStateLogger())
                .setAudioTrackStateCallback(new AudioTrackStateLogger())
                .createAudioDeviceModule();
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setAudioDeviceModule(audioDeviceModule)
                .createPeerConnectionFactory();
    }

    public void createDetector() {
        // Catches Throwable, so an Error thrown while building the detector also leaves aiDetector
        // null and the call goes on without detection.
        try {
            aiDetector = new AiDetector(this, resultView, this);
        } catch (Throwable e) {
            Logger2.logException("CallActivity", "AI detector not available: " + e.getMessage(), e, this);
            aiDetector = null;
        }
    }

    //region media
    /**
     * A camera capturer for the configured side (front or back). The monitor has one only while
     * it sends its own video to the camera side.
     */
    public VideoCapturer createVideoCapturer() {
        if (receiveOnly && !videoEnabled) {
            return null;
        }
        // Each side has its own front-camera preference key, and both default to the back camera.
        boolean front = prefs.getBoolean(getString(receiveOnly ? R.string.enable_monitor_use_front : R.string.enable_camera_use_front), false);
        Camera2Enumerator enumerator = new Camera2Enumerator(this);
        String[] names = enumerator.getDeviceNames();
        // Takes the first camera whose facing matches; for example, with front wanted on a phone
        // that has only back cameras, names[0] is used instead.
        for (String name : names) {
            if (front == enumerator.isFrontFacing(name)) {
                return enumerator.createCapturer(name, null);
            }
        }
        if (names.length > 0) {
            return enumerator.createCapturer(names[0], null);
        }
        Logger2.logInfo("CallActivity", "no camera to capture");
        return null;
    }

    /**
     * Creates the microphone track and, while there is a capturer, the camera track, shows the
     * camera in sink and adds both to the peer connection (when there is one).
     */
    public void attachLocalTracks(VideoSink sink, EglBase egl) {
        // After releaseResources the factory is null, so nothing is created.
        if (peerConnectionFactory == null) {
            return;
        }
        if (captureParams != null) {
            setupMediaConstraints();
        }
        // Each step runs only when its object is missing, so a call made before the peer
        // connection exists creates tracks, and a later call only adds the senders.
        if (audioTrack == null) {
            audioSource = peerConnectionFactory.createAudioSource(audioConstraints != null ? audioConstraints : new MediaConstraints());
            audioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
            // A track created while micMuted is true starts disabled.
            audioTrack.setEnabled(!micMuted);
        }
        // resetSession and releaseConnection clear the senders, so a new peer connection gets the
        // tracks again.
        if (peerConnection != null && audioSender == null) {
            audioSender = peerConnection.addTrack(audioTrack, Collections.singletonList("ARDAMS"));
        }
        if (videoCapturer != null && videoTrack == null) {
            surfaceHelper = SurfaceTextureHelper.create("CaptureThread", egl.getEglBaseContext());
            videoSource = peerConnectionFactory.createVideoSource(false);
            videoCapturer.initialize(surfaceHelper, getApplicationContext(), videoSource.getCapturerObserver());
            // Uses the size and frame rate set by setResolution and readIntent.
            videoCapturer.startCapture(videoWidth, videoHeight, frameRate);
            captureStopped = false;
            videoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
            videoTrack.setEnabled(true);
            videoTrack.addSink(sink);
            if (isInitiator && aiDetector != null) {
                videoTrack.addSink(aiDetector); // the camera's AI detector watches what it films
            }
            // A recording that began before this track existed picks up the new track's frames
            // too.
            if (activeRecorder != null && isRecordingStarted) {
                videoTrack.addSink(activeRecorder);
            }
            isPreviewing = true;
            isLocalStarted = true;
        }
        if (peerConnection != null && videoTrack != null && videoSender == null) {
            videoSender = peerConnection.addTrack(videoTrack, Collections.singletonList("ARDAMS"));
        }
    }

    public void startLocalPreview() {
        // Only the text "false" creates a capturer; "true" or an empty value leaves a voice-only
        // preview.
        if (videoCapturer == null && onlyVoiceCallText.equals("false")) {
            videoCapturer = createVideoCapturer();
        }
        if (captureParams == null) { // as CallConnectTask sets them for a call, so the camera can be switched before one
            setCaptureParams(!onlyVoiceCallText.equals("true"), videoWidth, videoHeight, encode, frameRate);
        }
        attachLocalTracks(localRenderer, eglBase);
        // The monitor shows its small local view only when it really has a camera track.
        if (!isInitiator && videoTrack != null) {
            localVideoView.setVisibility(View.VISIBLE);
        }
    }

    /** swapped: the local video is shown full screen and the remote one small. */
    public void swapFeeds(boolean swapped) {
        feedsSwapped = swapped;
        // Only the proxies' targets change; the tracks keep feeding the same two proxy sinks.
        localRendererSink.setTarget(swapped ? remoteVideoView : localVideoView);
        remoteRendererSink.setTarget(swapped ? localVideoView : remoteVideoView);
        remoteVideoView.setMirror(false);
        localVideoView.setMirror(false);
    }

    public void toggleFlashLight() {
        // The monitor cannot reach the camera's flash directly, so it sends switch_flash_light to
        // the room, and only while the peer is connected.
        if (receiveOnly) {
            if (isPeerConnected) {
                sendMessage(jsonWithType("switch_flash_light").toString(), roomCode);
            } else {
                CommonUtils.showToast(this, "连接处于断开状态！");
            }
        } else if (videoCapturer != null) {
            // Odd counts open the flash and even counts close it: the first press makes 1 and
            // opens, the second makes 2 and closes.
            if (++flashToggleCount % 2 == 0) {
                videoCapturer.CloseFlashLight();
            } else {
                videoCapturer.OpenFlashLight();
            }
        }
        hideMenu();
    }

    public void setResolution(String resolution) {
        // "640 x 480" gives 640 and 480; "1920" alone gives 1920 and the height fallback 720;
        // resolutionText is rebuilt from the parsed numbers.
        String[] parts = resolution.split(" x ");
        videoWidth = parseInt(parts[0], 1280);
        videoHeight = parts.length > 1 ? parseInt(parts[1], 720) : 720;
        resolutionText = videoWidth + " x " + videoHeight;
    }

    /**
     * The monitor restarts the call at the new size after the server's auth check
     * (CallAuthCallback mode 0 keeps it only with the remote-monitor right); the camera changes
     * its capture size at once.
     */
    public void onResolutionSelected(String resolution) {
        // Picking the size already in use does nothing.
        if (resolution.equals(resolutionText)) {
            return;
        }
        if (receiveOnly) {
            savedResolution = resolution;
            // A copy of the current intent, retargeted at this screen, is handed to
            // CallAuthCallback to reopen the call.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, CallActivity.class);
            HashMap<String, String> params = new HashMap<>();
            params.put("mobilenumber", preferences.getString(getString(R.string.mobile_number), ""));
            params.put("wxunionid", preferences.getString(getString(R.string.webchat_unionid), ""));
            String url = getString(R.string.queryuserauth);
            // The current call is torn down before the rights query is sent.
            releaseResources();
            callExecutor.execute(() -> com.bumptech.glide.HttpHelper.post(url, params, new CallAuthCallback(this, new ArrayList(), intent, 0)));
            return;
        }
        setResolution(resolution);
        resolutionSetting = resolutionText;
        highlightResolution(resolutionText);
        if (videoCapturer != null) {
            // stopCapture can block and throws InterruptedException, so the restart runs on
            // callExecutor; a failure is only logged.
            callExecutor.execute(() -> {
                try {
                    videoCapturer.stopCapture();
                    videoCapturer.startCapture(videoWidth, videoHeight, frameRate);
                } catch (Exception e) {
                    Logger2.logException("CallActivity", e.getMessage(), e, this);
                }
            });
        }
    }

    public void highlightResolution(String resolution) {
        TextView[] views = {resolution0Text, resolution1Text, resolution2Text, resolution4Text, resolution5Text};
        String[] values = {"320 x 240", "640 x 480", "1280 x 720", "1920 x 1080", "3840 x 2160"};
        for (int i = 0; i < views.length; i++) {
            // Only an exact text match turns yellow; "800 x 600", for example, leaves every label
            // white.
            views[i].setTextColor(values[i].equals(resolution) ? Color.YELLOW : Color.WHITE);
        }
    }

    public void hideMenu() {
        rightMenu.setVisibility(View.INVISIBLE);
        leftMenu.setVisibility(View.INVISIBLE);
    }

    public void hideControls() {
        hideMenu();
        // Also hides the bottom bar, which hideMenu leaves alone.
        bottomMenu.setVisibility(View.INVISIBLE);
    }

    public void onMenuClicked() {
        // Both side menus follow the right menu's state, while the bottom bar is shown on every
        // click.
        boolean show = rightMenu.getVisibility() != View.VISIBLE;
        rightMenu.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        leftMenu.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        bottomMenu.setVisibility(View.VISIBLE);
        // Any menu click counts as activity and restarts the idle countdown.
        scheduleBlackScreen();
    }

    /** Black screen: the views stop drawing and a black cover takes the taps (two taps unlock). */
    public void pauseVideo() {
        isBlackScreen = true;
        // SurfaceViewRenderer.pauseVideo stops drawing frames; handleScreenTap resumes it with
        // setFpsReduction.
        remoteVideoView.pauseVideo();
        localVideoView.pauseVideo();
        hideControls();
        blackScreenView.setVisibility(View.VISIBLE);
    }

    /** Starts the idle time after which the controls hide and the screen goes black. */
    public void scheduleBlackScreen() {
        // startTime and noOperation mark the latest activity; case 14 runs delayToBlackScreen
        // seconds later on the UI thread.
        startTime = SystemClock.elapsedRealtime();
        noOperation = false;
        callExecutor.schedule(() -> runOnUiThread(new CallUiUpdateTask(this, 14)), delayToBlackScreen, TimeUnit.SECONDS);
    }

    public boolean handleScreenTap() {
        if (!isBlackScreen) {
            // Returning false lets a tap on the lit screen be handled as usual.
            return false;
        }
        unlockTapCount++;
        // The first tap starts a 2-second timer (TimerDispatchTask case 0); a second tap unlocks,
        // for example taps at 0 s and 1 s.
        if (unlockTapCount == 1) {
            com.bumptech.glide.AppHelper.unlockTimer = new Timer();
            com.bumptech.glide.AppHelper.unlockTimer.schedule(new TimerDispatchTask(this, 0), 2000);
            return true;
        }
        unlockTapCount = 0;
        if (com.bumptech.glide.AppHelper.unlockTimer != null) {
            com.bumptech.glide.AppHelper.unlockTimer.cancel();
            com.bumptech.glide.AppHelper.unlockTimer = null;
        }
        isBlackScreen = false;
        blackScreenView.setVisibility(View.GONE);
        // Raises the frame cap that pauseVideo set to zero, so drawing resumes at up to 30 frames
        // per second.
        remoteVideoView.setFpsReduction(30.f);
        localVideoView.setFpsReduction(30.f);
        onMenuClicked();
        return true;
    }

    /** Mutes the phone's call volume, or gives back the volume it had. */
    public void adjustVolume(int volume) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A toggle: volume is used only when muting, and unmuting restores savedVolume. For
        // example, with volume 0 a call volume of 5 is saved and muted, and the next call puts 5
        // back.
        if (speakerMuted) {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            speakerMuted = false;
        } else {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            speakerMuted = true;
        }
    }

    public void updateMuteIcon() {
        muteButton.setImageResource(speakerMuted ? R.drawable.mute_with_bg : R.drawable.volume_with_bg);
    }

    public boolean lacksRecordAudioPermission() {
        // True when RECORD_AUDIO has not been granted.
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    /** Saves a snapshot as JPEG in <storage root><save path>photo/. */
    public void saveBitmap(Bitmap bitmap, boolean notify) {
        String dir = CommonUtils.getStorageRootPath(this)
                + prefs.getString(getString(R.string.save_media_path), getString(R.string.default_save_media_path)) + "photo/";
        new File(dir).mkdirs();
        // Named to the second, so two snapshots within the same second get the same file name.
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        // try-with-resources closes the stream after compressing, even on failure; JPEG quality is
        // 90.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (notify) {
                CommonUtils.showToast(this, getString(R.string.the_photo_captured) + file.getAbsolutePath());
            }
        } catch (IOException e) {
            Logger2.logException("CallActivity", e.getMessage(), e, this);
            CommonUtils.showToast(this, getString(R.string.take_a_photo_failed_from_remote_video));
        }
    }
    //endregion

    //region recording
    /** The camera records what it films; the monitor what it receives. */
    public VideoTrack recordedTrack() {
        return receiveOnly ? remoteVideoTrack : videoTrack;
    }

    public void startLocalRecording() {
        // Without a track to record, the record button is shown again and nothing starts.
        if (recordedTrack() == null) {
            CommonUtils.showToast(this, getString(R.string.no_video_source_to_record));
            recordVideoButton.setVisibility(View.VISIBLE);
            return;
        }
        // The root comes from the sdcard preference, or the storage root when it is unset,
        // followed by the save path.
        recordingDir = prefs.getString(getString(R.string.sdcard_root_directory), CommonUtils.getStorageRootPath(this))
                + prefs.getString(getString(R.string.save_media_path), getString(R.string.default_save_media_path));
        new File(recordingDir).mkdirs();
        recordingPath = CommonUtils.createRecordingPath(recordingDir);
        startRecordTimer(recordingPath);
        int minutes = parseInt(prefs.getString(getString(R.string.record_video_minutes), getString(R.string.default_record_video_minutes)), 10);
        // Segment end time: with minutes 10, split is 600 seconds from now.
        Calendar split = Calendar.getInstance();
        split.add(Calendar.SECOND, minutes * 60);
        boolean withSound = prefs.getBoolean(getString(R.string.enable_record_sound), true);
        videoRecorder = new VideoRecorder(this, minutes, split.getTime(), eglBase.getEglBaseContext(), withSound, false, false);
        // activeRecorder and the static flag are set before the sink is added, so a track rebuilt
        // by attachLocalTracks also feeds this recorder.
        activeRecorder = videoRecorder;
        isRecordingStarted = true;
        isRecording = true;
        recordedTrack().addSink(videoRecorder);
        stopRecordButton.setVisibility(View.VISIBLE);
    }

    public void startRecordTimer(String path) {
        recordPath = path;
        recordFilePath = path;
        recordStartTime = SystemClock.elapsedRealtime();
        // Posted to the UI thread, so the text update is safe whichever thread calls this method.
        runOnUiThread(() -> {
            recordingTimeView.setVisibility(View.VISIBLE);
            recordingTimeView.setText(getString(R.string.recording) + " " + new File(path).getName());
        });
    }

    public void addRecordedVideo(Date time, String path) {
        // Appending keeps the oldest segment at index 0, which trimOldRecordings removes first.
        savedRecordings.add(path);
        recordFilePath = path;
    }

    /** Loop recording: keeps the segments of the last key_loop_record_video_time hours. */
    public void trimOldRecordings(List<String> recordings) {
        int hours = parseInt(prefs.getString(getString(R.string.key_loop_record_video_time), getString(R.string.default_loop_record_video_time)), 24);
        // Minutes are clamped to at least 1, so a "0" preference cannot divide by zero.
        int minutes = Math.max(1, parseInt(prefs.getString(getString(R.string.record_video_minutes), getString(R.string.default_record_video_minutes)), 10));
        // For example, 24 hours of 10-minute segments keeps 144; with 150 paths the first 6 files
        // are deleted.
        int keep = Math.max(1, hours * 60 / minutes);
        while (recordings.size() > keep) {
            new File(recordings.remove(0)).delete();
        }
    }

    public void stopRecordingFromKey() {
        // The field is cleared first, so a second call returns at once and the recorder is stopped
        // only once.
        VideoRecorder recorder = videoRecorder;
        if (recorder == null) {
            return;
        }
        videoRecorder = null;
        isRecordingStarted = false;
        isRecording = false;
        if (recordedTrack() != null) {
            // The sink is removed before stopping, so no frame reaches a recorder that is closing.
            recordedTrack().removeSink(recorder);
        }
        stopRecordButton.setVisibility(View.GONE);
        recordVideoButton.setVisibility(View.VISIBLE);
        // stopRecording runs on callExecutor; activeRecorder is cleared only after it returns, and
        // then case 9 updates the UI.
        callExecutor.execute(() -> {
            recorder.stopRecording();
            activeRecorder = null;
            runOnUiThread(new CallUiUpdateTask(this, 9));
        });
    }
    //endregion

    //region BaseMedia hooks
    /** The MQTT client is (re)connected: subscribe the room topic (and ask for the call) now. */
    @Override
    public void onClientReady() {
        // The same subscribe task onCreate runs, repeated here after every client reconnect.
        callExecutor.execute(new CallActionTask(this, 1));
    }

    /** Camera side, after "turnconnect" (and after "bye" with a detector): a fresh peer connection. */
    @Override
    public void resetSession(boolean afterBye) {
        isPeerConnected = false;
        isConnected = false;
        // Clearing the senders lets attachLocalTracks add the existing tracks to the fresh peer
        // connection.
        audioSender = null;
        videoSender = null;
        runOnUiThread(new CallUiUpdateTask(this, 7));
        runOnUiThread(new CallConnectTask(this, aiDetector != null, 1));
    }

    @Override
    public void endCall() throws InterruptedException {
        inCall = false;
        isInCall = false;
    }

    @Override
    public void onConnected() {
        isConnected = true;
        isInCall = true;
        inCall = true;
        // startTime marks the connection moment for call-time display.
        startTime = SystemClock.elapsedRealtime();
    }

    /** Runs on the UI thread once the peer connection is CONNECTED (MediaRestartTask). */
    @Override
    public void onStatusUpdate() {
        // Runs the tasks directly, since this hook is already on the UI thread.
        new CallUiUpdateTask(this, 8).run();
        new CallUiUpdateTask(this, 18).run();
    }

    @Override
    public void handleDisconnect() throws InterruptedException {
        isPeerConnected = false;
        isInCall = false;
        runOnUiThread(new CallUiUpdateTask(this, 5));
    }

    @Override
    public void onCallEnded() {
        isPeerConnected = false;
        isConnected = false;
        isInCall = false;
        runOnUiThread(new CallUiUpdateTask(this, 7));
    }

    @Override
    public void onByeReceived() {
        runOnUiThread(new CallUiUpdateTask(this, 7));
    }

    @Override
    public void onVideoEnabled() {
        runOnUiThread(new CallUiUpdateTask(this, 4));
    }

    @Override
    public void onVideoDisabled() {
        runOnUiThread(new CallUiUpdateTask(this, 3));
    }

    /** The other side asks for a talk: ring and vibrate for up to 40 seconds. */
    @Override
    public void onCallRequested() {
        runOnUiThread(() -> {
            // Forty seconds are counted by CallCountdownTask, which fires at once and then every
            // second on a daemon Timer.
            isRinging = true;
            isStreaming = true;
            talkHangupButton.setVisibility(View.VISIBLE);
            if (callTonePlayer != null) {
                callTonePlayer.play();
            }
            if (vibrator != null) {
                // Pattern 0, 1000, 1000 with repeat index 0: one second on, one second off, until
                // cancel is called.
                vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
            }
            countdownSeconds = 40;
            countdownTimer = new Timer(true);
            countdownTimer.schedule(new CallCountdownTask(this, "对方请求通话，"), 0, 1000);
        });
    }

    @Override
    public void onHangupRequested() {
        // Reset at once, not in the posted runnable, so the countdown is marked over right away.
        countdownSeconds = -1;
        runOnUiThread(() -> {
            isStreaming = false;
            if (vibrator != null) {
                vibrator.cancel();
            }
            callStatusText.setText("");
            callStatusText.setVisibility(View.INVISIBLE);
        });
        runOnUiThread(new CallUiUpdateTask(this, 17));
    }

    /** AI results from the detector: boxes on the result view, and the alarm when a person is seen. */
    @Override
    public void onDetectionResults(ArrayList list) {
        boolean person = false;
        for (Object item : list) {
            // Class index 0 counts as a person; for example, two results with one of class 0 shows
            // "AI: 2" and raises the alarm.
            if (item instanceof DetectionResult && ((DetectionResult) item).classIndex == 0) {
                person = true;
            }
        }
        // The person check runs on the caller's thread before posting, and the posted runnable
        // only reads the final value.
        final boolean alarm = person;
        runOnUiThread(() -> {
            resultView.setResults(list);
            resultView.invalidate();
            aiDetectingText.setText(list.isEmpty() ? "" : "AI: " + list.size());
            if (alarm) {
                new CallConnectTask(this, true, 2).run();
            }
        });
    }
    //endregion

    //region release
    /** Ends the call: tells the other side ("bye") when asked, and frees the peer connection and capture. */
    public void releaseConnection(boolean sendBye) throws InterruptedException, MqttException {
        // The bye goes out before anything is freed, and only when there is a room to send it to.
        if (sendBye && !roomCode.equals("")) {
            sendMessage(jsonWithType("bye").toString(), roomCode);
        }
        isPeerConnected = false;
        isConnected = false;
        isInCall = false;
        // Freed in dependency order: the connection that uses the tracks first, then the capturer,
        // video track, video source, capture helper and audio.
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        audioSender = null;
        videoSender = null;
        if (videoCapturer != null) {
            videoCapturer.stopCapture();
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoTrack != null) {
            videoTrack.dispose();
            videoTrack = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceHelper != null) {
            surfaceHelper.stopListening();
            surfaceHelper.dispose();
            surfaceHelper = null;
        }
        if (audioTrack != null) {
            audioTrack.dispose();
            audioTrack = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
    }

    /** Everything the screen holds: the call, recording, timers, sounds, audio routing and renderers. */
    public void releaseResources() {
        if (isCallClosed) {
            return;
        }
        isCallClosed = true;
        // cancel(false) lets a tick that is already running finish.
        if (connectFuture != null) {
            connectFuture.cancel(false);
        }
        if (uiFuture != null) {
            uiFuture.cancel(false);
        }
        // Stops recording before releaseConnection, so the recorder leaves the track before that
        // track is disposed.
        stopRecordingFromKey();
        countdownSeconds = -1;
        try {
            releaseConnection(true);
        } catch (InterruptedException | MqttException e) {
            Logger2.logException("CallActivity", e.getMessage(), e, this);
        }
        if (receiveOnly) {
            // The monitor leaves the camera's topic; the camera keeps its own.
            EventBus.getDefault().post(new CallStateEvent(clientId, targetId));
        }
        // callTonePlayer is the same object as ringtone, so both are covered here.
        for (Ringtone player : new Ringtone[]{ringtone, alarmPlayer}) {
            if (player != null) {
                player.stop();
            }
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (audioManagerHelper != null) {
            audioManagerHelper.stop();
        }
        // Renderers are released only after the tracks that fed them are gone.
        remoteVideoView.release();
        localVideoView.release();
        // The factory is disposed after every track and source built from it, and before the audio
        // module it was given.
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
        if (audioDeviceModule != null) {
            audioDeviceModule.release();
            audioDeviceModule = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either sensor type is skipped when the phone lacks it.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // One call removes this listener from every sensor registered in onResume.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        // Does nothing if a resolution change already ran the teardown.
        releaseResources();
        // Cleared only when it still points here, so a newer screen's reference is kept.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
    //endregion

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event is handled on callExecutor by TaskRunnable case 10, off the main thread.
        callExecutor.execute(new TaskRunnable(10, this, event));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static String valueOr(String value, String fallback) {
        // A null or empty value gives the fallback; for example, an empty extra room key yields
        // the saved room.
        return value == null || value.equals("") ? fallback : value;
    }

    public static int parseInt(String value, int fallback) {
        try {
            // Trims first, so " 25 " gives 25; a null or non-numeric value lands in the catch and
            // returns the fallback.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}

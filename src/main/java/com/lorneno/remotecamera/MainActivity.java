/*
 * Ties the main screen to the MQTT, heartbeat and HTTP background work, keeping its state in
 * public fields that the listener and task classes read and write. onCreate loads the stored
 * devices, appends the two add rows, and starts the MQTT client, heartbeat subscriber and status
 * polling only when at least one device exists. Opening the camera runs permissions, then
 * openCamera, MainActivityTask, checkMediaAuth and buildCallIntent, with network calls on the
 * shared executor. Adding a device runs a scan, applyScanResult, saveDeviceTopic and its callback,
 * then refreshDevices. roomList and onlineTopics are changed only inside UI-thread code.
 */
package com.lorneno.remotecamera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.HttpHelper;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.lorneno.remotecamera.mqtt.PahoMqttService;
import com.lorneno.remotecamera.mqtt.UserCredentials;
import com.lorneno.remotecamera.mqtt.heartbeat.HeartbeatPublishService;
import com.lorneno.remotecamera.mqtt.heartbeat.HeartbeatSubscribeService;
import com.lorneno.remotecamera.qrcode.SmallCaptureActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback2.MultiCallback;
import app.callbacks2.AddTimeComparator;
import app.callbacks2.AuthCheckClickListener;
import app.callbacks2.AutoStartClickListener;
import app.callbacks2.CameraOpenCountdown;
import app.callbacks2.ChoiceDialogListener;
import app.callbacks2.MainActivityTask;
import app.callbacks2.MainBottomNavListener;
import app.callbacks2.MainClickListener;
import app.callbacks2.MainDrawerItemListener;
import app.callbacks2.MainDrawerListener;
import app.callbacks2.MainMenuItemClickListener;
import app.callbacks2.MultiViewAdapter;
import app.callbacks2.PermissionDialogListener;
import app.callbacks2.QueryTask;
import app.callbacks2.RoomNameSaveListener;
import app.callbacks2.SaveDeviceTopicCallback;
import app.callbacks2.ScanResultCallback;
import app.callbacks2.TimerDispatchTask;
import app.media.CommonUtils;
import event.ConfigEvent;
import event.PublishEvent;
import logging.Logger2;

/**
 * The main screen: the usage (camera, monitor or dashcam) chosen in the bottom bar, the device list
 * of the monitor (pref key_room_list), the open-camera button with its auto-open countdown, the
 * drawer, and the background queries and ads. The listeners in app.callbacks2 do the work; this
 * class holds the views and the state they read and write.
 */
public class MainActivity extends BaseActivity {
    public final Context context = this;
    public final Logger2 logger = Logger2.getInstance();
    /** The devices (newest first), then the two "add a phone" rows, whose topicid is "". */
    public final List<Map<String, Object>> roomList = new ArrayList<>();
    /** The user's rights (authids of queryuserauth), e.g. remote-monitor, dashcam-record, send-sms. */
    public ArrayList<String> authIds = new ArrayList<>();
    /**
     * One background thread runs pollDeviceStatus; onDestroy shuts it down.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Stays null when onCreate finds no stored device, because polling is then never scheduled.
     */
    public Future pollFuture;
    public MultiViewAdapter adapter;
    public DrawerLayout drawerLayout;
    public CheckBox aiDetectCheckBox, monitorAiCheckBox, sendVideoCheckBox, voiceCallCheckBox, autoOpenCheckBox;
    public Button openCameraButton;
    public TextView marqueeView;
    public View hintView;
    public FrameLayout expressContainer;
    public AlertDialog dialog;
    public int selectedIndex = -1;
    public CountDownTimer countDownTimer;
    public TTAdNative adNative;
    public TTNativeExpressAd expressAd;
    public long renderStartTime;
    public boolean bannerEnabled = true, bannerRequested, bannerRetry, downloadActiveShown;
    public boolean noNotice, noticeRead, noticeTitleEmpty, ggStatus, readyToStart, monitorAiDetect, useEncode;
    /** mode is the current usage label (R.string.camera, monitor or record). */
    public String mode = "", mobileNumber = "", topicList = "", accountJson = "", scanResult = "", roomKey = "";
    public String encode = "", maxResolution = "", vipMaxResolution = "", currentVersion = "";
    public String iceServersString = "", cameraResolution = "1280 x 720", safeResolution = "1280 x 720";
    public String defaultMediaPath = "", savePath = "";
    private TextView usageText, statusText;
    /**
     * Topics of cameras that answered a probe since the last poll; filled by onMessage and emptied
     * by pollDeviceStatus, both on the UI thread.
     */
    private final Set<String> onlineTopics = new HashSet<>();
    private ActivityResultLauncher<ScanOptions> scanLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mobileNumber = preferences.getString(getString(R.string.mobile_number), "");
        defaultMediaPath = getString(R.string.default_save_media_path);
        // The scan launcher has to be registered here, before the activity reaches STARTED, or
        // registerForActivityResult throws; the camera-permission result for request 100 launches
        // it later.
        scanLauncher = registerForActivityResult(new ScanContract(), new ScanResultCallback(this));
        drawerLayout = findViewById(R.id.drawer_layout_left_menu);
        aiDetectCheckBox = findViewById(R.id.switchAIDetect);
        monitorAiCheckBox = findViewById(R.id.switchMonitorAIDetect);
        sendVideoCheckBox = findViewById(R.id.cbMonitorTwowayVideo);
        voiceCallCheckBox = findViewById(R.id.cbMonitorTwowayVoice);
        autoOpenCheckBox = findViewById(R.id.switchDelayOpen);
        openCameraButton = findViewById(R.id.btnCamera);
        marqueeView = findViewById(R.id.txtNotice);
        hintView = findViewById(R.id.ll_text);
        expressContainer = findViewById(R.id.express_container);
        usageText = findViewById(R.id.txtUsage);
        statusText = findViewById(R.id.tvConnStatus);
        drawerLayout.addDrawerListener(new MainDrawerListener(this));
        ((NavigationView) findViewById(R.id.nv_left_menu_items))
                .setNavigationItemSelectedListener(new MainDrawerItemListener(this));
        ((BottomNavigationView) findViewById(R.id.NewBottomNavMenu)).setOnItemSelectedListener(new MainBottomNavListener(this));
        // The position of each id is passed to MainClickListener as its action number, so
        // reordering this array changes what each view does when tapped.
        int[] views = {R.id.switchAIDetect, R.id.ivNoteHelp, R.id.switchMonitorAIDetect, R.id.switchDelayOpen,
                R.id.ivAutoStart, R.id.tvAccountEdit, R.id.btnModifyPassword, R.id.ivAutoStartHelp,
                R.id.cbMonitorTwowayVideo, R.id.cbMonitorTwowayVoice, R.id.btnCloudFile, R.id.btnLocalVideoFile};
        for (int i = 0; i < views.length; i++) {
            findViewById(views[i]).setOnClickListener(new MainClickListener(this, i));
        }
        findViewById(R.id.tvAutoStart).setOnClickListener(new AutoStartClickListener(this));
        openCameraButton.setOnClickListener(new AuthCheckClickListener(this));
        // Same as the "add by scan" row without its dialog: the camera permission, then the scanner.
        findViewById(R.id.btnScanQrcode).setOnClickListener(
                v -> ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 100));
        // The grid shows roomList through the adapter; every change to roomList below is followed
        // by notifyDataSetChanged.
        GridView roomGrid = findViewById(R.id.room_grid_view);
        adapter = new MultiViewAdapter(0, this);
        roomGrid.setAdapter(adapter);
        roomGrid.setOnItemClickListener(new MainMenuItemClickListener(this));
        roomGrid.setOnItemLongClickListener((parent, view, position, id) -> {
            // Renames a device; the two "add" rows have no name of their own.
            if ("".equals(roomList.get(position).get("topicid"))) {
                return false;
            }
            EditText input = new EditText(this);
            input.setText(String.valueOf(roomList.get(position).get("room_name")));
            new AlertDialog.Builder(this).setTitle("修改设备名称").setView(input)
                    .setPositiveButton(getString(R.string.ok_button), new RoomNameSaveListener(this, position, input))
                    .setNegativeButton(getString(R.string.cancel_button), null).show();
            return true;
        });
        try {
            // On first start the key is absent and "[]" gives an empty list. A malformed entry
            // stops the loop, keeping the rooms already read and logging the error.
            JSONArray rooms = new JSONArray(preferences.getString(getString(R.string.key_room_list), "[]"));
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                // Every stored key is copied as-is, including the credentials that getTopics later
                // reads.
                for (Iterator<String> keys = room.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, room.get(key));
                }
                // Whether a device is online is known only from its answers to pollDeviceStatus.
                map.put("is_online", "离线");
                roomList.add(map);
            }
        } catch (JSONException e) {
            logger.logError("MainActivity", e.getMessage(), this);
        }
        // Sorts the loaded devices, sets topicList, and appends the two add rows before the list
        // is first drawn.
        refreshRoomList();
        adNative = TTAdSdk.getAdManager().createAdNative(this);
        prepareOpenCamera();
        applyUsage();
        // Only camera and dashcam usage give the open-camera action to atScheduledTime; monitor
        // usage hides that button.
        if (!mode.equals(getString(R.string.monitor))) {
            atScheduledTime(true, openCameraButton, () -> openCamera(false, false));
        }
        // An empty stored usage marks a first start. The dialog is kept in the field so
        // dismissPopups can close it.
        if (preferences.getString(getString(R.string.usage), "").equals("")) {
            // First start: the usage is chosen (PermissionDialogListener stores it) and confirmed.
            String[] usages = {getString(R.string.camera), getString(R.string.monitor), getString(R.string.record)};
            dialog = new AlertDialog.Builder(this).setTitle("请选择手机用途")
                    .setSingleChoiceItems(usages, -1, new PermissionDialogListener(this, usages, 1))
                    .setPositiveButton(getString(R.string.ok_button), new ChoiceDialogListener(this, 2)).create();
            dialog.show();
        }
        // Queued on CommonUtils.singleThreadExecutor, off the UI thread.
        for (int action : new int[]{0, 2, 3}) {
            CommonUtils.singleThreadExecutor.execute(new QueryTask(this, action));
        }
        // refreshRoomList always appends two add rows, so a size above 2 means at least one real
        // device. For example, one stored device gives 3 rows.
        if (roomList.size() > 2) {
            startPahoService();
            // topicList was set by refreshRoomList; "roomA,roomB" becomes the list [roomA, roomB]
            // for the heartbeat subscriber.
            startService(new Intent(this, HeartbeatSubscribeService.class)
                    .putStringArrayListExtra("arr_topic_id", new ArrayList<>(Arrays.asList(topicList.split(",")))));
            // The first poll runs after 5 s, then one every 10 s.
            pollFuture = scheduler.scheduleAtFixedRate(this::pollDeviceStatus, 5L, 10L, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown and the shared auto-open timer, so a pending auto-open cannot fire
        // after the screen is gone.
        clearState();
        // Stops the polling thread; shutdownNow also interrupts a poll that is running.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /** Answers of the devices to pollDeviceStatus, and the AI alarms of the cameras. */
    @Override
    public void onMessage(String text) {
        try {
            // Text that is not JSON is logged and ignored. Types other than the two checked here
            // are dropped.
            JSONObject json = new JSONObject(text);
            String type = json.optString("type");
            // Only answers from the camera side count, so the monitor's own probe, which carries
            // from=monitor, is never taken as an answer.
            if (type.equals("is_or_not_online") && json.optString("from").equals("camera")) {
                // The set and the rows are changed on the UI thread, the same thread
                // pollDeviceStatus uses, so the two never interleave.
                runOnUiThread(() -> {
                    onlineTopics.add(json.optString("send_room_code"));
                    for (Map<String, Object> room : roomList) {
                        // A row is marked online here at once, but only pollDeviceStatus ever
                        // marks a row offline again.
                        if (onlineTopics.contains(String.valueOf(room.get("topicid")))) {
                            room.put("is_online", "在线");
                        }
                    }
                    adapter.notifyDataSetChanged();
                });
            } else if (type.equals("ai_detected_result")) {
                runOnUiThread(() -> showAiAlarm(json));
            }
        } catch (JSONException e) {
            logger.logError("MainActivity", e.getMessage(), this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which comes from a cancelled request, counts as refused;
        // otherwise every permission asked for must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Request 100 comes from the scan button and the add-by-scan row.
        if (requestCode == 100 && granted) {
            scanLauncher.launch(new ScanOptions().setCaptureActivity(SmallCaptureActivity.class)
                    .setPrompt(getString(R.string.please_scan_qr_code)).setOrientationLocked(false).setBeepEnabled(false));
        } else if (requestCode == 100) {
            CommonUtils.showToast(this, getString(R.string.Cancelled_due_to_missing_camera_permission));
        } else if (requestCode == 1002 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { // Bluetooth may be refused
            // Passing true makes openCamera skip its permission check.
            openCamera(true, false);
        } else if (requestCode == 1002) {
            CommonUtils.showToast(this, getString(R.string.open_camera_auth_failed_memo));
        } else if (granted) {
            openFolder(savePath);
        }
    }

    /** Shows the rows and ticks of the stored usage; camera and dashcam start the auto-open countdown if it is on. */
    public void applyUsage() {
        // An empty usage falls back to camera for display only; the preference stays empty.
        mode = preferences.getString(getString(R.string.usage), "");
        if (mode.equals("")) {
            mode = getString(R.string.camera);
        }
        boolean monitor = mode.equals(getString(R.string.monitor));
        boolean record = mode.equals(getString(R.string.record));
        usageText.setText(mode);
        int[] cameraRows = {R.id.ll_open_ai_detect, R.id.ll_auto_open_camera};
        int[] monitorRows = {R.id.room_grid_view, R.id.ll_open_monitor_ai_detect, R.id.llTwoWayCall};
        for (int id : cameraRows) {
            findViewById(id).setVisibility(monitor ? View.GONE : View.VISIBLE);
        }
        for (int id : monitorRows) {
            findViewById(id).setVisibility(monitor ? View.VISIBLE : View.GONE);
        }
        // The same ticks show different preferences: dashcam usage reads the record-and-upload and
        // record auto-open keys, and camera usage reads the AI-detect and camera auto-open keys.
        aiDetectCheckBox.setChecked(preferences.getBoolean(
                getString(record ? R.string.key_enable_record_and_upload : R.string.enable_ai_detect), false));
        autoOpenCheckBox.setChecked(preferences.getBoolean(
                getString(record ? R.string.enable_5_seconds_open_for_record : R.string.enable_5_seconds_open_for_camera), false));
        monitorAiCheckBox.setChecked(preferences.getBoolean(getString(R.string.key_enable_monitor_ai_detect), false));
        sendVideoCheckBox.setChecked(preferences.getBoolean(getString(R.string.enable_send_video_to_camera_side), false));
        voiceCallCheckBox.setChecked(preferences.getBoolean(getString(R.string.enable_monitor_two_way_voice_call), false));
        int item = monitor ? R.id.nav_menu_item_monitor : record ? R.id.nav_menu_item_dashcam : R.id.nav_menu_item_camera;
        ((BottomNavigationView) findViewById(R.id.NewBottomNavMenu)).getMenu().findItem(item).setChecked(true);
        // A stored "Default" or empty value falls back to "1280 x 720", the value buildCallIntent
        // passes as resolution.
        cameraResolution = preferences.getString(getString(R.string.key_video_resolution),
                getString(R.string.default_video_resolution));
        if (cameraResolution.equals("Default") || cameraResolution.equals("")) {
            cameraResolution = "1280 x 720";
        }
        // Any earlier countdown is cancelled before a new one can start below; otherwise the old
        // timer objects would be overwritten while still running and could no longer be cancelled.
        clearState();
        updateOpenCameraState();
        if (!monitor && autoOpenCheckBox.isChecked()) {
            startAutoOpenCountdown();
        }
    }

    /** The usage chosen in the first-start dialog was confirmed. */
    public void confirmSelection() {
        applyUsage();
    }

    /** Stops the auto-open countdown and its timer. */
    public void clearState() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The timer lives in a static field of AppHelper, so a timer started by an earlier
        // instance of this screen is cancelled too.
        if (com.bumptech.glide.AppHelper.autoOpenTimer != null) {
            com.bumptech.glide.AppHelper.autoOpenTimer.cancel();
            com.bumptech.glide.AppHelper.autoOpenTimer = null;
        }
        // The countdown text on the button is replaced with the plain label.
        openCameraButton.setText("打开摄像头");
    }

    /** The bar is about to change the usage: the countdown of the old one stops. */
    public void updateNavigationState() {
        clearState();
    }

    /** The system's auto-start page is about to open. */
    public void onAutoStartPermissionGranted() {
        clearState();
    }

    public void dismissPopups() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Starts the 5 s countdown after which TimerDispatchTask opens the camera if auto-open is ticked. */
    public void startAutoOpenCountdown() {
        // Both the visible countdown and the Timer run for the same 5000 ms. clearState cancels
        // both, and they are stored in fields so it can do that.
        countDownTimer = new CameraOpenCountdown(this, 5000L).start();
        com.bumptech.glide.AppHelper.autoOpenTimer = new Timer();
        com.bumptech.glide.AppHelper.autoOpenTimer.schedule(new TimerDispatchTask(this, 1), 5000L);
    }

    /**
     * Stops the countdown. A phone without an MQTT account (key_client_id) gets one: the server
     * saves it and app.detect.AiDetector stores it in the preferences.
     */
    public void prepareOpenCamera() {
        clearState();
        // A stored client id means the account already exists, so nothing is generated or sent.
        if (!preferences.getString(getString(R.string.key_client_id), "").equals("")) {
            return;
        }
        // Used for the random parts below, so a username looks like "un" plus 8 of these
        // characters (10 in all) and a room like "room" plus 10.
        String chars = "abdefghjmnqrtyABDEFGHIJLMNQRTY23456789";
        String clientId = CommonUtils.generateClientId();
        String username = "un" + CommonUtils.randomString(8, chars);
        String password = "pw" + CommonUtils.randomString(8, chars);
        String room = "room" + CommonUtils.randomString(10, chars);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        // The server receives only the MD5 of the password; the plain password goes to AiDetector
        // with the other values for storing.
        params.put("password", HttpHelper.md5(password));
        params.put("clientid", clientId);
        params.put("topicid", room);
        params.put("mobilenumber", mobileNumber);
        // The request runs on the executor because Android forbids network calls on the main
        // thread.
        CommonUtils.singleThreadExecutor.execute(() -> HttpHelper.post(getString(R.string.save_mqtt_account_info), params,
                new app.detect.AiDetector(this, room, username, password, clientId)));
    }

    /** The open-camera button is for the camera and the dashcam only. */
    public void updateOpenCameraState() {
        openCameraButton.setVisibility(mode.equals(getString(R.string.monitor)) ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks for the camera and microphone (from Android 12 with Bluetooth, for a headset) unless
     * granted, then checks the rights in the background (checkMediaAuth) and opens CallActivity as the camera.
     */
    public void openCamera(boolean granted, boolean busy) {
        String[] media = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // From API 31 (Android 12) a third permission is requested, but the check below still
        // looks only at camera and microphone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            media = new String[]{media[0], media[1], "android.permission.BLUETOOTH_CONNECT"};
        }
        // granted = true, passed after request 1002 succeeds, skips the check and avoids a second
        // request.
        if (!granted && (checkSelfPermission(media[0]) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(media[1]) != PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(media[0])) {
                new AlertDialog.Builder(this).setTitle(getString(R.string.open_camera_auth_alert))
                        .setMessage(getString(R.string.open_camera_auth_alert_memo))
                        .setPositiveButton(getString(R.string.ok_button), new PermissionDialogListener(this, media, 0)).show();
            } else {
                ActivityCompat.requestPermissions(this, media, 1002);
            }
            // The rest runs again through onRequestPermissionsResult or the rationale dialog once
            // permission is given.
            return;
        }
        setBusy(busy);
        // Task type 1 is for dashcam usage and 0 for every other usage.
        CommonUtils.singleThreadExecutor.execute(new MainActivityTask(this, mode.equals(getString(R.string.record)) ? 1 : 0));
    }

    /** Runs on the executor: the rights and the ICE servers, then UiTask case 9 starts the call. */
    public void checkMediaAuth() {
        try {
            String unionId = preferences.getString(getString(R.string.webchat_unionid), "");
            // Both values are URL-encoded as UTF-8, so an empty union id is sent as an empty
            // parameter.
            String url = getString(R.string.queryuserauth) + "?mobilenumber=" + URLEncoder.encode(mobileNumber, "UTF-8")
                    + "&wxunionid=" + URLEncoder.encode(unionId, "UTF-8");
            // collectAuthIds fills authIds from the queryuserauth answer, which later goes to
            // CallActivity as "alauth".
            MultiCallback.collectAuthIds(HttpHelper.fetch(url), authIds, "MainActivity");
            iceServersString = HttpHelper.fetch(getString(R.string.ice_server_url));
        } catch (Exception e) {
            Logger2.logException("MainActivity", e.getMessage(), e, this);
        }
        // run() is called directly, so task 3 runs on this executor thread after both fetches, not
        // as a new queued task.
        new MainActivityTask(this, 3).run();
    }

    /** The intent of CallActivity as the camera (or dashcam) of this phone's room. */
    public Intent buildCallIntent(boolean recordVideo, boolean sendSms) throws MqttException {
        // If the MQTT service is already running, the current credentials go to it as a
        // ConfigEvent instead of starting it again.
        if (CommonUtils.isPahoServiceRunning(getApplicationContext())) {
            EventBus.getDefault().post(new ConfigEvent(getTopics()));
        } else {
            startPahoService();
        }
        startService(new Intent(this, HeartbeatPublishService.class).putExtra("topic_id", currentTopic()));
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("gg_status", ggStatus);
        intent.putExtra("room_key", currentTopic());
        intent.putExtra("button_key", mode);
        intent.putExtra("ice_server_type", "turn");
        intent.putExtra("check_disk_space", true);
        // ArrayList.toString gives the form "[a, b]".
        intent.putExtra("alauth", authIds.toString());
        intent.putExtra("ice_servers_string", iceServersString);
        intent.putExtra("enable_record_video", recordVideo);
        intent.putExtra("enable_send_sms", sendSms);
        intent.putExtra("use_encode", useEncode);
        intent.putExtra("resolution", cameraResolution);
        // The device list is committed at once, so it is on disk before CallActivity takes over
        // the screen.
        saveSettings();
        return intent;
    }

    /** This phone's own room (MQTT topic). */
    public String currentTopic() {
        return preferences.getString(getString(R.string.uni_room), "");
    }

    /** One MQTT client per account: this phone's own, and one per device to follow its room. */
    public ArrayList<UserCredentials> getTopics() {
        ArrayList<UserCredentials> list = new ArrayList<>();
        String ownClientId = preferences.getString(getString(R.string.key_client_id), "");
        // The phone's own account comes first, and only once prepareOpenCamera's account has been
        // stored.
        if (!ownClientId.equals("")) {
            list.add(new UserCredentials(ownClientId, preferences.getString(getString(R.string.key_username), ""),
                    preferences.getString(getString(R.string.key_password), ""), currentTopic()));
        }
        for (Map<String, Object> room : roomList) {
            // Add rows are skipped by their empty topicid. A device row without a key becomes the
            // text "null" through String.valueOf.
            if (!"".equals(room.get("topicid"))) {
                list.add(new UserCredentials(String.valueOf(room.get("clientid")), String.valueOf(room.get("username")),
                        String.valueOf(room.get("password")), String.valueOf(room.get("topicid"))));
            }
        }
        return list;
    }

    public void startPahoService() {
        Intent intent = new Intent(this, PahoMqttService.class);
        intent.putExtra("credentials_list", getTopics());
        startService(intent);
    }

    /**
     * Every 10 s: a device that answered since the last poll is online, any other offline; then
     * each device is asked again through its own client (BaseMedia answers on the same topic).
     */
    public void pollDeviceStatus() {
        // Runs on the scheduler thread but works on the UI thread, where roomList and onlineTopics
        // are changed.
        runOnUiThread(() -> {
            for (Map<String, Object> room : roomList) {
                String topic = String.valueOf(room.get("topicid"));
                if (topic.equals("")) {
                    continue;
                }
                // Example: device A answers between two polls, so onMessage marks it online and
                // the next poll keeps it online. If A stays silent until the poll after that, it
                // is set offline.
                room.put("is_online", onlineTopics.contains(topic) ? "在线" : "离线");
                try {
                    String roomClientId = String.valueOf(room.get("clientid"));
                    JSONObject probe = new JSONObject().put("type", "is_or_not_online").put("from", "monitor")
                            .put("send_room_code", topic).put("client_id", roomClientId);
                    // The probe is published through the device's own client id, matching the
                    // per-device clients built by getTopics.
                    EventBus.getDefault().post(new PublishEvent(roomClientId, topic, probe.toString()));
                } catch (JSONException e) {
                    logger.logError("MainActivity", e.getMessage(), this);
                }
            }
            // Cleared after the probes are sent, so only answers to these probes count at the next
            // poll.
            onlineTopics.clear();
            adapter.notifyDataSetChanged();
        });
    }

    /** Sorts the devices, newest first, and puts the two "add a phone" rows after them. */
    public void refreshRoomList() {
        // Rebuilt from roomList without the old add rows, so calling this repeatedly never
        // duplicates them.
        List<Map<String, Object>> rooms = new ArrayList<>();
        StringBuilder topics = new StringBuilder();
        for (Map<String, Object> room : roomList) {
            if (!"".equals(room.get("topicid"))) {
                rooms.add(room);
                // Joins the topics with commas and no leading comma, e.g. "roomA,roomB".
                topics.append(topics.length() == 0 ? "" : ",").append(room.get("topicid"));
            }
        }
        Collections.sort(rooms, new AddTimeComparator(1));
        topicList = topics.toString();
        for (int name : new int[]{R.string.add_mobile_phone, R.string.add_mobile_phone_by_input}) {
            Map<String, Object> add = new HashMap<>();
            // Add rows get empty strings for these keys (no clientid), and the empty topicid is
            // how every other method skips them.
            for (String key : new String[]{"topicid", "username", "password", "is_online", "camera_image"}) {
                add.put(key, "");
            }
            add.put("room_name", getString(name));
            rooms.add(add);
        }
        // roomList is cleared and refilled in place rather than replaced, since the field is final
        // and the adapter reads this same list.
        roomList.clear();
        roomList.addAll(rooms);
        adapter.notifyDataSetChanged();
    }

    /** Stores the devices under key_room_list; sync writes at once (commit), else in the background. */
    public void saveRoomList(boolean sync) {
        JSONArray rooms = new JSONArray();
        for (Map<String, Object> room : roomList) {
            if (!"".equals(room.get("topicid"))) {
                // Each row map is copied whole into JSON, the is_online value included; onCreate
                // overwrites that value when it loads the list.
                rooms.put(new JSONObject(room));
            }
        }
        preferencesEditor.putString(getString(R.string.key_room_list), rooms.toString());
        if (sync) {
            // commit writes before returning; apply returns at once and writes in the background.
            preferencesEditor.commit();
        } else {
            preferencesEditor.apply();
        }
    }

    /** A device was added or changed (SaveDeviceTopicCallback): stored and shown. */
    public void refreshDevices() {
        saveRoomList(false);
        refreshRoomList();
    }

    /** Stored before the main screen makes way for CallActivity. */
    public void saveSettings() {
        saveRoomList(true);
    }

    public void setBusy(boolean busy) {
        // Posted to the UI thread because saveDeviceTopic calls this from the executor.
        runOnUiThread(() -> statusText.setText(busy ? "正在连接..." : ""));
    }

    /** The scanned QR code of a camera: its device is added (postToUi) or opened. */
    public void applyScanResult(boolean postToUi, boolean busy) {
        // The scan text is copied so saveDeviceTopic, running later on the executor, reads this
        // value as the account.
        accountJson = scanResult;
        CommonUtils.singleThreadExecutor.execute(() -> saveDeviceTopic(postToUi, busy));
    }

    /**
     * Runs on the executor for the device in accountJson ({username, password, topicid}): saves its
     * topic on the server; SaveDeviceTopicCallback then adds it (postToUi) or opens CallActivity as
     * its monitor.
     */
    public void saveDeviceTopic(boolean postToUi, boolean busy) {
        setBusy(busy);
        try {
            // QR content that is not JSON, or lacks topicid, username or password, throws
            // JSONException, which the user sees as a request to scan a QR code.
            JSONObject account = new JSONObject(accountJson);
            String topic = account.getString("topicid");
            String username = account.getString("username");
            String password = account.getString("password");
            roomKey = topic;
            // When the device is to be opened rather than only added, readyToStart is set true.
            readyToStart = !postToUi;
            // ICE servers are fetched before the topic is saved, so iceServersString is ready if
            // the callback opens CallActivity.
            iceServersString = HttpHelper.fetch(getString(R.string.ice_server_url));
            HashMap<String, String> params = new HashMap<>();
            params.put("topicid", topic);
            params.put("username", username);
            params.put("password", HttpHelper.md5(password));
            // This phone's own client id, which is empty until the account from prepareOpenCamera
            // has been stored.
            params.put("clientid", preferences.getString(getString(R.string.key_client_id), ""));
            params.put("mobilenumber", mobileNumber);
            HttpHelper.post(getString(R.string.save_device_topic_info), params,
                    new SaveDeviceTopicCallback(this, topic, username, password, authIds.toString(), postToUi));
        } catch (JSONException e) {
            CommonUtils.showMessageOnUiThread(this, getString(R.string.please_scan_qr_code));
        } catch (Exception e) {
            Logger2.logException("MainActivity", e.getMessage(), e, this);
        }
    }

    public void requestStoragePermissions(String[] permissions) {
        // The result comes back as request 1003 and, when all are granted, opens savePath.
        ActivityCompat.requestPermissions(this, permissions, 1003);
    }

    /** Opens the local media folder in a file picker. */
    public void openFolder(String path) {
        // The folder is created first so the chooser has something to open; mkdirs' result is not
        // checked.
        new File(path).mkdirs();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(path), "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivity(Intent.createChooser(intent, path));
    }
}

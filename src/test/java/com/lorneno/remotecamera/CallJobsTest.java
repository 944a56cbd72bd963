package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.preference.PreferenceManager;

import com.lorneno.remotecamera.mqtt.PahoMqttService;
import com.lorneno.remotecamera.mqtt.UserCredentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.VideoCapturer;

/** Jobs 12-17: the call between a camera phone and a monitor phone, over the MQTT broker on localhost:1883. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /** Client ids and rooms of this run, so that other runs on the same broker don't take them over. */
    static final String RUN = System.getProperty("callrun", Long.toHexString(System.nanoTime()));
    static final String CAMERA_ROOM = "room-" + RUN;
    /** The screens and MQTT services a test opened: closed after it, as the phone's user leaves them, so no call of one test answers the next. */
    static final List<AutoCloseable> opened = new ArrayList<>();

    @After
    public void closeOpened() throws Exception {
        for (int i = opened.size() - 1; i >= 0; i--) opened.remove(i).close();
    }

    /**
     * Opens the call screen as the main screen does on a signed-in phone with two cameras and its storage in a
     * temporary folder: its MQTT service is started with the phone's own account, then CallActivity with the
     * extras MainActivity (camera) or SaveDeviceTopicCallback (monitor) puts.
     */
    static org.robolectric.android.controller.ActivityController<CallActivity> openCall(String clientId, String ownRoom, String roomKey, int buttonKey) throws Exception {
        return openCall(clientId, ownRoom, roomKey, buttonKey, false);
    }

    /** aiAlarm: a VIP with the send-sms right who ticked the AI box on the main screen (its detector uploads to the cloud drive). */
    static org.robolectric.android.controller.ActivityController<CallActivity> openCall(String clientId, String ownRoom, String roomKey, int buttonKey, boolean aiAlarm) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(clientId, ownRoom, aiAlarm, true);
        ArrayList<UserCredentials> own = new ArrayList<>();
        own.add(new UserCredentials(clientId, "u-" + clientId, "p", ownRoom));
        PahoMqttService service = Robolectric.buildService(PahoMqttService.class,
                new Intent(app, PahoMqttService.class).putExtra("credentials_list", own)).create().startCommand(0, 1).get();
        opened.add(service::onDestroy);
        until(() -> service.clientMap != null && service.clientMap.containsKey(clientId) && service.clientMap.get(clientId).isConnected());

        Intent intent = new Intent(app, CallActivity.class);
        intent.putExtra("room_key", roomKey);
        intent.putExtra("button_key", app.getString(buttonKey));
        intent.putExtra("ice_server_type", "turn");
        intent.putExtra("check_disk_space", true);
        intent.putExtra("alauth", aiAlarm ? "[dashcam-record, remote-monitor, send-sms]" : "[dashcam-record, remote-monitor]");
        intent.putExtra("enable_send_sms", aiAlarm);
        intent.putExtra("ice_servers_string", "");
        intent.putExtra("enable_record_video", true);
        intent.putExtra("auth_monitor_two_way_video", true);
        return opening(Robolectric.buildActivity(CallActivity.class, intent).setup());
    }

    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> opening(org.robolectric.android.controller.ActivityController<T> screen) {
        opened.add(screen);
        return screen;
    }

    /**
     * A signed-in phone (vip: with the rights of the free trial, remote-monitor and dashcam-record) whose MQTT
     * account is on the server as its main screen saves it, with two cameras and its storage in a temporary folder.
     */
    static SharedPreferences signIn(String clientId, String ownRoom, boolean aiAlarm, boolean vip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String mobile = mobile(clientId);
        AppRun.backend();
        post("save_and_verify_mobile_number", "mobilenumber=" + mobile);
        if (vip) post("try_for_free", "mobilenumber=" + mobile);
        post("save_mqtt_account_info", "username=u-" + clientId + "&password=" + com.bumptech.glide.HttpHelper.md5("p") + "&clientid=" + clientId + "&topicid=" + ownRoom);
        prefs.edit().putString(app.getString(R.string.mobile_number), mobile)
                .putString(app.getString(R.string.key_client_id), clientId)
                .putString(app.getString(R.string.key_username), "u-" + clientId)
                .putString(app.getString(R.string.key_password), "p")
                .putString(app.getString(R.string.uni_room), ownRoom)
                .putBoolean(app.getString(R.string.enable_record_sound), false)
                .putBoolean(app.getString(R.string.enable_ai_detect), aiAlarm).commit();
        if (aiAlarm) {
            prefs.edit().putString(app.getString(R.string.baidu_net_disk_access_token), System.getProperty("cloudtoken", "")).commit();
        }
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        if (cameras.getCameraIdList().length == 0) {
            for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
                CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
                shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
                shadowOf(cameras).addCamera(String.valueOf(facing), characteristics);
            }
        }
        AppRun.bindPahoMqttService(app);
        return prefs;
    }

    /**
     * The monitor phone as its user has it: the camera phone added from its QR code (in key_room_list, as "门口"), so
     * its main screen starts an MQTT client of that device beside the phone's own; the device tapped opens the call.
     */
    static org.robolectric.android.controller.ActivityController<CallActivity> tapCamera(String clientId, boolean vip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.json.JSONObject qr = new org.json.JSONObject().put("username", "u-cam-" + RUN).put("password", "p").put("topicid", CAMERA_ROOM);
        signIn(clientId, "monroom-" + clientId, false, vip).edit().putString(app.getString(R.string.usage), app.getString(R.string.monitor))
                .putString(app.getString(R.string.key_room_list), new org.json.JSONArray().put(qr.put("room_name", "门口").put("clientid", "dev-" + clientId)).toString()).commit();
        MainActivity main = opening(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup()).get();
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(PahoMqttService.class.getName())) started = shadowOf(app).getNextStartedService();
        PahoMqttService service = Robolectric.buildService(PahoMqttService.class, started).create().startCommand(0, 1).get();
        opened.add(service::onDestroy);
        until(() -> service.clientMap != null && service.clientMap.size() == 2);
        android.widget.GridView grid = main.findViewById(R.id.room_grid_view);
        grid.performItemClick(main.adapter.getView(0, null, grid), 0, 0);
        return nextCall(main);
    }

    /** The call screen that the screen started as it finished, opened as the system does. */
    static org.robolectric.android.controller.ActivityController<CallActivity> nextCall(android.app.Activity screen) throws Exception {
        until(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(CallActivity.class.getName())) next = shadowOf(screen).getNextStartedActivity();
        return opening(Robolectric.buildActivity(CallActivity.class, next).setup());
    }

    static String mobile(String clientId) {
        return String.format("139%08d", Math.abs((clientId + RUN).hashCode()) % 100000000);
    }

    /**
     * A person in red walks along the camera's white wall until its AI detector has analysed a picture. The
     * stand-in camera only films black, so the test holds the lens: the capturer stops and the frames go to the
     * video source's observer (the phone's clock moves on 200 ms a frame).
     */
    static void personWalksBy(CallActivity camera) throws Exception {
        personWalksBy(camera, 0, false);
    }

    /** pad: bytes past the width at the end of each row of the frames' planes; cat: a blue cat walks on the person's right. */
    static void personWalksBy(CallActivity camera, int pad, boolean cat) throws Exception {
        camera.videoCapturer.stopCapture();
        org.webrtc.CapturerObserver lens = camera.videoSource.getCapturerObserver();
        int width = camera.videoWidth, height = camera.videoHeight, size = height / 3, strideY = width + pad, strideC = width / 2 + pad / 2;
        for (int step = 0; step < 40 && camera.aiDetector.result == null; step++) {
            java.nio.ByteBuffer y = java.nio.ByteBuffer.allocateDirect(strideY * height);
            java.nio.ByteBuffer u = java.nio.ByteBuffer.allocateDirect(strideC * height / 2);
            java.nio.ByteBuffer v = java.nio.ByteBuffer.allocateDirect(strideC * height / 2);
            int left = (step % 10) * (width - size - (cat ? size * 3 / 2 + 16 : 0)) / 10, top = height / 3;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    boolean person = col >= left && col < left + size && row >= top && row < top + size;
                    boolean blue = cat && col >= left + size + 16 && col < left + size * 5 / 2 + 16 && row >= top && row < top + size;
                    y.put(row * strideY + col, (byte) (person ? 81 : blue ? 41 : 235));
                    if (row % 2 == 0 && col % 2 == 0) {
                        u.put(row / 2 * strideC + col / 2, (byte) (person ? 90 : blue ? 240 : 128));
                        v.put(row / 2 * strideC + col / 2, (byte) (person ? 240 : blue ? 110 : 128));
                    }
                }
            }
            org.webrtc.VideoFrame frame = new org.webrtc.VideoFrame(org.webrtc.JavaI420Buffer.wrap(width, height,
                    y, strideY, u, strideC, v, strideC, null), 0, System.nanoTime());
            lens.onFrameCaptured(frame);
            frame.release();
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(200));
            Thread.sleep(200);
        }
        until(() -> camera.aiDetector.result != null);
    }

    static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://localhost:18080/" + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppRun.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The camera the capturer films with (the stand-in keeps it in a private field). */
    static String cameraName(CallActivity call) {
        VideoCapturer capturer = call.videoCapturer;
        if (capturer == null) return "-";
        try {
            java.lang.reflect.Field field = capturer.getClass().getDeclaredField("cameraName");
            field.setAccessible(true);
            return String.valueOf(field.get(capturer));
        } catch (ReflectiveOperationException e) {
            return "?";
        }
    }

    static boolean torch(CallActivity call) {
        CameraManager cameras = (CameraManager) call.getSystemService(Context.CAMERA_SERVICE);
        String name = cameraName(call);
        try {
            return shadowOf(cameras).getTorchMode(name);
        } catch (NullPointerException never) {
            return false; // the torch of this camera was never set
        }
    }

    /** The camera phone in a second JVM (CameraPhone), its printed lines queued. */
    static final class Camera implements AutoCloseable {
        final Process process;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String last = "";

        Camera() throws Exception {
            this(false);
        }

        /** aiAlarm: the camera's user has AI detection with SMS alarms and the cloud drive (AppRun.cloud()) on. */
        Camera(boolean aiAlarm) throws Exception {
            List<String> command = new ArrayList<>();
            command.add(System.getProperty("java.home") + "/bin/java");
            command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            command.add("-Dcallrun=" + RUN);
            command.add("-Dcamera.ai=" + aiAlarm);
            if (aiAlarm) command.add("-Dcloudtoken=" + AppRun.cloud().accessToken());
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("org.junit.runner.JUnitCore");
            command.add(CameraPhone.class.getName());
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        System.out.println("[camera phone] " + line);
                        if (line.startsWith("camera ")) lines.add(line);
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Waits (up to 90 s) until the camera shows a line containing all the parts. */
        void shows(String... parts) throws Exception {
            long end = System.currentTimeMillis() + 90_000;
            while (!containsAll(last, parts)) {
                String line = lines.poll(100, TimeUnit.MILLISECONDS);
                if (line != null) last = line;
                AppRun.settle();
                assertTrue("camera shows " + String.join(", ", parts) + "; last: " + last,
                        System.currentTimeMillis() < end && (process.isAlive() || !lines.isEmpty()));
            }
        }

        /** A line for the camera phone (see CameraPhone). */
        void tell(String line) throws Exception {
            process.getOutputStream().write((line + "\n").getBytes());
            process.getOutputStream().flush();
        }

        static boolean containsAll(String line, String... parts) {
            for (String part : parts) if (!line.contains(part)) return false;
            return true;
        }

        @Override
        public void close() throws Exception {
            try (OutputStream in = process.getOutputStream()) {
                in.close();
            }
            if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroy();
        }
    }

    static String state(CallActivity call) {
        return call.connectionStateText.getText().toString().trim();
    }

    /**
     * Job 12: the monitor, set up as its user has it, asks the camera (turnconnect), the camera offers, both connect
     * and show it, each offer answered once (the camera's peer connection stays usable: switching its camera works).
     */
    @Test
    public void cameraAndMonitorConnectAndShowIt() throws Exception {
        try (Camera camera = new Camera()) {
            camera.shows("state=未连接", "camera=1");
            CallActivity monitor = tapCamera("mon-" + RUN, true).get();
            camera.shows("state=已连接");
            until(() -> state(monitor).equals("已连接"));

            // Job 14 during the call: the camera records with the sound WebRTC records.
            camera.tell("record");
            camera.shows("recorder=on", "recorded=bytes");
            camera.tell("stop");
            camera.shows("recorder=off", "recorded=bytes");

            // Job 13 on the monitor: the camera side's camera and flash, then a resolution (with the rights: the
            // call restarts at it), then hang up.
            monitor.switchRemoteCameraButton.performClick();
            camera.shows("camera=0");
            monitor.flashLightButton.performClick();
            camera.shows("torch=true");
            assertTrue(monitor.resolution1Text.isShown());
            monitor.resolution1Text.performClick();
            org.robolectric.android.controller.ActivityController<CallActivity> screen = nextCall(monitor);
            CallActivity restarted = screen.get();
            camera.shows("state=已连接", "size=640x480");
            until(() -> state(restarted).equals("已连接"));
            restarted.hangUpButton.performClick();
            assertTrue(restarted.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
            screen.pause().stop().destroy();
            camera.shows("state=未连接");
        }
    }

    /** Job 12 for a monitor without VIP rights: its call is rebuilt once (CallAuthCallback), asks the camera and connects. */
    @Test
    public void monitorWithoutRightsConnects() throws Exception {
        try (Camera camera = new Camera()) {
            camera.shows("state=未连接");
            CallActivity monitor = nextCall(tapCamera("mon-" + RUN + "n", false).get()).get();
            camera.shows("state=已连接");
            until(() -> state(monitor).equals("已连接"));
            assertTrue(!monitor.isFinishing() && shadowOf(monitor).getNextStartedActivity() == null);
            // A resolution it picks restarts the call at the one it has: without rights it can't change it.
            monitor.resolution0Text.performClick();
            assertEquals("1280 x 720", nextCall(monitor).get().resolutionText);
        }
    }

    /**
     * Job 15: a person walks by the camera while a monitor watches; the camera's AI detector publishes
     * ai_detected_result and sends the owner's SMS alarm; the monitor raises the alarm with the camera's name.
     */
    @Test
    public void aiAlarmReachesMonitorAndOwnersPhone() throws Exception {
        try (Camera camera = new Camera(true)) {
            camera.shows("state=未连接");
            CallActivity monitor = tapCamera("mon-" + RUN + "e", true).get();
            camera.shows("state=已连接");
            camera.tell("person");
            until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
            android.app.Dialog alarm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("门口 摄像头端AI检测到人", ((android.widget.TextView) alarm.findViewById(R.id.tvMsg)).getText().toString());
            android.os.Vibrator vibrator = (android.os.Vibrator) monitor.getSystemService(Context.VIBRATOR_SERVICE);
            assertTrue(shadowOf(vibrator).isVibrating());
            String owner = mobile("cam-" + RUN);
            until(() -> smsTo(owner).length() == 1);
            assertEquals("SMS_TEMPLATE_CODE", smsTo(owner).getJSONObject(0).getString("template"));
        }
    }

    /**
     * Job 16: the picture in which the AI saw the person (a cat beside it, frames whose rows are padded) goes to the
     * cloud drive as filmed, in "<hour>/<minute>_有人出现", the owner gets the SMS; the phone's copy goes; job 15 at a
     * new resolution.
     */
    @Test
    public void aiPictureUploadedToCloudDrive() throws Exception {
        server.CloudServer cloud = AppRun.cloud();
        System.setProperty("cloudtoken", cloud.accessToken());
        CallActivity camera = openCall("cam-" + RUN + "f", "roomf-" + RUN, "roomf-" + RUN, R.string.camera, true).get();
        personWalksBy(camera, 32, true);
        String hour = new java.text.SimpleDateFormat("yyyy年/MM月/dd日/HH时/").format(new java.util.Date());
        java.nio.file.Path folder = cloud.root().resolve("apps/" + camera.getString(R.string.app_name) + "/" + hour);
        until(() -> pictures(folder, "有人出现").size() == 1);
        String name = pictures(folder, "有人出现").get(0);
        assertTrue(name, name.matches(".*时\\d\\d分_有人出现/\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        int corner = android.graphics.BitmapFactory.decodeFile(folder.resolve(name).toString()).getPixel(5, 1); // white wall
        assertTrue(Integer.toHexString(corner), (corner & 0xff) > 200 && (corner >> 8 & 0xff) > 200 && (corner >> 16 & 0xff) > 200);
        until(() -> smsTo(mobile("cam-" + RUN + "f")).length() == 1);
        File local = new File(camera.aiDetector.detectDir, name.substring(name.indexOf('/') + 1));
        until(() -> !local.exists() && local.getParentFile().isDirectory());

        // Job 15 after a resolution change: an hour later, at 320 x 240, the AI sees the person again.
        camera.resolution0Text.performClick();
        AppRun.settle();
        camera.aiDetector.result = null;
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(61));
        personWalksBy(camera);
    }

    /** The SMS alarm's daily limit: six a day; a count kept from another day starts again at one. */
    @Test
    public void smsAlarmsLimitedPerDay() throws Exception {
        CallActivity camera = openCall("cam-" + RUN + "g", "roomg-" + RUN, "roomg-" + RUN, R.string.camera, true).get();
        String key = camera.getString(R.string.al_send_sms_count_for_one_day), owner = mobile("cam-" + RUN + "g");
        for (int i = 0; i < 7; i++) {
            camera.aiDetector.recordSmsSent();
        }
        until(() -> smsTo(owner).length() == 6);
        AppRun.settle();
        assertEquals(6, smsTo(owner).length());
        assertEquals(6, new org.json.JSONObject(camera.prefs.getString(key, "")).getInt(app.media.CommonUtils.currentDate()));
        camera.prefs.edit().putString(key, "{\"2020-01-01\":6}").commit();
        camera.aiDetector.recordSmsSent();
        until(() -> smsTo(owner).length() == 7);
        assertEquals(new org.json.JSONObject().put(app.media.CommonUtils.currentDate(), 1).toString(), camera.prefs.getString(key, ""));
    }

    /** The SMS the back end sent to the phone number. */
    static org.json.JSONArray smsTo(String phone) {
        try {
            return new org.json.JSONArray(post("sms/messages", "phone=" + phone));
        } catch (Exception e) {
            return new org.json.JSONArray();
        }
    }

    /** The .jpg files below the folder whose own folder's name ends with the ending, as "<folder>/<file>". */
    static List<String> pictures(java.nio.file.Path folder, String ending) {
        List<String> found = new ArrayList<>();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(folder)) {
            files.filter(p -> p.toString().endsWith(".jpg") && p.getParent().getFileName().toString().endsWith(ending))
                    .forEach(p -> found.add(p.getParent().getFileName() + "/" + p.getFileName()));
        } catch (java.io.IOException notYet) {
            // the folder is not there yet
        }
        return found;
    }

    /** Job 13 on the camera: snapshot saved in the app's photo folder, switch camera, resolution, mute, QR code, pause and resume, screen lock and two-tap unlock, the idle black screen. */
    @Test
    public void cameraControls() throws Exception {
        CallActivity camera = openCall("cam-" + RUN + "b", "roomb-" + RUN, "roomb-" + RUN, R.string.camera).get();
        camera.takePhotoButton.performClick();
        AppRun.settle();
        File photos = new File(app.media.CommonUtils.getStorageRootPath(camera) + "/RemoteCamera/photo");
        assertEquals(1, photos.list((dir, name) -> name.endsWith(".jpg")).length);

        // Switch camera (back to front), the 320 x 240 preset (the camera films at that size), mute and unmute.
        camera.rotateButton.performClick();
        AppRun.settle();
        assertEquals("0", cameraName(camera));
        int[] filmed = {0};
        camera.videoTrack.addSink(frame -> filmed[0] = frame.getRotatedWidth() * 10000 + frame.getRotatedHeight());
        camera.resolution0Text.performClick();
        until(() -> filmed[0] == 320 * 10000 + 240);
        android.media.AudioManager audio = (android.media.AudioManager) camera.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL, 5, 0);
        camera.muteButton.performClick();
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL));
        camera.muteButton.performClick();
        assertEquals(5, audio.getStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL));

        int qr = camera.qrCodeImage.getVisibility();
        camera.qrCodeButton.performClick();
        AppRun.settle();
        assertTrue(camera.qrCodeImage.getVisibility() != qr);

        camera.pauseButton.performClick();
        assertEquals(android.view.View.VISIBLE, camera.playButton.getVisibility());
        camera.playButton.performClick();
        assertEquals(android.view.View.INVISIBLE, camera.playButton.getVisibility());

        camera.lockScreenButton.performClick();
        for (int tap = 0; tap < 2; tap++) { // two taps (each a down and an up) unlock
            assertEquals(android.view.View.VISIBLE, camera.blackScreenView.getVisibility());
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                camera.blackScreenView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 5, 5, 0));
            }
        }
        assertEquals(android.view.View.GONE, camera.blackScreenView.getVisibility());

        // Left alone longer than the black-screen delay, the screen goes black and the controls hide.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(camera.delayToBlackScreen + 2));
        until(() -> camera.blackScreenView.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.INVISIBLE, camera.bottomMenu.getVisibility());
    }

    /**
     * Job 14: recording writes an MP4 segment under the storage root chosen in Parameters (saved as HabitActivity
     * saves it), in the folder that 本地视频 opens; stopping finishes it (muxer stopped).
     */
    @Test
    public void recording() throws Exception {
        CallActivity camera = openCall("cam-" + RUN + "c", "roomc-" + RUN, "roomc-" + RUN, R.string.camera).get();
        String card = new File(camera.getCacheDir(), "card").getPath();
        camera.prefs.edit().putString(camera.getString(R.string.sdcard_root_directory), card).commit();
        camera.recordVideoButton.performClick();
        app.callbacks2.VideoRecorder recorder = camera.videoRecorder;
        until(() -> recorder.muxerStarted);
        File segment = new File(camera.recordPath);
        assertTrue(segment.getPath().startsWith(card + "/RemoteCamera/"));
        assertTrue(segment.getName().endsWith(".mp4") && segment.exists());
        camera.stopRecordButton.performClick();
        until(() -> recorder.muxer == null);
        assertEquals(android.view.View.VISIBLE, camera.recordVideoButton.getVisibility());
        camera.hangUpButton.performClick();
        MainActivity main = (MainActivity) AppRun.next(camera);
        shadowOf(main.getApplication()).grantPermissions("android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        main.findViewById(R.id.btnLocalVideoFile).performClick();
        Intent folder = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(segment.getPath().startsWith(folder.getData().getPath()));
    }

    /** Recording under a storage root that is a file (no folder can be made there): the recorder's thread keeps running. */
    @Test
    public void recordingWhereNoFileCanBeMade() throws Exception {
        CallActivity camera = openCall("cam-" + RUN + "j", "roomj-" + RUN, "roomj-" + RUN, R.string.camera).get();
        File card = new File(camera.getCacheDir(), "card-file");
        assertTrue(card.createNewFile());
        camera.prefs.edit().putString(camera.getString(R.string.sdcard_root_directory), card.getPath()).commit();
        camera.recordVideoButton.performClick();
        app.callbacks2.VideoRecorder recorder = camera.videoRecorder;
        until(() -> recorder.videoWidth != -1); // the first frame has queued the encoder's set-up
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
        recorder.videoHandler.post(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    /** A frame filmed while recording is held by the recorder until its render thread has drawn it, then let go once. */
    @Test
    public void recordedFrameHeldUntilDrawn() throws Exception {
        CallActivity camera = openCall("cam-" + RUN + "m", "roomm-" + RUN, "roomm-" + RUN, R.string.camera).get();
        camera.videoCapturer.stopCapture();
        camera.recordVideoButton.performClick();
        app.callbacks2.VideoRecorder recorder = camera.videoRecorder;
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1), drawn = new java.util.concurrent.CountDownLatch(1);
        recorder.videoHandler.post(() -> { // the render thread is busy while the frame is filmed
            try {
                busy.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        java.util.concurrent.atomic.AtomicInteger freed = new java.util.concurrent.atomic.AtomicInteger();
        int width = camera.videoWidth, height = camera.videoHeight;
        org.webrtc.VideoFrame frame = new org.webrtc.VideoFrame(org.webrtc.JavaI420Buffer.wrap(width, height,
                java.nio.ByteBuffer.allocateDirect(width * height), width, java.nio.ByteBuffer.allocateDirect(width * height / 4),
                width / 2, java.nio.ByteBuffer.allocateDirect(width * height / 4), width / 2, freed::incrementAndGet), 0, System.nanoTime());
        camera.videoSource.getCapturerObserver().onFrameCaptured(frame);
        frame.release();
        assertEquals(0, freed.get()); // queued for the render thread, still held
        busy.countDown();
        recorder.videoHandler.post(drawn::countDown);
        assertTrue(drawn.await(5, TimeUnit.SECONDS));
        assertEquals(1, freed.get());
    }

    /** The online check: the camera answers a monitor's probe for its own room only, on that room. */
    @Test
    public void onlineProbeAnsweredForOwnRoomOnly() throws Exception {
        String room = "roomi-" + RUN, elsewhere = "elsewhere-" + RUN;
        CallActivity camera = openCall("cam-" + RUN + "i", room, room, R.string.camera).get();
        org.eclipse.paho.client.mqttv3.MqttClient monitor = new org.eclipse.paho.client.mqttv3.MqttClient(
                camera.getString(R.string.mqtt_server_url), "probe" + RUN, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        monitor.connect();
        List<String> replies = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (String topic : new String[]{room, elsewhere}) {
            monitor.subscribe(topic, (t, m) -> {
                if (new String(m.getPayload()).contains("camera")) replies.add(t);
            });
        }
        for (String asked : new String[]{elsewhere, room}) {
            monitor.publish(room, new org.json.JSONObject().put("type", "is_or_not_online").put("from", "monitor")
                    .put("client_id", "probe" + RUN).put("send_room_code", asked).toString().getBytes(), 0, false);
        }
        until(() -> !replies.isEmpty());
        assertEquals(java.util.List.of(room), replies);
        monitor.disconnect();
    }

    /** A recording splits at the segment length (tested on every 30th frame): the first file is finished and kept, the next starts. */
    @Test
    public void recordingSplitsAtSegmentLength() throws Exception {
        CallActivity camera = openCall("cam-" + RUN + "h", "roomh-" + RUN, "roomh-" + RUN, R.string.camera).get();
        camera.prefs.edit().putString(camera.getString(R.string.record_video_minutes), "1").apply();
        camera.videoCapturer.stopCapture();
        camera.recordVideoButton.performClick();
        app.callbacks2.VideoRecorder recorder = camera.videoRecorder;
        String first = camera.recordPath;
        encodeFrames(camera, recorder, 30);
        assertEquals(first, camera.recordPath);
        Thread.sleep(Math.max(0, recorder.splitTime.getTime() - java.util.Calendar.getInstance().getTimeInMillis()) + 500);
        encodeFrames(camera, recorder, 30);
        assertEquals(java.util.List.of(first), camera.savedRecordings);
        assertTrue(new File(first).length() > 0);
        assertTrue(!first.equals(camera.recordPath));
        encodeFrames(camera, recorder, 3);
        assertTrue(recorder.muxerStarted && new File(camera.recordPath).exists());
    }

    /** Films gray frames; after each is drawn, the encoder's input surface hands it to the encoder as one buffer. */
    static void encodeFrames(CallActivity camera, app.callbacks2.VideoRecorder recorder, int count) throws Exception {
        int width = camera.videoWidth, height = camera.videoHeight;
        for (int i = 0; i < count; i++) {
            org.webrtc.VideoFrame frame = new org.webrtc.VideoFrame(org.webrtc.JavaI420Buffer.wrap(width, height,
                    java.nio.ByteBuffer.allocateDirect(width * height), width, java.nio.ByteBuffer.allocateDirect(width * height / 4),
                    width / 2, java.nio.ByteBuffer.allocateDirect(width * height / 4), width / 2, null), 0, System.nanoTime());
            camera.videoSource.getCapturerObserver().onFrameCaptured(frame);
            frame.release();
            java.util.concurrent.CountDownLatch drawn = new java.util.concurrent.CountDownLatch(1);
            recorder.videoHandler.post(() -> {
                if (recorder.encoderStarted && recorder.videoEncoder != null) {
                    int index = recorder.videoEncoder.dequeueInputBuffer(0);
                    recorder.videoEncoder.queueInputBuffer(index, 0, 16, System.nanoTime() / 1000, 0);
                }
                drawn.countDown();
            });
            assertTrue(drawn.await(5, java.util.concurrent.TimeUnit.SECONDS));
        }
    }

    /** Job 17 on a phone with an earpiece: held to the ear (proximity sensor near), the call leaves the speaker for the earpiece, and comes back. */
    @Test
    public void earpieceWhileHeldToTheEar() throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf(phone.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) phone.getSystemService(Context.SENSOR_SERVICE);
        android.hardware.Sensor proximity = org.robolectric.shadows.SensorBuilder.newBuilder()
                .setType(android.hardware.Sensor.TYPE_PROXIMITY).setMaximumRange(5).build();
        shadowOf(sensors).addSensor(proximity);
        CallActivity camera = openCall("cam-" + RUN + "k", "roomk-" + RUN, "roomk-" + RUN, R.string.camera).get();
        android.media.AudioManager audio = (android.media.AudioManager) phone.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        for (float cm : new float[]{0, 5}) {
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(proximity, new float[]{cm}).build());
            assertEquals(cm == 0 ? app.media.AudioDeviceManager.AudioDevice.EARPIECE : app.media.AudioDeviceManager.AudioDevice.SPEAKER_PHONE,
                    camera.audioManagerHelper.selectedDevice);
            assertEquals(cm != 0, audio.isSpeakerphoneOn());
        }
    }

    /**
     * Job 17: the call's audio goes to the speaker, to a wired headset while one is plugged in, to a Bluetooth
     * headset once its SCO link is up (two SCO attempts, then the speaker), and back to the speaker.
     */
    @Test
    public void audioRouting() throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        android.media.AudioManager audio = (android.media.AudioManager) phone.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(phone).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        CallActivity camera = openCall("cam-" + RUN + "d", "roomd-" + RUN, "roomd-" + RUN, R.string.camera).get();
        assertEquals(app.media.AudioDeviceManager.AudioDevice.SPEAKER_PHONE, camera.audioManagerHelper.selectedDevice);
        assertEquals(android.media.AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        camera.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppRun.settle();
        assertEquals(app.media.AudioDeviceManager.AudioDevice.WIRED_HEADSET, camera.audioManagerHelper.selectedDevice);
        assertTrue(!audio.isSpeakerphoneOn());
        camera.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppRun.settle();
        assertEquals(app.media.AudioDeviceManager.AudioDevice.SPEAKER_PHONE, camera.audioManagerHelper.selectedDevice);
        assertTrue(audio.isSpeakerphoneOn());

        // The headset profile connects (as the system calls back the listener the app handed over) with a headset on.
        android.bluetooth.BluetoothHeadset headset = org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothHeadset.class);
        android.bluetooth.BluetoothDevice device = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(headset).addConnectedDevice(device);
        app.media.AppRtcBluetoothManager bluetooth = camera.audioManagerHelper.bluetoothManager;
        bluetooth.serviceListener.onServiceConnected(android.bluetooth.BluetoothProfile.HEADSET, headset);
        assertTrue(audio.isBluetoothScoOn());
        for (int attempt = 0; attempt < 2; attempt++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        }
        assertTrue(!camera.audioManagerHelper.availableDevices.contains(app.media.AudioDeviceManager.AudioDevice.BLUETOOTH));
        assertEquals(app.media.AudioDeviceManager.AudioDevice.SPEAKER_PHONE, camera.audioManagerHelper.selectedDevice);

        // The headset connects again; this time its SCO link comes up.
        phone.sendBroadcast(new Intent(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, android.bluetooth.BluetoothProfile.STATE_CONNECTED));
        AppRun.settle();
        phone.sendBroadcast(new Intent(android.bluetooth.BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, android.bluetooth.BluetoothHeadset.STATE_AUDIO_CONNECTED));
        AppRun.settle();
        assertEquals(app.media.AudioDeviceManager.AudioDevice.BLUETOOTH, camera.audioManagerHelper.selectedDevice);
        assertTrue(!audio.isSpeakerphoneOn() && audio.isBluetoothScoOn());

        shadowOf(headset).removeDevice(device);
        phone.sendBroadcast(new Intent(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED));
        AppRun.settle();
        assertEquals(app.media.AudioDeviceManager.AudioDevice.SPEAKER_PHONE, camera.audioManagerHelper.selectedDevice);
        assertTrue(audio.isSpeakerphoneOn() && !audio.isBluetoothScoOn());
        bluetooth.serviceListener.onServiceDisconnected(android.bluetooth.BluetoothProfile.HEADSET); // the test's headset has no adapter to close it
    }
}

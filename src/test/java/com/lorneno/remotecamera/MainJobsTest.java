/*
 * Drives the main screen and MQTT messaging through Robolectric against a running back end and
 * broker, one user-facing job per test. Each test builds its own state: camera() registers another
 * phone's MQTT account on the server and returns the QR JSON for its room. phone() signs up a
 * mobile number, optionally starts a trial, and refills the default preferences with its own
 * account and device list. openMain() then starts MainActivity. Tests act through views, dialogs,
 * permission results and started intents, and wait with until(), which settles the app repeatedly
 * until a condition holds.
 */
package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import app.media.AppRtcBluetoothManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;
import com.lorneno.remotecamera.mqtt.PahoMqttService;
import com.lorneno.remotecamera.mqtt.UserCredentials;
import com.lorneno.remotecamera.mqtt.heartbeat.HeartbeatPublishService;
import com.lorneno.remotecamera.mqtt.heartbeat.HeartbeatSubscribeService;
import com.lorneno.remotecamera.my.MyProfileActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.VIPFunctionsActivity;
import com.lorneno.remotecamera.qrcode.SmallCaptureActivity;
import com.lorneno.remotecamera.setting.AboutActivity;
import com.lorneno.remotecamera.setting.AddMobileActivity;
import com.lorneno.remotecamera.setting.HabitActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import event.CallStateEvent;
import event.ConfigEvent;
import event.PublishEvent;

/**
 * Jobs 7-11 (the main screen) and 18-19 (MQTT messaging), with the back end on localhost:18080 and
 * the mosquitto broker on localhost:1883 running.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * The Robolectric application, fetched again in setUp for every test.
     */
    private Application app;
    /**
     * The default preferences the app reads; phone() clears and refills them, so a test sees only
     * what it wrote itself.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Must come before any helper posts to the server.
        AppRun.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Bound before any screen opens, so screens that publish or subscribe find the MQTT
        // service.
        AppRun.bindPahoMqttService(app);
        // Granted up front so most tests skip the permission prompt; a test that needs the prompt
        // revokes one again, as useThisPhoneAsCamera does with RECORD_AUDIO.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    // ---------------------------------------------------------------- helpers

    private String key(int id) {
        // The same resource string the app uses as a preference key or usage value, so what a test
        // writes and compares matches the app.
        return app.getString(id);
    }

    /**
     * Posts params as a form body and parses the reply as JSON. params are name/value pairs, so an
     * odd count throws at params[i + 1]. For example, ("a", "1", "b", "2 3") gives the body
     * "a=1&b=2+3".
     */
    private static JSONObject post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // No "&" before the first pair; URLEncoder turns a space into "+".
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection();
        // Asking for output makes HttpURLConnection send a POST rather than a GET.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The stream is closed before the reply is read, which completes the request body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failing back-end call fails the test
        // instead of returning JSON.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Another phone's MQTT account on the server, as its own main screen saves it; the QR code of its room. */
    private static String camera(String name) throws Exception {
        // The nanoTime suffix lies in 0..99999, so repeated runs get new accounts, e.g.
        // "ungarage4217". The password is fixed per name, e.g. "pwgarage1234".
        String user = "un" + name + System.nanoTime() % 100000, password = "pw" + name + "1234";
        // The server stores the MD5 of the password, while the returned QR JSON keeps it plain;
        // deviceListAddByInput checks that the stored room keeps the plain one.
        post("save_mqtt_account_info", "username", user, "password", com.bumptech.glide.HttpHelper.md5(password),
                "clientid", "client" + user, "topicid", "room" + user);
        // Only username, password and topicid are returned: the shape the tests scan or type in.
        // The client id stays on the server.
        return new JSONObject().put("username", user).put("password", password).put("topicid", "room" + user).toString();
    }

    /** A signed-in user (trial VIP or none) on this phone, with its usage, MQTT account and devices. */
    private String phone(String usage, boolean vip, String... qrCodes) throws Exception {
        // "139" plus eight digits. A nanoTime ending in 12345678 gives 12345678 + 10000000 =
        // 22345678, so the number is "13922345678".
        String mobile = "139" + (10000000 + System.nanoTime() % 90000000);
        post("save_and_verify_mobile_number", "mobilenumber", mobile);
        if (vip) {
            // Without this call the number has no rights, which the banner and drawer tests depend
            // on.
            post("try_for_free", "mobilenumber", mobile);
        }
        // Each room keeps its QR fields and adds add_time as its index, a name "cam N", an empty
        // image, a clientid of "c" plus its topic, and the is_online value that the messaging test
        // later sets back on the room.
        JSONArray rooms = new JSONArray();
        for (String qr : qrCodes) {
            // Parsed once just to read topicid; the second parse in the next line becomes the
            // stored room.
            JSONObject code = new JSONObject(qr);
            rooms.put(new JSONObject(qr).put("add_time", rooms.length()).put("room_name", "cam " + rooms.length())
                    .put("camera_image", "").put("is_online", "离线").put("clientid", "c" + code.getString("topicid")));
        }
        // This phone's own MQTT account is a fresh server account too, registered the same way as
        // another camera.
        String own = camera("own");
        JSONObject account = new JSONObject(own);
        // clear() first, so a second phone() call in one test, as in the heartbeat and banner
        // tests, fully replaces the first phone. commit() writes synchronously, so the activity
        // opened next reads these values.
        prefs.edit().clear().putString(key(R.string.mobile_number), mobile).putString(key(R.string.usage), usage)
                .putString(key(R.string.key_client_id), "client" + account.getString("username"))
                .putString(key(R.string.key_username), account.getString("username"))
                .putString(key(R.string.key_password), account.getString("password"))
                .putString(key(R.string.uni_room), account.getString("topicid"))
                .putString(key(R.string.key_room_list), rooms.toString()).commit();
        // The own room topic, which camera-side tests expect as the call's room_key.
        return account.getString("topicid");
    }

    private MainActivity openMain() throws Exception {
        MainActivity main = (MainActivity) AppRun.open(new Intent(app, MainActivity.class));
        AppRun.settle();
        return main;
    }

    /**
     * Checks first and settles only while false, so a condition that already holds costs no
     * settle. After 60 rounds it fails with a plain assertion.
     */
    private static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppRun.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the row view from the adapter and clicks it with id equal to position. Idling the
     * main looper runs the work the click posted, such as dialogs or started screens.
     */
    private static void tapRow(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.room_grid_view);
        grid.performItemClick(main.adapter.getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index of the first room whose topicid equals topic, or -1 when none does.
     */
    private static int rowOf(MainActivity main, String topic) {
        for (int i = 0; i < main.roomList.size(); i++) {
            if (topic.equals(main.roomList.get(i).get("topicid"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null. The instanceof
     * check in the loop condition ends the search at leaf views that are not EditText.
     */
    private static EditText editTextOf(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextOf(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Acts on the most recently shown dialog. It must be an androidx AlertDialog, or the cast
     * throws.
     */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen of the given class that the activity started (other screens it started are skipped). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Drains the started-activity queue until the class matches. Intents skipped on the way
        // are consumed, so a later call sees only screens started after the match.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** The service of the given class that the app started last, created and started as the system does it. */
    private <T extends android.app.Service> T startedService(Class<T> service) {
        // Drains the whole started-service queue and keeps the last matching intent. The service
        // is then built from that intent with create() and startCommand(flags 0, startId 1), as
        // the system would start it.
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        assertNotNull(service.getSimpleName() + " started", found);
        return Robolectric.buildService(service, found).create().startCommand(0, 1).get();
    }

    /** The camera QR code scanned where the camera would: the result as ScanContract hands it back. */
    private static void scan(MainActivity main, String contents) {
        // The second-to-last row is the "add by scan" row, since the two add rows follow the
        // devices. No explanation dialog is clicked here, so the caller must turn that dialog off
        // first, as deviceRulesUnknownAccountDuplicateAndEmptyName does.
        tapRow(main, main.roomList.size() - 2);
        // A result of 0 is PERMISSION_GRANTED; 100 is the request code the scan row asks with, as
        // the device-list test checks.
        main.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{0});
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SmallCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    /** The open-camera button of the main screen, its dialog confirmed. */
    private static void openCamera(MainActivity main) throws Exception {
        main.findViewById(R.id.btnCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the open-camera dialog, which tests with open_camera_auth_dialog_off set never
        // see.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppRun.settle();
    }

    // ---------------------------------------------------------------- job 7: device list

    @Test
    public void deviceListAddByScanRenameAndTapToMonitor() throws Exception {
        String qr = camera("garage");
        String topic = new JSONObject(qr).getString("topicid");
        phone(key(R.string.monitor), true);
        MainActivity main = openMain();
        assertEquals(2, main.roomList.size()); // the two "add a phone" rows

        tapRow(main, 0); // "add by scan": its explanation dialog, then the camera permission
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The same code 100 is passed back below, so the activity matches the result to its scan
        // request.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{0});
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SmallCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // Hands the QR JSON back as ZXing's scan result, in place of a real scan.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));
        // A new device is inserted at row 0, ahead of the add rows, and saved to the room list
        // preference.
        until(() -> rowOf(main, topic) == 0);
        assertTrue(prefs.getString(key(R.string.key_room_list), "").contains(topic));

        GridView grid = main.findViewById(R.id.room_grid_view);
        // A long press on row 0 opens the rename dialog; no row view is needed, so null is passed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        editTextOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("Garage");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Garage", main.roomList.get(0).get("room_name"));
        assertTrue(prefs.getString(key(R.string.key_room_list), "").contains("Garage"));

        // With monitor usage, tapping a device starts CallActivity for its topic and finishes the
        // main screen.
        tapRow(main, 0);
        until(() -> main.isFinishing());
        Intent call = started(main, CallActivity.class);
        assertEquals(key(R.string.monitor), call.getStringExtra("button_key"));
        assertEquals(topic, call.getStringExtra("room_key"));
        // Opening the intent checks that CallActivity starts with these extras.
        assertNotNull(AppRun.open(call));
    }

    @Test
    public void deviceListAddByInput() throws Exception {
        JSONObject other = new JSONObject(camera("porch"));
        phone(key(R.string.monitor), false);
        MainActivity main = openMain();
        tapRow(main, 1); // "add by input"
        // The add screen is the one the main screen started from the "add by input" row.
        AddMobileActivity add = (AddMobileActivity) AppRun.next(main);
        add.userField.setText(other.getString("username"));
        add.passwordField.setText(other.getString("password"));
        add.submitButton.performClick();
        // Submitting queries the server for the account, so the test waits for the screen to
        // close.
        until(() -> add.isFinishing());
        // The add screen returns to a new main screen, which lists the added device at row 0.
        MainActivity again = (MainActivity) AppRun.next(add);
        assertEquals(0, rowOf(again, other.getString("topicid")));
        assertEquals(other.getString("password"), again.roomList.get(0).get("password")); // as its QR code holds it

        // The add screen opened without a topic list: the server gets the new device's topic as the list.
        JSONObject yard = new JSONObject(camera("yard"));
        // Opened directly with no extras, unlike the path from the main screen.
        AddMobileActivity bare = (AddMobileActivity) AppRun.open(new Intent(app, AddMobileActivity.class));
        bare.userField.setText(yard.getString("username"));
        bare.passwordField.setText(yard.getString("password"));
        bare.submitButton.performClick();
        until(() -> bare.isFinishing());
        // Queries this phone's account by its client id; the first record's topic_list_str must
        // hold exactly the yard topic.
        assertEquals(yard.getString("topicid"), post("query_mqtt_account_info", "clientid", prefs.getString(key(R.string.key_client_id), ""))
                .getJSONObject("data").getJSONObject("0").getString("topic_list_str"));
    }

    @Test
    public void deviceRulesUnknownAccountDuplicateAndEmptyName() throws Exception {
        String qr = camera("shed");
        String topic = new JSONObject(qr).getString("topicid");
        // Same user name and topic, but a password the server rejects.
        String unknown = new JSONObject(qr).put("password", "wrong-password").toString();
        phone(key(R.string.monitor), true, new JSONObject(camera("gone")).put("topicid", "roomGone").toString());
        // Skips the scan explanation dialog, which scan() does not click.
        prefs.edit().putBoolean(key(R.string.scan_qrcode_auth_dialog_off), true).commit();
        MainActivity main = openMain();
        // One stored device plus the two add rows.
        assertEquals(3, main.roomList.size());

        scan(main, unknown); // a QR code whose account the server does not know
        AppRun.settle();
        // A rejected scan adds no row.
        assertEquals(-1, rowOf(main, topic));

        scan(main, qr);
        until(() -> rowOf(main, topic) == 0);
        main.roomList.get(rowOf(main, topic)).remove("clientid"); // as a room stored without its client id
        scan(main, qr); // the same device again: kept once, with a client id
        until(() -> rowOf(main, topic) >= 0 && main.roomList.get(rowOf(main, topic)).get("clientid") != null);
        // Two devices and two add rows: the repeated scan did not add a second row.
        assertEquals(4, main.roomList.size());

        tapRow(main, rowOf(main, "roomGone")); // a device whose account the server does not know
        AppRun.settle();
        // A failed lookup keeps the main screen open and shows the query-failure toast instead.
        assertFalse(main.isFinishing());
        assertEquals("查询失败，请检查用户名和密码是否正确！", ShadowToast.getTextOfLatestToast());

        // The last row is "add by input".
        tapRow(main, main.roomList.size() - 1);
        AddMobileActivity add = (AddMobileActivity) AppRun.next(main);
        add.submitButton.performClick(); // empty user name and password
        assertEquals("用户名密码不能位空！", ShadowToast.getTextOfLatestToast());
        // The empty-field toast leaves the submit button visible, so the user can try again.
        assertEquals(View.VISIBLE, add.submitButton.getVisibility());
        add.userField.setText("nobody1");
        add.passwordField.setText("secret1");
        add.submitButton.performClick(); // an account nobody has
        AppRun.settle();
        // An unknown account keeps the add screen open with the same toast the main screen shows.
        assertFalse(add.isFinishing());
        assertEquals("查询失败，请检查用户名和密码是否正确！", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- job 8: this phone as the camera

    @Test
    public void useThisPhoneAsCamera() throws Exception {
        String room = phone(key(R.string.camera), true);
        MainActivity main = openMain();
        // With the microphone revoked, opening the camera must prompt again.
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO");
        openCamera(main);
        // The app's prompt asks for Bluetooth (the call's headset) with the camera and microphone; the user allows.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT"), List.of(asked));
        shadowOf(app).grantPermissions(asked);
        // 1002 is the request code the prompt used. new int[n] is all zeros, so each permission is
        // granted.
        main.onRequestPermissionsResult(1002, asked, new int[asked.length]);
        until(() -> main.isFinishing());
        Intent call = started(main, CallActivity.class);
        assertEquals(key(R.string.camera), call.getStringExtra("button_key"));
        assertEquals(room, call.getStringExtra("room_key"));
        assertTrue(call.getBooleanExtra("enable_record_video", false)); // the trial VIP's dashcam right

        PahoMqttService service = startedService(PahoMqttService.class);
        // The first credentials are this phone's own account and room.
        UserCredentials own = service.credentialsList.get(0);
        assertEquals(prefs.getString(key(R.string.key_client_id), ""), own.clientId);
        assertEquals(room, own.topicId);
        // The own client must actually connect to the broker, not just be created.
        until(() -> service.clientMap.get(own.clientId) != null && service.clientMap.get(own.clientId).isConnected());
        // Lets Bluetooth SCO start off-call, so the call's audio helper sets up its Bluetooth
        // manager; with no headset its state stays HEADSET_UNAVAILABLE.
        shadowOf((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
        CallActivity camera = (CallActivity) AppRun.open(call);
        assertEquals(AppRtcBluetoothManager.State.HEADSET_UNAVAILABLE, camera.audioManagerHelper.bluetoothManager.state);
    }

    @Test
    public void cameraAutoOpensAfterCountdownAndFirstStartCreatesAccount() throws Exception {
        phone(key(R.string.camera), false);
        // Removing the client id and usage sends the screen down its first-start path: the usage
        // dialog, then a new server account. The auth dialog is off so that nothing needs a tap
        // before the countdown.
        prefs.edit().remove(key(R.string.key_client_id)).remove(key(R.string.usage))
                .putBoolean(key(R.string.enable_5_seconds_open_for_camera), true)
                .putBoolean(key(R.string.open_camera_auth_dialog_off), true).commit();
        MainActivity main = openMain();
        clickDialog(DialogInterface.BUTTON_POSITIVE); // the usage dialog's OK with nothing chosen: it stays
        assertEquals("您没有选择任何选项", ShadowToast.getTextOfLatestToast());
        assertTrue(main.dialog.isShowing());
        // Position 0 of the usage list is the camera choice.
        main.dialog.getListView().performItemClick(null, 0, 0); // camera
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.dialog.isShowing());
        assertEquals(key(R.string.camera), prefs.getString(key(R.string.usage), ""));
        assertEquals(key(R.string.camera), ((android.widget.TextView) main.findViewById(R.id.txtUsage)).getText().toString());
        // The new client id appears only after the server call returns.
        until(() -> !prefs.getString(key(R.string.key_client_id), "").equals("")); // the server saved a new account
        assertTrue(post("query_mqtt_account_info", "clientid", prefs.getString(key(R.string.key_client_id), ""))
                .getJSONObject("data").has("0"));
        // The 5-second auto-open needs no tap; until() waits through it.
        until(() -> main.isFinishing()); // 5 s later, without a tap
        assertEquals(key(R.string.camera), started(main, CallActivity.class).getStringExtra("button_key"));
    }

    /** Job 26: with the camera schedule on, the camera opens at the on time and closes at the off time, once each. */
    @Test
    public void cameraScheduleOpensAndClosesTheCamera() throws Exception {
        phone(key(R.string.camera), false);
        // on is now + 2 min and off is now + 4 min, so 10:58 gives on 11:00 and off 11:02. The
        // hour and minute are read after adding, so a carry into the next hour is kept.
        java.util.Calendar on = java.util.Calendar.getInstance(), off = (java.util.Calendar) on.clone();
        on.add(java.util.Calendar.MINUTE, 2);
        off.add(java.util.Calendar.MINUTE, 4);
        prefs.edit().putBoolean(key(R.string.is_camera_on_off), true)
                .putInt(key(R.string.camera_on_hour), on.get(java.util.Calendar.HOUR_OF_DAY)).putInt(key(R.string.camera_on_minute), on.get(java.util.Calendar.MINUTE))
                .putInt(key(R.string.camera_off_hour), off.get(java.util.Calendar.HOUR_OF_DAY)).putInt(key(R.string.camera_off_minute), off.get(java.util.Calendar.MINUTE)).commit();
        MainActivity main = openMain();
        // idleFor advances the looper clock and runs tasks due within 3 minutes, which passes the
        // on time but not the off time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3)); // past the on time
        until(() -> main.isFinishing());
        assertTrue(prefs.getBoolean(key(R.string.camera_on), false));
        CallActivity camera = (CallActivity) AppRun.open(started(main, CallActivity.class));
        // Five more minutes pass the off time, while the open call screen is in front.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5)); // past the off time
        assertTrue(camera.isFinishing());
        assertTrue(prefs.getBoolean(key(R.string.camera_off), false));
        assertNotNull(started(camera, MainActivity.class)); // back on the main screen, which waits for the next on time
    }

    // ---------------------------------------------------------------- job 9: drawer and bottom bar

    @Test
    public void drawerAndBottomBarOpenTheirScreens() throws Exception {
        phone(key(R.string.camera), false);
        // items and screens are parallel: item i must start screens[i]. FAQs and help both open
        // the web view, and try-for-free ends on the profile screen.
        int[] items = {R.id.nav_menu_item_profile, R.id.nav_menu_item_ai_cloud_service, R.id.nav_menu_item_param_set,
                R.id.nav_menu_item_faqs, R.id.nav_menu_item_help, R.id.nav_about, R.id.nav_vip_functions,
                R.id.nav_buy_vip, R.id.nav_menu_item_try_for_free};
        Class<?>[] screens = {MyProfileActivity.class, CodeAuthActivity.class, HabitActivity.class, WebViewActivity.class,
                WebViewActivity.class, AboutActivity.class, VIPFunctionsActivity.class, OrderActivity.class,
                MyProfileActivity.class};
        for (int i = 0; i < items.length; i++) {
            // A fresh main screen each round, since the previous one finished on leaving.
            MainActivity main = openMain();
            ((BottomNavigationView) main.findViewById(R.id.NewBottomNavMenu)).setSelectedItemId(R.id.nav_menu_item_myprofile);
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout_left_menu);
            // One second lets the slide run; computeScroll draws the frame that makes the drawer
            // visible.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            drawer.computeScroll(); // the frame drawn after the slide
            assertTrue(drawer.isDrawerVisible(android.view.Gravity.START));
            ((NavigationView) main.findViewById(R.id.nv_left_menu_items)).getMenu().performIdentifierAction(items[i], 0);
            final MainActivity shown = main;
            until(() -> shown.isFinishing()); // try-for-free asks the server first
            Intent next = started(main, screens[i]);
            assertNotNull(screens[i].getSimpleName(), next);
            assertNotNull(AppRun.open(next));
        }
        // phone() gave no trial here, so a record can only come from the try-for-free item.
        assertTrue(post("queryuserauth", "mobilenumber", prefs.getString(key(R.string.mobile_number), ""))
                .getJSONObject("data").has("0")); // the trial was granted

        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.NewBottomNavMenu)).setSelectedItemId(R.id.nav_menu_item_monitor);
        assertEquals(key(R.string.monitor), prefs.getString(key(R.string.usage), ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.room_grid_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnCamera).getVisibility());
    }

    // ---------------------------------------------------------------- job 10: background queries

    @Test
    public void backgroundQueriesRightsConfigUpdateDialogAndNotice() throws Exception {
        phone(key(R.string.camera), true);
        // A version below the server's current one makes the screen show the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.1";
        MainActivity main = openMain();
        // The rights query has returned once its rights appear; the config, with its version, is
        // checked next.
        until(() -> main.authIds.contains("remote-monitor"));
        assertTrue(main.authIds.contains("dashcam-record"));
        assertEquals("1.0", main.currentVersion);
        assertFalse(main.encode.isEmpty());

        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // "don't remind me"
        assertTrue(main.marqueeView.getText().toString().contains("欢迎使用远程摄像头！"));
        main.marqueeView.performClick();
        Intent notice = started(main, WebViewActivity.class);
        assertTrue(notice.getStringExtra("url").endsWith("/page/notice1.html"));
        assertNotNull(AppRun.open(notice));

        // Cleared so a null latest dialog means the second screen showed none.
        ShadowDialog.reset();
        MainActivity again = openMain();
        until(() -> "1.0".equals(again.currentVersion));
        assertNull(ShadowDialog.getLatestDialog()); // reminder off for this version
        assertEquals(View.INVISIBLE, again.hintView.getVisibility()); // the notice was read
        // Set back to "1.0", so later tests see the version the server reports and get no update
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
    }

    // ---------------------------------------------------------------- job 11: banner ad

    @Test
    public void bannerAdShownOnlyWithoutRights() throws Exception {
        phone(key(R.string.camera), false);
        MainActivity main = openMain();
        // Waits for the ad query to put one banner in the container of a phone without rights.
        until(() -> main.expressContainer.getChildCount() == 1);
        View banner = main.expressContainer.getChildAt(0), bottomBar = main.findViewById(R.id.NewBottomNavMenu);
        float dp = app.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * dp), banner.getWidth()); // the 300 x 75 dp that UiTask asks for
        assertEquals(Math.round(75 * dp), banner.getHeight());
        // The bottom bar stays inside the root view, so the banner does not push it off screen.
        assertTrue(bottomBar.getHeight() > 0 && bottomBar.getBottom() <= main.findViewById(R.id.main).getHeight());

        // A second phone, with trial rights, replaces the first phone's preferences.
        phone(key(R.string.camera), true);
        MainActivity vip = openMain();
        until(() -> vip.authIds.contains("remote-monitor"));
        // With rights known, no banner is added.
        assertEquals(0, vip.expressContainer.getChildCount());
    }

    // ---------------------------------------------------------------- job 18: MQTT messaging

    @Test
    public void brokerMessageReachesScreenInFrontAndPublishEventReachesBroker() throws Exception {
        String qr = camera("door");
        String topic = new JSONObject(qr).getString("topicid");
        phone(key(R.string.monitor), true, qr);
        MainActivity main = openMain();
        // A service with no clients must take a call event without failing; it is destroyed before
        // the real one starts.
        PahoMqttService idle = Robolectric.buildService(PahoMqttService.class).create().get();
        idle.onEvent(new CallStateEvent("someone", topic)); // a call left before any client was set up
        idle.onDestroy();
        PahoMqttService service = startedService(PahoMqttService.class);
        java.util.concurrent.atomic.AtomicInteger ready = new java.util.concurrent.atomic.AtomicInteger();
        List<String> seen = new ArrayList<>();
        // Never launched; registered with EventBus only to see which screen a broker message
        // reaches. onMessage keeps only messages sent from the camera.
        BaseActivity front = new BaseActivity() {
            @Override
            public void onClientReady() {
                ready.incrementAndGet();
            }

            @Override
            public void onMessage(String text) {
                if (text.contains("\"from\":\"camera\"")) seen.add(text);
            }
        };
        EventBus.getDefault().register(front);
        // Sends the topics again while connecting; the wait below still requires exactly two
        // clients, each connected.
        service.onEvent(new ConfigEvent(main.getTopics())); // the screen's settings again while its clients connect
        until(() -> service.clientMap != null && service.clientMap.size() == 2
                && service.clientMap.values().stream().allMatch(c -> c.isConnected()));

        // A separate broker client plays the camera and watches what this phone publishes.
        MqttClient outside = new MqttClient(key(R.string.mqtt_server_url), "outside" + System.nanoTime(), new MemoryPersistence());
        outside.connect();
        List<String> got = new ArrayList<>();
        outside.subscribe(topic, (t, m) -> got.add(new String(m.getPayload())));
        // An online probe from the camera, which marks the matching room online.
        outside.publish(topic, new JSONObject().put("type", "is_or_not_online").put("from", "camera")
                .put("send_room_code", topic).toString().getBytes(), 0, false);
        Map<String, Object> room = main.roomList.get(0);
        until(() -> "在线".equals(room.get("is_online")));

        // Published through EventBus with the room's client id; the outside subscriber must
        // receive it unchanged.
        EventBus.getDefault().post(new PublishEvent(String.valueOf(room.get("clientid")), topic, "{\"type\":\"hello\"}"));
        until(() -> got.contains("{\"type\":\"hello\"}"));

        // Rules: a publish for a client id the service has no client for goes nowhere; a message
        // is handled once, by the screen in front only.
        EventBus.getDefault().post(new PublishEvent("someoneElse", topic, "{\"type\":\"lost\"}"));
        main.scheduler.shutdownNow(); // no 10 s poll (its probes, its online marks) from here on
        AppRun.settle();
        // Makes the stand-alone screen the one in front, so the main screen behind must ignore the
        // next message.
        BaseActivity.currentActivity = front;
        // Reset so any handling by the main screen would show in is_online.
        room.put("is_online", "离线");
        outside.publish(topic, new JSONObject().put("type", "is_or_not_online").put("from", "camera")
                .put("send_room_code", topic).toString().getBytes(), 0, false);
        until(() -> seen.size() == 1);
        AppRun.settle();
        assertEquals("离线", room.get("is_online")); // the screen behind did not handle it
        assertFalse(got.contains("{\"type\":\"lost\"}"));
        assertEquals(1, ready.get()); // this phone's client connected once: no second client with its id
        EventBus.getDefault().unregister(front);
        outside.disconnect();
        service.onDestroy();
    }

    // ---------------------------------------------------------------- job 19: heartbeat

    @Test
    public void heartbeatPublishedByCameraReachesMonitor() throws Exception {
        String cameraRoom = phone(key(R.string.camera), true);
        String cameraClient = prefs.getString(key(R.string.key_client_id), "");
        // A copy taken before the next phone() call clears these preferences.
        Map<String, ?> cameraPhone = new java.util.HashMap<>(prefs.getAll());
        // The monitor phone: a device list holding the camera's room.
        phone(key(R.string.monitor), true, new JSONObject().put("username", "u").put("password", "p")
                .put("topicid", cameraRoom).toString());
        openMain();
        HeartbeatSubscribeService monitor = startedService(HeartbeatSubscribeService.class);
        List<String> beats = new ArrayList<>();
        // Written by the listener while until() reads it from the test thread, so the list must
        // tolerate concurrent access.
        List<Long> times = new java.util.concurrent.CopyOnWriteArrayList<>();
        monitor.setOnHeartbeatReceivedListener((topicId, message) -> {
            times.add(System.nanoTime());
            beats.add(topicId + " " + message);
        });

        // The camera phone opens its camera: the heartbeat publisher starts with its room.
        SharedPreferences.Editor editor = prefs.edit().clear();
        // Booleans are restored as booleans and every other value as a string; phone() writes only
        // strings.
        cameraPhone.forEach((name, value) -> {
            if (value instanceof Boolean) editor.putBoolean(name, (Boolean) value); else editor.putString(name, String.valueOf(value));
        });
        editor.commit();
        MainActivity camera = openMain();
        openCamera(camera);
        until(() -> camera.isFinishing());
        HeartbeatPublishService publisher = startedService(HeartbeatPublishService.class);
        assertEquals(cameraRoom, publisher.topicId);
        // A second start for the same room, as when the camera is opened again; the gap check
        // below still expects one heartbeat per period.
        publisher.onStartCommand(new Intent(app, HeartbeatPublishService.class).putExtra("topic_id", cameraRoom), 0, 2); // opened again
        // Each heartbeat carries the camera's room topic and, as its message, the camera's client
        // id.
        until(() -> beats.contains(cameraRoom + " " + cameraClient));
        until(() -> times.size() >= 2);
        // More than 5 s between the first two heartbeats, in nanoseconds.
        assertTrue(times.get(1) - times.get(0) > 5_000_000_000L); // still one heartbeat per 10 s
        publisher.onDestroy();
        monitor.onDestroy();
        HeartbeatSubscribeService restarted = Robolectric.buildService(HeartbeatSubscribeService.class).create().get();
        // A sticky service restarted by the system gets a null intent and must handle it.
        restarted.onStartCommand(null, 0, 1); // restarted by the system as a sticky service: no intent
        restarted.onDestroy();
    }
}

/*
 * Drives the app's settings screens under Robolectric the way a user reaches them: each test
 * stores a fresh phone number through main, opens a screen from the drawer or a row, and moves on
 * with tap or click, which return the activity the tap started through AppRun.next. Results are
 * checked in the default SharedPreferences and by HTTP calls to the local back end on port 18080.
 * Numbers from newPhone keep one test's server-side records apart from another's.
 */
package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;
import com.lorneno.remotecamera.fragment.SettingsFragmentNew;
import com.lorneno.remotecamera.my.GuestbookActivity;
import com.lorneno.remotecamera.setting.AboutActivity;
import com.lorneno.remotecamera.setting.AccountEditActivity;
import com.lorneno.remotecamera.setting.CameraOnOffActivity;
import com.lorneno.remotecamera.setting.HabitActivity;
import com.lorneno.remotecamera.setting.SetAdminActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Jobs 25-29: parameters, camera schedule, admin, monitoring account, about and guestbook, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    // ---- jobs ----

    @Test
    public void parametersLandWhereTheAppReadsThem() throws Exception {
        // A fresh number per test, so the SMS list and accounts on the shared back end hold
        // nothing for it yet.
        String phone = newPhone();
        // Registers the number and then starts the trial; resolutionIsLockedWithoutRights makes
        // neither call and finds the resolution list disabled.
        post("/save_new_phone_url", "mobilenumber=" + phone);
        post("/try_for_free", "mobilenumber=" + phone); // a VIP may choose the resolution
        // A real directory, created with mkdirs, lets the storage dialog read free space for the
        // mounted removable volume built from it.
        File card = new File(context().getCacheDir(), "sdcard");
        card.mkdirs();
        StorageManager storage = context().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(volume("card", card, true));
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("gone", card, "gone", Process.myUserHandle(), "unmounted").build());

        // The parameters screen is a HabitActivity whose preferences live in a SettingsFragmentNew
        // placed in fl_fragment.
        HabitActivity habit = (HabitActivity) drawer(main(phone), R.id.nav_menu_item_param_set);
        SettingsFragmentNew settings = (SettingsFragmentNew) habit.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        ListPreference resolution = settings.findPreference(habit.getString(R.string.key_video_resolution));
        assertTrue(resolution.isEnabled());
        choose(settings, resolution, "640 x 480");
        choose(settings, settings.findPreference(habit.getString(R.string.record_video_minutes)), "5");
        // The minutes list shows the chosen value itself as its summary.
        assertEquals("5", settings.findPreference(habit.getString(R.string.record_video_minutes)).getSummary());
        SwitchPreferenceCompat ringtone = settings.findPreference(habit.getString(R.string.enable_ai_phone_ringtone_alarm));
        // One click flips the switch; the stored value is read with default true, so false proves
        // the click was written, and the summary changes with it.
        ringtone.performClick();
        assertFalse(prefs().getBoolean(habit.getString(R.string.enable_ai_phone_ringtone_alarm), true));
        assertEquals("否", ringtone.getSummary());

        tap(habit, R.id.tvSDcard);
        // sdcardDialog is a field of the activity, so its list is read directly rather than
        // through the latest dialog.
        ListView roots = habit.sdcardDialog.getListView();
        // Row 1 is the mounted removable card; its label is the path followed by the text the app
        // appends with the remaining space.
        assertTrue(roots.getAdapter().getItem(1).toString().startsWith(card.getPath() + "(剩余空间："));
        // Picking that row stores the bare path, not the label, as the root directory.
        roots.performItemClick(null, 1, 1);
        assertEquals(card.getPath(), prefs().getString(habit.getString(R.string.sdcard_root_directory), ""));

        assertTrue(tap(habit, R.id.cbIsAdmin) instanceof SetAdminActivity);
        assertTrue(tap(habit, R.id.ll_camera_on_off) instanceof CameraOnOffActivity);
        // Back from the parameters screen starts a MainActivity whose cameraResolution field
        // carries the resolution chosen above.
        MainActivity back = (MainActivity) tap(habit, R.id.tvBack);
        assertEquals("640 x 480", back.cameraResolution);
        assertEquals("5", prefs().getString(back.getString(R.string.record_video_minutes), ""));
    }

    @Test
    public void cameraScheduleIsSaved() throws Exception {
        HabitActivity habit = (HabitActivity) drawer(main(newPhone()), R.id.nav_menu_item_param_set);
        CameraOnOffActivity schedule = (CameraOnOffActivity) tap(habit, R.id.ll_camera_on_off);
        ((Switch) schedule.findViewById(R.id.switchOpenOnOff)).performClick();
        pickTime(schedule, R.id.ll_camera_on_time, 7, 30);
        pickTime(schedule, R.id.ll_camera_off_time, 22, 5);
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean(schedule.getString(R.string.is_camera_on_off), false));
        // Compares minutes after midnight: 7 * 60 + 30 = 450 from the stored on hour and minute,
        // and 22 * 60 + 5 = 1325 for the off time.
        assertEquals(7 * 60 + 30, prefs.getInt(schedule.getString(R.string.camera_on_hour), 0) * 60
                + prefs.getInt(schedule.getString(R.string.camera_on_minute), 0));
        assertEquals(22 * 60 + 5, prefs.getInt(schedule.getString(R.string.camera_off_hour), 0) * 60
                + prefs.getInt(schedule.getString(R.string.camera_off_minute), 0));
        // The rows show two-digit hours and minutes, so 7:30 is shown as 07:30.
        assertEquals("07:30", schedule.cameraOnTimeView.getText().toString());
        assertEquals("22:05", schedule.cameraOffTimeView.getText().toString());
        assertTrue(tap(schedule, R.id.tvBack) instanceof HabitActivity);
    }

    @Test
    public void setAdminWithPictureAndSmsCode() throws Exception {
        String phone = newPhone();
        HabitActivity habit = (HabitActivity) drawer(main(phone), R.id.nav_menu_item_param_set);
        SetAdminActivity admin = (SetAdminActivity) tap(habit, R.id.cbIsAdmin);
        ((EditText) admin.findViewById(R.id.tvVerifyCode)).setText(admin.verifyCode.toLowerCase());
        click(admin, R.id.btnSendMVerifyCode);
        // The back end lists the messages it sent to this number; since the number is fresh,
        // exactly one is expected.
        JSONArray sms = new JSONArray(get("/sms/messages?phone=" + phone));
        assertEquals(1, sms.length());
        ((EditText) admin.findViewById(R.id.tvMobileVerifyCode)).setText(sms.getJSONObject(0).getString("code"));
        // A correct SMS code ends on the parameters screen, with is_admin stored as the string
        // "true" rather than as a boolean.
        habit = (HabitActivity) tap(admin, R.id.btnCheckMobileVerifyCode);
        assertEquals("true", prefs().getString(habit.getString(R.string.is_admin), ""));
        CheckBox isAdmin = habit.findViewById(R.id.cbIsAdmin);
        assertTrue(isAdmin.isChecked());

        isAdmin.performClick(); // unticked: asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", prefs().getString(habit.getString(R.string.is_admin), ""));
    }

    @Test
    public void monitoringAccountGeneratedAndSaved() throws Exception {
        MainActivity main = main(newPhone());
        // Start-up through main has already stored a monitoring user name, and the edit screen
        // opens with it filled in.
        String oldName = prefs().getString(main.getString(R.string.key_username), "");
        assertFalse(oldName.isEmpty());
        AccountEditActivity edit = (AccountEditActivity) tap(main, R.id.tvAccountEdit);
        assertEquals(oldName, edit.userField.getText().toString());
        tap(edit, R.id.btnGenerate);
        String name = edit.userField.getText().toString();
        assertNotEquals(oldName, name);
        // Submit goes through click, so the save request answers before the next screen is looked
        // up.
        assertTrue(click(edit, R.id.btnSubmit) instanceof MainActivity);
        assertEquals(name, prefs().getString(edit.getString(R.string.key_username), ""));
        assertEquals(edit.passwordField.getText().toString(), prefs().getString(edit.getString(R.string.key_password), ""));
        // Looks up the account by the saved name and password; the reply must carry the edit
        // screen's storedClientId, and kept doubles as the failure message.
        String kept = get("/query_mqtt_account_by_user_pwd?username=" + name + "&password=" + edit.passwordField.getText());
        assertTrue(kept, kept.contains("\"clientid\":\"" + edit.storedClientId + "\""));
    }

    @Test
    public void aboutPagesUpdateCheckAndGuestbook() throws Exception {
        String phone = newPhone();
        // A returning user: the launcher logs in by itself, then the splash and the main screen.
        post("/save_and_verify_mobile_number", "mobilenumber=" + phone);
        prefs().edit().putString(context().getString(R.string.mobile_number), phone)
                .putString(context().getString(R.string.usage), context().getString(R.string.camera)).commit();
        // Opens the manifest's launcher intent; each AppRun.next follows the screen the previous
        // one started, and settle lets its requests answer first.
        Activity launcher = AppRun.open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        AppRun.settle();
        Activity splash = AppRun.next(launcher);
        AppRun.settle();
        AboutActivity about = (AboutActivity) drawer((MainActivity) AppRun.next(splash), R.id.nav_about);
        // rows and urls are parallel arrays: row i must open the page whose address is string
        // urls[i].
        int[] rows = {R.id.tvThirdPartySDK, R.id.tvAuthList, R.id.tvUserAgreement, R.id.tvPrivacy};
        int[] urls = {R.string.third_party_sdk_url, R.string.permission_url, R.string.agreement_url, R.string.privacy_url};
        for (int i = 0; i < rows.length; i++) {
            WebViewActivity page = (WebViewActivity) tap(about, rows[i]);
            String url = about.getString(urls[i]);
            assertEquals(url, shadowOf((WebView) page.findViewById(R.id.myBrower)).getLastLoadedUrl());
            // Fetches the path from /page/ onward from the local server, so the configured page
            // must exist there as HTML.
            assertTrue(get(url.substring(url.indexOf("/page/"))).contains("<html"));
            // Back from each page starts a new AboutActivity, which the next round of the loop
            // taps.
            about = (AboutActivity) tap(page, R.id.tvBack);
        }
        // The version check goes through click, so its request answers before the latest toast is
        // read.
        click(about, R.id.tvCheckNewVersion);
        assertEquals("已经是最新版本！", ShadowToast.getTextOfLatestToast());

        GuestbookActivity guestbook = (GuestbookActivity) tap(about, R.id.tvGuestbook);
        // The path is built the same way the app names today's log, so the test can watch the file
        // the guestbook sends.
        File log = logFile(guestbook);
        assertTrue(log.length() > 0); // the app's own log of the day
        guestbook.emailEdit.setText("user@example.com");
        guestbook.contentEdit.setText("拍摄很清楚，谢谢");
        // A successful send hides the prompt and deletes the log file. It also leaves a guestbook
        // entry holding the message, the phone number and the log file name.
        click(guestbook, R.id.btnSubmit);
        assertEquals("留言提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, guestbook.promptView.getVisibility());
        assertFalse(log.exists());
        String kept = get("/guestbook_url");
        assertTrue(kept, kept.contains("拍摄很清楚，谢谢") && kept.contains(phone) && kept.contains(log.getName()));
        assertTrue(tap(guestbook, R.id.tvBack) instanceof AboutActivity);
        assertTrue(tap(about, R.id.tvBack) instanceof MainActivity);
    }

    /** The language chosen in the settings (simplified, then traditional Chinese) reaches the open call screen. */
    @Test
    public void languageReachesTheCallScreen() throws Exception {
        String run = CallJobsTest.RUN;
        org.robolectric.android.controller.ActivityController<CallActivity> call =
                CallJobsTest.openCall("cam-" + run + "l", "rooml-" + run, "rooml-" + run, R.string.camera);
        SettingActivity settings = (SettingActivity) AppRun.open(new android.content.Intent(context(), SettingActivity.class));
        // Rows 0 and 2 of the language dialog pair, in order, with the locales expected on the
        // call screen.
        int[] rows = {0, 2};
        Locale[] locales = {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};
        for (int i = 0; i < rows.length; i++) {
            settings.languageLayout.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, rows[i], rows[i]);
            // Idling lets the change reach the call activity before its configuration is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(locales[i], call.get().getResources().getConfiguration().locale);
        }
    }

    /** Closes the call screens and MQTT services a test opened through CallJobsTest. */
    @After
    public void closeCalls() throws Exception {
        // Runs after every test, including those that open no call.
        new CallJobsTest().closeOpened();
    }

    // ---- rules and error paths ----

    @Test
    public void resolutionIsLockedWithoutRights() throws Exception {
        HabitActivity habit = (HabitActivity) drawer(main(newPhone()), R.id.nav_menu_item_param_set);
        SettingsFragmentNew settings = (SettingsFragmentNew) habit.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        ListPreference resolution = settings.findPreference(habit.getString(R.string.key_video_resolution));
        // Without the register and trial calls the list is disabled, and its summary shows the
        // default entry.
        assertFalse(resolution.isEnabled());
        assertEquals("流畅", resolution.getSummary());
        for (int row : new int[]{R.id.ll_camera_on_off, R.id.cbIsAdmin}) { // and back from the schedule or admin screen
            // Opens the schedule or admin screen, then taps its back view, which starts a new
            // HabitActivity whose fragment must be looked up again.
            habit = (HabitActivity) tap(tap(habit, row), R.id.tvBack);
            settings = (SettingsFragmentNew) habit.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
            assertFalse(settings.findPreference(habit.getString(R.string.key_video_resolution)).isEnabled());
        }
        tap(habit, R.id.tvSDcard); // no removable card: the storage root is kept without asking
        assertEquals("没有检测到外置SD卡", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getString(habit.getString(R.string.sdcard_root_directory), "").isEmpty());
    }

    @Test
    public void scheduleTimesMustLieTwoMinutesApart() throws Exception {
        CameraOnOffActivity schedule = (CameraOnOffActivity) tap(
                drawer(main(newPhone()), R.id.nav_menu_item_param_set), R.id.ll_camera_on_off);
        // 8:00 on and 8:01 off are one minute apart, so the off pick is refused with a toast.
        pickTime(schedule, R.id.ll_camera_on_time, 8, 0);
        pickTime(schedule, R.id.ll_camera_off_time, 8, 1);
        assertEquals("关闭摄像头时间与开启摄像头时间至少要相差2分钟！", ShadowToast.getTextOfLatestToast());
        pickTime(schedule, R.id.ll_camera_on_time, 8, 2); // the rejected off pick must not make this an off time
        SharedPreferences prefs = prefs();
        // The on minute is 2; the off minute, read with default -1, stays -1, so the refused pick
        // stored nothing.
        assertEquals(2, prefs.getInt(schedule.getString(R.string.camera_on_minute), -1));
        assertEquals(-1, prefs.getInt(schedule.getString(R.string.camera_off_minute), -1));
        // 8:03 is one minute after the 8:02 on time, so it is refused as well.
        pickTime(schedule, R.id.ll_camera_off_time, 8, 3);
        assertEquals(-1, prefs.getInt(schedule.getString(R.string.camera_off_minute), -1));
        assertEquals("08:02", schedule.cameraOnTimeView.getText().toString());
    }

    @Test
    public void wrongPictureCodeSendsNoSms() throws Exception {
        String phone = newPhone();
        SetAdminActivity admin = (SetAdminActivity) tap(
                drawer(main(phone), R.id.nav_menu_item_param_set), R.id.cbIsAdmin);
        String drawn = admin.verifyCode;
        ((EditText) admin.findViewById(R.id.tvVerifyCode)).setText(drawn.equals("abcd") ? "abce" : "abcd");
        click(admin, R.id.btnSendMVerifyCode);
        assertEquals("图片验证码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNotEquals(drawn, admin.verifyCode); // a new picture is drawn
        // Whitespace is stripped, so an empty JSON array compares as [] whatever the server's
        // formatting.
        assertEquals("[]", get("/sms/messages?phone=" + phone).replaceAll("\\s", ""));
        ((EditText) admin.findViewById(R.id.tvMobileVerifyCode)).setText("123456");
        // A code is checked although no SMS was ever sent, and it is refused with its own toast.
        tap(admin, R.id.btnCheckMobileVerifyCode);
        assertEquals("手机验证码输入错误，请检查！", ShadowToast.getTextOfLatestToast());
        // Read with default "false", so an is_admin that was never written also passes.
        assertEquals("false", prefs().getString(admin.getString(R.string.is_admin), "false"));
    }

    @Test
    public void guestbookRefusesBadInputAndReportsAFailedPost() throws Exception {
        AboutActivity about = (AboutActivity) drawer(main(newPhone()), R.id.nav_about);
        GuestbookActivity guestbook = (GuestbookActivity) tap(about, R.id.tvGuestbook);
        // The listing before any submit; it must be unchanged at the end.
        String before = get("/guestbook_url");
        // Each refusal is seen on its own: a malformed address with content filled in, then empty
        // content with a valid address.
        guestbook.emailEdit.setText("user@example");
        guestbook.contentEdit.setText("留言");
        tap(guestbook, R.id.btnSubmit);
        assertEquals("电子邮箱格式不正确，请检查！", ShadowToast.getTextOfLatestToast());
        guestbook.emailEdit.setText("user@example.com");
        guestbook.contentEdit.setText("");
        tap(guestbook, R.id.btnSubmit);
        assertEquals("留言内容不能为空！", ShadowToast.getTextOfLatestToast());

        logFile(guestbook).delete(); // the post fails: no log file to send
        guestbook.contentEdit.setText("留言");
        click(guestbook, R.id.btnSubmit);
        assertEquals("留言提交失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        // After the failed post the submit button is enabled again.
        assertTrue(guestbook.submitButton.isEnabled());
        assertEquals(before, get("/guestbook_url"));
    }

    @Test
    public void accountNameAlreadyTakenIsRefused() throws Exception {
        // Registers this name on the back end under another client id before the user's edit
        // screen opens.
        String taken = "taken" + System.nanoTime() % 100000;
        post("/save_mqtt_account_info", "username=" + taken + "&password=pw123456&clientid=other" + taken);
        MainActivity main = main(newPhone());
        String oldName = prefs().getString(main.getString(R.string.key_username), "");
        AccountEditActivity edit = (AccountEditActivity) tap(main, R.id.tvAccountEdit);
        edit.userField.setText(taken);
        // click returns null because no screen starts; the edit screen keeps its submit button
        // visible and the stored name is unchanged.
        assertNull(click(edit, R.id.btnSubmit));
        assertEquals("保存失败，请更换用户名和密码重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.submitButton.getVisibility());
        assertEquals(oldName, prefs().getString(edit.getString(R.string.key_username), ""));
    }

    // ---- how a user gets there ----

    static int phones;

    /**
     * 139 followed by eight digits: the clock's last six digits times 100, plus a class-wide
     * counter mod 100. Millis ending 123456 with counter 7 give 12345607, so the number is
     * 13912345607; the largest value, 99999999, still fits in eight digits.
     */
    static String newPhone() {
        return "139" + String.format("%08d", (System.currentTimeMillis() % 1000000) * 100 + phones++ % 100);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The default preferences file, the one the app's screens read and write.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** The main screen of a logged-in user (usage chosen), with its start-up requests answered. */
    static MainActivity main(String phone) throws Exception {
        AppRun.backend();
        // commit writes synchronously, so MainActivity reads the number and camera usage as a
        // logged-in user when it starts.
        prefs().edit().putString(context().getString(R.string.mobile_number), phone)
                .putString(context().getString(R.string.usage), context().getString(R.string.camera)).commit();
        MainActivity main = (MainActivity) AppRun.open(new android.content.Intent(context(), MainActivity.class));
        // settle lets the start-up requests answer before the test looks at the screen.
        AppRun.settle();
        return main;
    }

    /** Picks an item of the main screen's drawer and opens the screen it starts. */
    static Activity drawer(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nv_left_menu_items)).getMenu().performIdentifierAction(item, 0);
        return AppRun.next(main);
    }

    /** Taps a view, lets background requests answer, and opens the screen the tap started (null if none). */
    static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Unlike tap, this waits through settle for background requests, not only for the main
        // looper.
        AppRun.settle();
        return AppRun.next(activity);
    }

    /** Taps a view that only moves between screens, and opens the screen it started. */
    static Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Idles only the main looper, which is enough for a screen change that has no request
        // behind it.
        shadowOf(Looper.getMainLooper()).idle();
        return AppRun.next(activity);
    }

    /** Opens a list preference's dialog and taps the entry with this value. */
    static void choose(PreferenceFragmentCompat fragment, ListPreference preference, String value) {
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference library shows its dialog as a DialogFragment in the parent fragment
        // manager, under this tag.
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        // The value's index in the entry values is the list row that selects it.
        int index = preference.findIndexOfValue(value);
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(value, preference.getValue());
    }

    /** Taps a time row and sets the time in the picker it opens. */
    static void pickTime(CameraOnOffActivity schedule, int row, int hour, int minute) {
        schedule.findViewById(row).performClick();
        // The row opens a TimePickerDialog, taken here as the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, then the positive button hands the time to the app as if the
        // user had chosen it.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.os.storage.StorageVolume volume(String id, File dir, boolean removable) {
        // A mounted volume that uses the id as both its id and its description, owned by the
        // current user.
        return new StorageVolumeBuilder(id, dir, id, Process.myUserHandle(), "mounted").setIsRemovable(removable).build();
    }

    /** Today's log file, which the guestbook sends. */
    static File logFile(Activity activity) {
        // The crash handler's log directory followed directly by the file name the app computes
        // for today.
        return new File(app.media.CrashHandler.getLogDir(activity) + com.bumptech.glide.AppUtils.getLogFileName(activity));
    }

    static String get(String path) throws Exception {
        return request(path, null);
    }

    static String post(String path, String form) throws Exception {
        return request(path, form);
    }

    static String request(String path, String form) throws Exception {
        AppRun.backend();
        // Always targets the local server; a non-null form makes the request a form-encoded POST,
        // and null makes it a GET.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:18080" + path).openConnection();
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reads the whole reply as UTF-8; an error status makes getInputStream throw, which fails
        // the calling test.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

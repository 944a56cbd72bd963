/*
 * Drives the app's cloud drive screens end to end under Robolectric, against the CloudServer that
 * AppRun.cloud() hands back. Each test first seeds state: tokens in the default shared
 * preferences, and pictures or folders under the server's root directory. It then taps through the
 * main screen, the authorization screens or the file browser with the click, clickRow, query and
 * swipe helpers. Finally it checks the next started screen, the latest toast, the browser's
 * fields, the preferences and files on both sides. Every tap is followed by AppRun.settle or
 * settleInTime, so background requests and picture loads land before the next assertion.
 */
package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.netdisk.NetdiskAuthActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.media.CommonUtils;
import server.CloudServer;

/** Jobs 30-31: cloud drive authorization and the cloud file browser with its AI scan, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    // ---- jobs ----

    @Test
    public void browserCodeIsPastedExchangedAndRefreshed() throws Exception {
        // The server comes up before the web view fetches its authorize page. Clearing all four
        // token keys then makes the app start from no authorization at all.
        AppRun.cloud();
        clearTokens();
        // Reaches the authorization screen through the side drawer item, the way a user does.
        // drawer returns whatever screen the menu action started.
        CodeAuthActivity auth = (CodeAuthActivity) drawer(main(), R.id.nav_menu_item_ai_cloud_service);
        auth.findViewById(R.id.rbLocalPhone).performClick();
        // With rbLocalPhone selected, btnGetAuthCode is expected to open a WebViewActivity on the
        // authorize page.
        WebViewActivity browser = (WebViewActivity) click(auth, R.id.btnGetAuthCode);
        // The user's browser opens the authorize page, agrees, and is shown the code to copy.
        String page = fetch(shadowOf(browser.webView).getLastLoadedUrl());
        // The code is taken from the element with id "code" on the last loaded page. \w+ stops at
        // the closing tag; if nothing matches, the assert fails with the whole page as its
        // message.
        Matcher code = Pattern.compile("id=\"code\">(\\w+)<").matcher(page);
        assertTrue(page, code.find());
        // The clipboard is how the code is handed over: btnGetAuth is tapped after copy, here and
        // in authorizationRefusesWhatIsNotGranted.
        copy(code.group(1));
        auth = (CodeAuthActivity) click(browser, R.id.tvBack);

        // A successful exchange returns to the main screen and stores both tokens. It also stores
        // a lifetime of 30 * 86400 = 2,592,000 seconds, thirty days.
        assertTrue(click(auth, R.id.btnGetAuth) instanceof MainActivity);
        String token = prefs().getString(key(R.string.baidu_net_disk_access_token), "");
        String refresh = prefs().getString(key(R.string.baidu_net_disk_refresh_token), "");
        assertEquals(30 * 86400, prefs().getInt(key(R.string.baidu_net_disk_expires_in), 0));
        // The stored token is proved usable by listing the root folder, which answers errno 0.
        assertTrue(fetch(list("/", token)).contains("\"errno\":0"));

        // Later the token is refreshed: a new pair whose lifetime starts now.
        prefs().edit().putLong(key(R.string.baidu_net_disk_expires_start_time), 1L).commit();
        auth = (CodeAuthActivity) drawer(main(), R.id.nav_menu_item_ai_cloud_service);
        // Refresh reads the stored refresh token, so it only works after the exchange above.
        assertTrue(click(auth, R.id.btnRefreshAuth) instanceof MainActivity);
        assertEquals("刷新授权成功！", ShadowToast.getTextOfLatestToast());
        String newToken = prefs().getString(key(R.string.baidu_net_disk_access_token), "");
        // Both the access token and the refresh token must differ from the first pair, and the new
        // access token must still list the root.
        assertNotEquals(token, newToken);
        assertNotEquals(refresh, prefs().getString(key(R.string.baidu_net_disk_refresh_token), ""));
        assertTrue(prefs().getLong(key(R.string.baidu_net_disk_expires_start_time), 0) > 1L);
        assertTrue(fetch(list("/", newToken)).contains("\"errno\":0"));
    }

    @Test
    public void deviceCodeQrLeadsToToken() throws Exception {
        AppRun.cloud();
        clearTokens();
        CodeAuthActivity auth = (CodeAuthActivity) AppRun.open(new Intent(context(), CodeAuthActivity.class));
        NetdiskAuthActivity device = (NetdiskAuthActivity) click(auth, R.id.btnGetAuthOneTime);
        // The device screen fills in its QR code and token button from a background request. Up to
        // ten settle rounds wait for the button to become visible before the QR image is read.
        for (int i = 0; i < 10 && device.getAccessTokenButton.getVisibility() != View.VISIBLE; i++) AppRun.settle();
        assertEquals(View.VISIBLE, device.getAccessTokenButton.getVisibility());

        // The user scans the QR code with another phone, signs in there and agrees.
        String link = scan(((BitmapDrawable) device.qrCodeView.getDrawable()).getBitmap());
        // The decoded link must be the device authorize page. Fetching it stands for the user
        // agreeing on the other phone, after which btnGetAccessToken can collect the token.
        assertTrue(link, link.startsWith("https://openapi.baidu.com/device?code="));
        fetch(link);

        assertTrue(click(device, R.id.btnGetAccessToken) instanceof MainActivity);
        String token = prefs().getString(key(R.string.baidu_net_disk_access_token), "");
        assertTrue(fetch(list("/", token)).contains("\"errno\":0"));
        // The device flow must also leave a refresh token, not only an access token.
        assertFalse(prefs().getString(key(R.string.baidu_net_disk_refresh_token), "").isEmpty());
    }

    @Test
    public void cloudFilesByDateAndHourOpenSwipeSaveAndUp() throws Exception {
        // Pictures go in the folder for the current hour of today. A query for today, with the
        // hour left at 全天, is expected to list only that hour folder.
        Path hour = hourFolder(cloud().root(), Calendar.getInstance());
        // One landscape 320x240 picture and one portrait 240x320 picture, so the shown width tells
        // which one is on screen.
        picture(hour.resolve("a.jpg"), 0xFF3366CC, 320, 240);
        picture(hour.resolve("b.jpg"), 0xFFCC6633, 240, 320);
        CloudFileActivity files = cloudFiles();

        // Today, all day: the hour folders.
        query(files, Calendar.getInstance());
        assertEquals(List.of(hour.getFileName().toString()), names(files));
        clickRow(files, 0);
        assertEquals(List.of("b.jpg", "a.jpg"), names(files)); // newest first

        clickRow(files, 1); // a.jpg, landscape
        assertEquals(View.VISIBLE, files.showImageView.getVisibility());
        assertEquals(320, shown(files).getWidth());
        // The drag moves 100 pixels in x, from 200 to 300. The browser steps to b.jpg, whose width
        // is 240.
        swipe(files, 200, 300); // to the right: the previous picture
        assertEquals("b.jpg", files.currentFileName);
        assertEquals(240, shown(files).getWidth());
        swipe(files, 200, 199); // a tap that drifts by a pixel is no swipe
        assertEquals("b.jpg", files.currentFileName);

        // Saving writes the shown picture under the app's media path, in a WangPan folder, keeping
        // its cloud file name.
        click(files, R.id.ivDownload);
        assertEquals("图片已保存到相册！", ShadowToast.getTextOfLatestToast());
        File saved = new File(CommonUtils.getStorageRootPath(files) + files.getString(R.string.default_save_media_path) + "WangPan/b.jpg");
        assertTrue(saved.length() > 0);

        // ivBack2 hides the picture view. btnUp then goes from the hour's files back to the day's
        // hour folders.
        click(files, R.id.ivBack2);
        assertEquals(View.GONE, files.showImageView.getVisibility());
        click(files, R.id.btnUp);
        assertEquals(List.of(hour.getFileName().toString()), names(files));
    }

    @Test
    public void aiScanOfAFolderUploadsWhatItFinds() throws Exception {
        // One year back puts this folder on a date that no other test here queries. Those tests
        // use today, and two and three years back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -1);
        Path hour = hourFolder(cloud().root(), day);
        // A grey 640x480 picture with an 80x80 red square spanning x 300..379 and y 200..279.
        // Together with the plain grey picture, the scan is expected to report exactly one match.
        Bitmap cat = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        cat.eraseColor(0xFF808080);
        for (int x = 300; x < 380; x++) for (int y = 200; y < 280; y++) cat.setPixel(x, y, 0xFFFF0000);
        write(hour.resolve("cat.jpg"), cat);
        picture(hour.resolve("plain.jpg"), 0xFF808080, 640, 480);
        // A text file makes three entries, so the listing wait below counts it, and the scan meets
        // an entry that is no picture.
        Files.writeString(hour.resolve("notes.txt"), "no picture, no thumbnails");
        CloudFileActivity files = cloudFiles();

        query(files, day);
        clickRow(files, 0); // the hour folder
        // The listing arrives asynchronously. Up to thirty settle rounds wait for all three
        // entries.
        for (int i = 0; i < 30 && files.fileListView.getAdapter().getCount() < 3; i++) AppRun.settle();
        assertEquals(3, files.fileListView.getAdapter().getCount());
        click(files, R.id.btnAIDetect);
        // The downloaded pictures are scanned; a match is uploaded to "<hour>_有人出现" beside the folder.
        Path found = hour.resolveSibling(hour.getFileName() + "_有人出现");
        // The button text returns to 开始AI检测 when the scan ends; that is the end this loop waits
        // for.
        for (int i = 0; i < 30 && !files.aiDetectButton.getText().toString().equals("开始AI检测"); i++) AppRun.settle();
        assertEquals("AI检测并上传处理完成！发现1个目标检测结果,请到上一级目录查看", files.progressText.getText().toString());
        // The upload folder may appear after the button resets, so its existence gets its own
        // wait.
        for (int i = 0; i < 30 && !Files.isDirectory(found); i++) AppRun.settle();
        try (Stream<Path> uploaded = Files.list(found)) {
            assertEquals(1, uploaded.count());
        }
        assertTrue(Files.exists(hour.resolve("cat.jpg"))); // the scan reads the folder, it does not move it
    }

    /**
     * The AI scan of a folder whose name is also part of the phone's result path ("detect", in ai2detect): its match
     * goes beside that folder, where a file of the result folder's name stops the saving; the scan then reports
     * nothing found and keeps the downloaded picture.
     */
    @Test
    public void aiScanKeepsAPictureItCannotSave() throws Exception {
        Bitmap person = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        person.eraseColor(0xFF808080);
        for (int x = 300; x < 380; x++) for (int y = 200; y < 280; y++) person.setPixel(x, y, 0xFFFF0000);
        // The picture sits in a folder named detect directly below the app folder.
        write(cloud().root().resolve("apps/" + key(R.string.app_name) + "/detect/p.jpg"), person);
        CloudFileActivity files = cloudFiles();
        File local = new File(CommonUtils.getStorageRootPath(files) + key(R.string.default_save_media_path) + "ai2detect");
        // mkdirs comes first because Files.write creates no parent folders.
        local.mkdirs();
        Files.write(new File(local, "detect_有人出现").toPath(), new byte[0]);
        query(files, Calendar.getInstance());
        // Today's query shows the day's hour folders. Three Up taps climb through month and year
        // to the app folder, where detect is listed; indexOf finds its row whatever the order.
        for (int i = 0; i < 3; i++) click(files, R.id.btnUp);
        clickRow(files, names(files).indexOf("detect"));
        click(files, R.id.btnAIDetect);
        for (int i = 0; i < 30 && !files.aiDetectButton.getText().toString().equals("开始AI检测"); i++) AppRun.settle();
        assertEquals("AI检测并上传处理完成！没有发现目标检测结果!", files.progressText.getText().toString());
        assertTrue(new File(local, "detect/p.jpg").exists());
    }

    // ---- rules and error paths ----

    @Test
    public void authorizationRefusesWhatIsNotGranted() throws Exception {
        AppRun.cloud();
        clearTokens();
        CodeAuthActivity auth = (CodeAuthActivity) AppRun.open(new Intent(context(), CodeAuthActivity.class));
        // With no token stored, refresh is refused with a toast and starts no screen.
        assertNull(click(auth, R.id.btnRefreshAuth));
        assertEquals("您还没有获得过授权，不能刷新！", ShadowToast.getTextOfLatestToast());
        copy("not-a-code");
        // A code the server rejects shows code=400 in the toast and stores no access token.
        assertNull(click(auth, R.id.btnGetAuth));
        assertEquals("授权-服务器连接失败！code=400", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString(key(R.string.baidu_net_disk_access_token), ""));

        NetdiskAuthActivity device = (NetdiskAuthActivity) click(auth, R.id.btnGetAuthOneTime);
        // One settle lets the device screen get its code. Asking for the token before anyone
        // fetched the device link starts nothing.
        AppRun.settle();
        assertNull(click(device, R.id.btnGetAccessToken)); // the user has not agreed yet
        assertEquals("", prefs().getString(key(R.string.baidu_net_disk_access_token), ""));

        WebViewActivity browser = (WebViewActivity) click(auth, R.id.btnGetAuthCode);
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the phone's back key
        // The back key returns from the web view to the authorization screen, as tvBack does in
        // the first job.
        assertTrue(AppRun.next(browser) instanceof CodeAuthActivity);
    }

    @Test
    public void cloudFilesNeedAValidTokenAndReportEmptyFolders() throws Exception {
        String token = cloud().accessToken();
        // now is in seconds, the unit saveToken stores. A start of now - 2,592,000 makes the
        // thirty-day lifetime end at now, which the main screen treats as expired.
        long now = System.currentTimeMillis() / 1000;
        // Expired by the stored lifetime: the main screen sends the user to authorize.
        saveToken(token, now - 30 * 86400);
        assertTrue(click(main(), R.id.btnCloudFile) instanceof CodeAuthActivity);
        assertEquals("百度网盘云服务授权已过期，请刷新授权！", ShadowToast.getTextOfLatestToast());

        // A token the cloud drive does not know: errno -6 sends the user to authorize.
        saveToken("121.stale", now);
        // The stale token passes the stored-lifetime check, so the browser opens. Only the
        // server's errno -6 reply to Query sends the user to authorize.
        CloudFileActivity files = (CloudFileActivity) click(main(), R.id.btnCloudFile);
        assertTrue(click(files, R.id.btnQuery) instanceof CodeAuthActivity);
        assertEquals("-6身份验证失败，授权已过期或没有获得授权，请获得百度网盘授权！", ShadowToast.getTextOfLatestToast());

        // An empty hour folder, and a day with no folder at all.
        saveToken(token, now);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -2);
        // Two years back has an empty hour folder. One more year back, three in all, has no
        // folder, and the toast then carries -9.
        Files.createDirectories(hourFolder(cloud().root(), day));
        files = (CloudFileActivity) click(main(), R.id.btnCloudFile);
        query(files, day);
        clickRow(files, 0);
        assertEquals("没有查询到文件或文件夹！", ShadowToast.getTextOfLatestToast());
        // The empty folder leaves fileItems empty rather than holding the previous listing.
        assertEquals(0, files.fileItems.size());
        day.add(Calendar.YEAR, -1);
        query(files, day);
        assertEquals("-9没有查询到文件或文件夹！", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    static CloudServer cloud() throws Exception {
        return AppRun.cloud();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Tokens, the mobile number and the usage all live in the default shared preferences,
        // under keys that are the app's own string resources.
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static String key(int id) {
        return context().getString(id);
    }

    /**
     * commit() writes synchronously, so the next screen opened already sees all four entries gone.
     */
    static void clearTokens() {
        prefs().edit().remove(key(R.string.baidu_net_disk_access_token)).remove(key(R.string.baidu_net_disk_refresh_token))
                .remove(key(R.string.baidu_net_disk_expires_in)).remove(key(R.string.baidu_net_disk_expires_start_time)).commit();
    }

    /**
     * Stores a token valid for thirty days, counted from since in seconds since the epoch. The
     * refresh token is left as it was.
     */
    static void saveToken(String token, long since) {
        prefs().edit().putString(key(R.string.baidu_net_disk_access_token), token)
                .putInt(key(R.string.baidu_net_disk_expires_in), 30 * 86400)
                .putLong(key(R.string.baidu_net_disk_expires_start_time), since).commit();
    }

    /**
     * The back end must be up first. A saved mobile number and usage set to the app's camera
     * string are written before the main screen opens, and settle lets its start-up requests
     * answer.
     */
    static MainActivity main() throws Exception {
        AppRun.backend();
        prefs().edit().putString(key(R.string.mobile_number), "13900000030")
                .putString(key(R.string.usage), key(R.string.camera)).commit();
        MainActivity main = (MainActivity) AppRun.open(new Intent(context(), MainActivity.class));
        AppRun.settle();
        return main;
    }

    /** The cloud file screen, opened from the main screen with a valid token. */
    static CloudFileActivity cloudFiles() throws Exception {
        saveToken(cloud().accessToken(), System.currentTimeMillis() / 1000);
        CloudFileActivity files = (CloudFileActivity) click(main(), R.id.btnCloudFile);
        AppRun.settle();
        return files;
    }

    static Activity drawer(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nv_left_menu_items)).getMenu().performIdentifierAction(item, 0);
        return AppRun.next(main);
    }

    /** Taps a view, lets background requests answer, and opens the screen the tap started (null if none). */
    static Activity click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppRun.settle();
        return AppRun.next(activity);
    }

    static void clickRow(CloudFileActivity files, int row) throws Exception {
        ListView list = files.fileListView;
        // performItemClick needs the row's view, built fresh by getView with no view to reuse. The
        // row index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settleInTime();
    }

    /** AppRun.settle with the clock running: Picasso hands over its pictures in batches, 200 ms apart. */
    static void settleInTime() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty rounds advance the main looper's clock by 2 seconds in all while real time
            // passes too, so work on other threads can post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static List<String> names(CloudFileActivity files) {
        // Each item is a map; its filename entry gives the names in the list's own order.
        return files.fileItems.stream().map(m -> String.valueOf(((Map) m).get("filename"))).toList();
    }

    static Bitmap shown(CloudFileActivity files) {
        return ((BitmapDrawable) files.showImageView.getDrawable()).getBitmap();
    }

    static void swipe(CloudFileActivity files, float fromX, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Only a down and a move are sent, 50 ms apart, with y fixed at 100. The horizontal
        // distance alone decides whether it is a swipe.
        files.showImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        files.showImageView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
        settleInTime();
    }

    /** Picks a day in the year, month and day spinners (the hour stays 全天) and taps Query. */
    static void query(CloudFileActivity files, Calendar c) throws Exception {
        // Calendar months are 0-based, so MONTH 2 gives 3月. Month and day are not zero-padded
        // here, unlike the 03月 folder names that hourFolder builds.
        pick(files.yearSpinner, c.get(Calendar.YEAR) + "年");
        pick(files.monthSpinner, (c.get(Calendar.MONTH) + 1) + "月");
        pick(files.daySpinner, c.get(Calendar.DATE) + "日");
        assertEquals("全天", files.hourSpinner.getSelectedItem());
        click(files, R.id.btnQuery);
    }

    static void pick(android.widget.Spinner spinner, String item) throws Exception {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
                AppRun.settle();
                return;
            }
        }
        // A missing item fails the test, naming the text that was looked for.
        throw new AssertionError(item);
    }

    static void copy(String text) {
        ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", text));
    }

    /** The folder of an hour of a day, as the app names it below /apps/<app name>. */
    static Path hourFolder(Path root, Calendar c) {
        // Month, day and hour are zero-padded: month 2 gives 03月 and hour 9 gives 09时. The year is
        // written in full.
        return root.resolve("apps/" + key(R.string.app_name)).resolve(c.get(Calendar.YEAR) + "年")
                .resolve(String.format("%02d月", c.get(Calendar.MONTH) + 1)).resolve(String.format("%02d日", c.get(Calendar.DATE)))
                .resolve(String.format("%02d时", c.get(Calendar.HOUR_OF_DAY)));
    }

    static void picture(Path file, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        write(file, bitmap);
    }

    static void write(Path file, Bitmap bitmap) throws Exception {
        Files.createDirectories(file.getParent());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written as JPEG at quality 95, so the server holds ordinary picture files.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        Files.write(file, out.toByteArray());
    }

    static String scan(Bitmap qr) throws Exception {
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // The ARGB pixels feed an RGBLuminanceSource. Decoding throws NotFoundException when no
        // code can be read, which the login test catches while its QR code is not yet drawn.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    static String list(String dir, String token) {
        // Used only with fetch, to show that a token can list a folder.
        return "https://pan.baidu.com/rest/2.0/xpan/file?method=list&dir=" + dir + "&access_token=" + token;
    }

    /** What a browser (or another phone) gets at url. */
    static String fetch(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
        // Replies of 400 and above come from the error stream, so a failing page returns its text
        // instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

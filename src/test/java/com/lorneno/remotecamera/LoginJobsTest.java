/*
 * Drives the login screens end to end under Robolectric, against the back end reached at
 * localhost:18080; AppRun.https() is called before each test. A user's steps are taps and text set
 * on the real activities. The SMS code is read back from the back end's sms/messages list, and
 * WeChat's reply is sent through its SDK's message channel. Outcomes are checked as the next
 * started screen, the latest toast, the mobile number saved in the default preferences, and the
 * back end's store.json. Each tap that starts a request is followed by AppRun.settle, so the
 * answer arrives before the check.
 */
package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;
import com.lorneno.remotecamera.wxapi.BindPhoneActivity;
import com.lorneno.remotecamera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-5: the login gate, phone + SMS login, WeChat login with phone binding, re-login, the splash. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The application context, set before each test; preferences and string keys are read through
     * it.
     */
    private Context app;

    @Before
    public void servers() throws Exception {
        AppRun.https();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherFallsBackToPhoneLogin() throws Exception {
        // The launcher intent first shows the one-key login screen. After settle it finishes
        // itself, and the phone login screen is the next one started.
        Activity launcher = AppRun.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(launcher instanceof OneKeyLoginActivity);
        AppRun.settle();
        assertTrue(launcher.isFinishing());
        assertTrue(AppRun.next(launcher) instanceof LoginActivity);
    }

    @Test
    public void phoneAndSmsCodeLogInThroughTheSplash() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.txtMobileNumber, "13800000001");
        login.findViewById(R.id.btnSendVerifyCode).performClick();
        AppRun.settle();
        // The code typed is the newest one the back end recorded for this number.
        type(login, R.id.txtVerifyCode, lastSmsCode("13800000001"));
        // The agreement box is ticked before Login, which agreementMustBeTickedToLogIn shows is
        // refused otherwise.
        login.findViewById(R.id.cbAgreement).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        AppRun.settle();

        Activity splash = AppRun.next(login);
        assertTrue(splash instanceof CSJSplashActivity);
        // A successful login saves the number in preferences before the splash leads on to the
        // main screen.
        assertEquals("13800000001", savedNumber());
        assertEquals("", storedUser("13800000001").optString("prikey")); // the private key stays on the phone
        AppRun.settle();
        assertTrue(AppRun.next(splash) instanceof MainActivity);
    }

    @Test
    public void wechatAuthLeadsToBindingAPhoneThenTheSplash() throws Exception {
        // The nanoTime-based code gives each run a WeChat person the back end has not seen, and
        // the test expects a binding screen for that person.
        Activity entry = AppRun.open(wechatAnswers("wx" + System.nanoTime() + ".1"));
        Activity bind = null;
        // The entry screen answers through background requests. Up to ten settle rounds wait until
        // it starts the next screen.
        for (int i = 0; i < 10 && bind == null; i++) {
            AppRun.settle();
            bind = AppRun.next(entry);
        }
        assertTrue(bind instanceof BindPhoneActivity);

        type(bind, R.id.editMobileNumber, "13800000002");
        bind.findViewById(R.id.btnSendVeriCodeNew).performClick();
        AppRun.settle();
        type(bind, R.id.editVeriCode, lastSmsCode("13800000002"));
        bind.findViewById(R.id.btnConfirmVerifyCode).performClick();
        AppRun.settle();

        Activity splash = AppRun.next(bind);
        assertTrue(splash instanceof CSJSplashActivity);
        AppRun.settle();
        assertTrue(AppRun.next(splash) instanceof MainActivity);
        String unionId = PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.webchat_unionid), "");
        // The saved union id is looked up on the back end. Entry "0" of its data must be the user
        // now bound to 13800000002.
        JSONObject user = new JSONObject(post("queryuserbywebchatid", "wxunionid=" + unionId)).getJSONObject("data").getJSONObject("0");
        assertEquals("13800000002", user.getString("mobilenumber"));
        // The new number's key pair: 2048 bits, and only its public key reached the back end.
        JSONObject stored = storedUser("13800000002");
        assertEquals("", stored.optString("prikey"));
        // The stored public key is Base64 of an X.509 encoding; the bit length of its RSA modulus
        // is checked.
        assertEquals(2048, ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(stored.getString("pubkey"))))).getModulus().bitLength());
    }

    @Test
    public void wechatQrLoginWithoutTheAppLeadsToBindingAPhone() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.cbAgreement).performClick();
        login.findViewById(R.id.ivWxLogin).performClick();
        // On a phone without WeChat, the tap shows a toast and puts a bitmap in the icon; the loop
        // waits for that bitmap.
        for (int i = 0; i < 10 && !(login.wechatIcon.getDrawable() instanceof BitmapDrawable); i++) AppRun.settle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // The user scans the QR code with WeChat on another phone and confirms there.
        String link = null;
        for (int i = 0; i < 10 && link == null; i++) {
            try {
                // The bitmap may not hold a readable code yet. NotFoundException means settle and
                // try again, up to ten times.
                link = CloudJobsTest.scan(((BitmapDrawable) login.wechatIcon.getDrawable()).getBitmap());
            } catch (com.google.zxing.NotFoundException notYetReadable) {
                AppRun.settle();
            }
        }
        assertTrue(link, link.startsWith("https://open.weixin.qq.com/connect/confirm?uuid="));
        // Fetching the confirm link plays the user confirming on the other phone.
        CloudJobsTest.fetch(link);
        Activity bind = null;
        for (int i = 0; i < 10 && bind == null; i++) {
            AppRun.settle();
            bind = AppRun.next(login);
        }
        assertTrue(bind instanceof BindPhoneActivity);
        // No log message may contain access_token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains("access_token"));
    }

    @Test
    public void savedNumberLogsInAgainByItself() throws Exception {
        // The number is registered on the back end, then saved on the phone. Both the launcher and
        // the login screen are then expected to go straight to the splash.
        post("save_and_verify_mobile_number", "mobilenumber=13800000003");
        saveNumber("13800000003");
        Activity launcher = AppRun.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppRun.settle();
        assertTrue(AppRun.next(launcher) instanceof CSJSplashActivity);

        LoginActivity login = openLogin();
        AppRun.settle();
        assertTrue(AppRun.next(login) instanceof CSJSplashActivity);
    }

    @Test
    public void phoneNumberMustHave11Digits() throws Exception {
        LoginActivity login = openLogin();
        // Ten digits, one short of eleven. The button stays enabled and the back end records no
        // SMS for the number.
        type(login, R.id.txtMobileNumber, "1380000000");
        login.findViewById(R.id.btnSendVerifyCode).performClick();
        AppRun.settle();
        assertEquals("手机号长度错误，请检查！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnSendVerifyCode).isEnabled());
        assertEquals(0, new JSONArray(get("sms/messages?phone=1380000000")).length());

        BindPhoneActivity bind = (BindPhoneActivity) AppRun.open(new Intent(app, BindPhoneActivity.class));
        // The binding screen keeps the same rule, checked with another ten-digit number.
        type(bind, R.id.editMobileNumber, "1380000004");
        bind.findViewById(R.id.btnSendVeriCodeNew).performClick();
        AppRun.settle();
        assertEquals("手机号长度错误，请检查！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONArray(get("sms/messages?phone=1380000004")).length());
    }

    @Test
    public void wrongCodeDoesNotLogIn() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.txtMobileNumber, "13800000005");
        login.findViewById(R.id.btnSendVerifyCode).performClick();
        AppRun.settle();
        String code = lastSmsCode("13800000005");
        // Whichever of 111111 and 222222 differs from the real code is typed, so the wrong code
        // can never match by chance.
        type(login, R.id.txtVerifyCode, code.equals("111111") ? "222222" : "111111");
        login.findViewById(R.id.cbAgreement).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        AppRun.settle();
        assertEquals("验证码输入错误，请检查！", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.next(login));
        // A failed login saves no number.
        assertEquals("", savedNumber());

        Activity bind = AppRun.open(new Intent(app, BindPhoneActivity.class));
        type(bind, R.id.editMobileNumber, "13800000005");
        bind.findViewById(R.id.btnSendVeriCodeNew).performClick();
        AppRun.settle();
        type(bind, R.id.editVeriCode, lastSmsCode("13800000005").equals("111111") ? "222222" : "111111");
        bind.findViewById(R.id.btnConfirmVerifyCode).performClick();
        AppRun.settle();
        assertEquals("验证码输入错误，请检查！", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.next(bind));
    }

    @Test
    public void agreementMustBeTickedToLogIn() throws Exception {
        LoginActivity login = openLogin();
        // The agreement link opens a page titled 用户协议, and its back control returns to the login
        // screen.
        login.findViewById(R.id.tvUserAgreement).performClick();
        Activity page = AppRun.next(login);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tvWebViewTitle)).getText().toString());
        page.findViewById(R.id.tvBack).performClick();
        assertTrue(AppRun.next(page) instanceof LoginActivity);

        type(login, R.id.txtMobileNumber, "13800000006");
        login.findViewById(R.id.btnSendVerifyCode).performClick();
        AppRun.settle();
        type(login, R.id.txtVerifyCode, lastSmsCode("13800000006"));
        // Without the agreement ticked, both Login and the WeChat icon show the same toast and
        // start nothing.
        login.findViewById(R.id.btnLogin).performClick();
        AppRun.settle();
        assertEquals("请阅读并勾选《用户协议》《隐私政策》", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.ivWxLogin).performClick();
        AppRun.settle();
        assertEquals("请阅读并勾选《用户协议》《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.next(login));
        assertEquals("", savedNumber());
    }

    @Test
    public void unknownSavedNumberIsForgotten() throws Exception {
        // A number saved on the phone that the back end does not know. The login screen stays
        // open, starts nothing and clears the saved number.
        saveNumber("13800000007");
        LoginActivity login = openLogin();
        AppRun.settle();
        assertNull(AppRun.next(login));
        assertFalse(login.isFinishing());
        assertEquals("", savedNumber());
    }

    // ---------------------------------------------------------------- what the user sees and does

    LoginActivity openLogin() throws Exception {
        return (LoginActivity) AppRun.open(new Intent(app, LoginActivity.class));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    String savedNumber() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.mobile_number), "");
    }

    void saveNumber(String number) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.mobile_number), number).commit();
    }

    /** The back end's own record of a number, as it keeps it in its store. */
    static JSONObject storedUser(String phone) throws Exception {
        // Reads store.json in the back end's data directory directly rather than through its HTTP
        // API. Returns the first user with the number, and fails the test if there is none.
        JSONArray users = new JSONObject(new String(Files.readAllBytes(AppRun.backend().dataDir().resolve("store.json")),
                StandardCharsets.UTF_8)).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) if (phone.equals(users.getJSONObject(i).getString("mobilenumber"))) return users.getJSONObject(i);
        throw new AssertionError("no user " + phone);
    }

    /** The user reads the newest code that reached the phone (the back end keeps every SMS sent). */
    static String lastSmsCode(String phone) throws Exception {
        JSONArray messages = new JSONArray(get("sms/messages?phone=" + phone));
        // Up to ten settle rounds wait for at least one message. The last array element is then
        // taken.
        for (int i = 0; i < 10 && messages.length() == 0; i++) {
            AppRun.settle();
            messages = new JSONArray(get("sms/messages?phone=" + phone));
        }
        assertTrue("no SMS to " + phone, messages.length() > 0);
        return messages.getJSONObject(messages.length() - 1).getString("code");
    }

    /**
     * The WeChat app's part: after the user agrees, WeChat answers the login request with a SendAuth.Resp sent
     * to the app's WXEntryActivity through the SDK's message channel. The person is the part of code before '.'.
     */
    Intent wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is a success reply, and state "login" travels back with it.
        resp.errCode = 0;
        resp.code = code;
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // content addresses the sendresp action with the app's WeChat app id.
        args.content = "weixin://sendresp?appid=" + WXEntryActivity.wx_appid;
        args.bundle = bundle;
        // send starts an activity. Robolectric records the intent, which must target
        // WXEntryActivity, and the test then opens that intent itself.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String get(String path) throws Exception {
        // Plain HTTP to the back end at localhost:18080.
        return read((HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection());
    }

    static String post(String path, String form) throws Exception {
        // A form-encoded POST. read uses getInputStream, which throws on a 4xx or 5xx reply, so a
        // failed request fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(connection);
    }

    static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

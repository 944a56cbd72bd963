/*
 * Drives the account and payment screens under Robolectric against a back end at localhost:18080,
 * which is started through AppRun.backend(). Each test seeds the back end with raw form posts and
 * logs a number in by writing it to the default preferences. It then opens screens through the
 * main drawer or AppRun.open, clicks and answers dialogs, and checks toasts, started activities,
 * adapters and the back end's own records. Clicks idle the main looper, AppRun.settle follows any
 * step whose work runs off the main thread, and started() pops one recorded launch per call.
 */
package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.my.MyProfileActivity;
import com.lorneno.remotecamera.my.UseCouponsActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.PayHistoryActivity;
import com.lorneno.remotecamera.pay.VIPFunctionsActivity;
import com.lorneno.remotecamera.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.media.CommonUtils;

/** Jobs 20-24: profile, coupons, buying VIP (billing stays in force: orders stay unpaid), payment history, VIP functions. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application, which is the source of every string and preference the helpers
     * read.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static String s(int id) {
        return app().getString(id);
    }

    /** A request to the back end as another client would send it (test set-up and checks). */
    static String post(String path, String body) throws IOException {
        // Each path is appended to the fixed local address. The body is sent as it is, so values
        // must not contain an unescaped & or =.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection();
        // Writing a body makes HttpURLConnection send a POST instead of its default GET.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reads the whole reply as UTF-8. A status of 400 or above makes getInputStream throw an
        // IOException, which fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A logged-in user: the number in the prefs and known to the back end. */
    static void login(String phone) throws Exception {
        // The back end must be running before the first post.
        AppRun.backend();
        // Registers the number with fixed key values, so the back end knows the user.
        post("save_and_verify_mobile_number", "mobilenumber=" + phone + "&prikey=a&pubkey=b");
        // clear() drops everything an earlier test or step saved, and commit() writes
        // synchronously so the next screen reads the number.
        prefs().edit().clear().putString(s(R.string.mobile_number), phone).commit();
    }

    /** The main screen, where the user starts: picks a drawer item and opens the screen it starts. */
    static Activity drawer(int item) throws Exception {
        // setup() takes the main screen through create, start and resume, so its drawer menu can
        // act.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nv_left_menu_items)).getMenu().performIdentifierAction(item, 0);
        // AppRun.next opens the activity that the menu action started, and settle lets its
        // background loading finish before the caller asserts.
        Activity next = AppRun.next(main);
        AppRun.settle();
        return next;
    }

    static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as dialogs and toasts from
        // runOnUiThread.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A click whose work goes to the back end. */
    static void clickAndSettle(Activity a, int id) throws Exception {
        click(a, id);
        AppRun.settle();
    }

    /**
     * Presses a button of the most recent dialog, given as a DialogInterface.BUTTON_* constant,
     * then waits for the work it queued.
     */
    static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppRun.settle();
    }

    static String toast() {
        // With no toast shown, the result is the text "null" rather than a null reference.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls report
        // consecutive launches, and a second call for a single launch gives null.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- job 20

    @Test
    public void profileShowsVipsAndLeadsOnUntilTheAccountIsClosed() throws Exception {
        String phone = "13900000020";
        login(phone);
        // Grants the user a trial VIP on the back end before the profile opens.
        post("try_for_free", "mobilenumber=" + phone);
        MyProfileActivity profile = (MyProfileActivity) drawer(R.id.nav_menu_item_profile);

        assertEquals(phone, text(profile.getWindow().getDecorView(), R.id.tvMobileNumber));
        // Two rows, of which row 1 is the full-function VIP. formatRemainingTime shows "6天" for
        // anything from 6 days up to just under 7 days left.
        assertEquals(2, profile.vipInfoAdapter.getCount());
        View vip = profile.vipInfoAdapter.getView(1, null, profile.vipInfoList);
        assertEquals("全功能超级VIP", text(vip, R.id.list_item_tv_vip_name));
        assertEquals("6天", text(vip, R.id.list_item_tv_vip_period));

        // Each click starts one screen and started() pops exactly that launch; these screens are
        // only checked by class name, not opened.
        assertEquals(PayHistoryActivity.class.getName(), started(click(profile, R.id.tvPayHistory)));
        assertEquals(UseCouponsActivity.class.getName(), started(click(profile, R.id.tvCoupons)));
        assertEquals(OrderActivity.class.getName(), started(click(profile, R.id.btnBuyVIP)));

        // Confirming the other-number login clears the saved number and starts LoginActivity.
        click(profile, R.id.tvOtherMobileLogin);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(profile));
        assertEquals("", prefs().getString(s(R.string.mobile_number), ""));

        // The previous step cleared the number, so it is put back and a fresh profile is opened.
        prefs().edit().putString(s(R.string.mobile_number), phone).commit();
        profile = (MyProfileActivity) drawer(R.id.nav_menu_item_profile);
        click(profile, R.id.tvWXLogin);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(profile));
        assertEquals("", prefs().getString(s(R.string.mobile_number), ""));

        prefs().edit().putString(s(R.string.mobile_number), phone).commit();
        profile = (MyProfileActivity) drawer(R.id.nav_menu_item_profile);
        // Closing needs two confirmations here because the trial VIP is still running.
        click(profile, R.id.tvCloseAccount);
        answer(DialogInterface.BUTTON_POSITIVE);  // the warning
        answer(DialogInterface.BUTTON_POSITIVE);  // the VIP is still running
        assertEquals(s(R.string.close_account_success), toast());
        assertEquals(OneKeyLoginActivity.class.getName(), started(profile));
        assertEquals("", prefs().getString(s(R.string.mobile_number), ""));
        // An empty data object from the user query shows the account is gone from the back end.
        assertEquals(0, data(post("queryuserbymobilenumber", "mobilenumber=" + phone)).length());
    }

    /**
     * Back-end replies carry their result under "data"; the tests count its keys with length().
     */
    static JSONObject data(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("data");
    }

    // ---------------------------------------------------------------- job 21

    @Test
    public void couponIsAddedListedAndUsedForAnOrder() throws Exception {
        // login() clears only the preferences, so this number's existing back-end coupon still
        // shows as the single row checked below.
        login("13888888888");
        MyProfileActivity profile = (MyProfileActivity) drawer(R.id.nav_menu_item_profile);
        // Unlike the profile checks above, the coupons screen is actually opened here, and settle
        // lets the reply to loadCoupons fill the list.
        UseCouponsActivity coupons = (UseCouponsActivity) AppRun.next(click(profile, R.id.tvCoupons));
        AppRun.settle();
        assertEquals(1, coupons.couponAdapter.getCount());

        coupons.couponCodeInput.setText("WELCOME5");
        // A valid new code is stored and appears as row 1.
        clickAndSettle(coupons, R.id.btnSubmitCoupons);
        assertEquals(2, coupons.couponAdapter.getCount());
        View row = coupons.couponAdapter.getView(1, null, coupons.couponList);
        assertEquals("WELCOME5", text(row, R.id.list_item_tv_coupons_code));
        assertEquals("5", text(row, R.id.list_item_tv_coupons_amount));
        // The bound number shows only its first three and last three digits.
        assertEquals("138*****888", text(row, R.id.list_item_tv_bind_mobile_number));

        // The row's use button starts the order screen with the code and the amount as extras.
        row.findViewById(R.id.btnUseCoupons).performClick();
        Intent intent = shadowOf(coupons).getNextStartedActivity();
        assertEquals("WELCOME5", intent.getStringExtra("coupons_code"));
        assertEquals("5", intent.getStringExtra("coupons_amount"));
        OrderActivity order = (OrderActivity) AppRun.open(intent);
        AppRun.settle();
        assertEquals("WELCOME5", order.couponCode);
        // The total text shows the coupon subtracted from the price.
        assertTrue(order.totalPriceText.getText().toString(), order.totalPriceText.getText().toString().contains("-5(券)="));

        click(order, R.id.cbAgreement);
        click(order, R.id.cb_WXQR);
        clickAndSettle(order, R.id.btnBuyVIP);
        // The expected charge is the chosen VIP's specialprice minus 5; for example, 19.90 gives a
        // buyprice of 14.90 yuan and a clientprice of 1490 fen. Rounding instead of truncating
        // keeps a product such as 1489.9999 at 1490.
        double pay = Double.parseDouble(order.filteredVips.get(order.selectedPosition).get("specialprice")) - 5;
        // Key "0" is the newest order.
        JSONObject bought = data(post("query_payment_log", "mobilenumber=13888888888")).getJSONObject("0");
        assertEquals("WELCOME5", bought.getString("couponscode"));
        assertEquals(String.format(Locale.US, "%.2f", pay), bought.getString("buyprice"));
        assertEquals(String.valueOf(Math.round(pay * 100)), bought.getString("clientprice"));  // fen, a whole number
        assertEquals(0, data(post("show_user_coupons_code", "mobilenumber=13888888888")).length());  // used up
    }

    // ---------------------------------------------------------------- job 22

    @Test
    public void buyingVipRecordsUnpaidOrdersAndGrantsNothing() throws Exception {
        String phone = "13900000022";
        login(phone);
        OrderActivity order = (OrderActivity) drawer(R.id.nav_buy_vip);
        // Twelve VIP entries are loaded in all, and the first tab shows three of them, starting
        // with super-vip.
        assertEquals(12, order.allVips.size());
        assertEquals(3, order.vipInfoAdapter.getCount());
        assertEquals("super-vip", order.filteredVips.get(0).get("vipid"));

        // Tab 2 narrows the list to the dashcam VIPs and changes the note text.
        order.vipTabLayout.getTabAt(2).select();
        AppRun.settle();
        assertEquals("dashcam-vip", order.filteredVips.get(0).get("vipid"));
        assertTrue(order.vipNoteText.getText().toString().startsWith("行车记录仪"));
        GridView grid = order.vipInfoGrid;
        // Picking the first price selects position 0, writes its price into the total text with a
        // trailing space, and saves its durationid as the cart duration.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(0, order.selectedPosition);
        String price = order.filteredVips.get(0).get("specialprice");
        assertEquals("付款" + price + "元 ", order.totalPriceText.getText().toString());
        assertEquals(order.filteredVips.get(0).get("durationid"), prefs().getString(s(R.string.shopping_cart_durationid), ""));
        click(order, R.id.cbAgreement);

        // WeChat QR: the code shows; cancel goes back to the prices
        click(order, R.id.cb_WXQR);
        clickAndSettle(order, R.id.btnBuyVIP);
        // The QR layout appears with a drawn code. Cancel brings the price list back and hides the
        // QR layout as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, order.wxQrPayLayout.getVisibility());
        assertNotNull(order.wxQRImage.getDrawable());
        click(order, R.id.tvCancelQRPay);
        assertEquals(View.VISIBLE, order.vipListLayout.getVisibility());
        assertEquals(View.INVISIBLE, order.wxQrPayLayout.getVisibility());

        // Alipay: the stand-in answers unpaid
        click(order, R.id.cb_alipay);
        // Choosing Alipay unticks the QR option.
        assertFalse(order.wxQrCheckBox.isChecked());
        clickAndSettle(order, R.id.btnBuyVIP);
        assertEquals("支付失败，订单未支付", toast());

        // WeChat app: a PayReq through the SDK; the WeChat app answers the unpaid order: cancelled
        PackageInfo wechat = new PackageInfo();
        // A package under the WeChat app's name makes the app look installed to the SDK.
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        shadowOf(app().getPackageManager()).installPackage(wechat);
        click(order, R.id.cb_WX);
        clickAndSettle(order, R.id.btnBuyVIP);
        // the SDK takes the PayReq and finds no signed WeChat app to hand it to
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        PayResp resp = new PayResp();
        // -2 is the SDK's user-cancel code, which the pay entry screen turns into the "支付取消"
        // toast.
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The response travels through MMessageActV2 to WXPayEntryActivity the way the WeChat app
        // would deliver it, and the launch it makes is then opened with AppRun.open.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        Activity payEntry = AppRun.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("支付取消", toast());
        assertTrue(payEntry.isFinishing());
        assertNull(started(payEntry));

        // WeChat QR again, then "I have paid": back to the main screen
        click(order, R.id.cb_WXQR);
        clickAndSettle(order, R.id.btnBuyVIP);
        assertEquals(MainActivity.class.getName(), started(click(order, R.id.tvPayComplete)));

        JSONObject orders = data(post("query_payment_log", "mobilenumber=" + phone));
        // One order per attempt above, newest first: the second QR try, the app pay, Alipay, then
        // the first QR try.
        String[] payTypes = {"wxqrpay", "wxpay", "alipay", "wxqrpay"};  // newest first
        assertEquals(4, orders.length());
        for (int i = 0; i < 4; i++) {
            JSONObject o = orders.getJSONObject(String.valueOf(i));
            assertEquals(payTypes[i], o.getString("paytype"));
            assertEquals("unpaid", o.getString("paystatus"));
            assertEquals(price, o.getString("buyprice"));
        }
        // No authorisation was granted, since every order stayed unpaid.
        assertEquals(0, data(post("queryuserauth", "mobilenumber=" + phone)).length());
    }

    // ---------------------------------------------------------------- job 23

    @Test
    public void paymentHistoryListsOrdersAndSyncsAnUnpaidOne() throws Exception {
        String phone = "13900000023";
        login(phone);
        // The two %s fill in the durationid and the paytype.
        String order = "vipid=sms-vip&durationid=%s&mobilenumber=" + phone + "&paytype=%s";
        post("ali_order_pay", String.format(order, "month", "alipay"));
        // The QR order's reply gives its out_trade_no, which the status toast must repeat.
        String number = new JSONObject(post("request_order_url", String.format(order, "month", "wxqrpay")))
                .getJSONObject("data").getString("out_trade_no");
        MyProfileActivity profile = (MyProfileActivity) drawer(R.id.nav_menu_item_profile);
        PayHistoryActivity history = (PayHistoryActivity) AppRun.next(click(profile, R.id.tvPayHistory));
        AppRun.settle();

        // Newest first: row 1 is the QR order and row 2 the Alipay one.
        assertEquals(3, history.logAdapter.getCount());
        View alipay = history.logAdapter.getView(2, null, history.logListView);
        assertEquals("alipay", text(alipay, R.id.list_item_tv_pay_type));
        assertEquals("", text(alipay, R.id.list_item_btn_query_status));
        View wx = history.logAdapter.getView(1, null, history.logListView);
        assertEquals("wxqrpay", text(wx, R.id.list_item_tv_pay_type));
        assertEquals(s(R.string.unpaid), text(wx, R.id.list_item_tv_pay_status));
        // Querying the unpaid QR order reports its number and the NOTPAY state in one toast.
        wx.findViewById(R.id.list_item_btn_query_status).performClick();
        AppRun.settle();
        assertEquals("订单号：" + number + "状态：NOTPAY订单未支付,请重新支付！", toast());
    }

    // ---------------------------------------------------------------- job 24

    @Test
    public void vipFunctionsPageShowsTheListAndLeadsToBuying() throws Exception {
        login("13900000024");
        VIPFunctionsActivity page = (VIPFunctionsActivity) drawer(R.id.nav_vip_functions);
        WebView web = page.findViewById(R.id.myBrower);
        // The page loads the address held in the vip_functions_url string.
        assertEquals(s(R.string.vip_functions_url), shadowOf(web).getLastLoadedUrl());
        assertEquals("会员功能一览表", text(page.getWindow().getDecorView(), R.id.tvWebViewTitle));
        // Buying opens the order screen and also finishes the functions page.
        assertEquals(OrderActivity.class.getName(), started(click(page, R.id.btnBuyVIP)));
        assertTrue(page.isFinishing());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void couponCodeMustBeGivenLettersAndDigitsAndFree() throws Exception {
        login("13900000032");
        // Stores VIP10 for a different user first; the second login then switches the saved
        // number, so the code already belongs to someone else for the user under test.
        post("save_user_coupons_code", "coupons_code=VIP10&mobile_number=13900000032");  // another user's coupon
        login("13900000031");
        UseCouponsActivity coupons = (UseCouponsActivity) AppRun.open(new Intent(app(), UseCouponsActivity.class));
        AppRun.settle();
        // Each case pairs a code with the toast it must raise: empty, a code with a hyphen,
        // another user's code, and an unknown code.
        String[][] cases = {
                {"", "优惠代码不能为空！"},
                {"VIP-10", "优惠代码只能由字母或数字组成，请检查！"},
                {"VIP10", "优惠代码无效或已被使用，请检查！"},
                {"NOSUCH1", "优惠代码无效或已被使用，请检查！"}};
        for (String[] c : cases) {
            coupons.couponCodeInput.setText(c[0]);
            clickAndSettle(coupons, R.id.btnSubmitCoupons);
            // The code itself is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], toast());
        }
        // After all four rejections the list still holds its one row, and the back end lists no
        // coupon for this user.
        assertEquals(1, coupons.couponAdapter.getCount());
        assertEquals(0, data(post("show_user_coupons_code", "mobilenumber=13900000031")).length());
    }

    @Test
    public void buyingNeedsTheAgreementAPriceAndAPayMethod() throws Exception {
        String phone = "13900000033";
        login(phone);
        // A task waiting on the latch occupies the single-thread executor, so work the order
        // screen queues on it cannot run until countDown.
        CountDownLatch slowLine = new CountDownLatch(1);  // the prices have not come yet
        CommonUtils.singleThreadExecutor.execute(() -> {
            try {
                slowLine.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        OrderActivity order = (OrderActivity) AppRun.open(new Intent(app(), OrderActivity.class));
        // Without the agreement ticked, buying stops at the agreement toast; with it ticked but no
        // prices loaded yet, it stops at the duration toast.
        click(order, R.id.btnBuyVIP);
        assertEquals("请阅读并勾选《VIP用户服务协议》", toast());
        click(order, R.id.cbAgreement);
        click(order, R.id.btnBuyVIP);
        assertEquals("请选择会员时限！", toast());
        // Releasing the latch lets the prices load, after which position 2 is selected by default.
        slowLine.countDown();
        AppRun.settle();
        assertEquals(2, order.selectedPosition);
        click(order, R.id.btnBuyVIP);
        assertEquals("请勾选付款方式！", toast());
        // None of the refused attempts created an order.
        assertEquals(0, data(post("query_payment_log", "mobilenumber=" + phone)).length());
    }

    @Test
    public void closingAnAccountWarnsOfARunningVipAndFailsForAnUnknownUser() throws Exception {
        String phone = "13900000034";
        login(phone);
        post("try_for_free", "mobilenumber=" + phone);
        MyProfileActivity profile = (MyProfileActivity) AppRun.open(new Intent(app(), MyProfileActivity.class));
        click(profile, R.id.ivCloseAccount);
        answer(DialogInterface.BUTTON_NEGATIVE);  // the warning: no
        click(profile, R.id.ivCloseAccount);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The second dialog's message view carries the running-VIP warning text.
        TextView vipWarning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(s(R.string.close_account_vip_warning), vipWarning.getText().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);  // keep the VIP
        // Keeping the VIP leaves the screen, the saved number and the back-end user unchanged.
        assertNull(started(profile));
        assertEquals(phone, prefs().getString(s(R.string.mobile_number), ""));
        assertEquals(1, data(post("queryuserbymobilenumber", "mobilenumber=" + phone)).length());

        login("13900000035");  // no VIP: closed at once
        profile = (MyProfileActivity) AppRun.open(new Intent(app(), MyProfileActivity.class));
        click(profile, R.id.ivCloseAccount);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.close_account_success), toast());
        assertEquals(OneKeyLoginActivity.class.getName(), started(profile));

        prefs().edit().putString(s(R.string.mobile_number), "13900000036").commit();  // unknown to the back end
        profile = (MyProfileActivity) AppRun.open(new Intent(app(), MyProfileActivity.class));
        click(profile, R.id.ivCloseAccount);
        answer(DialogInterface.BUTTON_POSITIVE);
        // For a number the back end doesn't know, closing fails with a toast, starts no screen and
        // keeps the saved number.
        assertEquals(s(R.string.close_account_failed), toast());
        assertNull(started(profile));
        assertEquals("13900000036", prefs().getString(s(R.string.mobile_number), ""));
    }
}

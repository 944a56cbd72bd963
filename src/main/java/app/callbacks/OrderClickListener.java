/*
 * Handles clicks on the order screen, with kind choosing the action. It can restore the plan
 * panels after the QR payment view, return to the main screen, submit an order, or open the user
 * agreement. Submission checks the agreement box, the chosen duration and the payment method in
 * turn. It then builds the order fields from shared preferences and sends them off the UI thread.
 */
package app.callbacks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.pay.OrderActivity;

import java.util.HashMap;
import java.util.Locale;

import app.media.CommonUtils;

import app.callbacks2.TaskRunnable;
import app.remotecamera.net.DeliveryRunnable;

public final class OrderClickListener implements View.OnClickListener {

    public final int kind;
    public final OrderActivity activity;

    public OrderClickListener(OrderActivity activity, int kind) {

        this.kind = kind;
        this.activity = activity;

    }

    @Override
    public final void onClick(View view) {

        int kind = this.kind;
        final OrderActivity activity = this.activity;

        switch (kind) {

            case 0:

                // Hides the QR payment panel and shows the four plan and payment panels again.
                activity.wxQrPayLayout.setVisibility(View.INVISIBLE);
                activity.vipListLayout.setVisibility(View.VISIBLE);
                activity.vipClassLayout.setVisibility(View.VISIBLE);
                activity.vipTabLayout.setVisibility(View.VISIBLE);
                activity.payMethodLayout.setVisibility(View.VISIBLE);

                return;

            case 1:

                // Calling finish() after starting MainActivity removes the order screen from the
                // back stack.
                activity.startActivity(new Intent(activity, MainActivity.class));

                activity.finish();

                return;

            case 2:

                // Checks run in order, and each failure shows a toast and returns: the agreement
                // box, then a chosen duration (selectedPosition -1 means none), then a payment
                // method.
                boolean isAgreementChecked = ((CheckBox) activity.findViewById(R.id.cbAgreement)).isChecked();
                if (!isAgreementChecked) {
                    CommonUtils.showToast(activity, "请阅读并勾选《VIP用户服务协议》");
                    return;
                }

                if (activity.selectedPosition == -1) {
                    CommonUtils.showToast(activity, "请选择会员时限！");
                    return;
                }

                final String[] paytype = new String[1];

                // Boxes are tested in the order WeChat, WeChat QR, then "alipay", so if several
                // were checked the first one wins.
                if (activity.wxCheckBox.isChecked()) {

                    boolean weChatInstalled = activity.wxApi.isWXAppInstalled();

                    // When the SDK reports WeChat missing, the package manager is asked for
                    // com.tencent.mm as a second check. If that also fails, the user is told and
                    // the order falls back to QR payment instead of stopping.
                    if (!weChatInstalled) {
                        try {
                            activity.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                            weChatInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            weChatInstalled = false;
                        }
                    }

                    if (weChatInstalled) {
                        paytype[0] = "wxpay";
                    } else {
                        CommonUtils.showToast(activity, "未安装微信");
                        paytype[0] = "wxqrpay";

                    }

                } else if (activity.wxQrCheckBox.isChecked()) {

                    paytype[0] = "wxqrpay";

                } else if (activity.alipayCheckBox.isChecked()) {

                    paytype[0] = "alipay";

                } else {
                    CommonUtils.showToast(activity, "请勾选付款方式！");
                    return;
                }

                // Cart fields default to empty strings when absent. An empty specialprice makes
                // Double.parseDouble throw NumberFormatException before any request is built.
                final String mobileNumber = activity.prefs.getString(activity.getString(R.string.mobile_number), "");
                final String vipId = activity.prefs.getString(activity.getString(R.string.shopping_cart_vipid), "");
                final String vipName = activity.prefs.getString(activity.getString(R.string.shopping_cart_vipname), "");
                final String durationId = activity.prefs.getString(activity.getString(R.string.shopping_cart_durationid), "");
                final String durationName = activity.prefs.getString(activity.getString(R.string.shopping_cart_durationname), "");
                final String duration = activity.prefs.getString(activity.getString(R.string.shopping_cart_duration), "");
                final String durationUnit = activity.prefs.getString(activity.getString(R.string.shopping_cart_durationunit), "");
                final String specialPrice = activity.prefs.getString(activity.getString(R.string.shopping_cart_specialprice), "");
                // 价格保留两位小数，固定用 "." 作小数点以便再次解析
                final Double price = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(specialPrice)));
                // "alipay" receives the decimal price; the other types get the price times 100,
                // rounded. For example, specialprice 19.9 becomes 19.90 and then 19.9, so "alipay"
                // gets "19.9" and the others get "1990". Math.round is needed because 19.9 * 100
                // evaluates to 1989.9999999999998.
                String sendPrice;
                if (paytype[0].equals("alipay")) {
                    sendPrice = String.valueOf(price);
                } else {
                    sendPrice = String.valueOf(Math.round(price * 100));
                }

                final String unionId = activity.prefs.getString(activity.getString(R.string.webchat_unionid), "");
                final String openId = activity.prefs.getString(activity.getString(R.string.webchat_openid), "");
                final String nickName = activity.prefs.getString(activity.getString(R.string.webchat_nickName), "");

                // specialprice carries sendPrice, not the stored price. couponscode is read from
                // the activity at click time.
                HashMap<String, String> newAppOrder = new HashMap<>();

                newAppOrder.put("mobilenumber", mobileNumber);
                newAppOrder.put("wxunionid", unionId);
                newAppOrder.put("wxopenid", openId);
                newAppOrder.put("wxnickname", nickName);
                newAppOrder.put("vipid", vipId);
                newAppOrder.put("vipname", vipName);
                newAppOrder.put("durationid", durationId);
                newAppOrder.put("durationname", durationName);
                newAppOrder.put("duration", duration);
                newAppOrder.put("specialprice", sendPrice);
                newAppOrder.put("durationunit", durationUnit);
                newAppOrder.put("couponscode", activity.couponCode);
                newAppOrder.put("paytype", paytype[0]);

                // "alipay" orders go through a DeliveryRunnable of kind 2 on a new thread. Before
                // that, a WebView is created on the application context and resumeTimers is
                // called, which resumes timers for every WebView in the process.
                if (paytype[0].equals("alipay")) {
                    String url = activity.getString(R.string.ali_order_pay);
                    WebView webView = new WebView(activity.getApplicationContext());
                    webView.resumeTimers();
                    webView.onResume();
                    (new Thread(new DeliveryRunnable(2, url, this, newAppOrder))).start();
                } else {
                    // Other pay types post to request_order_url through the shared single-thread
                    // executor, so these requests run one at a time in submission order. The pay
                    // type travels with the task.
                    String app_order = activity.getString(R.string.request_order_url);
                    CommonUtils.singleThreadExecutor.execute(new TaskRunnable(this, app_order, newAppOrder, paytype[0]));
                }
                return;

            default:

                // Any other kind hands the clicked view to the activity's agreement handler.
                activity.OnClickUserAgreement(view);

                return;

        }

    }

}

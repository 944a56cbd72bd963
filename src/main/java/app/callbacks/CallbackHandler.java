/*
 * One callback object serves HTTP results, response codes and barcode scans. The kind fixed at
 * construction picks the branch that onResponse and onError take, and it decides how the untyped
 * target and extra fields are cast. Network kinds turn a JSON reply into action on the owning
 * screen. A created order becomes a WeChat pay request or a QR image. The VIP catalogue fills
 * OrderActivity.allVips. An order status becomes a message. A phone lookup chains into key
 * registration or code verification, and then binding. For scans, target is the scanner view and
 * extra is the callback that gets each event after the viewfinder is updated.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.zxing.ResultPoint;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.csjad.activity.CSJSplashActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.PayHistoryActivity;
import com.lorneno.remotecamera.wxapi.BindPhoneActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import app.media.CallbackDispatcher;
import app.media.CommonUtils;
import app.remotecamera.net.TaskRunnable;

import logging.Logger2;
import codec.Base64Codec;
import app.http.BindClickListener;
import http.HttpCallback;
import http.ResponseListener;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.json.JSONException;
import org.json.JSONObject;

// 按 kind 区分用途的通用回调：网络响应和扫码结果
public final class CallbackHandler implements HttpCallback, ResponseListener, BarcodeCallback {

    public static CallbackHandler instance;

    /**
     * Chooses the branch in onError and onResponse: 0 payment order reply, 1 VIP list, 2 order
     * status, 4 phone lookup, 5 code verification. Every other value, including 3, 8 and 9 from
     * the specialised constructors, reaches the default bind-result branch.
     */
    public final int kind;

    /**
     * The owner object's type depends on kind: OrderClickListener for 0, OrderActivity for 1,
     * OrderStatusTask for 2, BindClickListener for 4 and 5, and BindPhoneActivity otherwise. It is
     * a DecoratedBarcodeView when the object is used as a BarcodeCallback. A mismatched type fails
     * with ClassCastException at first use.
     */
    public Object target;
    /**
     * Holds the payload for the branch: the pay type string for kind 0, the log prefix read by
     * onResponseCode, the mobile number for kinds 4, 5 and the default, or the downstream
     * BarcodeCallback for scans.
     */
    public Object extra;

    /**
     * Kind 9 falls to the default branches, which cast target to BindPhoneActivity and extra to
     * String. Both public fields must be assigned before a response arrives.
     */
    public CallbackHandler() {

        this.kind = 9;

    }

    /**
     * Nothing is checked here. The caller must pass a target and extra that match the kind,
     * because every branch casts them without testing.
     */
    public CallbackHandler(int kind, Object arg1, Object arg2) {

        this.kind = kind;
        this.target = arg1;
        this.extra = arg2;

    }

    /**
     * Rejects null at construction rather than on first use. The holder goes in extra, and target
     * stays null.
     */
    public CallbackHandler(SurfaceHolder holder) {

        this.kind = 8;

        if(holder == null) {
            throw new IllegalArgumentException("surfaceHolder may not be null");
        }
        extra =holder;
    }

    /**
     * Looks up the default ringtone Uri into target. Only when a Uri comes back is its Ringtone
     * stored in extra; otherwise extra stays null.
     */
    public CallbackHandler(Context context) {

        this.kind = 3;

        target = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        if(target != null) {
            extra = RingtoneManager.getRingtone(context, ((Uri) target));
        }

    }

    /**
     * Shares kind 8 with the SurfaceHolder form but stores the texture in target, so which field
     * is non-null tells the two uses apart.
     */
    public CallbackHandler(SurfaceTexture surfaceTexture) {

        this.kind = 8;

        if(surfaceTexture == null) {
            throw new IllegalArgumentException("surfaceTexture may not be null");

        }

        target = surfaceTexture;
    }



    /**
     * Each point is added to the viewfinder of the scanner view in target, fetched again for every
     * point. The whole list is then passed to the delegate in extra. An empty list skips the
     * viewfinder but is still forwarded.
     */
    @Override
    public final void possibleResultPoints(List points) {

        for(ResultPoint point : (List<ResultPoint>) points) {
            ViewfinderView viewfinderView = ((DecoratedBarcodeView) target).getViewFinder();

            viewfinderView.addPossibleResultPoint(point);
        }

        ((BarcodeCallback) extra).possibleResultPoints(points);

    }

    /**
     * Only forwards the decoded result; the viewfinder is not touched for a final result.
     */
    @Override
    public final void barcodeResult(BarcodeResult result) {
        ((BarcodeCallback) extra).barcodeResult(result);
    }

    /**
     * Reads extra as a String prefix and target as an OrderActivity. Code 200 is only logged. Any
     * other code, such as 404 or 500, is shown to the user as a connection failure.
     */
    @Override
    public final void onResponseCode(int code) {

        Logger2.info("OrderActivity", ((String) this.extra) + ",getResponseCode code=" + code);

        if(code == 200) {
            Logger2.info("OrderActivity", "服务器连接成功");
            return;
        }

        CommonUtils.showMessageOnUiThread(((OrderActivity) this.target), "服务器连接失败，" + ",getResponseCode code=" + code);

    }

    /**
     * Kinds 0 and 5 both report the exception and show its message to the user. Kind 1 passes only
     * the message to Logger2.error. Kinds 2, 4 and the default pass the exception to
     * reportException. Each uses the activity reached through target.
     */
    @Override
    public final void onError(Exception e) {

        switch (kind) {

            case 0:

                Logger2.reportException("OrderActivity", e.getMessage(), e, ((OrderClickListener) this.target).activity);

                CommonUtils.showMessageOnUiThread(((OrderClickListener) this.target).activity, "OrderActivity" + e.getMessage());

                return;

            case 1:

                Logger2.error("OrderActivity", e.getMessage(), ((OrderActivity) this.target));

                return;

            case 2:

                // The activity is reached as the context of the task's adapter, so that adapter
                // must have been built with a PayHistoryActivity.
                Logger2.reportException("MyPaymentAdapter", e.getMessage(), e, (PayHistoryActivity) ((OrderStatusTask) this.target).adapter.context);

                return;

            case 4:

                Logger2.reportException("BindPhoneActivity", e.getMessage(), e, ((BindClickListener) this.target).activity);

                return;

            case 5:

                Logger2.reportException("BindPhoneActivity", e.getMessage(), e, ((BindClickListener) this.target).activity);

                CommonUtils.showMessageOnUiThread(((BindClickListener) this.target).activity, "BindPhoneActivity" + e.getMessage());

                return;

            default:

                Logger2.reportException("BindPhoneActivity", e.getMessage(), e, ((BindPhoneActivity) this.target));

        }

    }


    /**
     * JSONException escapes when the body is not JSON or a required key is absent, because
     * getString throws instead of returning a default. NoSuchAlgorithmException can only come from
     * the key generation in kind 4.
     */
    @Override
    public final void onResponse(String response) throws NoSuchAlgorithmException, JSONException {

        JSONObject json;

        switch (kind) {


            case 0:

                JSONObject jsonObject1 = new JSONObject(response);
                // Only the status "200" proceeds. Any other status is shown to the user and logged
                // as a prepay_id error.
                String payStatus = jsonObject1.getString("status");
                if(payStatus.equals("200")) {
                    String payData = jsonObject1.getString("data");
                    JSONObject jsonObject2 = new JSONObject(payData);
                    // extra holds the pay type chosen in OrderClickListener. Values other than
                    // wxpay and wxqrpay do nothing on success.
                    if(((String) extra).equals("wxpay")) {
                        String prepay_id = jsonObject2.getString("prepay_id");
                        PayReq req = new PayReq();
                        // The signing fields come from the top-level object, while prepay_id and
                        // code_url come from the nested data object. The finished request goes to
                        // the activity's WeChat API.
                        req.appId = jsonObject1.getString("appid");
                        req.partnerId = jsonObject1.getString("mchid");
                        req.prepayId = prepay_id;
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = jsonObject1.getString("noncestr");
                        req.timeStamp = jsonObject1.getString("timestamp");
                        req.signType = "RSA";
                        req.sign = jsonObject1.getString("sign");
                        ((OrderClickListener) target).activity.wxApi.sendReq(req);

                    }

                    else if(((String) extra).equals("wxqrpay")) {
                        // Builds a 250 by 250 QR bitmap from code_url on the current thread. It
                        // then posts a TaskRunnable of kind 11 carrying the bitmap, so the view is
                        // changed on the UI thread.
                        Bitmap bitmap = com.bumptech.glide.AppHelper.qrCode(250, 250, jsonObject2.getString("code_url"));
                        ((OrderClickListener) target).activity.runOnUiThread(new TaskRunnable(11, this, bitmap));

                    }
                }

                else {
                    CommonUtils.showMessageOnUiThread(((OrderClickListener) target).activity, "prepay_id获取错误，status=" + payStatus);
                    Logger2.error("OrderActivity", "prepay_id获取错误，status=" + payStatus, ((OrderClickListener) target).activity);

                }
                return;
            case 1:

                Logger2.info("OrderActivity", "服务器返回: " + response);

                JSONObject jsonObject = new JSONObject(response);

                // Any status other than success ends silently, leaving allVips unchanged and
                // posting no UI task.
                if(!jsonObject.getString("status").equals("success")) {
                    return;
                }

                String vipData = jsonObject.getString("data");
                JSONObject jsonObject3 = new JSONObject(vipData);

                Logger2.info("OrderActivity", "data:" + jsonObject3);

                // data is an object keyed by index strings, so length() gives the item count and
                // keys "0" through count-1 are read. For {"0":…,"1":…} the count is 2. A gap in
                // the numbering makes getString throw JSONException.
                int vipCount = jsonObject3.length();

                for(int index = 0; index < vipCount; ++index) {
                    String vipItem = jsonObject3.getString(String.valueOf(index));
                    JSONObject jsonObject4 = new JSONObject(vipItem);
                    String vipid = jsonObject4.getString("vipid");
                    String vipname = jsonObject4.getString("vipname");
                    String durationname = jsonObject4.getString("durationname");
                    String durationid = jsonObject4.getString("durationid");
                    String price = jsonObject4.getString("price");
                    // _id is fetched and discarded, so a missing _id still throws.
                    jsonObject4.getString("_id");
                    String duration = jsonObject4.getString("duration");
                    String durationdesc = jsonObject4.getString("durationdesc");
                    String specialprice = jsonObject4.getString("specialprice");
                    String offername = jsonObject4.getString("offername");
                    String durationunit = jsonObject4.getString("durationunit");

                    // Each item becomes a raw map of ten string fields added to allVips. The
                    // UiTask of kind 16 is posted only after the loop, so it runs once with every
                    // item in place.
                    HashMap hashMap = new HashMap();

                    hashMap.put("vipid", vipid);
                    hashMap.put("vipname", vipname);
                    hashMap.put("durationname", durationname);
                    hashMap.put("durationid", durationid);
                    hashMap.put("price", price);
                    hashMap.put("duration", duration);
                    hashMap.put("durationdesc", durationdesc);
                    hashMap.put("specialprice", specialprice);
                    hashMap.put("offername", offername);
                    hashMap.put("durationunit", durationunit);

                    ((OrderActivity) target).allVips.add(hashMap);

                }

                ((OrderActivity) target).runOnUiThread(new com.bumptech.glide.UiTask(16, this));

                return;

            case 2:

                // Only trade_state "SUCCESS" yields the already-synced text; any other state asks
                // the user to pay again. The message joins the order number, the state and its
                // description directly, with no separator between the state and the description.
                String paymentData = new JSONObject(response).getString("data");
                JSONObject jsonObject5 = new JSONObject(paymentData);
                String out_trade_no = jsonObject5.getString("out_trade_no");
                String trade_state_desc = jsonObject5.getString("trade_state_desc");
                String trade_state = jsonObject5.getString("trade_state");
                if(trade_state.equals("SUCCESS")) {
                    // response is reused to hold the user message, which OrderSyncResultTask
                    // carries to the history screen's UI thread.
                    response = "订单号：" + out_trade_no + "状态：" + trade_state + trade_state_desc + ",已同步到app,请重试！";
                }
                else {
                    response = "订单号：" + out_trade_no + "状态：" + trade_state + trade_state_desc + ",请重新支付！";
                }

                ((PayHistoryActivity) ((OrderStatusTask) target).adapter.context).runOnUiThread(new OrderSyncResultTask(this, response));
                return;

            case 4:

                json = new JSONObject(response);
                String queryStatus = json.getString("status");

                // Only success and failed are handled; any other status ends with no effect.
                if(queryStatus.equals("success")) {

                    String phoneData = json.getString("data");
                    JSONObject jsonObject6 = new JSONObject(phoneData);
                    Logger2.info("BindPhoneActivity", "data:" + jsonObject6);

                    int recordCount = jsonObject6.length();
                    // Zero records means the number is new. A 2048-bit RSA key pair is generated,
                    // and its public key, encoded with Base64Codec, is posted with the number to
                    // save_new_phone_url. The reply goes to a CallbackDispatcher of kind 27 that
                    // wraps this handler.
                    if(recordCount == 0) {
                        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                        generator.initialize(2048);
                        KeyPair keyPair = generator.generateKeyPair();
                        String publicKey = new String(Base64Codec.encode(keyPair.getPublic().getEncoded()));
                        HashMap keyMap = new HashMap();
                        keyMap.put("mobilenumber", ((String) extra));
                        keyMap.put("pubkey", publicKey);
                        com.bumptech.glide.HttpHelper.post(((BindClickListener) target).activity.getString(R.string.save_new_phone_url), keyMap,
                                new CallbackDispatcher(27, this));
                    }

                    else if(recordCount == 1) {
                        // Exactly one record: its phoneisverified value is copied to the
                        // activity's bindStatus before sendVerifyCode is called with the number,
                        // so the status is in place first.
                        String record = jsonObject6.getString(String.valueOf(0));
                        JSONObject jsonObject7 = new JSONObject(record);
                        ((BindClickListener) target).activity.bindStatus = jsonObject7.getString("phoneisverified");
                        ((BindClickListener) target).activity.sendVerifyCode(((String) extra));

                    }

                    else if(recordCount > 1) {

                        // More than one record for a number is only logged; no code is sent.
                        Logger2.error("BindPhoneActivity", "查询异常，查询到" + recordCount + "条该手机号" + ((String) extra) + "记录", ((BindClickListener) target).activity);

                    }
                }

                else if(queryStatus.equals("failed")) {

                    Logger2.error("BindPhoneActivity", "查询手机号" + ((String) extra) + "用户信息失败", ((BindClickListener) target).activity);

                }
                return;

            case 5:

                json = new JSONObject(response);

                // This reply uses code and info keys instead of status. Both must be present, or
                // getString throws before anything is logged.
                String code = json.getString("code");

                String info = json.getString("info");

                Logger2.info("BindPhoneActivity", info);

                // On success, the number is bound through bindWechatMobile before the confirmation
                // message. On failed, the server's info text is shown. Any other code does nothing
                // beyond logging.
                if(code.equals("success")) {

                    Logger2.info("BindPhoneActivity", info);
                    ((BindClickListener) target).activity.bindWechatMobile(((String) this.extra));

                    CommonUtils.showMessageOnUiThread(((BindClickListener) target).activity, "验证成功！");

                }
                else if(code.equals("failed")) {

                    Logger2.error("BindPhoneActivity", info, ((BindClickListener) target).activity);
                    CommonUtils.showMessageOnUiThread(((BindClickListener) target).activity, info);

                }

                return;

            default :

                // Reached by every kind not listed above. target must be a BindPhoneActivity and
                // extra the mobile number.
                json = new JSONObject(response);
                String bindResult = json.getString("status");
                String bindInfo = json.getString("info");

                if(bindResult.equals("success")) {

                    CommonUtils.showMessageOnUiThread(((BindPhoneActivity) target), "手机号与微信绑定成功！");
                    BindPhoneActivity bindActivity = (BindPhoneActivity)target;
                    // The number is saved under the mobile_number key with apply, which writes
                    // asynchronously, and then the splash activity is started. This activity is
                    // not finished at this point.
                    bindActivity.prefsEditor.putString(bindActivity.getString(R.string.mobile_number), ((String)extra)).apply();
                    ((BindPhoneActivity) target).startActivity(new Intent(((BindPhoneActivity) target), CSJSplashActivity.class));
                }
                else if(bindResult.equals("failed")) {

                    CommonUtils.showMessageOnUiThread(((BindPhoneActivity) target), "手机号微信绑定失败！");
                    Logger2.error("BindPhoneActivity", "手机号微信绑定失败！" + "错误信息：" + bindInfo, ((BindPhoneActivity) target));

                }
                return;
        }

    }

}

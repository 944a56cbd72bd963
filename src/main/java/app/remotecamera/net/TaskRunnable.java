/*
 * A single Runnable class used for many unrelated jobs, chosen by type, with target and payload
 * carrying different objects in each case. Cases 0 to 2 are threading helpers: they queue a Volley
 * request, run work at background priority, or run work under an optional network-forbidding
 * StrictMode policy with errors routed to a handler. Cases 3 to 14 fill or toggle views of various
 * activities, parse server JSON into list adapters, or start HTTP and image loads whose replies
 * come back through CallbackDispatcher or Picasso. Cases 15 to 18 always throw, and unknown types
 * do nothing.
 */
package app.remotecamera.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.my.MyProfileActivity;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.netdisk.NetdiskAuthActivity;
import com.lorneno.remotecamera.pay.PayHistoryActivity;
import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.callbacks2.CallClickListener;
import app.callbacks.CallbackHandler;
import app.callbacks.OrderClickListener;
import app.callbacks.PaymentItem;
import app.callback2.MultiCallback;
import app.media.CallbackDispatcher;
import app.media.CommonUtils;
import app.netdisk.ui.CloudFileCallback;
import app.netdisk.ui.ThumbnailCallback;
import account.ui.CloseAccountCallback;
import account.ui.Coupon;
import account.ui.CouponApplyCallback;
import account.ui.MyListAdapter;
import account.ui.VipItem;
import executor.ReportingTask;
import logging.Logger2;
import util.AppPrefUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 type 分派执行的多用途 Runnable。
 */
public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    public TaskRunnable(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Sets the same fields as the other constructor with the arguments in a different order; which
     * constructor a caller uses does not change behaviour.
     */
    public TaskRunnable(Object payload, Serializable target, int type) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(type) {
            case 0:
                // put blocks while the queue is full. On interrupt the request is not queued, and
                // the thread's interrupt flag is restored so code further up can still see it.
                try {
                    ((BlockingQueue<Request<?>>) target).put((Request<?>) payload);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                break;
            case 1: {
                // The priority change stays on the calling thread after payload returns, so later
                // work on a pooled thread also runs at background priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ((Runnable) payload).run();
                break;
            }
            case 2: {
                ReportingTask task = (ReportingTask) target;
                // With the flag set, any network access on this thread kills the process through
                // penaltyDeath; the policy is left in place afterwards.
                if (task.enableStrictMode) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                // Every Throwable from payload, Errors included, goes to the task's errorHandler
                // and is not rethrown, so the executing thread keeps running.
                try {
                    ((Runnable) payload).run();
                } catch (Throwable throwable) {
                    task.errorHandler.handle(throwable);
                }
                break;
            }
            case 3: {
                // CallActivity 显示二维码。
                String qrUrl = (String) payload;
                // Builds a 150x150 QR bitmap from the URL string.
                Bitmap bitmap = com.bumptech.glide.AppHelper.qrCode(150, 150, qrUrl);
                CallClickListener holder = (CallClickListener) target;
                holder.activity.qrCodeImage.setImageBitmap(bitmap);
                holder.activity.qrCodeImage.setVisibility(View.VISIBLE);
                // Records that the QR code is now shown; apply() writes the preference
                // asynchronously.
                holder.activity.preferencesEditor.putBoolean(holder.activity.getString(R.string.show_qr_code), true).apply();
                break;
            }
            case 4: {
                // OneKeyLoginActivity 用 utoken 请求一键登录的手机号。
                String utoken = (String) payload;
                // Single-entry map passed to the post. CallbackDispatcher kind 17, which receives
                // this runnable, handles the reply.
                Map<String, String> headers = new HashMap<>();
                headers.put("utoken", utoken);

                OneKeyLoginActivity oneKeyLoginActivity = (OneKeyLoginActivity) target;
                String url = oneKeyLoginActivity.getString(R.string.getOneKeyLoginMobileNumber);
                try {
                    com.bumptech.glide.HttpHelper.post(url, headers, new CallbackDispatcher(17, this));
                } catch (Exception e) {
                    // Failures are reported under the OneKeyLoginActivity tag and otherwise
                    // swallowed, so no reply arrives in that case.
                    Logger2.reportError("OneKeyLoginActivity", e.getMessage(), e, oneKeyLoginActivity);
                    e.printStackTrace();
                }
                break;
            }
            case 5: {
                // 在 WebView 中加载 URL。
                WebView webView = (WebView)((MultiCallback) target).primary;
                // WebView calls must be made on the thread that owns the view, so this case has to
                // run there.
                webView.loadUrl((String) payload);
                break;
            }
            case 6: {
                // Expects payload keys "0" up to length()-1, each holding a string that contains a
                // JSON object. For {"0": "{...}", "1": "{...}"}, the list ends up with the header
                // row plus two entries.
                JSONObject jsonResObj = (JSONObject)payload;
                ArrayList<VipItem> vipItemList = new ArrayList<>();
                VipItem title = new VipItem();
                CloseAccountCallback callback = (CloseAccountCallback) target;
                title.name = "会员名称";
                title.expiredTime = "到期时间";
                title.period = "剩余时间";
                vipItemList.add(title);
                try {
                    for (int i = 0; i < jsonResObj.length(); i++) {
                        // A missing index or field throws JSONException. That skips the adapter
                        // update below and reports the error, leaving the previous list on screen.
                        String row = jsonResObj.getString(String.valueOf(i));
                        JSONObject jsonRow = new JSONObject(row);
                        String vipname = jsonRow.getString("vipname");
                        String expiredtime = jsonRow.getString("expiredtime");
                        String expiredTimeStr = CommonUtils.formatDate(expiredtime);
                        // Both display strings are derived from the same raw expiredtime value.
                        String periodStr = MyProfileActivity.formatRemainingTime(expiredtime);
                        VipItem vipItem = new VipItem();
                        vipItem.name = vipname;
                        vipItem.expiredTime = expiredTimeStr;
                        vipItem.period = periodStr;
                        vipItemList.add(vipItem);
                    }
                    // Adapter mode 0 renders the membership rows, with the header row built above
                    // as the first item.
                    callback.activity.vipInfoAdapter = new MyListAdapter(callback.activity, vipItemList, callback.activity, 0);
                    callback.activity.vipInfoList.setAdapter(callback.activity.vipInfoAdapter);
                } catch (JSONException e) {
                    Logger2.reportError("MyProfileActivity", e.getMessage(), e, callback.activity);
                    e.printStackTrace();
                }
                break;
            }
            case 7: {
                JSONObject jsonResObj = (JSONObject)payload;
                ArrayList<Coupon> couponList = new ArrayList<>();
                Coupon title = new Coupon();
                CouponApplyCallback callback = (CouponApplyCallback) target;
                title.couponCode = "优惠券";
                title.amount = "金额";
                title.bindMobile = "手机号";
                title.bindTime = "绑定时间";
                title.status = "操作";
                couponList.add(title);
                try {
                    // Same indexed layout as case 6, with coupon fields in each row.
                    for (int i = 0; i < jsonResObj.length(); i++) {
                        String row = jsonResObj.getString(String.valueOf(i));
                        JSONObject jsonRow = new JSONObject(row);
                        String couponscode = jsonRow.getString("couponscode");
                        String couponsamount = jsonRow.getString("couponsamount");
                        String bindtime = jsonRow.getString("bindtime");
                        String bindmobile = jsonRow.getString("bindmobilenumber");
                        String bindTimeStr = CommonUtils.formatDate(bindtime);
                        Coupon coupon = new Coupon();
                        coupon.couponCode = couponscode;
                        coupon.amount = couponsamount;
                        // Masks the phone number, keeping its first three characters and
                        // everything from index 8 on. For example, "13812345678" becomes
                        // "138*****678"; the value needs at least 8 characters.
                        coupon.bindMobile = bindmobile.substring(0, 3) + "*****" + bindmobile.substring(8);
                        coupon.bindTime = bindTimeStr;
                        coupon.status = "使用";
                        couponList.add(coupon);
                    }
                    // Adapter mode 1 renders the coupon rows.
                    callback.activity.couponAdapter = new MyListAdapter(callback.activity, couponList, callback.activity, 1);
                    callback.activity.couponList.setAdapter(callback.activity.couponAdapter);
                } catch (JSONException e) {
                    Logger2.reportError("UseCouponsActivity", e.getMessage(), e, callback.activity);
                    e.printStackTrace();
                }
                break;
            }
            case 8:
                // pageCount is a static counter shared by every case-8 run.
                CloudFileActivity.pageCount++;
                // Clears lastDownloadThumbUrl when the counted run equals selectedPage and payload
                // names the pending thumbnail. After that, the name comparison in DeliveryRunnable
                // type 1 fails. For example, with selectedPage 3 only the third run can clear it.
                if (CloudFileActivity.thumbnailLoading && (CloudFileActivity.pageCount == CloudFileActivity.selectedPage) && (CloudFileActivity.lastDownloadThumbUrl.equals((String) payload))) {
                    CloudFileActivity.lastDownloadThumbUrl = "";
                }
                break;
            case 9: {
                URL url = (URL) payload;
                // The activity and ThumbnailCallback are final so the anonymous Target below can
                // use them.
                final CloudFileActivity activity = ((CloudFileCallback) target).activity;
                final ThumbnailCallback callback = new ThumbnailCallback(activity);
                // Picasso checks the main thread, serves the memory cache or queues the load, and
                // shows the placeholder meanwhile.
                // Picasso keeps only a weak reference to its Target; the view holds it until it loads.
                Target loadTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        callback.showBitmap(bitmap);
                    }

                    // Failures are ignored, so whatever onPrepareLoad put in the view stays
                    // visible.
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // No placeholder is configured on this request, so when this is called it
                        // receives null and clears the image view.
                        activity.showImageView.setImageDrawable(placeHolderDrawable);
                    }
                };
                activity.showImageView.setTag(loadTarget);
                // String.valueOf turns the URL into the text form that Picasso's load(String)
                // accepts.
                Picasso.get().load(String.valueOf(url)).into(loadTarget);
                break;
            }
            case 10: {
                // Shows the bitmap on the NetdiskAuthActivity held in secondary and reveals the
                // access-token button.
                MultiCallback callback = (MultiCallback) target;
                Bitmap bitmap = (Bitmap) payload;
                ((NetdiskAuthActivity) callback.secondary).qrCodeView.setImageBitmap(bitmap);
                ((NetdiskAuthActivity) callback.secondary).getAccessTokenButton.setVisibility(View.VISIBLE);
                break;
            }
            case 11: {
                // Shows the QR payment panel and hides four other layouts with INVISIBLE, which,
                // unlike GONE, keeps their space in the layout.
                CallbackHandler handler = (CallbackHandler)target;
                Bitmap bitmap = (Bitmap) payload;
                ((OrderClickListener)handler.target).activity.wxQRImage.setImageBitmap(bitmap);
                ((OrderClickListener)handler.target).activity.wxQrPayLayout.setVisibility(View.VISIBLE);
                ((OrderClickListener)handler.target).activity.vipTabLayout.setVisibility(View.INVISIBLE);
                ((OrderClickListener)handler.target).activity.vipClassLayout.setVisibility(View.INVISIBLE);
                ((OrderClickListener)handler.target).activity.vipListLayout.setVisibility(View.INVISIBLE);
                ((OrderClickListener)handler.target).activity.payMethodLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 12: {
                // Same indexed JSON layout as case 6; the PayHistoryActivity comes from the
                // dispatcher's payload.
                JSONObject jsonResObj = (JSONObject)payload;
                ArrayList<PaymentItem> paymentItems = new ArrayList<>();
                PaymentItem title = new PaymentItem();
                CallbackDispatcher dispatcher = (CallbackDispatcher) target;
                title.payTime = "交易时间";
                title.productName = "商品名称";
                title.price = "价格";
                title.payType = "方式";
                title.status = "状态";
                title.orderNumber = "订单号码";
                title.action = "操作";
                paymentItems.add(title);
                try {
                    for (int i = 0; i < jsonResObj.length(); i++) {
                        String row = jsonResObj.getString(String.valueOf(i));
                        JSONObject jsonRow = new JSONObject(row);
                        String vipname = jsonRow.getString("vipname");
                        String durationname = jsonRow.getString("durationname");
                        String buyprice = jsonRow.getString("buyprice");
                        String paytype = jsonRow.getString("paytype");
                        String paystatus = jsonRow.getString("paystatus");
                        String buytime = jsonRow.getString("buytime");
                        String payTimeStr = CommonUtils.formatDate(buytime);
                        String ordernumber = jsonRow.getString("ordernumber");
                        // The status text is looked up through the activity, and the result also
                        // decides the action column below.
                        String payStatusStr = CommonUtils.getPayStatusText((PayHistoryActivity) dispatcher.payload, paystatus);
                        PaymentItem item = new PaymentItem();
                        item.payTime = payTimeStr;
                        // Keeps at most four characters of vipname: "ABCDEF" with duration "M1"
                        // gives "ABCD.M1".
                        item.productName = (vipname.length() >= 4 ? vipname.substring(0, 4) : vipname) + "." + durationname;
                        item.price = buyprice;
                        item.payType = paytype;
                        item.status = payStatusStr;
                        item.orderNumber = ordernumber;
                        // A sync action is offered only for rows that are neither successful nor
                        // paid by alipay.
                        if ((payStatusStr.equals("成功")) || (paytype.equals("alipay"))) {
                            item.action = "";
                        } else {
                            item.action = "同步";
                        }
                        paymentItems.add(item);
                    }
                    ((PayHistoryActivity) dispatcher.payload).logAdapter = new MyListAdapter(((PayHistoryActivity) dispatcher.payload), paymentItems, ((PayHistoryActivity) dispatcher.payload), 2);
                    ((PayHistoryActivity) dispatcher.payload).logListView.setAdapter(((PayHistoryActivity) dispatcher.payload).logAdapter);
                } catch (JSONException e) {
                    Logger2.reportError("PayHistoryActivity", e.getMessage(), e, ((PayHistoryActivity) dispatcher.payload));
                    e.printStackTrace();
                }
                break;
            }
            case 13: {
                // Here payload is the activity and target is the message text. The toast uses the
                // application context and is created empty before its text is set.
                Activity activity = (Activity) payload;
                Toast customToast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_LONG);
                CharSequence charSequence = (String) target;
                customToast.setText(charSequence);
                customToast.show();
                break;
            }
            case 14: {
                // A null vibrator is skipped, leaving this case with nothing to do.
                Vibrator vibrator = (Vibrator) ((CallbackDispatcher) target).payload;
                if (vibrator != null) {
                    vibrator.cancel();
                }
                break;
            }
            case 15:
                AppPrefUtils.checkArgument(payload);
                // throw null raises a NullPointerException, so this case never completes normally,
                // whatever checkArgument does.
                throw null;
            case 16:
                // Cases 16 and 18 expect a Message payload and put its what code in the
                // AssertionError message.
                throw new AssertionError("Unknown handler message received: " + ((Message) payload).what);
            case 17:
                // Wraps the Exception payload in an unchecked RuntimeException.
                throw new RuntimeException((Exception) payload);
            case 18:
                throw new AssertionError("Unhandled stats message." + ((Message) payload).what);
            default:
                // Unknown types end here and do nothing.
                break;
        }
    }
}

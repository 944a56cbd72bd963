/*
 * Both buttons share this class, and kind decides the branch. Kind 0 builds an order URL from the
 * checked pay type, the saved mobile number and the activity's payMethod, then passes it with the
 * WeChat API object to a background NetworkTask. Any other kind compares the typed code with the
 * activity's pendingCode and, on a match, marks this device as admin.
 */
package app.callbacks;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.pay.PayActivity;
import com.lorneno.remotecamera.setting.SetAdminActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.media.CommonUtils;

/**
 * kind 0: PayActivity 的“去支付”按钮，extra 为 IWXAPI，在后台请求订单并调起微信支付（androidx.room.NetworkTask kind 5）。
 * kind 1: SetAdminActivity 的“校验手机验证码”按钮，extra 为验证码输入框，验证通过后本机成为管理员。
 */
public final class PayClickListener implements View.OnClickListener {

    public final AppCompatActivity activity;
    public final Object extra;
    public final int kind;

    public PayClickListener(AppCompatActivity activity, Object extra, int kind) {
        this.activity = activity;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                PayActivity payActivity = (PayActivity) activity;
                // If rbWXQR is checked the pay type is "wxqrpay", otherwise "wxpay".
                String payType = ((RadioButton) payActivity.findViewById(R.id.rbWXQR)).isChecked() ? "wxqrpay" : "wxpay";
                // If no number was saved this is the empty string, and it is still encoded and
                // sent.
                String mobileNumber = PreferenceManager.getDefaultSharedPreferences(payActivity)
                        .getString(payActivity.getString(R.string.mobile_number), "");
                String orderUrl;
                try {
                    // Both values are URL-encoded as UTF-8 so they stay valid in the query string.
                    // For example, "a b" becomes "a+b".
                    orderUrl = payActivity.getString(R.string.request_order_url) + "?paytype=" + payType
                            + "&mobilenumber=" + URLEncoder.encode(mobileNumber, "UTF-8")
                            + "&durationname=" + URLEncoder.encode(payActivity.payMethod, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard charset, so this path is not expected to run. If it did,
                    // the click would send no request.
                    return;
                }
                // The order request runs off the UI thread, on the shared single-thread executor.
                CommonUtils.singleThreadExecutor.execute(new androidx.room.NetworkTask(this, orderUrl, (IWXAPI) extra, 5));
                return;
            }
            // Every kind other than 0 lands here.
            default: {
                SetAdminActivity setAdminActivity = (SetAdminActivity) activity;
                String code = ((EditText) extra).getText().toString();
                // Empty input is rejected before the comparison, so it never counts as a match,
                // even when pendingCode is empty.
                if (code.equals("")) {
                    CommonUtils.showToast(setAdminActivity, "手机验证码不能为空！");
                } else if (code.equals(setAdminActivity.pendingCode)) {
                    // The admin flag is stored as the string "true", not as a boolean.
                    setAdminActivity.prefsEditor.putString(setAdminActivity.getString(R.string.is_admin), "true").apply();
                    CommonUtils.showToast(setAdminActivity, "设置管理员成功！");
                    setAdminActivity.returnToSource();
                } else {
                    CommonUtils.showToast(setAdminActivity, "手机验证码输入错误，请检查！");
                }
            }
        }
    }
}

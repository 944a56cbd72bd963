/*
 * Handles taps on the phone-binding screen. Both actions queue their network work on
 * CommonUtils.singleThreadExecutor, so onClick returns at once.
 */
package app.http;

import android.view.View;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.wxapi.BindPhoneActivity;

import app.callbacks.CallbackHandler;
import app.media.CommonUtils;

import java.util.HashMap;

/**
 * The two buttons of BindPhoneActivity. Action 0 (send code) looks the number up first;
 * CallbackHandler kind 4 then sends the SMS code. Any other action checks the typed code in the
 * background (helper.widget.BackgroundTask kind 16).
 */
public final class BindClickListener implements View.OnClickListener {
    public final int action;
    public final BindPhoneActivity activity;

    public BindClickListener(BindPhoneActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // 发送验证码
            case 0:
                String mobileNumber = activity.mobileEdit.getText().toString();
                // 检查输入的文本长度是否为11位
                if (mobileNumber.length() != 11) {
                    CommonUtils.showToast(activity, "手机号长度错误，请检查！");
                    break;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("mobilenumber", mobileNumber);
                try {
                    // The number is also given to the reply handler, so the code goes to the
                    // number that was looked up even if the field changes meanwhile.
                    CommonUtils.singleThreadExecutor.execute(() -> com.bumptech.glide.HttpHelper.post(activity.getString(R.string.queryuserbymobilenumber), params,
                            new CallbackHandler(4, this, mobileNumber)));
                } catch (Exception e) {
                    // Catches only failures while queuing; an exception inside the lambda is
                    // thrown on the executor thread and never reaches here.
                    e.printStackTrace();
                    CommonUtils.showToast(activity, "BindPhoneActivity" + e.getMessage());
                }
                break;
            // 确认验证码
            default:
                CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(16, this));
                break;
        }
    }
}

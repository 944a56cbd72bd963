package app.listener;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.SetAdminActivity;

import app.media.CommonUtils;

/**
 * The "发送手机验证码" button of SetAdminActivity. The typed picture code must match the drawn one;
 * then a 6-digit SMS code is made and sent to this phone's saved number in the background
 * (helper.widget.BackgroundTask kind 13). The "设为管理员" button later compares the typed SMS code with it.
 */
public final class SendSmsCodeClickListener implements View.OnClickListener {
    public final SetAdminActivity activity;
    public final EditText verifyCodeEdit;
    public final Button sendButton;

    public SendSmsCodeClickListener(SetAdminActivity activity, EditText verifyCodeEdit, Button sendButton) {
        this.activity = activity;
        this.verifyCodeEdit = verifyCodeEdit;
        this.sendButton = sendButton;
    }

    @Override
    public final void onClick(View v) {
        String typed = verifyCodeEdit.getText().toString().trim();
        if (typed.equals("")) {
            CommonUtils.showToast(activity, "请输入图片验证码！");
            return;
        }
        // Upper and lower case count as the same character. A wrong code draws a new picture.
        if (!typed.equalsIgnoreCase(activity.verifyCode)) {
            CommonUtils.showToast(activity, "图片验证码错误，请重新输入！");
            verifyCodeEdit.setText("");
            activity.generateVerifyCode();
            return;
        }
        activity.mobileNumber = activity.prefs.getString(activity.getString(R.string.mobile_number), "");
        if (activity.mobileNumber.equals("")) {
            CommonUtils.showToast(activity, "没有获取到本机登录的手机号，请先登录！");
            return;
        }
        activity.pendingCode = CommonUtils.randomString(6, "123456789");
        // Disabled so repeat taps cannot send several codes.
        sendButton.setEnabled(false);
        CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(13, this));
        CommonUtils.showToast(activity, "验证码已发送到手机" + activity.mobileNumber);
    }
}

/*
 * Dispatches clicks on the LoginActivity by the action code fixed at construction. Codes 0 and 1
 * open the privacy and user agreements, and 2 validates the phone number before sending a code in
 * the background. Codes 3 and 4 start background tasks only once the agreement box is checked, and
 * 5 requests WeChat login. Any other value switches the screen from the WeChat QR layout to the
 * phone login form. Background work goes to the shared single-thread executor, so queued tasks run
 * one at a time in submission order.
 */
package app.callbacks2;

import android.view.View;
import android.widget.CheckBox;

import app.media.CommonUtils;

import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.R;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginActivity activity;
    
    public LoginClickListener(LoginActivity activity,int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch(action){
            // 查看隐私协议
            case 0:
                activity.onClickUserPrivacy(v);
                break;
            // 查看用户协议
            case 1:
                activity.OnClickUserAgreement(v);
                break;
            // 发送验证码按钮点击事件
            case 2:
                String inputText = activity.mobileNumberEdit.getText().toString();

                // 检查输入的文本长度是否为11位
                if (inputText.length() != 11) {
                    CommonUtils.showToast(activity,"手机号长度错误，请检查！");
                } else {
                    // The button is disabled before queuing so further taps cannot queue a second
                    // send; this listener never re-enables it.
                    activity.sendCodeButton.setEnabled(false);
                    // 发送手机识别码
                    CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.motion.widget.TaskRunnable(16, this, inputText));
                }
                break;
            case 3:
                // Cases 3 and 4 look up the agreement checkbox on every click and differ only in
                // the task code passed to BackgroundTask (4 or 5).
                CheckBox strategyBox3 = activity.findViewById(R.id.cbAgreement);
                if (!strategyBox3.isChecked()){
                    CommonUtils.showToast(activity,"请阅读并勾选《用户协议》《隐私政策》");
                } else {
                    CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(4, this));
                }
                break;
            case 4:
                CheckBox strategyBox4 = activity.findViewById(R.id.cbAgreement);
                if (!strategyBox4.isChecked()){
                    CommonUtils.showToast(activity,"请阅读并勾选《用户协议》《隐私政策》");
                } else {
                    CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(5, this));
                }
                break;
            // 微信一键登录
            case 5:
                LoginActivity.requestWeChatLogin(activity);
                break;
            // 微信手机二选一登录
            default:
                activity.wxQrLoginLayout.setVisibility(View.INVISIBLE);
                activity.editLayout.setVisibility(View.VISIBLE);
                activity.loginButton.setVisibility(View.VISIBLE);
                activity.sendCodeButton.setVisibility(View.VISIBLE);
                activity.logoImage.setVisibility(View.VISIBLE);
                activity.wxLoginText.setVisibility(View.VISIBLE);
                activity.wxLoginIcon.setVisibility(View.VISIBLE);
                activity.agreementLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}

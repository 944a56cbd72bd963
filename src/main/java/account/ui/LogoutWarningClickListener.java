/*
 * Shows a confirmation dialog when its view is clicked. The dialog warns that confirming switches
 * to another phone number and clears saved personal settings and the phones added on the
 * monitoring side.
 */
package account.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;

public final class LogoutWarningClickListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public LogoutWarningClickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.warning));
        builder.setMessage("警告：点击下面的‘确定’按钮切换其他手机号登录，将清除您现在保存的个人设置和监控端添加的手机！您确定要继续吗？");
        // Mode 0 clears preferences and opens LoginActivity. Mode 1 on the negative button only
        // lets the dialog close.
        builder.setPositiveButton(this.activity.getString(R.string.ok_button), new LogoutDialogListener(this, 0));
        builder.setNegativeButton(this.activity.getString(R.string.close_button), new LogoutDialogListener(this, 1));
        builder.show();
    }
}

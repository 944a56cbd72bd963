/*
 * Shows a confirmation dialog when its view is clicked. The dialog warns that the app logs in
 * automatically on its next launch, and that continuing clears saved personal settings and the
 * phones added on the monitoring side.
 */
package account.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;

public final class AutoLoginWarningClickListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public AutoLoginWarningClickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity is the dialog's context and also supplies the title and button strings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.warning));
        builder.setMessage("警告：本APP关闭后下次打开会自动登录，非必要不建议选择微信登录，点击下面的‘确定’按钮将进入登录界面（可以使用微信登录），将清除您现在保存的个人设置和监控端添加的手机！您确定要继续吗？");
        // The positive button's mode 0 clears preferences and opens LoginActivity. The negative
        // button's mode 1 only lets the dialog close.
        builder.setPositiveButton(this.activity.getString(R.string.ok_button), new AutoLoginDialogListener(this, 0));
        builder.setNegativeButton(this.activity.getString(R.string.close_button), new AutoLoginDialogListener(this, 1));
        builder.show();
    }
}

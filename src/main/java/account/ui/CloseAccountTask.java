/*
 * Decides whether closing the account needs a warning first. state.primary is read as a list of
 * service names and state.secondary as the profile activity. If either of two names is present, a
 * dialog is shown whose buttons are wired to ProfileDeleteListener with modes 0 and 1. Otherwise a
 * ProfileRequestTask with mode 2 is queued on the shared single-thread executor.
 */
package account.ui;

import androidx.appcompat.app.AlertDialog;

import app.callback2.MultiCallback;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;
import app.media.CommonUtils;

import java.util.ArrayList;

/**
 * 注销账号前，判断当前用户是否开通了会员服务，如有会员服务，弹出警告对话框
 * 如果没有会员，则交给后台线程继续处理
 */
public final class CloseAccountTask implements Runnable {
    public final MultiCallback state;

    public CloseAccountTask(MultiCallback state) {
        this.state = state;
    }

    @Override
    public void run() {
        // contains compares with equals, so only exact names match; a primary that is not an
        // ArrayList throws ClassCastException.
        if ((((ArrayList) state.primary).contains("dashcam-record")) || (((ArrayList) state.primary).contains("remote-monitor"))) {
            AlertDialog.Builder dialog = new AlertDialog.Builder((MyProfileActivity) state.secondary);
            dialog.setTitle(((MyProfileActivity) state.secondary).getString(R.string.warning));
            dialog.setMessage(((MyProfileActivity) state.secondary).getString(R.string.close_account_vip_warning));
            dialog.setPositiveButton(((MyProfileActivity) state.secondary).getString(R.string.ok_button), new ProfileDeleteListener(this, 0));
            dialog.setNegativeButton(((MyProfileActivity) state.secondary).getString(R.string.close_button), new ProfileDeleteListener(this, 1));
            dialog.show();
        } else {
            CommonUtils.singleThreadExecutor.execute(new ProfileRequestTask((MyProfileActivity) state.secondary, 2));
        }
    }
}

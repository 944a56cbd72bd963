/*
 * Shows an alert comparing the current and latest versions. 不再提醒 goes to a type-1 listener that
 * saves a per-version false flag, and 确定 goes to a type-0 listener that only closes the dialog.
 */
package app.callbacks2;

import androidx.appcompat.app.AlertDialog;

import com.lorneno.remotecamera.MainActivity;

public final class UpdateNoticeRunnable implements Runnable {
    public final MainActivity activity;
    public final String currentVersion;
    public final String latestVersion;

    public UpdateNoticeRunnable(MainActivity activity, String currentVersion, String latestVersion) {
        this.activity = activity;
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
    }

    @Override
    public final void run() {
        // Builds and shows a dialog, so run must be called on a thread with a Looper, normally the
        // activity's UI thread.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("提醒：")
                .setMessage("当前版本" + currentVersion + "，最新版本" + latestVersion + "，请到应用市场升级最新版本，体验更多更好用的功能！")
                .setNegativeButton("不再提醒", new UpdateDialogClickListener(UpdateNoticeRunnable.this, 1)).setPositiveButton("确定", new UpdateDialogClickListener(UpdateNoticeRunnable.this, 0));
        dialog.show();
    }
}

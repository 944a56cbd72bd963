/*
 * Handles clicks on the guestbook screen by mode. Modes 0 to 2 open AboutActivity and finish
 * GuestbookActivity. Any other mode checks the email and message fields, disables the submit
 * button and queues a GuestbookUploadTask on CommonUtils.singleThreadExecutor. That task reaches
 * the screen back through this listener's activity field.
 */
package account.ui;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.GuestbookActivity;
import com.lorneno.remotecamera.setting.AboutActivity;

import util.AppPrefUtils;
import app.media.CommonUtils;
import app.media.CrashHandler;

public final class GuestbookClickListener implements View.OnClickListener {
    public final int mode;
    public final GuestbookActivity activity;

    public GuestbookClickListener(GuestbookActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                activity.startActivity(new Intent(activity, AboutActivity.class));
                activity.finish();
                break;
            }
            case 1: {
                activity.startActivity(new Intent(activity, AboutActivity.class));
                activity.finish();
                break;
            }
            case 2: {
                activity.startActivity(new Intent(activity, AboutActivity.class));
                activity.finish();
                break;
            }
            default: {
                String email = activity.emailEdit.getText().toString();
                if (email.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$")) {
                    String content = activity.contentEdit.getText().toString();
                    // Only an exactly empty string is rejected, so whitespace-only content passes.
                    if (content.equals("")) {
                        CommonUtils.showToast(activity, "留言内容不能为空！");
                    } else {
                        // The button is disabled before the background upload starts so repeated
                        // clicks cannot queue a second submission. The upload task's failure path
                        // enables it again.
                        activity.submitButton.setEnabled(false);
                        // If no number is stored, an empty string is sent.
                        final String mobileNumber = activity.preferences.getString(activity.getString(R.string.mobile_number), "");
                        String logDir = CrashHandler.getLogDir(activity);
                        String logFileName = com.bumptech.glide.AppUtils.getLogFileName(activity);
                        final String url = activity.getString(R.string.guestbook_save_info_url);

                        // The file at this path is attached to the post, and it is deleted only
                        // after a successful upload.
                        final String filePath = AppPrefUtils.buildLogFile(logDir, logFileName);
                        // The network post runs on the executor, not on the UI thread.
                        CommonUtils.singleThreadExecutor.execute(new GuestbookUploadTask(this, url, mobileNumber, email, content, filePath));
                    }
                } else {
                    CommonUtils.showToast(activity, "电子邮箱格式不正确，请检查！");
                }
                break;
            }
        }

    }
}

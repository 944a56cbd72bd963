/*
 * Timer task whose type chooses one of two jobs. Type 0 closes the double-tap unlock window on a
 * CallActivity; any other type runs MainActivity's auto-open step. Each job cancels and clears its
 * shared timer in AppHelper, which makes the current run that timer's last.
 */
package app.callbacks2;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.MainActivity;

import app.media.CommonUtils;

import java.util.TimerTask;

public final class TimerDispatchTask extends TimerTask {
    public final int type;
    public final BaseActivity activity;

    public TimerDispatchTask(BaseActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(type) {
            case 0:
                CallActivity callActivity = (CallActivity) activity;
                // A count of exactly 1 when this runs means the second tap never came, so the user
                // is told to tap twice within 2 seconds and the count restarts at 0.
                if (callActivity.unlockTapCount == 1) {
                    CommonUtils.showMessageOnUiThread(callActivity, "请在2秒内连续点击两次解锁");
                    callActivity.unlockTapCount = 0;
                }
                // 无论信号量是多少都要关闭监听
                if (com.bumptech.glide.AppHelper.unlockTimer != null) {
                    com.bumptech.glide.AppHelper.unlockTimer.cancel();
                    com.bumptech.glide.AppHelper.unlockTimer.purge();
                    com.bumptech.glide.AppHelper.unlockTimer = null;
                }
                return;
            default:
                MainActivity running = (MainActivity) activity;
                // There is no null check here, so autoOpenTimer must still be set when this runs.
                // Cancelling from inside its own task lets the current run finish.
                com.bumptech.glide.AppHelper.autoOpenTimer.cancel();
                com.bumptech.glide.AppHelper.autoOpenTimer.purge();
                com.bumptech.glide.AppHelper.autoOpenTimer = null;
                if (running.autoOpenCheckBox.isChecked()) {
                    try {
                        // openCamera is posted to the UI thread and runs later, outside this try
                        // block.
                        running.runOnUiThread(() -> running.openCamera(false, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
        }
    }
}

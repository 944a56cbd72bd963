package app.detect;

import android.app.Dialog;
import android.os.Handler;
import android.widget.TextView;

/**
 * Shows the seconds left before the AI alarm dialog closes by itself, once a second. When the
 * dialog was closed earlier, it stops and withdraws the pending dismissAction.
 */
public final class CountDownRunnable implements Runnable {
    public final AiAlarmDialog alarmDialog;
    /** Remaining seconds, shared with the dialog. */
    public final int[] countDown;
    public final TextView countDownView;
    public final Handler handler;
    public final Runnable dismissAction;

    public CountDownRunnable(AiAlarmDialog alarmDialog, int[] countDown, TextView countDownView, Handler handler, Runnable dismissAction) {
        this.alarmDialog = alarmDialog;
        this.countDown = countDown;
        this.countDownView = countDownView;
        this.handler = handler;
        this.dismissAction = dismissAction;
    }

    @Override
    public final void run() {
        Dialog dialog = alarmDialog.dialog;
        if (dialog != null && !dialog.isShowing()) {
            handler.removeCallbacks(dismissAction);
            return;
        }
        countDownView.setText(countDown[0] + "秒后自动关闭");
        countDown[0]--;
        if (countDown[0] >= 0) {
            handler.postDelayed(this, 1000);
        }
    }
}

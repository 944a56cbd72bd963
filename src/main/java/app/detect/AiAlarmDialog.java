/*
 * Shows detection alarms over an activity. showAlarm maps an English class name to a Chinese label
 * and hands it to an AlertRunnable on the UI thread. showDetectionDialog builds a dialog with
 * close, clear and view buttons plus a 30-second countdown. The dialog field is set only once
 * showDetectionDialog has run, and isActivityAlive lets callers check the activity before showing
 * anything on it.
 */
package app.detect;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.UiTask;
import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;

import app.callbacks.CallbackHandler;
import app.media.CallbackDispatcher;

public final class AiAlarmDialog {
    public final Activity activity;
    public final Context context;
    public AlertDialog dialog;
    public final String deviceName;

    public AiAlarmDialog(Context context, BaseActivity activity, String deviceName) {
        this.context = context;
        this.activity = activity;
        this.deviceName = deviceName;
    }

    /**
     * Returns false when the activity is destroyed or finishing, so callers can skip showing a
     * dialog on a window that is going away.
     */
    public static boolean isActivityAlive(AiAlarmDialog alarmDialog) {
        if (alarmDialog.activity.isDestroyed()) {
            return false;
        }
        return !alarmDialog.activity.isFinishing();
    }

    /**
     * A class name other than dog, person, cat or bird leaves the label empty, and the runnable is
     * still posted with it.
     */
    public final void showAlarm(String className, String msg, boolean playRingtone, boolean vibrate) {
        String desc = "";
        switch (className) {
            case "dog":
                desc = "狗";
                break;
            case "person":
                desc = "人";
                break;
            case "cat":
                desc = "猫";
                break;
            case "bird":
                desc = "鸟";
                break;
        }
        this.activity.runOnUiThread(new AlertRunnable(this, desc, msg, playRingtone, vibrate));
    }

    public final void showDetectionDialog(String title, String msg, CallbackHandler ringtoneHolder, CallbackDispatcher vibratorHolder, String detectDir) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_ai_alarm_show, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setTitle(title);
        ((TextView) dialogView.findViewById(R.id.tvMsg)).setText(msg);
        builder.setPositiveButton("关闭", new DismissListener(this, ringtoneHolder, vibratorHolder));
        builder.setNeutralButton("清空", new ClearListener(0, this, detectDir));
        builder.setNegativeButton("查看", new DialogClickListener(0, this));

        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, normally the UI thread. Posted runnables then run only after this
        // method returns, by which time dialog has been assigned.
        final Handler handler = new Handler();
        UiTask dismissAction = new UiTask(2, this);
        // Remaining seconds, shared with the countdown runnable
        final int[] countDown = {30};
        // The delayed task fires after 30000 ms, which matches the 30 seconds the countdown array
        // starts from.
        handler.postDelayed(dismissAction, 30000);
        TextView countDownView = (TextView) dialogView.findViewById(R.id.tvCountDownTime);
        Runnable countDownRunnable = new CountDownRunnable(this, countDown, countDownView, handler, dismissAction);
        handler.post(countDownRunnable);
        dialog = builder.create();
        dialog.show();
    }
}

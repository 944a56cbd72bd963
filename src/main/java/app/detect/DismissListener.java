package app.detect;

import android.content.DialogInterface;

import com.bumptech.glide.UiTask;

import app.callbacks.CallbackHandler;
import app.media.CallbackDispatcher;
import app.remotecamera.net.TaskRunnable;

/**
 * "关闭" of the AI alarm dialog: stops the ringtone (UiTask kind 17) and the vibration (TaskRunnable
 * type 14), then closes the dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final AiAlarmDialog alarmDialog;
    public final CallbackHandler ringtoneHolder;
    public final CallbackDispatcher vibratorHolder;

    public DismissListener(AiAlarmDialog alarmDialog, CallbackHandler ringtoneHolder, CallbackDispatcher vibratorHolder) {
        this.alarmDialog = alarmDialog;
        this.ringtoneHolder = ringtoneHolder;
        this.vibratorHolder = vibratorHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new UiTask(17, ringtoneHolder).run();
        new TaskRunnable(14, vibratorHolder, null).run();
        dialog.dismiss();
    }
}

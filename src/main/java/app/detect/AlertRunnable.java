package app.detect;

import android.content.Context;
import android.media.Ringtone;
import android.os.Vibrator;

import com.lorneno.remotecamera.R;

import app.callbacks.CallbackHandler;
import app.media.CallbackDispatcher;
import app.media.CommonUtils;

/**
 * Raises an AI alarm on the UI thread: plays the default ringtone and vibrates when asked, then
 * shows the detection dialog. Its "清空" button works on the folder where the detection pictures
 * are saved (app.media.AiDetector.detectDir).
 */
public final class AlertRunnable implements Runnable {
    public final AiAlarmDialog alarmDialog;
    public final String desc;
    public final String msg;
    public final boolean playRingtone;
    public final boolean vibrate;

    public AlertRunnable(AiAlarmDialog alarmDialog, String desc, String msg, boolean playRingtone, boolean vibrate) {
        this.alarmDialog = alarmDialog;
        this.desc = desc;
        this.msg = msg;
        this.playRingtone = playRingtone;
        this.vibrate = vibrate;
    }

    @Override
    public final void run() {
        // A dialog cannot be shown on a finishing or destroyed activity.
        if (!AiAlarmDialog.isActivityAlive(alarmDialog)) {
            return;
        }
        Context context = alarmDialog.context;
        // The handler holds the default ringtone in extra, the dispatcher the vibrator in payload;
        // DismissListener stops both.
        CallbackHandler ringtoneHolder = new CallbackHandler(context);
        CallbackDispatcher vibratorHolder = new CallbackDispatcher(context, 26);
        if (playRingtone && ringtoneHolder.extra != null) {
            ((Ringtone) ringtoneHolder.extra).play();
        }
        if (vibrate && vibratorHolder.payload != null) {
            // Three one-second pulses, not repeated.
            ((Vibrator) vibratorHolder.payload).vibrate(new long[]{0, 1000, 500, 1000, 500, 1000}, -1);
        }
        String detectDir = CommonUtils.getStorageRootPath(context)
                + context.getString(R.string.default_save_media_path) + "detect_result";
        alarmDialog.showDetectionDialog("检测到" + desc, msg + " " + alarmDialog.deviceName + "检测到" + desc,
                ringtoneHolder, vibratorHolder, detectDir);
    }
}

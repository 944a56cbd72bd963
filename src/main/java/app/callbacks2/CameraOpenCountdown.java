/*
 * Counts down once per second, showing the remaining seconds on MainActivity's open-camera button,
 * and restores the button's plain label when the time runs out.
 */
package app.callbacks2;

import android.os.CountDownTimer;

import com.lorneno.remotecamera.MainActivity;

import java.util.Locale;

public final class CameraOpenCountdown extends CountDownTimer {
    public final MainActivity activity;

    public CameraOpenCountdown(MainActivity activity, long millisInFuture) {
        super(millisInFuture, 1000);
        this.activity = activity;
    }

    public void onFinish() {
        activity.openCameraButton.setText("打开摄像头");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4,999 ms left shows as 4.
        int second = (int) (millisUntilFinished/1000);
        activity.openCameraButton.setText(String.format(Locale.getDefault(), "%d 秒后自动打开摄像头", second));
    }
}

/*
 * Timer task that, on each run, sends activity.handler a message holding text and the current
 * countdown, then decrements activity.countdownSeconds. Once the count reaches -1, no more
 * messages are sent.
 */
package app.callbacks2;

import android.os.Message;

import com.lorneno.remotecamera.CallActivity;

import java.util.TimerTask;

public final class CallCountdownTask extends TimerTask {
    public final CallActivity activity;
    public final String text;

    public CallCountdownTask(CallActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.obj = text;
        // arg1 takes the value before the decrement. Starting at 2, the runs send 2, 1 and 0,
        // after which the count stays at -1.
        message.arg1 = activity.countdownSeconds;
        if (activity.countdownSeconds != -1) {
            --activity.countdownSeconds;
            activity.handler.sendMessage(message);
        }
    }
}

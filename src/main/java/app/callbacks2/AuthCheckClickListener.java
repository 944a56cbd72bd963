/*
 * Handles a tap that opens the camera. The activity first prepares and refreshes its camera state.
 * Then either a three-button dialog is shown, or, when a stored flag says the dialog is switched
 * off, the camera opens directly. The dialog's buttons are handled by AuthDialogClickListener,
 * which gets this listener so it can reach the same activity.
 */
package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

public final class AuthCheckClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public AuthCheckClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        activity.prepareOpenCamera();
        activity.updateOpenCameraState();

        try {
            // The preference key is itself a string resource. A missing value reads as false, so
            // the dialog keeps appearing until the neutral button stores true under this key.
            boolean memo_enable = activity.preferences.getBoolean(activity.getString(R.string.open_camera_auth_dialog_off), false);

            if(!memo_enable) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.open_camera_auth_alert));
                builder.setMessage(activity.getString(R.string.open_camera_auth_alert_memo));
                // Codes 0, 1 and 2 tell AuthDialogClickListener to open the camera, do nothing, or
                // store the flag and then open.
                builder.setPositiveButton(activity.getString(R.string.ok_button), new AuthDialogClickListener(this, 0));
                builder.setNegativeButton(activity.getString(R.string.cancel_button), new AuthDialogClickListener(this, 1));
                builder.setNeutralButton(activity.getString(R.string.not_show_next_time_memo), new AuthDialogClickListener(this, 2));
                builder.show();
            }else{
                activity.openCamera(false, false);
            }
        }catch (Exception ex){
            // Failures from reading the preference or building the dialog are only printed, and
            // the tap then has no further effect.
            ex.printStackTrace();
        }
    }
}

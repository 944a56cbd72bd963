/*
 * Acts on a dialog button using the code fixed when the listener was built, not the dialog's own
 * button value. Code 0 opens the camera and code 1 does nothing. Any other code stores true under
 * the dialog-off preference and then opens the camera, so AuthCheckClickListener skips the dialog
 * on later taps.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import util.AppPrefUtils;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

    public final class AuthDialogClickListener implements DialogInterface.OnClickListener {
        public final AuthCheckClickListener owner;
        public final int buttonId;

        public AuthDialogClickListener(AuthCheckClickListener owner, int buttonId) {
            this.buttonId = buttonId;
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The which argument is ignored, so swapping this listener between buttons changes
            // behaviour only through buttonId.
            switch (buttonId) {
                case 0:
                    this.owner.activity.openCamera(false, false);
                    return;
                case 1:
                    return;
                default:
                    MainActivity mainActivity = this.owner.activity;
                    SharedPreferences.Editor editor = mainActivity.preferencesEditor;
                    // Writes the flag that AuthCheckClickListener reads from activity.preferences
                    // with the same key resource.
                    AppPrefUtils.putBoolean(mainActivity, R.string.open_camera_auth_dialog_off, editor, true);
                    this.owner.activity.openCamera(false, false);
                    return;
            }
        }
    }

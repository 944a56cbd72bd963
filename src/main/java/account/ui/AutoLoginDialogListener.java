/*
 * Handles the two buttons of the auto-login warning dialog. AutoLoginWarningClickListener gives
 * the positive button mode 0 and the negative button mode 1.
 */
package account.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.my.MyProfileActivity;

/**
 * Same steps as LogoutDialogListener. Mode 0 clears prefsEditor and opens LoginActivity,
 * and other modes only close the dialog.
 */
public final class AutoLoginDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AutoLoginWarningClickListener owner;

    public AutoLoginDialogListener(AutoLoginWarningClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                AutoLoginWarningClickListener owner = this.owner;
                owner.activity.prefsEditor.clear();
                MyProfileActivity activity = owner.activity;
                // Clear only stages the change on the editor. Commit applies it before the login
                // screen starts.
                activity.prefsEditor.commit();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // Finishing the profile screen keeps back navigation from LoginActivity from
                // returning to it.
                activity.finish();
                return;
            }
            // Mode 1, the negative button, ends here, and the dialog closes on its own after the
            // click.
            default:
                return;
        }
    }
}

/*
 * Handles both buttons of the logout warning dialog. LogoutWarningClickListener creates one
 * instance with mode 0 for the positive button and one with mode 1 for the negative button. The
 * confirm path wipes the profile screen's stored preferences, starts the login screen and finishes
 * the profile screen, in that order.
 */
package account.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.my.MyProfileActivity;

/**
 * Mode 0 is the confirm button: it clears prefsEditor and opens LoginActivity. Any other
 * mode does nothing, so the dialog simply closes.
 */
public final class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final LogoutWarningClickListener owner;

    public LogoutDialogListener(LogoutWarningClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                LogoutWarningClickListener owner = this.owner;
                owner.activity.prefsEditor.clear();
                MyProfileActivity activity = owner.activity;
                // Clear only stages the change on the editor. Commit applies it before
                // LoginActivity starts, so the new screen sees the emptied state.
                activity.prefsEditor.commit();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // Finishing keeps the cleared profile screen out of the back stack.
                activity.finish();
                return;
            }
            default:
                return;
        }
    }
}

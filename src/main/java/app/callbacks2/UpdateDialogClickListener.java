/*
 * Handles the update-notice dialog buttons. Type 0 does nothing beyond the dialog's default
 * dismissal; any other type stores a false flag for the latest version.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.lorneno.remotecamera.R;

public final class UpdateDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int type;
    public final UpdateNoticeRunnable runnable;

    public UpdateDialogClickListener(UpdateNoticeRunnable runnable, int type) {
        this.type = type;
        this.runnable = runnable;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(type) {
            case 0:
                return;
            default:
                // The key joins the show_version_update_dialog string with latestVersion. The flag
                // is therefore stored per version, and a different latestVersion starts with no
                // flag.
                runnable.activity.preferencesEditor.putBoolean(
                        runnable.activity.getString(R.string.show_version_update_dialog) + runnable.latestVersion, false).apply();
                return;
        }
    }
}

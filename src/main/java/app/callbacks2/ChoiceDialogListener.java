/*
 * Dialog click handler for the main activity whose behaviour depends on mode. Modes 0 and 1 ignore
 * clicks, mode 2 confirms the choice held in activity.selectedIndex, and any other mode just
 * closes the dialog. That index can be set when the user picks an item through
 * PermissionDialogListener's list mode.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import app.media.CommonUtils;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ChoiceDialogListener(final MainActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                // -1 means no choice was made: the user gets a toast and activity.dialog stays
                // open. Otherwise the dialog, marked showing again, is dismissed before confirmSelection runs.
                if (activity.selectedIndex == -1) {
                    CommonUtils.showToast(activity, activity.getString(R.string.you_choose_nothing));
                    CommonUtils.setDialogShowing(dialog, false);
                } else {
                    CommonUtils.setDialogShowing(dialog, true);
                    activity.dialog.dismiss();
                    activity.confirmSelection();
                }
                break;
            default:
                // Dismisses the dialog held in activity.dialog, not the dialog argument, after
                // marking it as showing.
                CommonUtils.setDialogShowing(dialog, true);
                activity.dialog.dismiss();
                break;
        }
    }
}

/*
 * Listens on a dialog owned by CloseAccountTask. For mode 0 it queues a ProfileRequestTask in mode
 * 2 on CommonUtils.singleThreadExecutor, so the account-closure request runs off the UI thread.
 * Other modes do nothing.
 */
package account.ui;

import android.content.DialogInterface;

import com.lorneno.remotecamera.my.MyProfileActivity;

import app.media.CommonUtils;

public final class ProfileDeleteListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CloseAccountTask owner;

    public ProfileDeleteListener(CloseAccountTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // The cast requires owner.state.secondary to be a MyProfileActivity.
                MyProfileActivity activity = (MyProfileActivity) owner.state.secondary;
                // Mode 2 falls into ProfileRequestTask's default branch, the close-account
                // request, because that class handles only 0 and 1 explicitly.
                CommonUtils.singleThreadExecutor.execute(new ProfileRequestTask(activity, 2));
                break;
            }
            default:
                break;
        }
    }
}

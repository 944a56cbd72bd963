/*
 * For mode 0, queues a ProfileRequestTask in mode 1 on CommonUtils.singleThreadExecutor when the
 * dialog button is clicked. Other modes only let the dialog close.
 */
package account.ui;

import android.content.DialogInterface;

import com.lorneno.remotecamera.my.MyProfileActivity;

import app.media.CommonUtils;

public final class ProfileRefreshListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MyProfileActivity activity;

    public ProfileRefreshListener(MyProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // Mode 1 queries authorization using the phone number and union id from
                // preferences.
                CommonUtils.singleThreadExecutor.execute(new ProfileRequestTask(activity, 1));
            } break;
            default:
                break;
        }
    }
}

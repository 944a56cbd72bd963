/*
 * Handles the three buttons of the camera-permission dialog built by MainMenuItemClickListener,
 * with the choice fixed when it is constructed. Choice 0 requests the camera permission; choice 1
 * does nothing. Any other choice first stores the scan_qrcode_auth_dialog_off preference, so the
 * next tap skips the dialog, and then requests the permission. Request code 100 matches the direct
 * request in MainMenuItemClickListener, so the permission result arrives with the same code on
 * either path.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.core.app.ActivityCompat;

import util.AppPrefUtils;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

public final class CameraPermissionDialogListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final MainMenuItemClickListener parentListener;

    public CameraPermissionDialogListener(MainMenuItemClickListener parent, int choice) {
        this.choice = choice;
        this.parentListener = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (choice) {
            case 0:
                ActivityCompat.requestPermissions(parentListener.activity, new String[]{"android.permission.CAMERA"}, 100);
                break;
            case 1:
                break;
            default:
                MainActivity mainActivity = parentListener.activity;
                SharedPreferences.Editor editor = mainActivity.preferencesEditor;
                AppPrefUtils.putBooleanPref(mainActivity, R.string.scan_qrcode_auth_dialog_off, editor, true);
                ActivityCompat.requestPermissions(parentListener.activity, new String[]{"android.permission.CAMERA"}, 100);
                break;
        }
    }
}

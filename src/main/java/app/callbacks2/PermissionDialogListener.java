/*
 * Dialog click handler whose string array serves two roles: in mode 0 it lists permissions to
 * request, and in any other mode it lists choices, with the clicked one saved to preferences.
 */
package app.callbacks2;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String[] permissions;

    public PermissionDialogListener(final MainActivity activity, final String[] permissions, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int selectedIndex) {
        switch (mode) {
            case 0:
                // 1002 is the request code handed back to the activity's permission result
                // callback.
                ActivityCompat.requestPermissions(activity, permissions, 1002);
                break;
            default:
                // Expects an item index within the array. It is also kept on the activity, where
                // ChoiceDialogListener's mode 2 checks it.
                activity.selectedIndex = selectedIndex;
                String deviceSpeed = permissions[selectedIndex];
                activity.preferencesEditor.putString(activity.getString(R.string.usage), deviceSpeed).apply();
                break;
        }
    }
}

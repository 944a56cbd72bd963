/*
 * Handles taps on rows of MainActivity's room list. The row is identified by comparing its
 * tvRoomName text with two resource labels. "Add mobile phone" requests the camera permission,
 * first showing a dialog unless it was turned off. "Add by input" opens AddMobileActivity and
 * finishes this screen. Any other row stores its tvRoomCode text and queues BackgroundTask 6 on
 * the single-thread executor. Because matching uses the shown label, a room named exactly like
 * either label is treated as that action.
 */
package app.callbacks2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.AddMobileActivity;
import app.media.CommonUtils;

public final class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public MainMenuItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        activity.dismissPopups();
        if (((TextView) view.findViewById(R.id.tvRoomName)).getText().toString().equals(activity.getString(R.string.add_mobile_phone))) {
            // The preference is false until the dialog's neutral button stores it. Once set, the
            // permission is requested directly with the same code 100.
            if (!activity.preferences.getBoolean(activity.getString(R.string.scan_qrcode_auth_dialog_off), false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.scan_qrcode_auth_alert));
                builder.setMessage(activity.getString(R.string.scan_qrcode_auth_alert_memo));
                builder.setPositiveButton(activity.getString(R.string.ok_button), new CameraPermissionDialogListener(this, 0));
                builder.setNegativeButton(activity.getString(R.string.cancel_button), new CameraPermissionDialogListener(this, 1));
                builder.setNeutralButton(activity.getString(R.string.not_show_next_time_memo), new CameraPermissionDialogListener(this, 2));
                builder.show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 100);
            }
        } else if (((TextView) view.findViewById(R.id.tvRoomName)).getText().toString().equals(activity.getString(R.string.add_mobile_phone_by_input))) {
            // The current topic is appended after a comma to the string form of topicList and
            // passed as one extra.
            String topicListStr = activity.topicList + "," + activity.currentTopic();
            Intent intent = new Intent(activity, AddMobileActivity.class);
            intent.putExtra("topic_list_str", topicListStr);
            activity.startActivity(intent);
            activity.finish();
        } else {
            // The room code is stored on the activity before the background task is queued.
            activity.accountJson = ((TextView) view.findViewById(R.id.tvRoomCode)).getText().toString();
            CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(6, this));
        }
    }
}

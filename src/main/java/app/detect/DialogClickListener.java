package app.detect;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.setting.HabitActivity;

import app.listener.AdminCheckListener;

/**
 * Dialog button handler whose kind picks the owner:
 * 0 = "查看" of the AI alarm dialog (owner AiAlarmDialog): opens the cloud files, where the
 * detection pictures are uploaded;
 * 2 = "确定" of the no-auto-start notice (owner AutoStartClickListener): closes it;
 * 5 = "关闭" of the storage-root dialog (owner HabitActivity): closes it;
 * 6 = "是"/"否" of the cancel-admin question (owner AdminCheckListener).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    public DialogClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                AiAlarmDialog alarmDialog = (AiAlarmDialog) owner;
                dialog.dismiss();
                alarmDialog.activity.startActivity(new Intent(alarmDialog.activity, CloudFileActivity.class));
                break;
            }
            case 5:
                ((HabitActivity) owner).sdcardDialog.dismiss();
                break;
            case 6: {
                AdminCheckListener listener = (AdminCheckListener) owner;
                HabitActivity activity = listener.activity;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // "是": this phone is no longer the admin.
                    activity.prefsEditor.putString(activity.getString(R.string.is_admin), "false").apply();
                } else {
                    // "否": the box was already unticked by the click, so it is ticked again.
                    listener.checkBox.setChecked(true);
                }
                dialog.dismiss();
                break;
            }
            default:
                dialog.dismiss();
                break;
        }
    }
}

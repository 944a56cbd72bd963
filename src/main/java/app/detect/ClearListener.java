package app.detect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.HabitActivity;

import app.callbacks2.LanguageDialogListener;
import app.media.CommonUtils;

import java.io.File;

/**
 * Dialog click handler whose kind picks the owner:
 * 0 = "清空" of the AI alarm dialog (owner AiAlarmDialog, arg the detection-picture folder),
 * 2 = language choice (owner LanguageDialogListener, arg the locale codes),
 * 3 = storage-root choice (owner HabitActivity, arg the labelled mount points).
 */
public final class ClearListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ClearListener(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                AiAlarmDialog alarmDialog = (AiAlarmDialog) owner;
                // Deletes the saved detection pictures: the files in each sub-folder, then the
                // sub-folder. Plain files at the top level are kept.
                File[] folders = new File((String) arg).listFiles();
                if (folders != null) {
                    for (File folder : folders) {
                        if (folder.isDirectory()) {
                            File[] files = folder.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                            folder.delete();
                        }
                    }
                }
                CommonUtils.showToast(alarmDialog.context, "已清空");
                dialog.dismiss();
                break;
            }
            case 2: {
                Context context = ((LanguageDialogListener) owner).activity;
                // Saved under "language", which BaseMedia.applyLanguagePreference reads; the
                // broadcast makes open call screens apply it and recreate.
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                        .putString("language", ((String[]) arg)[which]).apply();
                Intent intent = new Intent("refresh_language_action");
                intent.putExtra("msg", "EVENT_REFRESH_LANGUAGE");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                dialog.dismiss();
                break;
            }
            default: {
                HabitActivity activity = (HabitActivity) owner;
                String label = ((String[]) arg)[which];
                // The items carry a "(剩余空间：…G)" suffix; only the bare path is saved.
                int suffix = label.indexOf("(剩余空间：");
                String sdRoot = suffix >= 0 ? label.substring(0, suffix) : label;
                activity.selectedSdcardIndex = which;
                activity.prefsEditor.putString(activity.getString(R.string.sdcard_root_directory), sdRoot).apply();
                activity.sdcardDialog.dismiss();
                break;
            }
        }
    }
}

/*
 * Opens a language picker from the settings screen: every click builds and shows a new dialog
 * listing three language labels, and the chosen item is handed to a ClearListener created with
 * action code 2.
 */
package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.SettingActivity;

import app.detect.ClearListener;

public final class LanguageDialogListener implements View.OnClickListener {
    public final SettingActivity activity;

    public LanguageDialogListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        String[] items = {activity.getString(R.string.lan_zh_rCN), activity.getString(R.string.lan_en), activity.getString(R.string.lan_zh_rTW)};
        // Each locale code sits at the same index as its label in items, so the two arrays must be
        // reordered together.
        String[] lan = {"zh_CN", "en", "zh_TW"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_language);
        builder.setItems(items, new ClearListener(2, this, lan));
        builder.show();
    }
}

/*
 * Handles a click that checks whether the package holds the boot-completed permission and routes
 * the user based on the result. When the permission is granted, it notifies the MainActivity,
 * shows a toast, and tries to open the auto-start intent from AppUtils. If that launch throws, it
 * falls back to the general system settings screen. When the permission is not granted, it shows
 * an alert whose positive button is handled by a DialogClickListener built with action 2 and this
 * listener.
 */
package app.callbacks2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.detect.DialogClickListener;
import app.media.CommonUtils;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

public final class AutoStartClickListener implements View.OnClickListener{
    // 所属的MainActivity
    public final MainActivity activity;
    
    // 构造函数接收Activity参数
    public AutoStartClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        // 第一个参数为需要检测的自启动权限，第二个参数为应用使用的包名
        int hasAutoStartPermission = activity.getPackageManager().checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", "com.lorneno.remotecamera");

        // This branch runs only when the package holds RECEIVE_BOOT_COMPLETED.
        if (hasAutoStartPermission == PackageManager.PERMISSION_GRANTED) {
            // 已经默认开启自启动权限，直接跳转到系统的自启动应用列表
            activity.onAutoStartPermissionGranted();

            // 提示toast
            CommonUtils.showToast(activity,activity.getString(R.string.alert_auto_start_version));
            // Any exception from building or starting this intent, such as no activity matching
            // it, lands in the catch below, so the click still opens a settings screen.
            try {
                Intent mAutoStartIntent = com.bumptech.glide.AppUtils.autoStartIntent(activity);
                activity.startActivity(mAutoStartIntent);
            } catch (Exception e) {
                // 部分机型不可以直接跳转到自启动应用列表，只能跳转到系统设置界面，让用户自己找到自启动选项
                Intent mSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(mSettingsIntent);
            }

        } else {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("提醒：")
                    .setMessage(activity.getString(R.string.alert_no_auto_start_version))
                    .setPositiveButton("确定", new DialogClickListener(2, this))
                    .show();
        }

    }
}

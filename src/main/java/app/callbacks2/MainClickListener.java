/*
 * Handles clicks for the main screen's buttons and checkboxes, with each instance fixed to one
 * action by actionId and onClick switching on it. Branches read and write the activity's shared
 * preferences through its editor, check its authIds entitlement set, and untick other checkboxes
 * so the monitor options stay exclusive. Cloud branches first test the stored net-disk token and
 * its expiry, sending the user to the auth screen when it is missing or stale. Several branches
 * call clearState before leaving, and most redirects finish the activity after starting the next
 * screen. Any actionId outside 0 to 10 opens the local media folder.
 */
package app.callbacks2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.setting.AccountEditActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import util.AppPrefUtils;
import app.media.CommonUtils;

public final class MainClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 to 10 map to their own cases, and any other value falls
     * through to the local-folder default.
     */
    public final int actionId;
    public final MainActivity activity;

    public MainClickListener( MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                // A missing token reads back as the empty default, so an install that was never
                // authorized lands here and goes to the auth screen.
                if (activity.preferences.getString(activity.getString(R.string.baidu_net_disk_access_token), "").equals("")) {
                    activity.clearState();
                    CommonUtils.showToast(activity, "百度网盘云服务没有授权！");
                    activity.startActivity(new Intent(activity, CodeAuthActivity.class));
                    activity.finish();
                } else {
                    int expires_in = activity.preferences.getInt(activity.getString(R.string.baidu_net_disk_expires_in), 0);
                    long refresh_start_time = activity.preferences.getLong(activity.getString(R.string.baidu_net_disk_expires_start_time), 0L);
                    // The stored start time is compared in seconds, so the millisecond clock is
                    // divided down before subtracting.
                    long current_time = System.currentTimeMillis() / 1000L;
                    // If either stored value is zero, the expiry test is skipped and this case
                    // writes no flag at all.
                    if(expires_in != 0 && refresh_start_time != 0L) {
                        // The token counts as expired 300 seconds early. For example, expires_in
                        // 3600 and a start of 1000 make it expire once current_time reaches 4300,
                        // not 4600.
                        if ((current_time - refresh_start_time) >= (expires_in - 300)) {
                            activity.clearState();
                            CommonUtils.showToast(activity, "百度网盘云服务授权已过期，请刷新授权！");
                            activity.startActivity(new Intent(activity, CodeAuthActivity.class));
                            activity.finish();
                        } else {
                            // Camera mode needs the remote-monitor entitlement, and the checkbox
                            // state is mirrored into the AI-detect flag.
                            if (activity.mode.equals(activity.getString(R.string.camera))) {
                                if (activity.authIds.contains("remote-monitor")) {
                                    if (activity.aiDetectCheckBox.isChecked()) {
                                        AppPrefUtils.putEnabledFlag(activity,R.string.enable_ai_detect,activity.preferencesEditor,true);
                                    } else {
                                        AppPrefUtils.putEnabledFlag(activity,R.string.enable_ai_detect,activity.preferencesEditor,false);
                                    }
                                } else {
                                    // Without the entitlement the flag is forced off before the
                                    // redirect to the order screen, so an earlier true value does
                                    // not remain stored.
                                    activity.clearState();
                                    AppPrefUtils.putEnabledFlag(activity,R.string.enable_ai_detect,activity.preferencesEditor,false);
                                    CommonUtils.showMessageOnUiThread(activity, "没有权限！全功能VIP会员或远程视频监控VIP会员到期或没有购买！");
                                    Intent intent = new Intent();
                                    intent.setClass(activity, OrderActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                            // Record mode reads the same checkbox but writes the record-and-upload
                            // flag, and it needs the dashcam-record entitlement instead.
                            if (activity.mode.equals(activity.getString(R.string.record))) {
                                if (activity.authIds.contains("dashcam-record")) {
                                    if (activity.aiDetectCheckBox.isChecked()) {
                                        AppPrefUtils.putEnabledFlag(activity, R.string.key_enable_record_and_upload, activity.preferencesEditor,true);
                                    } else {
                                        AppPrefUtils.putEnabledFlag(activity, R.string.key_enable_record_and_upload, activity.preferencesEditor,false);
                                    }
                                } else {
                                    activity.clearState();
                                    AppPrefUtils.putEnabledFlag(activity, R.string.key_enable_record_and_upload, activity.preferencesEditor,false);
                                    CommonUtils.showMessageOnUiThread(activity, "没有权限！全功能VIP会员或行车记录仪VIP会员到期或没有购买！");
                                    Intent intent = new Intent();
                                    intent.setClass(activity, OrderActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                        }
                    }
                }
                return;
            case 1:
                // Usage values other than the three matched resources show no toast.
                String usage = activity.preferences.getString(activity.getString(R.string.usage), "");
                if(usage.equals(activity.getString(R.string.record))) {
                    CommonUtils.showToast(activity, activity.getString(R.string.notes_bluetooth_login));
                } else if(usage.equals(activity.getString(R.string.camera))) {
                    CommonUtils.showToast(activity, activity.getString(R.string.note_camera_help));
                } else if(usage.equals(activity.getString(R.string.monitor))) {
                    CommonUtils.showToast(activity, activity.getString(R.string.note_monitor_help));
                }
                return;
            case 2:
                // Same token and expiry gate as case 0, but clearState is not called before
                // leaving.
                if (activity.preferences.getString(activity.getString(R.string.baidu_net_disk_access_token), "").equals("")) {
                    CommonUtils.showToast(activity, "百度网盘云服务没有授权！");
                    activity.startActivity(new Intent(activity, CodeAuthActivity.class));
                    activity.finish();
                } else {
                    int expires_in = activity.preferences.getInt(activity.getString(R.string.baidu_net_disk_expires_in), 0);
                    long refresh_start_time = activity.preferences.getLong(activity.getString(R.string.baidu_net_disk_expires_start_time), 0L);
                    long current_time = System.currentTimeMillis() / 1000L;
                    if(expires_in != 0 && refresh_start_time != 0L) {
                        if ((current_time - refresh_start_time) >= (expires_in - 300)) {
                            CommonUtils.showToast(activity, "百度网盘云服务授权已过期，请刷新授权！");
                            activity.startActivity(new Intent(activity, CodeAuthActivity.class));
                            activity.finish();
                        } else {
                            if (activity.authIds.contains("remote-monitor")) {
                                // Turning on monitor AI unticks and disables sending video and
                                // two-way voice. Cases 8 and 9 do the same for each other, which
                                // keeps the three options exclusive when they are changed through
                                // these branches.
                                if (activity.monitorAiCheckBox.isChecked()) {
                                    activity.sendVideoCheckBox.setChecked(false);
                                    activity.voiceCallCheckBox.setChecked(false);
                                    AppPrefUtils.putEnabledFlag(activity,R.string.key_enable_monitor_ai_detect,activity.preferencesEditor,true);
                                    AppPrefUtils.putEnabledFlag(activity,R.string.enable_monitor_two_way_voice_call,activity.preferencesEditor,false);
                                    AppPrefUtils.putEnabledFlag(activity,R.string.enable_send_video_to_camera_side,activity.preferencesEditor,false);
                                } else {
                                    AppPrefUtils.putEnabledFlag(activity,R.string.key_enable_monitor_ai_detect,activity.preferencesEditor,false);
                                }
                            } else {
                                AppPrefUtils.putEnabledFlag(activity,R.string.key_enable_monitor_ai_detect,activity.preferencesEditor,false);
                                CommonUtils.showMessageOnUiThread(activity, "没有权限！全功能VIP会员或远程视频监控VIP会员到期或没有购买！");
                                Intent intent = new Intent();
                                intent.setClass(activity, OrderActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    }
                }
                return;
            case 3:
                // State is cleared before the checkbox is read, whichever way it is set.
                activity.clearState();
                if (activity.autoOpenCheckBox.isChecked()) {
                    // Auto-open needs the overlay permission. The box is unticked before the user
                    // is sent to grant it, so no flag is written and the user must tick it again
                    // after returning.
                    if (!Settings.canDrawOverlays(activity)) {
                        activity.autoOpenCheckBox.setChecked(false);
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // NEW_TASK together with CLEAR_TASK starts the settings screen in a fresh
                        // task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    } else {
                        // The flag is stored per mode. In a mode other than camera or record
                        // nothing is stored, but the countdown still starts.
                        if(activity.mode.equals(activity.getString(R.string.camera))) {
                            AppPrefUtils.putEnabledFlag(activity,R.string.enable_5_seconds_open_for_camera,activity.preferencesEditor,true);
                        }
                        if(activity.mode.equals(activity.getString(R.string.record))) {
                            AppPrefUtils.putEnabledFlag(activity,R.string.enable_5_seconds_open_for_record,activity.preferencesEditor,true);
                        }
                        activity.startAutoOpenCountdown();
                    }
                } else {
                    // Cancelling and nulling the timer stops a pending auto-open and restores the
                    // button label. If no countdown is running, only the flags change.
                    if(activity.countDownTimer != null) {
                        activity.countDownTimer.cancel();
                        activity.countDownTimer = null;
                        activity.openCameraButton.setText("打开摄像头");
                    }
                    if(activity.mode.equals(activity.getString(R.string.camera))) {
                        AppPrefUtils.putEnabledFlag(activity,R.string.enable_5_seconds_open_for_camera,activity.preferencesEditor,false);
                    }
                    if(activity.mode.equals(activity.getString(R.string.record))) {
                        AppPrefUtils.putEnabledFlag(activity,R.string.enable_5_seconds_open_for_record,activity.preferencesEditor,false);
                    }
                }
                return;
            case 4:
                try {
                    // Any exception, including a failed launch of the returned intent, falls back
                    // to the general system settings screen.
                    Intent intent = com.bumptech.glide.AppUtils.autoStartIntent(activity);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                return;
            case 5:
                // Case 5 opens the account editor without clearState. Case 6 does the same but
                // clears state first.
                activity.startActivity(new Intent(activity,AccountEditActivity.class));
                activity.finish();
                return;
            case 6:
                activity.clearState();
                activity.startActivity(new Intent(activity,AccountEditActivity.class));
                activity.finish();
                return;
            case 7:
                //打开自启动帮助页面
                activity.clearState();
                String url = activity.getString(R.string.auto_start_url);
                // The help page receives its URL, its title and the name of the caller as extras.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", activity.getString(R.string.auto_start));
                intent.putExtra("from", "MainActivity");
                activity.startActivity(intent);
                activity.finish();
                return;
            case 8:
                if (activity.authIds.contains("remote-monitor")) {
                    // Sending video to the camera side excludes two-way voice and monitor AI, in
                    // the same way as case 2.
                    if (activity.sendVideoCheckBox.isChecked()) {
                        activity.voiceCallCheckBox.setChecked(false);
                        activity.monitorAiCheckBox.setChecked(false);
                        AppPrefUtils.putEnabledFlag(activity,R.string.enable_monitor_two_way_voice_call,activity.preferencesEditor,false);
                        AppPrefUtils.putEnabledFlag(activity,R.string.enable_send_video_to_camera_side,activity.preferencesEditor,true);
                        AppPrefUtils.putEnabledFlag(activity,R.string.key_enable_monitor_ai_detect,activity.preferencesEditor,false);
                    } else {
                        AppPrefUtils.putEnabledFlag(activity,R.string.enable_send_video_to_camera_side,activity.preferencesEditor,false);
                    }
                } else {
                    // Without the entitlement the flag is forced off and the user is sent to the
                    // order screen.
                    AppPrefUtils.putEnabledFlag(activity,R.string.enable_send_video_to_camera_side,activity.preferencesEditor,false);
                    CommonUtils.showMessageOnUiThread(activity, "没有权限！全功能VIP会员或远程视频监控VIP会员到期或没有购买！");
                    Intent intent1 = new Intent();
                    intent1.setClass(activity, OrderActivity.class);
                    activity.startActivity(intent1);
                    activity.finish();
                }
                return;
            case 9:
                // Two-way voice has no entitlement check here, unlike cases 2 and 8, and switching
                // it on clears the other two options.
                if(activity.voiceCallCheckBox.isChecked()) {
                    activity.sendVideoCheckBox.setChecked(false);
                    activity.monitorAiCheckBox.setChecked(false);
                    AppPrefUtils.putEnabledFlag(activity,R.string.enable_send_video_to_camera_side,activity.preferencesEditor,false);
                    AppPrefUtils.putEnabledFlag(activity,R.string.enable_monitor_two_way_voice_call,activity.preferencesEditor,true);
                    AppPrefUtils.putEnabledFlag(activity,R.string.key_enable_monitor_ai_detect,activity.preferencesEditor,false);
                } else {
                    AppPrefUtils.putEnabledFlag(activity,R.string.enable_monitor_two_way_voice_call,activity.preferencesEditor,false);
                }
                return;
            case 10:
                activity.clearState();
                // clearState runs before the token check, so state is cleared even when the cloud
                // file list opens afterwards.
                if (activity.preferences.getString(activity.getString(R.string.baidu_net_disk_access_token), "").equals("")) {
                    CommonUtils.showToast(activity, "请先获得百度网盘授权！");
                    activity.startActivity(new Intent(activity, CodeAuthActivity.class));
                    activity.finish();
                } else {
                    int expires_in = activity.preferences.getInt(activity.getString(R.string.baidu_net_disk_expires_in), 0);
                    long refresh_start_time = activity.preferences.getLong(activity.getString(R.string.baidu_net_disk_expires_start_time), 0L);
                    long current_time = System.currentTimeMillis() / 1000L;
                    // Here the token expires only 30 seconds early, compared with 300 in cases 0
                    // and 2. When either stored value is zero, the check is skipped and the cloud
                    // list opens.
                    if(expires_in != 0 && refresh_start_time != 0L) {
                        if ((current_time - refresh_start_time) >= (expires_in - 30)) {
                            CommonUtils.showToast(activity, "百度网盘云服务授权已过期，请刷新授权！");
                            activity.startActivity(new Intent(activity, CodeAuthActivity.class));
                            activity.finish();
                            return;
                        }
                    }
                    // A hint about finding the same files in the net-disk app is shown before the
                    // in-app cloud file list opens.
                    CommonUtils.showMessageOnUiThread(activity, "也可以直接到百度网盘查看文件，打开百度网盘app，点击底部【文件】->【我的应用数据】->【旺财看家手机摄像头监控】");
                    activity.startActivity(new Intent(activity, CloudFileActivity.class));
                    activity.finish();
                }
                return;
            default: //打开本地文件夹
                activity.clearState();
                String rootPath = CommonUtils.getStorageRootPath(activity.getApplicationContext());
                // The stored root directory defaults to the device storage root when the key is
                // absent.
                String rootDirectory = activity.preferences.getString(activity.getString(R.string.sdcard_root_directory),rootPath);//返回默认值的目录
                // A stored empty string also falls back to rootPath, and the media sub-path, which
                // defaults to defaultMediaPath, is appended. savePath is written before the
                // permission check, so it is updated even when the folder does not open.
                activity.savePath = (!rootDirectory.equals("") ? AppPrefUtils.newPathBuilder(rootDirectory) : AppPrefUtils.newPathBuilder(rootPath)).append(activity.preferences.getString(activity.getString(R.string.save_media_path), activity.defaultMediaPath)).toString();
                // From API 34 the partial media-access permission is checked. API 33 needs both
                // images and video, and older versions use legacy external read. A result other
                // than PERMISSION_GRANTED requests the permission and returns without opening
                // the folder.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") != PackageManager.PERMISSION_GRANTED) {
                        activity.requestStoragePermissions(new String[]{"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"});
                    } else {
                        // The resolved path is shown as a toast before the folder opens, the same
                        // as in the two branches below.
                        CommonUtils.showToast(activity, activity.savePath);
                        activity.openFolder(activity.savePath);
                    }
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) {
                        activity.requestStoragePermissions(new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"});
                    } else {
                        CommonUtils.showToast(activity, activity.savePath);
                        activity.openFolder(activity.savePath);
                    }
                } else if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    activity.requestStoragePermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                } else {
                    CommonUtils.showToast(activity, activity.savePath);
                    activity.openFolder(activity.savePath);
                }
                return;
        }
    }
}

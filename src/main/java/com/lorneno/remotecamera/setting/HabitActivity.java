/*
 * Hosts the habit settings screen. It loads SettingsFragmentNew into fl_fragment, mirrors the
 * is_admin string preference in a checkbox, and sends taps on the back, title, camera schedule and
 * SD-card views to HabitClickListener with codes 0 to 5. chooseSdcardDirectory looks for a
 * removable storage volume. With none, it shows a toast and saves the app's storage root;
 * otherwise it lists every mounted volume with its free space in a single-choice dialog handled by
 * ClearListener and DialogClickListener. prefs and prefsEditor are set in onCreate and must exist
 * before chooseSdcardDirectory runs.
 */
package com.lorneno.remotecamera.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.fragment.SettingsFragmentNew;

import logging.Logger2;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import app.listener.HabitClickListener;
import app.listener.AdminCheckListener;

import app.media.CommonUtils;

import app.detect.ClearListener;
import app.detect.DialogClickListener;

public class HabitActivity extends BaseActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AlertDialog sdcardDialog;
    /**
     * Index of the item preselected in the SD-card dialog; the constructor sets it to -1, which
     * leaves no item checked.
     */
    public int selectedSdcardIndex;

    public HabitActivity() {
        Logger2.getInstance();
        this.selectedSdcardIndex = -1;
    }

    public final void chooseSdcardDirectory() {
        int sdVer = Build.VERSION.SDK_INT;
        Context applicationContext = getApplicationContext();
        ExecutorService executor = CommonUtils.singleThreadExecutor;
        // 检测是否存在可移除的外部存储卷
        boolean isSDCardExists = false;
        try {
            // Any exception in this block is only logged, leaving isSDCardExists false and taking
            // the no-card path.
            List<StorageVolume> storageVolumes = ((StorageManager) applicationContext.getSystemService(Context.STORAGE_SERVICE))
                    .getStorageVolumes();
            // From Android R the public getDirectory and isRemovable are called directly; the scan
            // stops at the first removable volume.
            if (sdVer >= Build.VERSION_CODES.R) {
                String[] paths = new String[storageVolumes.size()];
                for (int i = 0; i < storageVolumes.size(); i++) {
                    StorageVolume volume = storageVolumes.get(i);
                    paths[i] = String.valueOf(volume.getDirectory());
                    if (volume.isRemovable()) {
                        isSDCardExists = true;
                        break;
                    }
                }
            } else {
                // Below R, the hidden getPath is reached through reflection. If the lookup fails,
                // the exception lands in the catch and the card is treated as missing.
                Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
                Method getPathMethod = volumeClass.getDeclaredMethod("getPath");
                Method isRemovableMethod = volumeClass.getDeclaredMethod("isRemovable");
                getPathMethod.setAccessible(true);
                isRemovableMethod.setAccessible(true);
                String[] paths = new String[storageVolumes.size()];
                for (int i = 0; i < storageVolumes.size(); i++) {
                    StorageVolume volume = storageVolumes.get(i);
                    String path = (String) getPathMethod.invoke(volume);
                    Boolean removable = (Boolean) isRemovableMethod.invoke(volume);
                    paths[i] = path;
                    // Unboxing a null result would throw NullPointerException, which the catch
                    // also turns into the no-card path.
                    if (removable) {
                        isSDCardExists = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("getSecondSDCardPathByReflect", "e == " + e.getMessage());
        }
        String[] mountPoints;
        String sdRoot;
        // With no removable card, the storage root is saved as the directory at once and no dialog
        // is shown.
        if (!isSDCardExists) {
            CommonUtils.showToast(this, getString(R.string.detect_no_external_sdcard));
            sdRoot = CommonUtils.getStorageRootPath(this.getApplicationContext());
            this.prefsEditor.putString(this.getString(R.string.sdcard_root_directory), sdRoot).apply();
        } else {
            // 获取所有存储卷的路径
            // The volumes are queried again and all mounted ones are listed, not only the removable
            // ones.
            try {
                // The result is copied into an ArrayList so removeIf runs on a list this method
                // owns.
                List<StorageVolume> storageVolumes = new ArrayList<>(((StorageManager) applicationContext.getSystemService(Context.STORAGE_SERVICE))
                        .getStorageVolumes());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // An unmounted volume has no directory, so it is not offered.
                    storageVolumes.removeIf(volume -> volume.getDirectory() == null);
                    mountPoints = new String[storageVolumes.size()];
                    for (int i = 0; i < storageVolumes.size(); i++) {
                        mountPoints[i] = storageVolumes.get(i).getDirectory().getAbsolutePath();
                    }
                } else {
                    Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
                    Method getPathMethod = volumeClass.getDeclaredMethod("getPath");
                    Method isRemovableMethod = volumeClass.getDeclaredMethod("isRemovable");
                    getPathMethod.setAccessible(true);
                    isRemovableMethod.setAccessible(true);
                    mountPoints = new String[storageVolumes.size()];
                    for (int i = 0; i < storageVolumes.size(); i++) {
                        StorageVolume volume = storageVolumes.get(i);
                        String path = (String) getPathMethod.invoke(volume);
                        Boolean removable = (Boolean) isRemovableMethod.invoke(volume);
                        mountPoints[i] = path;
                        if (removable) {
                            Log.d("tag2", "mPath is === " + path + "isRemoveble == " + removable);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("getSecondSDCardPathByReflect", "e == " + e.getMessage());
                // A failure here leaves mountPoints null, and the method then returns with no
                // dialog and no toast.
                mountPoints = null;
            }
            // The saved root decides which item is preselected; if no root was saved, the storage
            // root is used.
            sdRoot = this.prefs.getString(this.getString(R.string.sdcard_root_directory), CommonUtils.getStorageRootPath(this.getApplicationContext()));

            if (mountPoints == null) {
                return;
            }
            for(int i = 0; i < mountPoints.length; ++i) {
                // Matching happens before the free-space suffix is appended, because the suffix
                // would stop any label from equaling the saved path. If several entries match, the
                // last one wins.
                if (sdRoot.equals(mountPoints[i])) {
                    this.selectedSdcardIndex = i;
                }

                StatFs statFs = new StatFs(mountPoints[i]);
                long availBytes = statFs.getAvailableBytes();
                // Bytes are divided three times by 1024. For example, 32,000,000,000 bytes becomes
                // 31,250,000 KB and then 29.8 in the label.
                long availKB = availBytes / 1024L;
                float availGB = (float)availKB / 1024.0F / 1024.0F;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // The entries are rewritten in place, so ClearListener receives the labelled
                // strings rather than bare paths.
                mountPoints[i] += "(剩余空间：" + decimalFormat.format(availGB) + "G)";
            }

            // A single volume is always preselected, even when it differs from the saved root.
            if (mountPoints.length == 1) {
                this.selectedSdcardIndex = 0;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.please_choose_sdcard_root_directory));
            // A checked index of -1 shows the list with nothing selected; the close button goes to
            // DialogClickListener with code 5.
            builder.setSingleChoiceItems(mountPoints, this.selectedSdcardIndex, new ClearListener(3,this,mountPoints));
            builder.setNegativeButton(this.getString(R.string.close_button), new DialogClickListener(5,this));
            // The built dialog is stored in the public sdcardDialog field before it is shown.
            this.sdcardDialog = builder.create();
            this.sdcardDialog.show();
        }
    }


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_habit);

        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView tvWebViewTitle = (TextView) findViewById(R.id.tvWebViewTitle);
        tvBack.setOnClickListener(new HabitClickListener(this,0));
        ivBack.setOnClickListener(new HabitClickListener(this,1));
        tvWebViewTitle.setOnClickListener(new HabitClickListener(this,2));
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        CheckBox cbIsAdmin = (CheckBox) findViewById(R.id.cbIsAdmin);
        // is_admin is stored as a string, not a boolean. Anything other than exactly "true",
        // including a missing key, leaves the box unchecked.
        if (this.prefs.getString(this.getString(R.string.is_admin), "false").equals("true")) {
            cbIsAdmin.setChecked(true);
        } else {
            cbIsAdmin.setChecked(false);
        }
        // This is a click listener, not a checked-change listener, so the setChecked calls above
        // do not trigger AdminCheckListener.
        cbIsAdmin.setOnClickListener(new AdminCheckListener(this,cbIsAdmin));


        ((LinearLayout)this.findViewById(R.id.ll_camera_on_off)).setOnClickListener(new HabitClickListener(this,3));


        // replace puts a new SettingsFragmentNew into fl_fragment every time onCreate runs,
        // including after the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, new SettingsFragmentNew()).commit();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        /* SDcard控制代码 */
        // 获取 SD 卡字段
        TextView tvSDcard = (TextView) findViewById(R.id.tvSDcard);
        ImageView ivSDcard = (ImageView) findViewById(R.id.ivSDcard);

        // 添加点击监听器
        tvSDcard.setOnClickListener(new HabitClickListener(this,4));
        ivSDcard.setOnClickListener(new HabitClickListener(this,5));
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The app returns to MainActivity and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }




}

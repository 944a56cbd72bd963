/*
 * Shows the camera off and on times as hour:minute text and a switch for the schedule, all read
 * from default SharedPreferences. Taps on the back views and the two time rows go to
 * CameraOnOffClickListener with codes 0 to 3, and the switch goes to CheckedChangeListener with
 * code 3. refreshTimeLabels rereads the four stored values, so onCreate must set prefs and both
 * time views before it runs.
 */
package com.lorneno.remotecamera.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.lorneno.remotecamera.R;

import app.listener.CameraOnOffClickListener;

import app.callbacks.CheckedChangeListener;

import app.media.CommonUtils;

public class CameraOnOffActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Both flags start false and are public; this class never changes them.
     */
    public boolean pickingOffTime = false;
    public boolean pickingOnTime = false;


    public TextView cameraOffTimeView;
    public TextView cameraOnTimeView;

    /**
     * Each stored value falls back to its default_* string resource parsed as an int, so a
     * non-numeric default would throw NumberFormatException. Hour and minute each pass through
     * padTwoDigits and are joined with a colon.
     */
    public final void refreshTimeLabels() {
        // 加载时间并更新界面上的文字
        int offHour = prefs.getInt(getString(R.string.camera_off_hour), Integer.parseInt(getString(R.string.default_camera_off_hour)));
        int offMinute = prefs.getInt(getString(R.string.camera_off_minute), Integer.parseInt(getString(R.string.default_camera_off_minute)));
        int onHour = prefs.getInt(getString(R.string.camera_on_hour), Integer.parseInt(getString(R.string.default_camera_on_hour)));
        int onMinute = prefs.getInt(getString(R.string.camera_on_minute), Integer.parseInt(getString(R.string.default_camera_on_minute)));

        cameraOffTimeView.setText(CommonUtils.padTwoDigits(String.valueOf(offHour)) + ":" + CommonUtils.padTwoDigits(String.valueOf(offMinute)));
        cameraOnTimeView.setText(CommonUtils.padTwoDigits(String.valueOf(onHour)) + ":" + CommonUtils.padTwoDigits(String.valueOf(onMinute)));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_on_off);

        /* 获取界面元素 */
        cameraOffTimeView = findViewById(R.id.tvCameraOffTime);
        cameraOnTimeView  = findViewById(R.id.tvCameraOnTime);
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);


        tvBack.setOnClickListener(new CameraOnOffClickListener(this,0));
        ivBack.setOnClickListener(new CameraOnOffClickListener(this,1));

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        final Switch switchOpenCameraOnOff = (Switch) findViewById(R.id.switchOpenOnOff);
        // The switch defaults to off when is_camera_on_off has never been saved. Its state is set
        // before the listener is attached, so this initial setChecked does not fire
        // CheckedChangeListener.
        if (prefs.getBoolean(getString(R.string.is_camera_on_off), false)) {
            switchOpenCameraOnOff.setChecked(true);
        } else {
            switchOpenCameraOnOff.setChecked(false);
        }
        switchOpenCameraOnOff.setOnCheckedChangeListener(new CheckedChangeListener(this,3));

        LinearLayout llCameraOffTime = findViewById(R.id.ll_camera_off_time);
        llCameraOffTime.setOnClickListener(new CameraOnOffClickListener(this,2));

        LinearLayout llCameraOnTime = findViewById(R.id.ll_camera_on_time);
        llCameraOnTime.setOnClickListener(new CameraOnOffClickListener(this,3));

        // 初始显示时间
        refreshTimeLabels();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}

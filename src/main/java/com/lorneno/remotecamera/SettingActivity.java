/*
 * Settings screen that keeps the status bar visible with dark icons and sends taps on the habit
 * and language rows to their listeners.
 */
package com.lorneno.remotecamera;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks2.LanguageDialogListener;
import web.callbacks.MultiClickListener;

public class SettingActivity extends AppCompatActivity {
    public LinearLayout habitSettingLayout; // 用户使用习惯设置
    public LinearLayout languageLayout;
    /**
     * A single listener instance created with the activity and attached to the habit row in
     * onCreate.
     */
    public final MultiClickListener settingClickListener = new MultiClickListener(2, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Clearing FLAG_FULLSCREEN keeps the status bar shown, so the light-status-bar flag set
        // above has an effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout userSecurityLayout = findViewById(R.id.lay_user_security);
        habitSettingLayout = findViewById(R.id.lay_habbit_setting);
        languageLayout = findViewById(R.id.lay_language);

        habitSettingLayout.setOnClickListener(settingClickListener);
        languageLayout.setOnClickListener(new LanguageDialogListener(this));
    }
}

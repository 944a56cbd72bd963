/*
 * Shows a username and password form and reads an optional topic list from the launching intent.
 * Taps go to AddMobileClickListener with codes 0 to 2, and the show-password box goes to
 * CheckedChangeListener with code 2. Unlike the account edit screen, it does not pre-fill the
 * fields from preferences.
 */
package com.lorneno.remotecamera.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import logging.Logger2;

import app.callbacks.CheckedChangeListener;

import app.listener.AddMobileClickListener;

public class AddMobileActivity extends BaseActivity {
    public final Logger2 logger = Logger2.getInstance();
    public CheckBox showPasswordCheckBox;
    public EditText userField;
    public EditText passwordField;
    public String storedClientId;
    public Button submitButton;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String username;
    /**
     * Created when the activity is constructed with code 2, then attached to the submit button in
     * onCreate.
     */
    public final AddMobileClickListener submitListener = new AddMobileClickListener(this,2);
    public String topicList;

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_add_mobile);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // The editor is stored in a public field; onCreate itself writes nothing through it.
        this.prefsEditor = this.prefs.edit();
        this.userField = (EditText)this.findViewById(R.id.txtUser);
        this.passwordField = (EditText)this.findViewById(R.id.txtPwd);
        this.submitButton = (Button)this.findViewById(R.id.btnSubmit);
        this.showPasswordCheckBox = (CheckBox)this.findViewById(R.id.cbShowPassword);
        Intent intent = this.getIntent();
        // Empty when the launching intent has no "topic_list_str" extra.
        this.topicList = intent.getStringExtra("topic_list_str");
        // Replacing null with an empty string means topicList is never null after onCreate, so
        // string methods can be called on it without a null check.
        if (this.topicList == null) {
            this.topicList = "";
        }
        this.showPasswordCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this,2));
        this.submitButton.setOnClickListener(this.submitListener);
        final TextView tvBack = (TextView) findViewById(R.id.tvBack);
        final ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        // The back label and back icon get separate listener instances with codes 0 and 1.
        tvBack.setOnClickListener(new AddMobileClickListener(this,0));
        ivBack.setOnClickListener(new AddMobileClickListener(this,1));
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The app goes back to MainActivity and still lets super handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

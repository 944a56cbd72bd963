/*
 * Edits the stored account. It loads the default SharedPreferences and fills the username and
 * password fields only when a client id has already been saved. Button taps go to
 * AccountEditClickListener with codes 0 to 3, and the show-password box goes to
 * CheckedChangeListener. The prefs, editor, fields and loaded values are kept in public fields
 * alongside the activity reference that each listener receives.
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

import app.listener.AccountEditClickListener;

public class AccountEditActivity extends BaseActivity {
    public Button generateButton;
    public String storedClientId;
    public Button submitButton;
    public final Logger2 logger = Logger2.getInstance();
    public EditText userField;
    public EditText passwordField;
    public String username = "";
    public String password = "";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Built when the activity is constructed, before onCreate runs; code 3 is the code later
     * attached to btnSubmit.
     */
    public final AccountEditClickListener submitListener = new AccountEditClickListener(this,3);

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_account_edit);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // One editor is taken here and kept for the activity's lifetime; changes made through it
        // persist only after apply or commit is called.
        this.prefsEditor = this.prefs.edit();
        this.userField = (EditText)this.findViewById(R.id.txtUser);
        this.passwordField = (EditText)this.findViewById(R.id.txtPwd);
        this.submitButton = (Button)this.findViewById(R.id.btnSubmit);
        this.generateButton = (Button)this.findViewById(R.id.btnGenerate);
        ((CheckBox)this.findViewById(R.id.cbShowPassword)).setOnCheckedChangeListener(new CheckedChangeListener(this,1));
        this.submitButton.setOnClickListener(this.submitListener);
        TextView tvBACK = (TextView) findViewById(R.id.tvBack);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        tvBACK.setOnClickListener(new AccountEditClickListener(this,0));
        ivBack.setOnClickListener(new AccountEditClickListener(this,1));
        this.generateButton.setOnClickListener(new AccountEditClickListener(this,2));
        // An empty client id, which is also the default when the key is missing, leaves the fields
        // blank and keeps username and password at their empty-string initial values.
        this.storedClientId = this.prefs.getString(this.getString(R.string.key_client_id), "");
        if (!this.storedClientId.equals("")) {
            this.username = this.prefs.getString(this.getString(R.string.key_username), "");
            this.password = this.prefs.getString(this.getString(R.string.key_password), "");
            this.userField.setText(this.username);
            this.passwordField.setText(this.password);
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The app returns to MainActivity explicitly and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

package com.lorneno.remotecamera.alilogin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.helper.widget.BackgroundTask;

import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.R;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import app.media.CallbackDispatcher;
import app.media.CommonUtils;
import logging.Logger2;

/**
 * The login gate (launcher). A saved mobile number logs in again at once: queryuserauth, then the
 * splash ad or MainActivity. Otherwise the Aliyun number-auth SDK is asked for a one-key login
 * token; its answers go to CallbackDispatcher (TokenResultListener), which on failure switches to
 * LoginActivity.
 */
public class OneKeyLoginActivity extends AppCompatActivity {

    public static int initialValue;

    public final Logger2 logger = Logger2.getInstance();
    public SharedPreferences preferences;
    public PhoneNumberAuthHelper authHelper;
    public Dialog progressDialog;
    // The public key of the last one-key login (set by CallbackDispatcher 17).
    public String publicKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_login);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String mobileNumber = preferences.getString(getString(R.string.mobile_number), "");
        ((TextView) findViewById(R.id.tvMobileNumber)).setText(mobileNumber);
        Button loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginToken();
            }
        });
        findViewById(R.id.tvOtherMobileLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OneKeyLoginActivity.this, LoginActivity.class), 1002);
                finish();
            }
        });

        if (!mobileNumber.equals("")) {
            // Already logged in: query the user's rights and go on (MultiCallback 19).
            com.bumptech.glide.AppUtils.configureLog(getApplicationContext());
            Logger2.logInfo("OneKeyLoginActivity", "auto login");
            CommonUtils.singleThreadExecutor.execute(new BackgroundTask(7, this));
            return;
        }
        authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), new CallbackDispatcher(19, this));
        authHelper.setAuthSDKInfo("YOUR_ALIYUN_AUTH_SECRET");
        getLoginToken();
    }

    /** Asks the SDK for a login token (it first shows its authorization page). */
    public void getLoginToken() {
        if (authHelper == null) {
            authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), new CallbackDispatcher(19, this));
        }
        authHelper.setAuthListener(new CallbackDispatcher(19, this));
        if (progressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在获取本机号码…");
            dialog.setCancelable(true);
            progressDialog = dialog;
        }
        progressDialog.show();
        authHelper.getLoginToken(this, 5000);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (authHelper != null) {
            authHelper.setAuthListener(null);
        }
        super.onDestroy();
    }
}

/*
 * Lets the user turn a network-disk authorization code into an access token. onCreate binds the
 * views, hides the auth-code button and the local-phone row, checks the other-phone option and
 * routes each click to CodeAuthClickListener with a numeric selector. It also leaves the
 * preferences editor it opens on public fields. exchangeAuthCode builds the OAuth token URL from
 * the app key read in onCreate plus the secret and redirect URI from string resources, and hands
 * it to HttpHelper.get with a MultiCallback, so it must only be called after onCreate.
 */
package com.lorneno.remotecamera.netdisk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import account.ui.FocusValidationListener;

import app.callback2.MultiCallback;
import app.netdisk.ui.CodeAuthClickListener;

import com.bumptech.glide.HttpHelper;
import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import logging.Logger2;

import okhttp3.OkHttpClient;

public class CodeAuthActivity
extends BaseActivity {

    public String appKey;
    public Button getTokenButton;
    public Button getAuthCodeButton;
    public EditText authCodeInput;
    public LinearLayout localMobileLayout;

    public RadioButton anotherPhoneRadio;
    public RadioButton localPhoneRadio;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public final String tag = "CodeAuthActivity";
    public final Logger2 logger = Logger2.getInstance();

    public CodeAuthActivity() {
        new OkHttpClient();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_auth);
		final View decorView = getWindow().getDecorView();
        // 浅色状态栏（深色图标）
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decorView.setSystemUiVisibility(uiOptions);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = this.prefs.edit();

        TextView webViewTitle = (TextView) this.findViewById(R.id.tvWebViewTitle);
		ImageView backIcon = (ImageView) this.findViewById(R.id.ivBack);

		webViewTitle.setOnClickListener(new CodeAuthClickListener(this, 0));
		backIcon.setOnClickListener(new CodeAuthClickListener(this, 1));

        // app key
        this.appKey = getString(R.string.baidu_net_disk_appkey);
        this.authCodeInput = (EditText) this.findViewById(R.id.input_auth_code);
		// Checking the code field is left to FocusValidationListener, selected by 2, and happens
		// on focus changes.
		this.authCodeInput.setOnFocusChangeListener(new FocusValidationListener(2));

		this.getAuthCodeButton = (Button) this.findViewById(R.id.btnGetAuthCode);
		this.getAuthCodeButton.setVisibility(View.INVISIBLE);

		this.localMobileLayout = (LinearLayout) this.findViewById(R.id.llLocalMobile);
		this.localMobileLayout.setVisibility(View.GONE);

		this.getAuthCodeButton.setOnClickListener(new CodeAuthClickListener(this, 2));
        // ---------------------------------------------------------------------------------------

		this.getTokenButton = (Button) this.findViewById(R.id.btnGetAuthOneTime);
		this.getTokenButton.setOnClickListener(new CodeAuthClickListener(this, 3));

        // ---------------------------------------------------------------------------------------

        this.anotherPhoneRadio = (RadioButton) findViewById(R.id.rbAnotherPhone);

		this.anotherPhoneRadio.setOnClickListener(new CodeAuthClickListener(this, 4));

		this.localPhoneRadio = (RadioButton) findViewById(R.id.rbLocalPhone);
		this.localPhoneRadio.setOnClickListener(new CodeAuthClickListener(this, 5));

		// The two radio buttons are set by hand here, with the other-phone option as the starting
		// choice.
		this.anotherPhoneRadio.setChecked(true);
		this.localPhoneRadio.setChecked(false);

        // ---------------------------------------------------------------------------------------

        this.authCodeInput = (EditText) this.findViewById(R.id.input_auth_code);

        // 立即获取授权按钮
        final Button btnGetToken = (Button) this.findViewById(R.id.btnGetAuth);

		btnGetToken.setOnClickListener(new CodeAuthClickListener(this, 6));

		Button btnRefreshToken = (Button) this.findViewById(R.id.btnRefreshAuth);
		btnRefreshToken.setOnClickListener(new CodeAuthClickListener(this, 7));

    }



    /**
     * 用授权码换取访问令牌
     * @param authCode 授权码
     */
    public final void exchangeAuthCode(
	String authCode) throws java.io.IOException {

		String secretKey = getString(R.string.baidu_net_disk_secret_key);
        String redirectUri = getString(R.string.baidu_netdisk_auth_success);

		// If appKey were still null, string concatenation would insert the text null, so onCreate
		// has to run first.
		String url = "https://openapi.baidu.com/oauth/2.0/token?grant_type=authorization_code&code="
		             + authCode
		             + "&client_id=" + this.appKey
		             + "&client_secret=" + secretKey
		             + "&redirect_uri=" + redirectUri;

		// Only sends the request; the response is handled by MultiCallback with selector 26.
		HttpHelper.get(url, new MultiCallback(this, url, 26));

	}


	/**
	 * 记录返回结果是否带有授权结果数据
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回的数据
	 */
	@Override
	public final void onActivityResult(
	int     requestCode,
    int     resultCode,
    Intent      data) {

		super.onActivityResult(requestCode, resultCode, data);

		// data can be null, for example when the launched activity returns without a result, so
		// the extra is read only if an Intent came back.
		String result = data == null ? null : data.getStringExtra("extra_oauth_result_json");
		// 授权结果中可能含有令牌，日志中不输出其内容
		String message = "on Activity Result data is " + (result == null ? "" : "present");
		// When no result is present, the logged message ends with an empty suffix rather than a
		// marker.
		Logger2.log(tag, message);

	}

	// ---------------------------------------------------------------------------------------
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {              
			// Back opens MainActivity and finishes this screen; with no return here, the event
			// then also reaches the superclass handler.
			Intent intent = new Intent(CodeAuthActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
        }
        return super.onKeyDown(keyCode, event);
	}
}

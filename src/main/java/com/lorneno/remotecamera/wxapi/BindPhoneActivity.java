/*
 * Binds a mobile number to the WeChat profile saved in the default shared preferences.
 * sendVerifyCode creates a six-character code, sends it by SMS to the number and posts UI task 20
 * to the main thread. bindWechatMobile posts the number with the saved profile text to the server
 * URL from resources, and a CallbackHandler of kind 6 handles the reply. onCreate must run first:
 * it sets prefs, hides the code field and confirm button, and attaches click listeners 0 and 1 to
 * the send and confirm buttons.
 */
package com.lorneno.remotecamera.wxapi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.AppHelper;
import com.bumptech.glide.HttpHelper;
import com.bumptech.glide.UiTask;
import com.lorneno.remotecamera.R;

import logging.Logger2;

import app.callbacks.CallbackHandler;

import app.media.CommonUtils;

import app.http.BindClickListener;
import app.callbacks2.FocusChangeListener;

import java.util.HashMap;

public class BindPhoneActivity  extends AppCompatActivity {
    // 获取日志工具实例
    public final Logger2 logger = Logger2.getInstance();

    public EditText verifyCodeEdit;
    public Button confirmButton;
    public EditText mobileEdit;
    public Button sendCodeButton;

    // 绑定状态
    public String bindStatus = "false";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    // 验证码内容
    public String verifyCode;

    public final void bindWechatMobile(String mobileNumberText) {
        String updateUrl = getString(R.string.updateuserwxchatinfo);
        // A missing profile entry is sent as an empty string rather than stopping the request.
        String wechatInfoText = prefs.getString(getString(R.string.webchat_all_profile_info), "");

        HashMap<String, String> paramsHashMap = new HashMap<>();
        paramsHashMap.put("mobilenumber", mobileNumberText);
        paramsHashMap.put("webchatinfo", wechatInfoText);

        // The handler receives this activity and the mobile number alongside kind 6.
        CallbackHandler appCallbackHandler = new CallbackHandler(6, BindPhoneActivity.this, mobileNumberText);
        HttpHelper.post(updateUrl, paramsHashMap, appCallbackHandler);
    }

    public final void sendVerifyCode(String mobileNumberText) {
        // The character set passed holds the digits 1 to 9 with no zero, and each call replaces
        // the previously stored code.
        verifyCode = CommonUtils.randomString(6, "123456789");
        AppHelper.sendSms(mobileNumberText, "SMS_481660090", verifyCode);

        // Posted through runOnUiThread because views may only be changed on the main thread.
        runOnUiThread(new UiTask(20, this));
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = prefs.edit();

        // 处理手机号 验证码选择操作
        verifyCodeEdit = findViewById(R.id.editVeriCode);
        confirmButton = findViewById(R.id.btnConfirmVerifyCode);
        verifyCodeEdit.setVisibility(View.INVISIBLE);
        verifyCodeEdit.setOnFocusChangeListener(new FocusChangeListener(0));
        confirmButton.setVisibility(View.INVISIBLE);
        mobileEdit = findViewById(R.id.editMobileNumber);
        mobileEdit.setOnFocusChangeListener(new FocusChangeListener(1));

        sendCodeButton = findViewById(R.id.btnSendVeriCodeNew);
        sendCodeButton.setOnClickListener(new BindClickListener(this, 0));
        confirmButton.setOnClickListener(new BindClickListener(this, 1));
    }

}

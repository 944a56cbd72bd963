/*
 * Starts device-code authorization with the network disk as soon as the screen opens. onCreate
 * wires the title and back icon to NetdiskAuthClickListener and keeps a preferences editor and the
 * QR image view on public fields. It hides the access-token button and queues a device-code
 * request, built from the app key with the basic and netdisk scopes, on the shared executor
 * through TaskRunnable. The back key is consumed with a toast, so the user leaves only through the
 * screen's own controls.
 */
package com.lorneno.remotecamera.netdisk;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.TaskRunnable;

import app.media.CommonUtils;
import app.netdisk.ui.NetdiskAuthClickListener;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;

import logging.Logger2;

/**
 * 百度网盘设备码授权页面
 */
public class NetdiskAuthActivity
extends BaseActivity {

	public ImageView qrCodeView;
	public Button getAccessTokenButton;
	public String deviceCode;
	public String appKey;

	public SharedPreferences.Editor prefsEditor;
     // --------------------------------------------------------
	public final Logger2 logger = Logger2.getInstance();
	public final static int NO_REQUEST_CODE = 0;
	public final String tag = "NetdiskAuthActivity";
	// --------------------------------------------------------


	@Override
	public final void onCreate(
	final Bundle  savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_netdisk_auth);

		final TextView webViewTitle = (TextView) this.findViewById(R.id.tvWebViewTitle);

		final ImageView backIcon = (ImageView) this.findViewById(R.id.ivBack);
		webViewTitle.setOnClickListener(new NetdiskAuthClickListener(this, 0));
		backIcon.setOnClickListener(new NetdiskAuthClickListener(this, 1));

		final View decorView = getWindow().getDecorView();
		// 浅色状态栏（深色图标）
		int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decorView.setSystemUiVisibility(uiOptions);

		// --------------------------------------------------------
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.prefsEditor = prefs.edit();

		this.qrCodeView = (ImageView) this.findViewById(R.id.iv_auth_qrcode);
		this.getAccessTokenButton = (Button) this.findViewById(R.id.btnGetAccessToken);
		// --------------------------------------------------------
		this.getAccessTokenButton.setVisibility(View.INVISIBLE);
		// --------------------------------------------------------
		this.appKey = getString(R.string.baidu_net_disk_appkey);
		// -------------------------------------------------------

		this.getAccessTokenButton.setOnClickListener(
			new NetdiskAuthClickListener(this, 2));

		// 在后台线程中请求设备码
		String url = "https://openapi.baidu.com/oauth/2.0/device/code?response_type=device_code&client_id=" + this.appKey + "&scope=basic,netdisk";
		// The request is handed off, so onCreate returns before the device code is known; appKey
		// is assigned above and must be set before this URL is built.
		CommonUtils.singleThreadExecutor.execute(new TaskRunnable(20, this, url));

	}


	/**
	 * 拦截返回键，提示用户点击下一步按钮
	 * @param keyCode 要响应的键编码
	 * @param event 键盘（按钮）事件
	 * @return 返回是否消费了这个事件
	 */
	@Override
	public final boolean onKeyDown(
	int     keyCode,
	KeyEvent    event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK: {

				String message = "请点击下一步按钮获取百度网盘访问权限！";
				CommonUtils.showToast(this, message);
				// Returning true consumes back, so the page stays open.
				return true;

			}

		}
		return super.onKeyDown(keyCode, event);

	}

}

/*
 * Builds the profile screen from the saved mobile number and WeChat nickname, read from the
 * preferences with an empty default. Navigation clicks go to ProfileNavClickListener by kind
 * number, and the two re-login choices go to warning listeners. ProfileRequestTask 0 is queued on
 * the shared single-thread executor to fetch VIP durations for vipInfoList. Closing the account
 * starts at handleCloseAccount's warning dialog, whose buttons go to ProfileRefreshListener.
 * formatRemainingTime turns an expiry time into the remaining-time text.
 */
package com.lorneno.remotecamera.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import account.ui.AutoLoginWarningClickListener;
import account.ui.LogoutWarningClickListener;
import account.ui.MyListAdapter;
import account.ui.ProfileNavClickListener;
import account.ui.ProfileRefreshListener;
import account.ui.ProfileRequestTask;
import app.media.CommonUtils;
import logging.Logger2;

/**
 * 我的资料：手机号和微信昵称，VIP会员列表（名称、到期时间、剩余时间），
 * 支付记录、我的优惠券、用其他手机号登录、切换到微信登录、注销账号和购买VIP。
 */
public class MyProfileActivity extends BaseActivity {

    public static int NO_FLAG = 0;

    public final Logger2 logger = Logger2.getInstance();

    // 清除个人设置用的编辑器
    public SharedPreferences.Editor prefsEditor;

    //用户手机号码
    public String mobileNumber;

    // VIP会员列表及其适配器
    public ListView vipInfoList;
    public MyListAdapter vipInfoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // 设置浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        prefsEditor = preferences.edit();

        // 返回
        findViewById(R.id.tvBack).setOnClickListener(new ProfileNavClickListener(this, 0));
        findViewById(R.id.ivBack).setOnClickListener(new ProfileNavClickListener(this, 1));
        // 注销账号
        findViewById(R.id.tvCloseAccount).setOnClickListener(new ProfileNavClickListener(this, 2));
        findViewById(R.id.ivCloseAccount).setOnClickListener(new ProfileNavClickListener(this, 3));
        // 支付记录
        findViewById(R.id.tvPayHistory).setOnClickListener(new ProfileNavClickListener(this, 4));
        findViewById(R.id.ivGoPayHistory).setOnClickListener(new ProfileNavClickListener(this, 5));
        // 我的优惠券
        findViewById(R.id.tvCoupons).setOnClickListener(new ProfileNavClickListener(this, 6));
        findViewById(R.id.ivUseCoupons).setOnClickListener(new ProfileNavClickListener(this, 7));
        // 购买VIP
        findViewById(R.id.btnBuyVIP).setOnClickListener(new ProfileNavClickListener(this, 8));
        // 用其他手机号登录
        LogoutWarningClickListener logoutListener = new LogoutWarningClickListener(this);
        // The text and the icon share one listener instance, so both show the same warning.
        findViewById(R.id.tvOtherMobileLogin).setOnClickListener(logoutListener);
        findViewById(R.id.ivOtherMobileLogin).setOnClickListener(logoutListener);
        // 切换到微信登录
        AutoLoginWarningClickListener wxLoginListener = new AutoLoginWarningClickListener(this);
        findViewById(R.id.tvWXLogin).setOnClickListener(wxLoginListener);
        findViewById(R.id.ivWXLogin).setOnClickListener(wxLoginListener);

        // 手机号和微信昵称
        mobileNumber = preferences.getString(getString(R.string.mobile_number), "");
        ((TextView) findViewById(R.id.tvMobileNumber)).setText(mobileNumber);
        ((TextView) findViewById(R.id.tvWXnickname)).setText(preferences.getString(getString(R.string.webchat_nickName), ""));

        // Only the list view is looked up here; vipInfoAdapter is not set in this method.
        vipInfoList = findViewById(R.id.lvVIPInfo);

        // 查询会员时长信息
        CommonUtils.singleThreadExecutor.execute(new ProfileRequestTask(this, 0));
    }

    /**
     * 注销账号：先警告，确定后查询用户的会员授权（ProfileRequestTask 1），再决定是否提示会员未到期。
     */
    public final void handleCloseAccount() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.warning));
        dialog.setMessage(getString(R.string.close_account_warning));
        // Positive goes to ProfileRefreshListener kind 0 and negative to kind 1; the dialog itself
        // does no other work.
        dialog.setPositiveButton(getString(R.string.ok_button), new ProfileRefreshListener(this, 0));
        dialog.setNegativeButton(getString(R.string.close_button), new ProfileRefreshListener(this, 1));
        dialog.show();
    }

    /**
     * 剩余时间：到期时间（UTC，yyyy-MM-dd'T'HH:mm:ss.SSS'Z'）距现在的天数，不足一天时为小时数，已过期为“已到期”。
     */
    public static String formatRemainingTime(String expiredTimeIso) {
        // The 'Z' is quoted, so it is matched as a literal letter and not read as a zone.
        // setTimeZone then makes the fields count as UTC; without it the device's own zone would
        // be used, and a UTC+8 device would be off by eight hours.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date endDate;
        try {
            endDate = format.parse(expiredTimeIso);
        } catch (ParseException e) {
            // Text that doesn't fit the pattern, for example one without the milliseconds part,
            // gives an empty string instead of an error.
            return "";
        }
        long remaining = endDate.getTime() - System.currentTimeMillis();
        // Being exactly at the expiry time already counts as expired.
        if (remaining <= 0) {
            return "已到期";
        }
        // Whole days are rounded down, so 6 days 23 hours left gives "6天".
        long days = remaining / 86400000L;
        if (days > 0) {
            return days + "天";
        }
        // Under a day, whole hours are rounded down: 90 minutes left (5,400,000 ms) gives "1小时",
        // and anything under an hour gives "0小时".
        return (remaining / 3600000L) + "小时";
    }

    //覆写返回键
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and finishes this screen, whichever screen opened the profile.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows the payment history screen. Both the back icon and the back text get a
 * PayHistoryClickListener, with codes 0 and 1. onCreate finds the payment-log ListView and reads
 * the stored mobile number, using "" when none is saved. Only then does it queue background task
 * 11 on CommonUtils.singleThreadExecutor, so the task starts after logListView and mobileNumber
 * are set. logAdapter is never assigned in this file.
 */
package com.lorneno.remotecamera.pay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;

import account.ui.MyListAdapter;

import app.callbacks.PayHistoryClickListener;
import app.media.CommonUtils;

import logging.Logger2;

public class PayHistoryActivity extends BaseActivity {

    // 默认索引
    public static final int DEFAULT_INDEX=0;


    /**
     * Final but not set at its declaration, so the constructor must assign it exactly once.
     */
    public final Logger2 logger;

    //用户手机号码
    public String mobileNumber;

    // 显示支付记录内容的适配器
    public MyListAdapter logAdapter;
    //显示支付记录内容的列表
    public ListView logListView;




    /**
     * Runs before onCreate, so the logger is ready before any view setup.
     */
    public PayHistoryActivity() {
        //初始化logger
        logger=Logger2.getInstance();

    }


    @Override
    public final void onBackPressed() {
        // Only delegates to the default back behaviour and adds nothing of its own.
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_history);
        // 设置浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // 返回按钮
        ImageView ivBack = findViewById(R.id.ivBack);
        // 返回文字
        TextView tvBack = findViewById(R.id.tvBack);
        // 返回按钮监听器
        ivBack.setOnClickListener(new PayHistoryClickListener(this,0));
        // The icon and the text get separate listener instances, told apart by codes 0 and 1.
        tvBack.setOnClickListener(new PayHistoryClickListener(this,1));

        // 设置显示支付记录的ListView对象
        logListView=findViewById(R.id.lvPaymentLog);


        // 从SharedPreferences中获取用户手机号码
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 手机号码
        mobileNumber = prefs.getString(getString(R.string.mobile_number), "");

        // 将任务提交到单线程池中执行
        CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(11, this));
    }
}

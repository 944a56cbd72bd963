/*
 * Sets up the coupon screen: back and add-coupon clicks go to CouponApplyClickListener by kind
 * number. Loading the list is queued as BackgroundTask 9 on the shared executor, so it runs after
 * any work queued before it. loadCoupons posts the saved mobile number and leaves the reply to
 * CouponApplyCallback 1; couponAdapter is not set in this class.
 */
package com.lorneno.remotecamera.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bumptech.glide.HttpHelper;
import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;

import java.util.HashMap;

import account.ui.CouponApplyCallback;
import account.ui.CouponApplyClickListener;
import account.ui.MyListAdapter;
import app.media.CommonUtils;
import logging.Logger2;

/**
 * 我的优惠券：列出本人未使用的优惠券（每行可“使用”，带优惠券进入下单界面），输入优惠代码添加新的优惠券。
 */
public class UseCouponsActivity extends BaseActivity {

    public final Logger2 logger = Logger2.getInstance();

    // 优惠代码输入框
    public EditText couponCodeInput;

    // 优惠券列表及其适配器
    public ListView couponList;
    public MyListAdapter couponAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupons);
        // 设置浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        findViewById(R.id.tvBack).setOnClickListener(new CouponApplyClickListener(this, 0));
        findViewById(R.id.ivBack).setOnClickListener(new CouponApplyClickListener(this, 1));

        couponCodeInput = findViewById(R.id.txtCouponsCode);
        // 添加优惠券按钮
        findViewById(R.id.btnSubmitCoupons).setOnClickListener(new CouponApplyClickListener(this, 2));

        couponList = findViewById(R.id.lvCouponsList);

        // 在线程池中加载优惠券列表
        CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(9, this));
    }

    /**
     * 查询本人的优惠券，回复交给 CouponApplyCallback 1 显示在列表中。在后台线程调用。
     */
    public final void loadCoupons() {
        HashMap<String, String> params = new HashMap<>();
        // The back end's field name is "mobilenumber"; with no saved number, an empty value is
        // sent.
        params.put("mobilenumber", preferences.getString(getString(R.string.mobile_number), ""));
        // The request address is the text of a string resource, not a fixed path.
        HttpHelper.post(getString(R.string.show_user_coupons_code), params, new CouponApplyCallback(this, 1));
    }
}

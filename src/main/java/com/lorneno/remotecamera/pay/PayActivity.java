/*
 * Shows the pay screen with two WeChat payment radio buttons, a go-to-pay link and a spinner of
 * six service durations. The two radio buttons share one MultiClickListener. The go-to-pay link
 * gets a PayClickListener that holds the WeChat API instance registered here. Spinner changes go
 * to DateSpinnerListener, and the spinner starts at index 0, "一个月". payMethod starts as an empty
 * string.
 */
package com.lorneno.remotecamera.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorneno.remotecamera.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.callbacks.PayClickListener;
import app.netdisk.ui.DateSpinnerListener;

import logging.Logger2;

import web.callbacks.MultiClickListener;

public class PayActivity extends AppCompatActivity {


    // 支付方式，默认空串
    public String payMethod = "";

    //服务时长选项数组
    public final String[] DURATION = new String[]{
            "一个月", "三个月", "五个月", "六个月", "九个月", "永久"
    };

    public final Logger2 logger = Logger2.getInstance();

    // 支付方式按钮点击监听器
    public final MultiClickListener multiClickListener = new MultiClickListener(3, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_pay);

        // 设置浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //支付方式组件init
        RadioButton wxQrPay = findViewById(R.id.rbWXQR);
        // Both radio buttons are handed the same listener instance.
        wxQrPay.setOnClickListener(multiClickListener);
        RadioButton wxPay = findViewById(R.id.rbWX);
        wxPay.setOnClickListener(multiClickListener);

        // 获取IWXAPI实例
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // 跳转支付按钮添加监听并绑定支付方式
        TextView tvGotoPay = findViewById(R.id.tvgotopay);
        // wxApi is a local variable, so after onCreate only this PayClickListener keeps a
        // reference to the registered API.
        tvGotoPay.setOnClickListener(new PayClickListener(this, wxApi, 0));

        //下拉框设置
        //1.创建适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_select, DURATION);
        //2.设置下拉列表样式
        adapter.setDropDownViewResource(R.layout.item_dropdown);
        //3.获取Spinner
        Spinner sp = findViewById(R.id.spinner);
        //4.设置前置Prompt
        sp.setPrompt("请选择服务时长");
        //5.下拉列表设置适配器
        sp.setAdapter(adapter);
        //6.设置默认选择值setSelection
        sp.setSelection(0);
        //spinner的item点击监听器
        sp.setOnItemSelectedListener(new DateSpinnerListener(this,4));

    }


}

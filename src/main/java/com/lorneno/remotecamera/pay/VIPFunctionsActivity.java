/*
 * Shows a WebView page loaded from the vip_functions_url string resource, under the title
 * "会员功能一览表". The buy button, back text, back icon and title each get a VipFunctionsClickListener
 * with codes 0 to 3. The hardware back key opens MainActivity and finishes this activity, then
 * still passes the event to super.
 */
package com.lorneno.remotecamera.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import app.callbacks.VipFunctionsClickListener;

public class VIPFunctionsActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipfunctions);
        // 设置浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //网页链接
        String url=getString(R.string.vip_functions_url);

        //加载链接
        WebView webView=findViewById(R.id.myBrower);
        // Loads the URL straight away; the only WebView call in this file is loadUrl.
        webView.loadUrl(url);

        //返回文字
        TextView tvBack=findViewById(R.id.tvBack);
        //返回按钮
        ImageView ivBack=findViewById(R.id.ivBack);
        //页面Title
        TextView tvWebTitle=findViewById(R.id.tvWebViewTitle);
        tvWebTitle.setText("会员功能一览表");

        //购买VIP按钮
        Button btnBuyVIP=findViewById(R.id.btnBuyVIP);
        // The code passed to each VipFunctionsClickListener tells it which control was tapped: 0
        // for the buy button, 1 for the back text, 2 for the back icon and 3 for the title.
        btnBuyVIP.setOnClickListener(new VipFunctionsClickListener(this,0));

        //点击返回文字监听
        tvBack.setOnClickListener(new VipFunctionsClickListener(this,1));

        //返回按钮监听器
        ivBack.setOnClickListener(new VipFunctionsClickListener(this,2));

        //页面title点击监听
        tvWebTitle.setOnClickListener(new VipFunctionsClickListener(this,3));

    }

//覆写返回键
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here. It launches MainActivity before finishing, and other
        // keys fall straight through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        //监听返回键
        return super.onKeyDown(keyCode, event);
    }

}

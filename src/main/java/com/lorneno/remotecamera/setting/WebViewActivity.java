/*
 * Shows a web page in a WebView under a title bar and sends the user back to the screen that
 * opened it. onCreate reads the "url", "title" and "from" extras, loads the page, sets the title
 * and attaches click listeners to the back text, back icon and title. The "from" value stays in
 * fromPage. returnToSource and the back-key handler both map it to an activity to start before
 * finishing this one. onDestroy empties the WebView and tears it down.
 */
package com.lorneno.remotecamera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.LoginActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.alilogin.OneKeyLoginActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.pay.OrderActivity;

import app.listener.WebViewClickListener;

public class WebViewActivity extends BaseActivity {
    //定义WebView控件
    public WebView webView;
    /**
     * Holds the "from" extra set in onCreate; it is matched by exact, case-sensitive string
     * comparison.
     */
    public String fromPage = "";

    /**
     * Picks the target from fromPage: "AboutActivity" starts AboutActivity, while an unlisted
     * value such as "Settings" falls through to MainActivity. Each branch starts the target and
     * then finishes this activity, so the web page does not stay on the back stack.
     */
    public final void returnToSource() {
        if (fromPage.equals("OneKeyLoginActivity")) {
            Intent it = new Intent(this, OneKeyLoginActivity.class);
            startActivity(it);
            finish();
        } else if (fromPage.equals("LoginActivity")) {
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
        } else if (fromPage.equals("AboutActivity")) {
            Intent it = new Intent(this, AboutActivity.class);
            startActivity(it);
            finish();
        } else if (fromPage.equals("OrderActivity")) {
            Intent it = new Intent(this, OrderActivity.class);
            startActivity(it);
            finish();
        } else if (fromPage.equals("CodeAuthActivity")) {
            Intent it = new Intent(this, CodeAuthActivity.class);
            startActivity(it);
            finish();
        } else {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        getApplication();
        //设置状态栏图标为暗色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //接收参数
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        fromPage = intent.getStringExtra("from");

        //初始化WebView控件
        webView = (WebView) findViewById(R.id.myBrower);
        //加载url页面
        webView.loadUrl(url);

        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView tvWebViewTitle = (TextView) findViewById(R.id.tvWebViewTitle);
        tvWebViewTitle.setText(title);

        // Each of the three views gets its own listener, built with this activity and a separate
        // index of 0, 1 or 2.
        tvBack.setOnClickListener(new WebViewClickListener(this, 0));
        ivBack.setOnClickListener(new WebViewClickListener(this, 1));
        tvWebViewTitle.setOnClickListener(new WebViewClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            // Loading empty HTML first stops the current page. History is then cleared and the
            // view is removed from its parent, since WebView.destroy expects a view that is
            // already detached from the window.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Nulling the field makes a repeated onDestroy skip the teardown.
            webView = null;
        }
        super.onDestroy();
    }

    //点击返回时跳回来源页面
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same page-to-activity mapping as returnToSource, so a new source page has to be
        // added in both places. Only the back key navigates, and every key, back included, still
        // goes on to the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (fromPage.equals("OneKeyLoginActivity")) {
                    Intent it = new Intent(this, OneKeyLoginActivity.class);
                    startActivity(it);
                    finish();
                } else if (fromPage.equals("LoginActivity")) {
                    Intent it = new Intent(this, LoginActivity.class);
                    startActivity(it);
                    finish();
                } else if (fromPage.equals("AboutActivity")) {
                    Intent it = new Intent(this, AboutActivity.class);
                    startActivity(it);
                    finish();
                } else if (fromPage.equals("OrderActivity")) {
                    Intent it = new Intent(this, OrderActivity.class);
                    startActivity(it);
                    finish();
                } else if (fromPage.equals("CodeAuthActivity")) {
                    Intent it = new Intent(this, CodeAuthActivity.class);
                    startActivity(it);
                    finish();
                } else {
                    Intent it = new Intent(this, MainActivity.class);
                    startActivity(it);
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Sets up the feedback form and keeps the email and message fields, the prompt label and the
 * submit button in fields. Every click, including submitting, goes to GuestbookClickListener with
 * a kind number that picks its action. The Back key leads to the About screen.
 */
package com.lorneno.remotecamera.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.setting.AboutActivity;

import account.ui.GuestbookClickListener;

/**
 * 留言反馈：填写邮箱和留言内容，连同本日的日志文件一起提交。
 */
public class GuestbookActivity extends BaseActivity {

    public EditText emailEdit;
    public EditText contentEdit;
    public Button submitButton;
    // 提示文字，提交成功后隐藏
    public View promptView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guestbook);
        // 设置浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Each clickable view gets its own kind number; what each kind does is decided inside
        // GuestbookClickListener.
        findViewById(R.id.tvBack).setOnClickListener(new GuestbookClickListener(this, 0));
        findViewById(R.id.ivBack).setOnClickListener(new GuestbookClickListener(this, 1));
        findViewById(R.id.tvWebViewTitle).setOnClickListener(new GuestbookClickListener(this, 2));

        emailEdit = findViewById(R.id.txtEmail);
        contentEdit = findViewById(R.id.txtContent);
        promptView = findViewById(R.id.labelTitle);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new GuestbookClickListener(this, 3));
    }

    //覆写返回键
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens AboutActivity and finishes this screen, so the user lands on About whichever
        // screen opened the guestbook.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, AboutActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

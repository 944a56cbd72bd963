/*
 * Draws a four-character image code on a 100 by 40 bitmap, lets the user send for a mobile code,
 * and passes the check button to PayClickListener. generateVerifyCode fills the shared
 * VerifyCodeGenerator state and copies its code into verifyCode, so verifyCodeImage must be found
 * before it is called. Tapping the image triggers SetAdminClickListener with code 2.
 * returnToSource reopens HabitActivity or MyProfileActivity, chosen by the "from" extra.
 */
package com.lorneno.remotecamera.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;

import app.callbacks.PayClickListener;

import java.util.Random;

import app.listener.SetAdminClickListener;
import app.listener.FocusListener;
import app.listener.SendSmsCodeClickListener;
import app.listener.VerifyCodeGenerator;

public class SetAdminActivity extends BaseActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ImageView verifyCodeImage;
    public String fromScreen = "";
    public String verifyCode;
    public String pendingCode;
    public String mobileNumber;

    /* 根据来源跳回 */
    public final void returnToSource(){
        if ("HabitActivity".equals(fromScreen)) {
            startActivity(new Intent(this, HabitActivity.class));
            finish();
        } else if ("MyProfileActivity".equals(fromScreen)) {
            startActivity(new Intent(this, MyProfileActivity.class));
            finish();
        }
    }

    /* 生成验证码 */
    public final void generateVerifyCode(){
        // The generator is created on first use and shared; its random, code and padding fields
        // carry over between calls.
        if (VerifyCodeGenerator.instance == null) {
            VerifyCodeGenerator.instance = new VerifyCodeGenerator();
        }
        VerifyCodeGenerator generator = VerifyCodeGenerator.instance;
        int i = 0;
        // paddingLeft accumulates across characters, so it must be reset here or each new image
        // would start further to the right.
        generator.paddingLeft = 0;
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder sb = new StringBuilder();
        Random random = generator.random;
        for (int i2 = 0; i2 < 4; i2++) {
            // Each of the four characters comes from the first 46 entries of CHARS, so the table
            // needs at least that many.
            sb.append(VerifyCodeGenerator.CHARS[random.nextInt(46)]);
        }
        generator.code = sb.toString();
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(25);
        for (int i3 = 0; i3 < generator.code.length(); i3++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            paint.setFakeBoldText(random.nextBoolean());
            // Skew runs from 0.0 to 1.0 in steps of 0.1 and is negated half the time, so each
            // glyph leans either way by up to 1.0.
            float skewX = random.nextInt(11) / 10f;
            if (!random.nextBoolean()) {
                skewX = -skewX;
            }
            paint.setTextSkewX(skewX);
            // Each glyph advances 10 to 24 pixels, which puts the fourth at x 40 to 96 on the
            // 100-pixel bitmap; its baseline y is 15 to 34 within the 40-pixel height.
            generator.paddingLeft += random.nextInt(15) + 10;
            generator.paddingTop = random.nextInt(20) + 15;
            canvas.drawText("" + generator.code.charAt(i3), (float) generator.paddingLeft, (float) generator.paddingTop, paint);
        }

        // Five 1-pixel lines in random colours are drawn over the text, with both endpoints
        // anywhere inside the 100 by 40 area.
        while (i < 5) {
            int lineColor = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
            int startX = random.nextInt(100);
            int startY = random.nextInt(40);
            paint.setStrokeWidth(1.0f);
            paint.setColor(lineColor);
            canvas.drawLine((float) startX, (float) startY, (float) random.nextInt(100), (float) random.nextInt(40), paint);
            i++;
        }
        canvas.save();
        canvas.restore();
        // verifyCode keeps the text behind the image, and each call replaces it together with the
        // picture.
        this.verifyCode = generator.code;
        verifyCodeImage.setImageBitmap(bitmap);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_admin);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        /* 获取界面元素 */
        fromScreen = getIntent().getStringExtra("from");
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        verifyCodeImage = (ImageView) findViewById(R.id.ivVerifyCode);
        // Called only after verifyCodeImage is assigned, because generateVerifyCode writes the
        // bitmap into that view.
        generateVerifyCode();

        tvBack.setOnClickListener(new SetAdminClickListener(this,0));
        ivBack.setOnClickListener(new SetAdminClickListener(this,1));

        // 获取界面元素
        final EditText edtVerifyCode = findViewById(R.id.tvVerifyCode);
        final EditText edtMobileCode = findViewById(R.id.tvMobileVerifyCode);

        // 焦点改变监听器
        edtVerifyCode.setOnFocusChangeListener(new FocusListener(0));
        edtMobileCode.setOnFocusChangeListener(new FocusListener(1));
        // 按钮 "发送手机验证码"
        final Button btnSendMVerifyCode = this.findViewById(R.id.btnSendMVerifyCode);
        // The listener gets this activity, the image-code field and the button itself.
        btnSendMVerifyCode.setOnClickListener(new SendSmsCodeClickListener(this,edtVerifyCode,btnSendMVerifyCode));

        Button btnCheckMobileVerifyCode = findViewById(R.id.btnCheckMobileVerifyCode);
        // The check button is handled by PayClickListener, which gets this activity, the mobile
        // code field and code 1.
        btnCheckMobileVerifyCode.setOnClickListener(new PayClickListener(this,edtMobileCode,1));
        verifyCodeImage.setOnClickListener(new SetAdminClickListener(this,2));
    }

}

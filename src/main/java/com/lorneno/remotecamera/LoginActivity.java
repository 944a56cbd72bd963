/*
 * Login screen offering sign-in by phone number plus verification code or by WeChat, with links
 * that open the user agreement and privacy policy in WebViewActivity. onCreate binds the views and
 * hands their clicks to LoginClickListener instances, each told apart by an index. When a mobile
 * number is already stored, onCreate also starts LoginTask with argument 0 on CommonUtils'
 * single-thread executor. It creates and registers the WeChat API and a receiver for its refresh
 * broadcast; onDestroy unregisters the receiver and stops diffDevOAuth. requestWeChatLogin either
 * sends a WeChat auth request or, when the app is absent, swaps the form for the QR-code login
 * layout and starts LoginTask with argument 1.
 */
package com.lorneno.remotecamera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks2.FocusChangeListener;
import app.callbacks2.LoginClickListener;
import app.callbacks2.LoginTask;
import app.callbacks2.WechatAuthListener;
import app.callbacks2.WechatRegisterReceiver;
import app.media.CommonUtils;
import com.bumptech.glide.AppUtils;
import com.lorneno.remotecamera.setting.WebViewActivity;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import logging.Logger2;

import okhttp3.MediaType;

public class LoginActivity extends AppCompatActivity {

    public final Logger2 logger = Logger2.getInstance();
    public final String logTag;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public EditText mobileNumberEdit;
    public EditText verifyCodeEdit;
    public Button sendCodeButton;
    public Button loginButton;
    public ImageView wxLoginIcon;
    public ImageView wechatIcon;
    public LinearLayout wxQrLoginLayout;
    public TextView cancelQrLoginText;
    public TextView wxLoginText;
    public ImageView logoImage;
    public LinearLayout agreementLayout;
    public LinearLayout editLayout;

    static {
        MediaType.parse("application/x-www-form-urlencoded");
    }

    public LoginActivity() {
        this.logTag = LoginActivity.class.getSimpleName();
    }
    public IDiffDevOAuth diffDevOAuth;
    public IWXAPI wxApi ;
    public String pendingAccount ;
    public String pendingCode ;
    public String pendingToken ;
    public String pendingPhone ;
    public String pendingAuthTag;

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy; unregistering a
     * receiver that was never registered throws.
     */
    public final WechatAuthListener wxEventHandler = new WechatAuthListener(this);
    public final WechatRegisterReceiver wechatRegisterReceiver = new WechatRegisterReceiver(this);

    /**
     * Opens WebViewActivity with the agreement URL from resources plus title and from extras;
     * onClickUserPrivacy below does the same with the privacy URL.
     */
    public void OnClickUserAgreement(View view)
    {
        String url = getString(R.string.agreement_url);
        Intent webActIntent = new Intent(LoginActivity.this, WebViewActivity.class);
        webActIntent.putExtra("url",url);
        webActIntent.putExtra("title","用户协议");
        webActIntent.putExtra("from","LoginActivity");
        LoginActivity.this.startActivity(webActIntent);
    }
    public void onClickUserPrivacy(View view)
    {
        String url = getString(R.string.privacy_url);
        Intent webActIntent = new Intent(LoginActivity.this, WebViewActivity.class);
        webActIntent.putExtra("url",url);
        webActIntent.putExtra("title","隐私政策");
        webActIntent.putExtra("from","LoginActivity");
        LoginActivity.this.startActivity(webActIntent);
    }

    /**
     * Static and given the activity, so listeners and tasks can call it; onCreate must have run
     * first, since it uses wxApi and the views assigned there.
     */
    public static void requestWeChatLogin(LoginActivity ctx)
    {
        // A false result here is rechecked by looking up the package, and only
        // NameNotFoundException keeps it false.
        boolean wxInstalled = ctx.wxApi.isWXAppInstalled();
        if(!wxInstalled) {
            try {
                //mm为微信包名
                ctx.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                wxInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {}
        }
        if(!wxInstalled){
            // 未安装微信 切换到二维码登录模式
            ctx.editLayout.setVisibility(View.INVISIBLE);
            ctx.loginButton.setVisibility(View.INVISIBLE);
            ctx.sendCodeButton.setVisibility(View.INVISIBLE);
            ctx.logoImage.setVisibility(View.INVISIBLE);
            ctx.wxLoginText.setVisibility(View.INVISIBLE);
            ctx.wxLoginIcon.setVisibility(View.INVISIBLE);
            ctx.agreementLayout.setVisibility(View.INVISIBLE);
            ctx.wxQrLoginLayout.setVisibility(View.VISIBLE);

            CommonUtils.showToast(ctx,"您还未安装微信客户端");
            ctx.logger.getClass();
            Logger2.log(ctx.logTag, "您还未安装微信客户端");

            // Runs off the main thread on the shared single-thread executor, queued behind any
            // earlier LoginTask.
            CommonUtils.singleThreadExecutor.execute(new LoginTask(ctx, 1));
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo" ;
            // state is 12 random characters drawn from the given 38-character alphabet.
            req.state = CommonUtils.randomString(12,"abdefghjmnqrtyABDEFGHIJLMNQRTY23456789");
            ctx.wxApi.sendReq(req);
        }
    }

    @Override
    public final void onBackPressed() {
        logger.getClass();
        Logger2.log(logTag, "onBackPressed");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        AppUtils.configureLog(this);

        TextView tvUPrivacy = LoginActivity.this.findViewById(R.id.tvUserPrivacy);
        tvUPrivacy.setOnClickListener(new LoginClickListener(this, 0));

        TextView tvUAgreement = LoginActivity.this.findViewById(R.id.tvUserAgreement);
        tvUAgreement.setOnClickListener(new LoginClickListener(this, 1));

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
        String mobileNumber = preferences.getString(getString(R.string.mobile_number), "");
        // An empty number, which is also the default, skips the task; any non-empty one starts it
        // at once, before the remaining views below are bound.
        if (!mobileNumber.equals(""))
        {
            CommonUtils.singleThreadExecutor.execute(new LoginTask(LoginActivity.this, 0));
        }

        this.mobileNumberEdit = LoginActivity.this.findViewById(R.id.txtMobileNumber);

        mobileNumberEdit.setOnFocusChangeListener(new FocusChangeListener(0));

        // 请求验证码
        this.sendCodeButton = LoginActivity.this.findViewById(R.id.btnSendVerifyCode);
        sendCodeButton.setOnClickListener(new LoginClickListener(this, 2));

        this.verifyCodeEdit = LoginActivity.this.findViewById(R.id.txtVerifyCode);
        verifyCodeEdit.setOnFocusChangeListener(new FocusChangeListener(1));

        this.loginButton = LoginActivity.this.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new LoginClickListener(this, 3));
        this.wxLoginIcon = findViewById(R.id.ivWxLogin);
        wxLoginIcon.setOnClickListener(new LoginClickListener(this, 4));

        // wxApi must exist before any click can reach requestWeChatLogin.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        registerReceiver(wechatRegisterReceiver,
                new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),Context.RECEIVER_EXPORTED);

        wechatIcon = findViewById(R.id.ivWeChat);
        wxQrLoginLayout = LoginActivity.this.findViewById(R.id.wxQRLoginLinear);
        // The QR login layout starts hidden; requestWeChatLogin makes it visible.
        wxQrLoginLayout.setVisibility(View.INVISIBLE);
        cancelQrLoginText = LoginActivity.this.findViewById(R.id.tvCancelQRLogin);
        wxLoginText = findViewById(R.id.tvwxlogin);
        wxLoginText.setOnClickListener(new LoginClickListener(this, 5));
        logoImage = findViewById(R.id.ivLogo);
        agreementLayout =  findViewById(R.id.ll_agreement);
        editLayout =  findViewById(R.id.edit_layout);
        cancelQrLoginText.setOnClickListener(new LoginClickListener(this, 6)); // 取消扫码登录
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wechatRegisterReceiver);
        // Keeps onDestroy from failing when diffDevOAuth was never assigned.
        if (diffDevOAuth != null){
            diffDevOAuth.removeAllListeners();
            diffDevOAuth.stopAuth();
        }
    }


}

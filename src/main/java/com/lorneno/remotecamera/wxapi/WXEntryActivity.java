/*
 * Receives WeChat Open SDK callbacks for this app. onCreate and onNewIntent hand the incoming
 * intent to IWXAPI.handleIntent, which calls onReq for requests from WeChat and onResp for replies
 * to requests this app sent. onResp logs a readable result for every reply and logs extra fields
 * for subscribe, mini-program and business-view replies. For a successful login authorization it
 * starts an AccessTokenFetcher that exchanges the code through wxLoginHelper. Both callbacks end
 * by finishing the activity.
 */
package com.lorneno.remotecamera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorneno.remotecamera.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import logging.Logger2;

import handlers.AccessTokenFetcher;
import wechat.WxLoginHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // 填写自己开发平台申请的微信开放平台应用的AppId
    public static final String wx_appid = "YOUR_WX_APP_ID";
    // app开发者在微信开放平台上申请的真实密钥
    public static final String wx_appsecret = "YOUR_WX_APP_SECRET";

    /**
     * Equals BaseResp.ErrCode.ERR_OK, although onResp compares against ERR_OK directly.
     */
    public static final int successCode = BaseResp.ErrCode.ERR_OK;

    // 获取日志工具实例
    public final Logger2 logger = Logger2.getInstance();

    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    public IWXAPI wxApi;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    // 登录辅助
    public WxLoginHelper wxLoginHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = prefs.edit();

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, wx_appid, false);
        // Built before handleIntent runs, because onResp passes it to the token fetcher from
        // inside that call.
        wxLoginHelper = new WxLoginHelper(this, this);

        // A failure while handling the launch intent is only printed, and the activity is then
        // left open without finishing.
        try {
            Intent intent = getIntent();
            // 消息处理
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled when the running
        // instance is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public final void onReq(BaseReq req) {
        // Both handled request types and the default case all reach the finish call after the
        // switch, so any request closes the activity.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                this.finish();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
                String extInfo = obj.extInfo;

                finish();
                break;

            default:
                break;
        }
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public final void onResp(BaseResp resp) {

        int result = 0;

        // Maps the result to a string resource. For example, ERR_USER_CANCEL gives errcode_cancel,
        // and any code not listed gives errcode_unknown.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // For a cancelled login this logs the cancel text followed by ", type=" and the SendAuth
        // type number.
        String langMessage = getString(result) + ", type=" + resp.getType();
        logger.log("MicroMsg.WXEntryActivity", langMessage);

        // The type checks are independent. Each cast holds only because the SDK delivers the
        // response subclass that matches its type.
        if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s", subscribeMsgResp.openId, subscribeMsgResp.templateID, subscribeMsgResp.scene, subscribeMsgResp.action, subscribeMsgResp.reserved);
            logger.log("MicroMsg.WXEntryActivity", text);
        }

        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
            logger.log("MicroMsg.WXEntryActivity", text);

        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            WXOpenBusinessView.Resp businessViewResp = (WXOpenBusinessView.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s", businessViewResp.openId, businessViewResp.extMsg, businessViewResp.errStr, businessViewResp.businessType);
            logger.log("MicroMsg.WXEntryActivity", text);
        }

        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            WXOpenBusinessWebview.Resp businessWebviewResp = (WXOpenBusinessWebview.Resp) resp;
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d", businessWebviewResp.businessType, businessWebviewResp.resultInfo, businessWebviewResp.errCode);
            logger.log("MicroMsg.WXEntryActivity", text);
        }

        // Only a login reply with ERR_OK carries a usable code; cancelled or denied logins just
        // log and finish.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String wechatLoginCode = ((SendAuth.Resp) resp).code;
            // The one-time authorization code goes into the OAuth access_token request together
            // with the app id and secret, using grant_type authorization_code.
            String accessTokenUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", wx_appid, wx_appsecret, wechatLoginCode);

            // 在子线程中用授权码换取access_token
            new AccessTokenFetcher(wxLoginHelper, accessTokenUrl).start();
        }
        // Finishes without waiting for the token thread, which was handed its own reference to
        // wxLoginHelper.
        finish();
    }
}

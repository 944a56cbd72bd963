/*
 * Receives the WeChat Pay result for this app. onCreate creates the IWXAPI, registers the app id
 * and passes the launch intent to handleIntent, which calls onResp with the payment outcome.
 * onNewIntent does the same for a reused instance. onResp logs the error code, shows a toast for
 * success, error or cancel, opens MainActivity on success only, and finishes in every case.
 */
package com.lorneno.remotecamera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import logging.Logger2;

import app.media.CommonUtils;

/**
 * @description 微信支付的返回结果
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    // 获取日志工具实例
    public final Logger2 logger = Logger2.getInstance();

    public IWXAPI wxApi;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        // wxApi has no initializer, so a fresh instance always starts with it null and this block
        // runs on each creation.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            wxApi.registerApp("YOUR_WX_APP_ID");
            wxApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Depends on wxApi having been set in onCreate.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq baseReq) {
        String message = String.valueOf(baseReq.getType());

        logger.log("onReq", message);
        finish();

    }

    @Override
    public final void onResp(BaseResp baseResp) {

        String message = String.valueOf(baseResp.errCode);
        logger.log("baseResp.errCode====", message);

        // 0, -1 and -2 are the SDK codes ERR_OK, ERR_COMM and ERR_USER_CANCEL. Any other code is
        // only logged before the activity finishes.
        switch (baseResp.errCode) {
            case 0:
                logger.log("onResp", "支付成功");
                CommonUtils.showToast(this, "支付成功");

                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);

                break;
            case -1:
                logger.log("onResp", "支付异常");
                CommonUtils.showToast(this, "支付异常");
                break;
            case -2:
                logger.log("onResp", "支付取消");
                CommonUtils.showToast(this, "支付取消");
                break;
            default:
                break;
        }
        finish();
    }
}

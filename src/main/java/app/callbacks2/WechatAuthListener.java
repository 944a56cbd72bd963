/*
 * Receives WeChat QR-login callbacks for the LoginActivity. Each new QR code image is decoded into
 * the WeChat icon view. A successful result queues a TaskRunnable with code 15 and the auth code
 * on the shared single-thread executor. Timeout, cancel and network errors show a toast and log
 * the same message. Other error codes and scan notifications trigger nothing.
 */
package app.callbacks2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.constraintlayout.motion.widget.TaskRunnable;

import logging.Logger2;
import app.media.CommonUtils;

import com.lorneno.remotecamera.LoginActivity;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

public final class WechatAuthListener implements OAuthListener {
    // 所属的LoginActivity
    public final LoginActivity activity;
    
    // 构造函数接收Activity参数
    public WechatAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthGotQrcode(String s, byte[] bytes) {
        Logger2.i(activity.logTag,"onAuthGotQrcode: ");
        // The old image is cleared first, so if decoding fails and decodeByteArray returns null,
        // the view stays empty instead of showing an outdated code.
        activity.wechatIcon.setImageBitmap(null);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, new BitmapFactory.Options());
        activity.wechatIcon.setImageBitmap(bitmap);
    }

    @Override
    public final void onQrcodeScanned() {

    }

    @Override
    public final void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Logger2.i(activity.logTag,"onAuthFinish: ");
        if (errCode == OAuthErrCode.WechatAuth_Err_OK){
            CommonUtils.singleThreadExecutor.execute(new TaskRunnable(15, this, authCode));
        }
        else if (errCode == OAuthErrCode.WechatAuth_Err_Timeout){
            CommonUtils.showToast(activity,"二维码已过期，请点击刷新");
            Logger2.i(activity.logTag,"二维码已过期，请点击刷新");
        }
        else if (errCode == OAuthErrCode.WechatAuth_Err_Cancel){
            CommonUtils.showToast(activity,"没有授权返回在刷新一下二维码");
            Logger2.i(activity.logTag,"没有授权返回在刷新一下二维码");
        }
        else if (errCode == OAuthErrCode.WechatAuth_Err_NetworkErr){
            CommonUtils.showToast(activity,"网络错误");
            Logger2.i(activity.logTag,"网络错误");
        }
    }
}

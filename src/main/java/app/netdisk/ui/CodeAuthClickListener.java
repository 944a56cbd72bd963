/*
 * Dispatches clicks on the authorization screen by mode. The modes return to MainActivity, open
 * the Baidu OAuth authorize page in WebViewActivity, switch to NetdiskAuthActivity, toggle between
 * the local-phone and another-phone layouts, paste an authorization code, or refresh a stored
 * token. Paste and refresh do no network work in the click. They hand a code or URL to a
 * TaskRunnable, of kind 18 or 19, on CommonUtils.singleThreadExecutor. Each navigating mode starts
 * the new activity before finishing this one.
 */
package app.netdisk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.netdisk.NetdiskAuthActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;

import java.util.concurrent.ExecutorService;

import androidx.constraintlayout.motion.widget.TaskRunnable;

import app.media.CommonUtils;

public final class CodeAuthClickListener implements View.OnClickListener {
    
    /**
     * Modes 0 to 6 have their own branches; any other value refreshes the token.
     */
    public final int mode;
    public final CodeAuthActivity activity;

    public CodeAuthClickListener(CodeAuthActivity codeAuthActivity, int mode) {
        this.mode = mode;
        this.activity = codeAuthActivity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        final CodeAuthActivity codeAuthActivity = this.activity;
        // Modes 0 and 1 both go back to MainActivity.
        switch (mode) {
            case 0: {
                Intent intent = new Intent(codeAuthActivity, MainActivity.class);
                codeAuthActivity.startActivity(intent);
                codeAuthActivity.finish();
                return;
            }
            case 1: {
                Intent intent = new Intent(codeAuthActivity, MainActivity.class);
                codeAuthActivity.startActivity(intent);
                codeAuthActivity.finish();
                return;
            }
            case 2: {
                // The authorize request asks for a code response. It uses the activity's appKey as
                // client_id, a redirect URI taken from resources, basic plus netdisk scope, and
                // the mobile display.
                String url = "https://openapi.baidu.com/oauth/2.0/authorize?response_type=code&client_id=" + codeAuthActivity.appKey + "&redirect_uri=" + codeAuthActivity.getString(R.string.baidu_netdisk_auth_success) + "&scope=basic,netdisk&display=mobile";
                Intent intent = new Intent(codeAuthActivity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "百度网盘授权");
                intent.putExtra("from", "CodeAuthActivity");
                codeAuthActivity.startActivity(intent);
                codeAuthActivity.finish();
                return;
            }
            case 3: {
                Intent intent = new Intent(codeAuthActivity, NetdiskAuthActivity.class);
                codeAuthActivity.startActivity(intent);
                codeAuthActivity.finish();
                return;
            }
            case 4:
                // Mode 4 shows only the get-token button and hides the local layout and the
                // auth-code button. Mode 5 is its exact reverse, so the two radios are always left
                // opposite.
                codeAuthActivity.anotherPhoneRadio.setChecked(true);
                codeAuthActivity.localPhoneRadio.setChecked(false);
                codeAuthActivity.localMobileLayout.setVisibility(View.GONE);
                codeAuthActivity.getAuthCodeButton.setVisibility(View.GONE);
                codeAuthActivity.getTokenButton.setVisibility(View.VISIBLE);
                return;
            case 5:
                codeAuthActivity.anotherPhoneRadio.setChecked(false);
                codeAuthActivity.localPhoneRadio.setChecked(true);
                codeAuthActivity.localMobileLayout.setVisibility(View.VISIBLE);
                codeAuthActivity.getAuthCodeButton.setVisibility(View.VISIBLE);
                codeAuthActivity.getTokenButton.setVisibility(View.GONE);
                return;
            case 6: {
                // Paste the authorization code from the clipboard and exchange it in the background.
                Context applicationContext = codeAuthActivity.getApplicationContext();
                ExecutorService executor = CommonUtils.singleThreadExecutor;
                ClipboardManager clipboardManager = (ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                String clipText = "";
                // Only the first clip item is read. A missing clip or item text leaves clipText
                // empty.
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                if (primaryClip != null) {
                    CharSequence text = primaryClip.getItemAt(0).getText();
                    if (text != null) {
                        clipText = text.toString().trim();
                    }
                }
                // Clipboard text made only of whitespace is trimmed to empty and rejected here.
                if (clipText.equals("")) {
                    CommonUtils.showToast(codeAuthActivity, "剪贴板为空！请检查！");
                    return;
                }
                // The pasted text is put into authCodeInput and read back, so the value sent is
                // whatever the field holds.
                codeAuthActivity.authCodeInput.setText(clipText);
                final String code = codeAuthActivity.authCodeInput.getText().toString();
                if (code.equals("")) {
                    CommonUtils.showToast(codeAuthActivity, "授权代码为空！请检查！");
                    return;
                } else if (!code.equals("")) {
                    // The code exchange is handed to CommonUtils.singleThreadExecutor rather than run
                    // in the click handler.
                    CommonUtils.singleThreadExecutor.execute(new TaskRunnable(18, this, code));
                    return;
                } else {
                    CommonUtils.showToast(codeAuthActivity, "请先输入授权代码！");
                    return;
                }
            }
            default: {
                // The refresh token comes from prefs under a key held in resources and defaults to
                // empty. The app key and secret key come from string resources.
                String refreshToken = codeAuthActivity.prefs.getString(codeAuthActivity.getString(R.string.baidu_net_disk_refresh_token), "");
                String appKey = codeAuthActivity.getString(R.string.baidu_net_disk_appkey);
                String secretKey = codeAuthActivity.getString(R.string.baidu_net_disk_secret_key);
                // An empty refresh token means no earlier authorization, so no request is built.
                if (refreshToken.equals("")) {
                    CommonUtils.showToast(codeAuthActivity, "您还没有获得过授权，不能刷新！");
                    return;
                }
                // The refresh_token grant URL is built from the stored token, the app key and the
                // secret key, then run as kind 19 with this listener.
                final String url = "https://openapi.baidu.com/oauth/2.0/token?grant_type=refresh_token&refresh_token=" + refreshToken + "&client_id=" + appKey + "&client_secret=" + secretKey;
                CommonUtils.singleThreadExecutor.execute(new TaskRunnable(19, this, url));
                return;
            }
        }
    }
}

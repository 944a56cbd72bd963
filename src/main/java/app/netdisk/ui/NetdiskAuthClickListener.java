/*
 * Handles clicks on the device-code authorization screen. Modes 0 and 1 leave for CodeAuthActivity
 * and finish this activity; any other mode exchanges the device code for a token.
 */
package app.netdisk.ui;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.netdisk.NetdiskAuthActivity;

import androidx.constraintlayout.motion.widget.TaskRunnable;

import app.media.CommonUtils;

public final class NetdiskAuthClickListener implements View.OnClickListener {
    public final int mode;
    public final NetdiskAuthActivity activity;

    public NetdiskAuthClickListener(NetdiskAuthActivity netdiskAuthActivity, int mode) {
        this.mode = mode;
        this.activity = netdiskAuthActivity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        final NetdiskAuthActivity netdiskAuthActivity = this.activity;
        switch (mode) {
            case 0: {
                Intent intent = new Intent(netdiskAuthActivity, CodeAuthActivity.class);
                netdiskAuthActivity.startActivity(intent);
                netdiskAuthActivity.finish();
                return;
            }
            case 1: {
                Intent intent = new Intent(netdiskAuthActivity, CodeAuthActivity.class);
                netdiskAuthActivity.startActivity(intent);
                netdiskAuthActivity.finish();
                return;
            }
            default:
                // A null or empty deviceCode stops here with a toast, since the grant request
                // needs it.
                if (netdiskAuthActivity.deviceCode == null || netdiskAuthActivity.deviceCode.equals("")) {
                    CommonUtils.showToast(netdiskAuthActivity, "获取设备码失败！请重试！");
                    return;
                }
                final String secretKey = netdiskAuthActivity.getString(R.string.baidu_net_disk_secret_key);
                // The device_token grant URL is built from deviceCode, appKey and the secret key
                // in resources. It goes to a TaskRunnable of kind 21 on
                // CommonUtils.singleThreadExecutor, so the click itself does no network work.
                final String url = "https://openapi.baidu.com/oauth/2.0/token?grant_type=device_token&code=" + netdiskAuthActivity.deviceCode + "&client_id=" + netdiskAuthActivity.appKey + "&client_secret=" + secretKey;
                CommonUtils.singleThreadExecutor.execute(new TaskRunnable(21, this, url));
                return;
        }
    }
}

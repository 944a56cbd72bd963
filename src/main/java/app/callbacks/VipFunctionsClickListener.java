/*
 * Kind 0 opens the order screen, and any other kind opens the main screen. Both paths finish this
 * activity, so it is not left on the back stack.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.VIPFunctionsActivity;

/**
 * 会员功能一览表界面的点击：0 购买VIP（打开下单界面），1/2/3 返回文字、返回按钮和标题都回到主界面。
 */
public final class VipFunctionsClickListener implements View.OnClickListener {

    public final VIPFunctionsActivity activity;
    public final int kind;

    public VipFunctionsClickListener(VIPFunctionsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Finishing removes this screen, so leaving the order screen does not come back here.
            case 0:
                activity.startActivity(new Intent(activity, OrderActivity.class));
                activity.finish();
                return;
            default:
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
        }
    }
}

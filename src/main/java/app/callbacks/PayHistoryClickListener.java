/*
 * Both kinds run onBackPressed, so kind only tells the two back views apart and changes nothing in
 * behaviour.
 */
package app.callbacks;

import android.view.View;

import com.lorneno.remotecamera.pay.PayHistoryActivity;

/**
 * 支付记录界面的返回按钮（0: ivBack, 1: tvBack），都回到上一个界面（我的资料）。
 */
public final class PayHistoryClickListener implements View.OnClickListener {

    public final PayHistoryActivity activity;
    public final int kind;

    public PayHistoryClickListener(PayHistoryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.onBackPressed();
                return;
            default:
                activity.onBackPressed();
        }
    }
}

/*
 * Serves as the click listener for the coupon screen's controls. Modes 0 and 1 both go back. Any
 * other mode checks the typed coupon code and, if it passes, queues a TaskRunnable with it on the
 * shared single-thread executor; otherwise a toast explains the problem.
 */
package account.ui;

import android.view.View;

import androidx.constraintlayout.motion.widget.TaskRunnable;
import com.lorneno.remotecamera.my.UseCouponsActivity;
import app.media.CommonUtils;

public final class CouponApplyClickListener implements View.OnClickListener {
    public final int mode;
    public final UseCouponsActivity activity;

    public CouponApplyClickListener(UseCouponsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
               activity.onBackPressed();
                 break;
            case 1:
                activity.onBackPressed();
                break;
            default:
                String couponCode = activity.couponCodeInput.getText().toString();
                // Empty input is rejected here first, while whitespace-only input fails the
                // character check below.
                if (!couponCode.equals("")) {
                    // 优惠代码只允许字母或数字
                    boolean isLetterOrNumber = true;
                    for (char c : couponCode.toCharArray()) {
                        // Character.isLetterOrDigit accepts Unicode letters and digits, not only
                        // ASCII, so for example Chinese characters pass.
                        if (!Character.isLetterOrDigit(c)) {
                            isLetterOrNumber = false;
                            break;
                        }
                    }
                    if (isLetterOrNumber) {
                        CommonUtils.singleThreadExecutor.execute(new TaskRunnable(17,this, couponCode));
                    } else {
                        CommonUtils.showToast(activity, "优惠代码只能由字母或数字组成，请检查！");
                    }
                } else {
                    CommonUtils.showToast(activity, "优惠代码不能为空！");
                }
        }
    }
}

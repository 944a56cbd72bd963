/*
 * Routes the profile screen's clicks by index, and each action is reached by a pair of indexes.
 * Indexes 0 and 1 return to the main screen and finish the profile activity, and 2 and 3 start
 * account closing. Indexes 4 and 5 open payment history, 6 and 7 open coupons, and any other index
 * opens the order screen.
 */
package account.ui;

import android.content.Intent;
import android.view.View;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.my.MyProfileActivity;
import com.lorneno.remotecamera.my.UseCouponsActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.PayHistoryActivity;

public final class ProfileNavClickListener implements View.OnClickListener {
    public final MyProfileActivity activity;
    public final int index;

    public ProfileNavClickListener(MyProfileActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 0:
                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing removes the profile activity from the back stack, so pressing back on
                // the main screen does not come back here.
                activity.finish();
                break;
            case 1:
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
                break;

            case 2:
                activity.handleCloseAccount();
                break;
            case 3:
                activity.handleCloseAccount();
                break;
            case 4:
                // Unlike indexes 0 and 1, the profile activity keeps running here, so back returns
                // to it.
                activity.startActivity(new Intent(activity, PayHistoryActivity.class));
                break;
            case 5:
                activity.startActivity(new Intent(activity, PayHistoryActivity.class));
                break;
            case 6:
                activity.startActivity(new Intent(activity, UseCouponsActivity.class));
                break;
            case 7:
                activity.startActivity(new Intent(activity, UseCouponsActivity.class));
                break;
            default:
                activity.startActivity(new Intent(activity, OrderActivity.class));
        }
    }

}

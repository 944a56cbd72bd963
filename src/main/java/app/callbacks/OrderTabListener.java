/*
 * Drives the VIP plan tabs. A selected tab turns white and maps its position to a VIP id, which is
 * used to filter the loaded plans and show their description. An unselected tab turns back to the
 * custom yellow. When no plans are loaded yet, selecting a tab starts a background load instead.
 */
package app.callbacks;

import com.google.android.material.tabs.TabLayout;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.pay.OrderActivity;

import app.media.CommonUtils;

public final class OrderTabListener implements TabLayout.OnTabSelectedListener {

    public final OrderActivity activity;

    public OrderTabListener(OrderActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        int index = tab.getPosition();

        tab.view.setBackgroundColor(activity.getResources().getColor(R.color.white));

        if(!activity.allVips.isEmpty()) {

            // Positions 0 to 3 map to four fixed ids; any other position falls back to super-vip.
            switch(index) {

                case 0:

                    activity.selectedVIPID = "super-vip";

                    break;

                case 1:

                    activity.selectedVIPID = "remote-camera-vip";

                    break;

                case 2:

                    activity.selectedVIPID = "dashcam-vip";

                    break;

                case 3:

                    activity.selectedVIPID = "sms-vip";

                    break;

                default:

                    activity.selectedVIPID = "super-vip";

            }

            activity.filterByVipId(activity.selectedVIPID);

            activity.showVipDescription(activity.selectedVIPID);

        }

        else {

            // With an empty list, selectedVIPID keeps its previous value, a BackgroundTask of kind
            // 10 is queued on the single-thread executor, and the description for that previous id
            // is shown while the task runs.
            activity.allVips.clear();

            CommonUtils.singleThreadExecutor.execute(new androidx.constraintlayout.helper.widget.BackgroundTask(10, activity));

            activity.showVipDescription(activity.selectedVIPID);

        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        tab.view.setBackgroundColor(activity.getResources().getColor(R.color.my_custom_yellow));

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {}

}

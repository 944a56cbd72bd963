/*
 * Handles side-drawer item selection on MainActivity. Most items start another screen and then
 * finish MainActivity, so returning means relaunching it. The try-for-free item instead queues
 * QueryTask with id 1 on the shared single-thread executor and stays on this screen. Parameter
 * settings passes the maximum resolution and the auth ids. FAQ and help both open the web view
 * screen, with a url, a title and a "from" marker. An unmatched item id does nothing, and every
 * path returns false.
 */
package app.callbacks2;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import app.media.CommonUtils;
import com.google.android.material.navigation.NavigationView;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.my.MyProfileActivity;
import com.lorneno.remotecamera.netdisk.CodeAuthActivity;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.pay.VIPFunctionsActivity;
import com.lorneno.remotecamera.setting.AboutActivity;
import com.lorneno.remotecamera.setting.HabitActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;
import logging.Logger2;

public final class MainDrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainDrawerItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.nav_menu_item_profile) {
            activity.preferences.getString(activity.getString(R.string.is_admin), "false");
            Intent intent = new Intent();
            intent.setClass(activity, MyProfileActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_try_for_free) {
            try {
                // The task runs in the background, one at a time with other work on
                // singleThreadExecutor. If execute rejects it, for example because the executor is
                // shut down, the failure is logged with the application context and the screen
                // stays.
                CommonUtils.singleThreadExecutor.execute(new QueryTask(activity, 1));
            } catch (Exception e) {
                String message = e.getMessage();
                Context context = activity.getApplicationContext(); // Application Context
                Logger2.logError("MainActivity", message, context);
            }
        } else if (menuItem.getItemId() == R.id.nav_menu_item_ai_cloud_service) {
            activity.startActivity(new Intent(activity, CodeAuthActivity.class));
            activity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_param_set) {
            Intent intent = new Intent();
            // The receiving screen gets the maximum resolution and the string form of authIds as
            // extras.
            intent.putExtra("max_resolution", activity.maxResolution);
            // authIds must be non-null here; toString() on null would throw before the activity
            // starts.
            intent.putExtra("alauth", activity.authIds.toString());
            intent.setClass(activity, HabitActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_faqs) {
            String faqsUrl = activity.getString(R.string.faqs_url);
            Intent intent = new Intent(activity, WebViewActivity.class);
            // FAQ and help differ only in the url and title resources; both add the same "from"
            // marker.
            intent.putExtra("url", faqsUrl);
            intent.putExtra("title", activity.getString(R.string.faqs));
            intent.putExtra("from", "MainActivity");
            activity.startActivity(intent);
            activity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_help) {
            String helpUrl = activity.getString(R.string.help_url);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", helpUrl);
            intent.putExtra("title", activity.getString(R.string.help));
            intent.putExtra("from", "MainActivity");
            activity.startActivity(intent);
            activity.finish();
        } else if (menuItem.getItemId() == R.id.nav_about) {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else if (menuItem.getItemId() == R.id.nav_vip_functions) {
            Intent intent = new Intent(activity, VIPFunctionsActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else if (menuItem.getItemId() == R.id.nav_buy_vip) {
            Intent intent = new Intent(activity, OrderActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        return false;
    }
}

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

/**
 * Handles the side drawer. Every item except "try for free" starts an activity and finishes
 * MainActivity, so Back does not return to it.
 */
public final class MainDrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainDrawerItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        int nav_menu_item_profile = R.id.nav_menu_item_profile;
        MainActivity mainActivity = this.activity;
        if (itemId == nav_menu_item_profile) {
            mainActivity.preferences.getString(mainActivity.getString(R.string.is_admin), "false");
            Intent intent = new Intent();
            intent.setClass(mainActivity, MyProfileActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_try_for_free) {
            try {
                // Runs QueryTask 1 on the shared single-thread executor, off the UI thread. If the
                // executor refuses the task, for example after shutdown, the error is logged
                // instead of thrown.
                CommonUtils.singleThreadExecutor.execute(new QueryTask(mainActivity, 1));
            } catch (Exception e) {
                String message = e.getMessage();
                Context context = mainActivity.getApplicationContext(); // Application Context
                Logger2.logError("MainActivity", message, context);
            }
        } else if (menuItem.getItemId() == R.id.nav_menu_item_ai_cloud_service) {
            mainActivity.startActivity(new Intent(mainActivity, CodeAuthActivity.class));
            mainActivity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_param_set) {
            Intent intent = new Intent();
            intent.putExtra("max_resolution", mainActivity.maxResolution);
            // alAuth must be non-null here; toString() on null would throw before the activity
            // starts.
            intent.putExtra("alauth", mainActivity.authIds.toString());
            intent.setClass(mainActivity, HabitActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_faqs) {
            String faqsUrl = mainActivity.getString(R.string.faqs_url);
            Intent intent = new Intent(mainActivity, WebViewActivity.class);
            intent.putExtra("url", faqsUrl);
            intent.putExtra("title", mainActivity.getString(R.string.faqs));
            // The FAQ and help pages pass the same "from" value.
            intent.putExtra("from", "MainActivity");
            mainActivity.startActivity(intent);
            mainActivity.finish();
        } else if (menuItem.getItemId() == R.id.nav_menu_item_help) {
            String helpUrl = mainActivity.getString(R.string.help_url);
            Intent intent = new Intent(mainActivity, WebViewActivity.class);
            intent.putExtra("url", helpUrl);
            intent.putExtra("title", mainActivity.getString(R.string.help));
            intent.putExtra("from", "MainActivity");
            mainActivity.startActivity(intent);
            mainActivity.finish();
        } else if (menuItem.getItemId() == R.id.nav_about) {
            Intent intent = new Intent(mainActivity, AboutActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        } else if (menuItem.getItemId() == R.id.nav_vip_functions) {
            Intent intent = new Intent(mainActivity, VIPFunctionsActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        } else if (menuItem.getItemId() == R.id.nav_buy_vip) {
            Intent intent = new Intent(mainActivity, OrderActivity.class);
            mainActivity.startActivity(intent);
            mainActivity.finish();
        }
        // Returning false means the drawer does not show the item as selected.
        return false;
    }
}

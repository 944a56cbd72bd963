package app.callbacks2;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationBarView;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

public final class MainBottomNavListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public MainBottomNavListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        menuItem.setChecked(true);
        String str = ""; // Default usage string

        activity.updateNavigationState();

        String usage;
        if (menuItem.getItemId() == R.id.nav_menu_item_camera) {
            // Popups are dismissed when switching between the three usage modes, but not for the
            // profile item.
            activity.dismissPopups();
            usage = activity.getString(R.string.camera);
        } else if (menuItem.getItemId() == R.id.nav_menu_item_monitor) {
            activity.dismissPopups();
            // The auto-open checkbox is cleared on the monitor item and on the profile item only.
            activity.autoOpenCheckBox.setChecked(false);
            usage = activity.getString(R.string.monitor);
        } else if (menuItem.getItemId() == R.id.nav_menu_item_dashcam) {
            activity.dismissPopups();
            usage = activity.getString(R.string.record);
        } else if (menuItem.getItemId() == R.id.nav_menu_item_myprofile) {
            activity.autoOpenCheckBox.setChecked(false);

            // Toggle drawer open/close
            if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                activity.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                activity.drawerLayout.openDrawer(GravityCompat.START);
            }
            usage = str; // Keep usage as empty string
        } else {
            usage = str; // Assign default empty string if no match
        }

        // If usage is not empty, update preferences
        if (!usage.equals(str)) {
            if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                activity.drawerLayout.closeDrawer(GravityCompat.START);
            }

            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so applyUsage right after sees the new value.
            activity.preferencesEditor
                    .putString(activity.getString(R.string.usage), usage)
                    .apply();

            activity.applyUsage();
        }

        return false;
    }
}

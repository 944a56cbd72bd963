package app.callbacks2;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationBarView;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

/**
 * Handles the bottom bar. Selecting camera, monitor or dashcam saves that mode as "usage"; the
 * profile tab only toggles the drawer.
 */
public final class MainBottomNavListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public MainBottomNavListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Checked by hand, because returning false below tells NavigationBarView not to select the
        // item itself.
        menuItem.setChecked(true);
        MainActivity mainActivity = this.activity;
        String str = ""; // Default usage string

        mainActivity.updateNavigationState();

        String usage;
        if (menuItem.getItemId() == R.id.nav_menu_item_camera) {
            mainActivity.dismissPopups();
            usage = mainActivity.getString(R.string.camera);
        } else if (menuItem.getItemId() == R.id.nav_menu_item_monitor) {
            mainActivity.dismissPopups();
            mainActivity.autoOpenCheckBox.setChecked(false);
            usage = mainActivity.getString(R.string.monitor);
        } else if (menuItem.getItemId() == R.id.nav_menu_item_dashcam) {
            mainActivity.dismissPopups();
            usage = mainActivity.getString(R.string.record);
        } else if (menuItem.getItemId() == R.id.nav_menu_item_myprofile) {
            // usage stays empty on this tab, so the preferences and applyUsage are left alone.
            mainActivity.autoOpenCheckBox.setChecked(false);

            // Toggle drawer open/close
            if (mainActivity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                mainActivity.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mainActivity.drawerLayout.openDrawer(GravityCompat.START);
            }
            usage = str; // Keep usage as empty string
        } else {
            usage = str; // Assign default empty string if no match
        }

        // If usage is not empty, update preferences
        if (!usage.equals(str)) {
            if (mainActivity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                mainActivity.drawerLayout.closeDrawer(GravityCompat.START);
            }

            // apply() writes to disk in the background, but the in-memory value can be read at
            // once. So applyUsage sees the new usage if it reads these preferences.
            mainActivity.preferencesEditor
                    .putString(mainActivity.getString(R.string.usage), usage)
                    .apply();

            mainActivity.applyUsage();
        }

        return false;
    }
}

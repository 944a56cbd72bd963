/*
 * Reads every activity the package manager lists for the app's own package and builds an explicit
 * intent for each. It adds the extras the app's callers supply, then drives the activity through
 * Robolectric's setup. Failures are collected rather than thrown, so one run reports every
 * activity that crashes. The final comparison against an empty list makes its message name each
 * class with its exception.
 */
package com.lorneno.remotecamera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens, from an intent like the one the app sends it, without a crash. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyManifestActivityOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(context, info.name);
            extras(info.name, intent);
            try {
                // Class.forName followed by asSubclass throws for a manifest entry that is not an
                // Activity, and the catch records that in the same way as a crash during setup.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    /** The extras that the app's own callers put in the intent. */
    static void extras(String activity, Intent intent) {
        // Matches on the simple class name, the text after the last dot, so any activity with that
        // name in any subpackage gets these extras. For a name with no dot, lastIndexOf gives -1
        // and the whole name is used.
        switch (activity.substring(activity.lastIndexOf('.') + 1)) {
            case "WebViewActivity":
                intent.putExtra("url", "http://localhost:18080/page/privacy_url.html").putExtra("title", "隐私政策")
                        .putExtra("from", "LoginActivity");
                break;
            case "CallActivity":
                intent.putExtra("room_key", "room1").putExtra("button_key", "camera")
                        .putExtra("resolution", "1280 x 720").putExtra("ice_server_type", "turn");
                break;
            default:
                break;
        }
    }
}

package com.lorneno.remotecamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The app as every test (and StartApp) runs it: Robolectric takes this class for MainApplication by its name.
 * Before each test the phone gets its own primary storage volume, Robolectric's external storage folder (a temp
 * folder deleted with the run), so nothing is written to /storage/emulated/0 on this machine.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        shadowOf(getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", android.os.Process.myUserHandle(), "mounted")
                .setIsPrimary(true).build());
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}

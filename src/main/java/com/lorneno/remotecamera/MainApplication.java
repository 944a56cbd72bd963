/*
 * Application entry that forces light mode, installs the CrashHandler singleton as the default
 * uncaught exception handler, and publishes itself through the static instance.
 */
package com.lorneno.remotecamera;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.media.CrashHandler;

public class MainApplication extends MultiDexApplication {
    public static MainApplication instance;
    @Override
    public final void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        CrashHandler crashHandler;
        synchronized (CrashHandler.class) {
            crashHandler = CrashHandler.instance;
        }
        crashHandler.context = getApplicationContext();
        // The previous handler is captured before the replacement is installed; in the reverse
        // order, defaultHandler would point back to crashHandler itself.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // getLogDir reads crashHandler.context, so the context must be set first.
        crashHandler.logDir = CrashHandler.getLogDir(crashHandler.context);
        crashHandler.context.getResources().getString(R.string.socket_io_server_url);
        crashHandler.context.getResources().getString(R.string.upload_exception_file_url);
    }
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        // attachBaseContext runs before onCreate, so instance is already set when any onCreate
        // runs.
        instance = this;
    }
}

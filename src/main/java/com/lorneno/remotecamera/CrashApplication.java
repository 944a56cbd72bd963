/*
 * Installs the shared CrashHandler instance as the process-wide default uncaught-exception handler
 * at application start, and fills in its context, device details and two names built from string
 * resources.
 */
package com.lorneno.remotecamera;

import android.app.Application;
import android.support.v4.media.a_2;

import util.CrashHandler;

public class CrashApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler;
        synchronized (CrashHandler.class) {
            crashHandler = CrashHandler.instance;
        }
        // 安装为默认的未捕获异常处理器，并保留原处理器
        crashHandler.context = getApplicationContext();
        // Read before the replacement below, so the previous default handler is kept; swapping the
        // two lines would store the CrashHandler as its own predecessor.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        crashHandler.deviceInfo = CrashHandler.collectDeviceInfo(crashHandler.context);
        crashHandler.baseName = crashHandler.context.getResources().getString(2131820865);
        String string = crashHandler.context.getResources().getString(2131820902);
        crashHandler.fullName = a_2.k(new StringBuilder(), crashHandler.baseName, string);
    }
}

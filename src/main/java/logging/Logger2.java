package logging;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.apache.log4j.Logger;

/**
 * The app's logger. Every line goes to Logcat and to log4j, which writes it to the log file once
 * com.bumptech.glide.AppUtils.configureLog(Context) has configured it (the file the guestbook and crash reports
 * upload). The Context argument of the error forms names the screen the error belongs to; only
 * showError shows anything to the user, as a toast on that screen's UI thread.
 */
public final class Logger2 {
    private static Logger2 instance;

    public static synchronized Logger2 getInstance() {
        if (instance == null) {
            instance = new Logger2();
        }
        return instance;
    }

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag);
    }

    // ---- information

    public static void log(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        Logger.getLogger(tag).info(msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        Logger.getLogger(tag).debug(msg);
    }

    // ---- warnings and errors of a screen

    public static void logWarning(String tag, String msg, Context context) {
        Log.w(tag, String.valueOf(msg));
        Logger.getLogger(tag).warn(msg);
    }

    public static void logError(String tag, String msg, Context context) {
        Log.e(tag, String.valueOf(msg));
        Logger.getLogger(tag).error(msg);
    }

    public static void log(String tag, String msg, Context context) {
        logError(tag, msg, context);
    }

    public static void error(String tag, String msg, Context context) {
        logError(tag, msg, context);
    }

    public static void logWithContext(String tag, String msg, Context context) {
        logError(tag, msg, context);
    }

    public static void reportError(String tag, String msg, Context context) {
        logError(tag, msg, context);
    }

    /** Logs the error and shows its message as a toast on the activity's UI thread. */
    public static void showError(String tag, final String msg, final Context context) {
        logError(tag, msg, context);
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), String.valueOf(msg), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // ---- exceptions of a screen

    public static void logException(String tag, String msg, Throwable e, Context context) {
        Log.e(tag, String.valueOf(msg), e);
        Logger.getLogger(tag).error(msg, e);
    }

    public static void logError(String tag, String msg, Throwable e, Context context) {
        logException(tag, msg, e, context);
    }

    public static void error(String tag, String msg, Throwable e, Context context) {
        logException(tag, msg, e, context);
    }

    public static void e(String tag, String msg, Throwable e, Context context) {
        logException(tag, msg, e, context);
    }

    public static void reportError(String tag, String msg, Throwable e, Context context) {
        logException(tag, msg, e, context);
    }

    public static void reportException(String tag, String msg, Throwable e, Context context) {
        logException(tag, msg, e, context);
    }
}

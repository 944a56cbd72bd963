/*
 * Gathers what is needed to size memory caches: the Context, its ActivityManager, a
 * CallbackDispatcher built around the display metrics, and a multiplier.
 */
package cache;

import android.app.ActivityManager;
import android.content.Context;

import app.media.CallbackDispatcher;

/**
 * 内存大小计算所需的参数。
 */
public final class MemorySizeCalculator {
    public final Context context;
    public final ActivityManager activityManager;
    public final CallbackDispatcher displayMetrics;
    public float multiplier;

    public MemorySizeCalculator(Context context) {
        multiplier = 1;
        this.context = context;
        activityManager =  (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        displayMetrics = new CallbackDispatcher(
               3, context.getResources().getDisplayMetrics());
        // On a device the system reports as low-RAM the multiplier drops from 1 to 0, so anything
        // scaled by it becomes zero.
        if (activityManager.isLowRamDevice()) {
            // 低内存设备。
            multiplier = 0;
        }
    }
}

package app.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import org.webrtc.ThreadUtils;

/**
 * 接近传感器 (AppRTC 的 AppRTCProximitySensor)。Every proximity reading runs the callback given to
 * the constructor, on the thread that created this object.
 */
public final class ProximitySensor implements SensorEventListener {
    private static final String TAG = "AppRTCProximitySensor";

    public final ThreadUtils.ThreadChecker threadChecker = new ThreadUtils.ThreadChecker();
    public final Runnable onSensorStateListener;
    public final SensorManager sensorManager;
    public Sensor proximitySensor;
    /** The last reading was nearer than the sensor's maximum range (the phone held to the ear). */
    public boolean near;

    public ProximitySensor(Context context, Runnable onSensorStateListener) {
        Log.d(TAG, "AppRTCProximitySensor" + CommonUtils.currentThreadInfo());
        this.onSensorStateListener = onSensorStateListener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Registers for proximity readings; false when the device has no proximity sensor. */
    public boolean start() {
        threadChecker.checkIsOnValidThread();
        Log.d(TAG, "start" + CommonUtils.currentThreadInfo());
        if (proximitySensor == null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximitySensor == null) {
                return false;
            }
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        return true;
    }

    public void stop() {
        threadChecker.checkIsOnValidThread();
        if (proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        threadChecker.checkIsOnValidThread();
        Log.d(TAG, "Proximity sensor: " + event.values[0]);
        near = event.values[0] < proximitySensor.getMaximumRange();
        if (onSensorStateListener != null) {
            onSensorStateListener.run();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        threadChecker.checkIsOnValidThread();
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
            Log.e(TAG, "The values returned by this sensor cannot be trusted");
        }
    }
}

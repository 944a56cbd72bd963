/*
 * A service that cannot be bound, because onBind returns null to every caller.
 */
package com.lorneno.remotecamera.mqtt.heartbeat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeartbeatService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}

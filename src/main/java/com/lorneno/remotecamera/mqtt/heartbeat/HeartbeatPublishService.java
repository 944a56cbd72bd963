package com.lorneno.remotecamera.mqtt.heartbeat;

import android.content.Intent;

import androidx.constraintlayout.helper.widget.BackgroundTask;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttException;

public class HeartbeatPublishService extends BaseHeartbeatService {
    public final String tag2 = "HeartbeatPublishService";
    public String topicId = "";
    /** The periodic heartbeat task, scheduled by the first start command only. */
    public ScheduledFuture<?> heartbeat;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void prepare() {

    }

    @Override
    public final void startHeartbeat() {
        // First run has no delay, then repeats every 10 s; a later start command only changes the
        // topic that the task reads.
        if (heartbeat == null) {
            heartbeat = scheduler.scheduleAtFixedRate(new BackgroundTask(8,this), DEFAULT_VALUE, 10, TimeUnit.SECONDS);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            mqttClient.disconnect();
            mqttClient.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            topicId = intent.getStringExtra("topic_id");
        }
        startHeartbeat();
        return START_STICKY;
    }
}

/*
 * Subscribes the MQTT client that the base class connects in onCreate to one heartbeat topic per
 * ID from the start intent, each at QoS 1 with a HeartbeatMessageListener bound to this service.
 * Binding records the IDs and returns the shared binder without subscribing. On destroy it
 * unsubscribes the recorded topics, then disconnects and closes the client before the base
 * teardown.
 */
package com.lorneno.remotecamera.mqtt.heartbeat;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.remotecamera.mqtt.HeartbeatBinder;
import app.remotecamera.mqtt.HeartbeatMessageListener;
import app.remotecamera.mqtt.HeartbeatReceivedListener;

import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.MqttException;

public class HeartbeatSubscribeService extends BaseHeartbeatService {
    public final String tag3 = "HeartbeatSubscribeService";
    public ArrayList<String> topicIds;
    public static final int DEFAULT_VALUE = 0;
    @Override
    public final void prepare() {

    }

    @Override
    public final void startHeartbeat() {
        try {
            // No topic IDs yet (a sticky restart of a new instance) subscribes nothing.
            for (int i = 0; topicIds != null && i < topicIds.size(); i++){
                // Each ID fills the template, e.g. ID cam1 gives client/heartbeat/cam1; the first
                // failure ends the loop, leaving the later topics unsubscribed.
                mqttClient.subscribe("client/heartbeat/{topic_id}".replace("{topic_id}", topicIds.get(i)), 1, new HeartbeatMessageListener(this));
            }
        } catch (MqttException e) {
            Log.i(tag3,e.getMessage());
        }
    }

    public final HeartbeatBinder binder = new HeartbeatBinder();

    @Override
    public final IBinder onBind(Intent intent) {
        if (intent != null) {
            // A bind intent without the extra sets topicIds to null.
            topicIds = intent.getStringArrayListExtra("arr_topic_id");
        }


        return binder;
    }

    @Override
    public final void onDestroy() {
        try {
            for (int i = 0; topicIds != null && i < topicIds.size(); i++) {
                mqttClient.unsubscribe("client/heartbeat/{topic_id}".replace("{topic_id}", topicIds.get(i)));
            }
            // For a client that is not connected, disconnect throws, so close is skipped here and
            // the base onDestroy closes the client.
            mqttClient.disconnect();
            mqttClient.close();
        } catch (MqttException e) {
            Log.i(tag3,e.getMessage());
        }
        // After this class's own teardown: a closed client throws NullPointerException on unsubscribe.
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            topicIds = intent.getStringArrayListExtra("arr_topic_id");
        }
        startHeartbeat();
        return START_STICKY;
    }

    public HeartbeatReceivedListener listener;

    public void setOnHeartbeatReceivedListener(HeartbeatReceivedListener listener) {
        this.listener = listener;
    }
}

package com.lorneno.remotecamera.mqtt.heartbeat;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorneno.remotecamera.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.media.CallbackDispatcher;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Base for heartbeat services. It opens one blocking Paho client at creation with credentials from
 * default preferences; subclasses act on it in startHeartbeat.
 */
public abstract class BaseHeartbeatService extends Service {
    public final String tag = "BaseHeartbeatService";
    public String clientId, username, password;
    public MqttClient mqttClient;
    public ScheduledExecutorService scheduler;
    public SharedPreferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void prepare() { };

    public void startHeartbeat() { };

    @Override
    public final void onCreate() {
        super.onCreate();
        // One worker thread runs all scheduled heartbeat tasks in turn.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing values default to empty strings, so toCharArray below never sees a missing key.
        clientId = preferences.getString(getString(R.string.key_client_id),"");
        username = preferences.getString(getString(R.string.key_username),"");
        password = preferences.getString(getString(R.string.key_password),"");
        try {
            // The broker keeps one connection per client id: PahoMqttService already connects as clientId.
            mqttClient = new MqttClient(getString(R.string.mqtt_server_url),clientId + "-" + getClass().getSimpleName(),new MemoryPersistence());
            mqttClient.setCallback(new CallbackDispatcher(20,this));
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setUserName(username);
            mqttConnectOptions.setPassword(password.toCharArray());
            // Blocking connect on the main thread during onCreate.
            mqttClient.connect(mqttConnectOptions);
        } catch (MqttException e) {
            Log.i(tag, e.getMessage());
            // Paho reconnects by itself only after a first connect; reconnect starts its retries
            // (again and again, at growing intervals) with the options above.
            try {
                mqttClient.reconnect();
            } catch (MqttException reconnectFailure) {
                Log.i(tag, reconnectFailure.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disconnect comes before close because Paho refuses to close a connected client; a
            // client that is not connected cannot be disconnected, only closed.
            if (mqttClient.isConnected()) {
                mqttClient.disconnect();
            }
            mqttClient.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }

        if (scheduler != null) {
            // shutdownNow also cancels the periodic heartbeat task.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}

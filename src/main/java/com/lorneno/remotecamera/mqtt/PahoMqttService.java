/*
 * Runs a foreground service that keeps one Paho MqttAndroidClient per distinct client ID, using
 * the credentials from a start intent or ConfigEvent and the server URL in resources.
 * onStartCommand posts an ongoing notification on the channel made in onCreate, reads settings and
 * credentials, then calls connectAll, which builds each new client's options, keeps them in
 * optionsMap and connects asynchronously. EventBus events, handled on a background thread,
 * subscribe, unsubscribe, publish and disconnect by client ID through clientMap, which connectAll
 * creates but only reconnect fills here. reconnect retries a client's connect on the main thread,
 * and onDestroy cancels those retries, unsubscribes and releases every client.
 */
package com.lorneno.remotecamera.mqtt;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;

import app.callback.DispatchTask;

import app.callback2.MultiCallback;

import event.CallConnectEvent;
import event.CallStateEvent;
import event.ConfigEvent;
import event.DisconnectEvent;
import event.PublishEvent;
import event.ServiceEvent;

import subscription.SubscriptionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 PahoMqtt 服务，获取地址密钥等配置数据，支持服务断开链接或重连
 1.通过注册/取消注册事件以监听连接、断开连接及发布消息等事件，多个客户端独立连接
 */

public class PahoMqttService extends Service {

    public final String tag = "PahoMqttService";
    /** MQTT订阅发布实现**/
    public HashMap<String, MqttAndroidClient> clientMap;
    /** MQTT服务器配置**/
    public int timeout = DEFAULT_VALUE;
    public int keepAlive = DEFAULT_VALUE;
    public boolean autoReconnect = true;
    public String serverUrl = "";
    /**
     * Replaced whole by each start intent or ConfigEvent and null before the first; reconnect
     * looks up a client's topic here by matching clientId.
     */
    public List<UserCredentials> credentialsList;
    /** The connect options of each client, by client id, for reconnect. */
    public final HashMap<String, MqttConnectOptions> optionsMap = new HashMap<>();
    /** Runs the delayed reconnect attempts on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds credentialsList's size from the last connectAll, whose loop bound is its only reader;
     * onStartCommand zeroes it first.
     */
    public int credentialCount = DEFAULT_VALUE;
    /**
     * Zero is the starting timeout and keep-alive, and both stay zero until a start intent or
     * ConfigEvent sets them.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Returning null means the service can be started but no component can bind to it.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets the fields to the values their initializers already gave them.
     */
    public PahoMqttService() {
        new MemoryPersistence();
        timeout = DEFAULT_VALUE;
        keepAlive = DEFAULT_VALUE;
        autoReconnect = true;
        serverUrl = "";
        credentialCount = DEFAULT_VALUE;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceEvent event){
        throw null;
    }

    /**
     * Replaces the settings and credentials, then sets up client IDs that have no client yet;
     * clients already set up keep their old options.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ConfigEvent event){
        timeout = event.timeout;
        keepAlive = event.keepAlive;
        autoReconnect = event.autoReconnect;
        credentialsList = event.credentialsList;
        connectAll();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(CallConnectEvent event) {
        // Subscribes the event's topic at the event's QoS; nothing happens unless the client ID is
        // in clientMap and that client is connected.
        subscribe(event.topicId, event.clientId, event.qos);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(PublishEvent event) {
        String topicId = event.topicId;
        int qos = event.qos;
        HashMap<String, MqttAndroidClient> clients = this.clientMap;
        // clientMap is null until the first connectAll, so a publish before then is dropped
        // without any log.
        if (clients != null) {
            String clientId = event.clientId;
            MqttAndroidClient client = clients.get(clientId);
            String payload = event.payload;
            if (client == null) {
                // An unknown client ID is only logged at debug level; the message is not kept for
                // later.
                Log.d(this.tag, "topic=" + topicId + " ，payload=" + payload + "，Invalid client ID: " + clientId);
            }
            else {
                try {
                    // A known client that is not connected also drops the message, with no log.
                    if (client.isConnected()) {
                        // Sends the payload bytes in the platform default charset, not retained,
                        // at the event's QoS; DispatchTask 9, given the payload and topic, is the
                        // listener told of the outcome.
                        client.publish(topicId, payload.getBytes(), qos, false, null, new DispatchTask(9,payload, this, topicId));
                    }
                } catch (MqttException exception) {
                    Log.e(this.tag, "Error publishing MQTT message", exception);
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(CallStateEvent event) {
        // Unsubscribes the event's topic from the event's client through unsubscribe, with the
        // same checks.
        unsubscribe(event.topicId, event.clientId);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(DisconnectEvent event) {
        HashMap<String, MqttAndroidClient> clients = this.clientMap;
        if (clients != null) {
            String clientId = event.clientId;
            MqttAndroidClient client = clients.get(clientId);
            if (client == null) {
                Log.d(this.tag, "Invalid client ID: " + clientId);
            } else {
                try {
                    // Unsubscribing comes first because unsubscribe skips a client that is no
                    // longer connected.
                    if (client.isConnected()) {
                        unsubscribe(event.topicId, clientId);
                        client.disconnect();
                    }
                    // Both entries go even for a client that was not connected, so a later
                    // connectAll builds a new client for this ID; if disconnect throws, the catch
                    // skips these removals and both entries stay.
                    this.clientMap.remove(clientId);
                    this.optionsMap.remove(clientId);
                } catch (MqttException e) {
                    Log.e(this.tag, "Error publishing MQTT message", e);
                }
            }
        }
    }

    /**
     * Issues the subscribe only when clientMap exists, holds the ID and that client is connected;
     * a skipped subscribe is not retried. The SubscriptionListener gets this service, the topic
     * and 0, where unsubscribe passes 1.
     */
    public final void subscribe (String topicId, String clientId, int qos) {
        HashMap<String, MqttAndroidClient> clients = this.clientMap;
        if (clients != null) {
            MqttAndroidClient client = clients.get(clientId);
            if (client == null) {
                Log.d(this.tag, "topicid=" + topicId + " ，Invalid client ID: " + clientId);
            }
            else {
                try {
                    if (client.isConnected()) {
                        client.subscribe(topicId, qos, null, new SubscriptionListener(this, topicId, 0));
                    }
                } catch (MqttException exception) {
                    Log.e(this.tag, "Error subscribing to MQTT topic", exception);
                }
            }
        }
    }

    /**
     * Does nothing while clientMap is null, like subscribe.
     */
    public final void unsubscribe(String topicId, String clientId) {
        HashMap<String, MqttAndroidClient> clients = this.clientMap;
        if (clients == null) {
            return;
        }
        MqttAndroidClient client = clients.get(clientId);
        if (client == null) {
            Log.d(this.tag, "topicid=" + topicId + " ，Invalid client ID: " + clientId);
        }
        else {
            try {
                if (client.isConnected()) {
                    client.unsubscribe(topicId, null, new SubscriptionListener(this, topicId, 1));
                }
            } catch (MqttException exception) {
                Log.e(this.tag, "Error unsubscribing from MQTT topic", exception);
            }
        }

    }

    /**
     * Sets up one client per credential whose clientId has no client yet (none in optionsMap, which
     * also holds the clients still connecting). Requires
     * credentialsList and each password to be non-null. The server URL is re-read on every call.
     */
    public final void connectAll() {
        int i;
        this.serverUrl = getString(R.string.mqtt_server_url);
        if (this.clientMap == null) {
            // Made once and then kept, so IDs that reconnect adds survive later connectAll calls.
            this.clientMap = new HashMap();
        }
        this.credentialCount = credentialsList.size();
        for (i = 0; i < this.credentialCount; i++) {
            UserCredentials credentials = this.credentialsList.get(i);
            // A client ID listed twice gets one client, with the options of its first credential.
            if (!optionsMap.containsKey(credentials.clientId)) {
                MqttAndroidClient client = new MqttAndroidClient(getApplicationContext(), this.serverUrl, credentials.clientId);
                MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                // Timeout and keep-alive are in seconds, e.g. 120 and 60 with the start intent
                // defaults.
                mqttConnectOptions.setConnectionTimeout(this.timeout);
                mqttConnectOptions.setKeepAliveInterval(this.keepAlive);
                // With clean session off, the broker keeps this client ID's subscriptions and
                // queued QoS 1 and 2 messages across connections.
                mqttConnectOptions.setCleanSession(false);
                mqttConnectOptions.setAutomaticReconnect(this.autoReconnect);
                mqttConnectOptions.setUserName(credentials.username);
                mqttConnectOptions.setPassword(credentials.password.toCharArray());
                // The callback is set before connect, so it is in place for the connection's first
                // events.
                client.setCallback(new MultiCallback(this, client, 23));
                // Stored before the connect attempt, so even when connect throws, the ID stays
                // here and later connectAll calls skip it; reconnect takes its options from here.
                optionsMap.put(credentials.clientId, mqttConnectOptions);
                try {
                    // A client just built here has not connected yet, so the connect branch is the
                    // one taken.
                    Boolean isConnected = client.isConnected();
                    String topicId = credentials.topicId;

                    if (isConnected) {
                        unsubscribe(topicId, client.getClientId());
                        subscribe(topicId, client.getClientId(), 0);
                    }
                    else {
                        // The application context goes in as the user context; DispatchTask 8,
                        // given the topic, this service and the client, is the listener for the
                        // connect result.
                        client.connect(mqttConnectOptions,getApplicationContext(),new DispatchTask(8,topicId,this,client));
                    }
                } catch (MqttException e) {
                    Log.e(this.tag, "Error connecting to MQTT server for client: " + client.getClientId(), e);
                }
            }
        }
    }


    /**
     *  连接失败，重连
     */
    public final void reconnect(MqttAndroidClient client) {
        // The attempt is posted to the main thread 1 s later, without blocking the calling thread.
        // Each failure calls reconnect again, which posts the next attempt, with no attempt limit.
        long delayMillis = 1000;// 延迟时间 毫秒值
        Log.i(this.tag, "将在 " + delayMillis + " 毫秒后尝试重连...");

        // Adds the client only when its ID is absent, so an entry already under that ID is left as
        // it is.
        if (clientMap.get(client.getClientId()) == null) {
            clientMap.put(client.getClientId(), client);
            Log.i(this.tag, " client = " + client.getClientId() + "已存入mqttClientsMap");
        }
        else {
            Log.i(this.tag, "mqttClientsMap 中 client = " + client.getClientId() + "已存在");
        }

        // Posted on the main looper's handler, which onDestroy clears, so pending attempts end
        // with the service.
        handler.postDelayed(() -> {
            try {
                // With the options built in connectAll; DispatchTask 8 subscribes the client's topic again.
                for (UserCredentials credentials : credentialsList) {
                    if (credentials.clientId.equals(client.getClientId())) {
                        client.connect(optionsMap.get(credentials.clientId), getApplicationContext(), new DispatchTask(8, credentials.topicId, this, client));
                    }
                }
                // Reached once connect returns without throwing; whether the asynchronous connect
                // succeeds is known only to DispatchTask 8.
                Log.i(this.tag, "重连成功");
            } catch (MqttException e) {
                Log.e(this.tag, "重连失败: " + e.toString());
                // Only an exception thrown by connect itself schedules another try, and each try
                // is a new post, so the call stack does not grow.
                reconnect(client);
            }
        }, delayMillis);

    }

    /*
     * 服务创建与结束
     * */
    @Override
    public final void onCreate() {
        super.onCreate();
        // Registered first, so events posted from now on reach this instance's @Subscribe methods.
        EventBus.getDefault().register(this);
        // 创建前台服务通知渠道
        String CHANNEL_ID = "background_service_channel";
        // Its ID must equal channelId in onStartCommand, where the foreground notification is
        // posted on this channel at low importance.
        NotificationChannel serviceChannel = new NotificationChannel(
                CHANNEL_ID,
                "Background Service Channel",
                NotificationManager.IMPORTANCE_LOW
        );
        serviceChannel.setDescription("Background service notifications");
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels pending reconnect posts before the clients are released, so none of them
        // connects a released client.
        handler.removeCallbacksAndMessages(null);
        // Unsubscribed while the clients are still connected.
        if (this.credentialsList != null) {
            for (int i = 0; i < this.credentialsList.size(); i++) {
                String topicId = this.credentialsList.get(i).topicId;
                String clientId = this.credentialsList.get(i).clientId;
                unsubscribe(topicId, clientId);
            }
        }

        HashMap<String, MqttAndroidClient> clients = this.clientMap;
        if (clients != null) {
            for (Map.Entry<String, MqttAndroidClient> entry : clients.entrySet()) {
                String clientId = entry.getKey();
                MqttAndroidClient client = entry.getValue();
                if (client != null) {
                    try {
                        // A disconnect also ends the client's connection in Paho's service; a client
                        // that is not connected is closed there instead.
                        if (client.isConnected()) {
                            client.disconnect();
                        } else {
                            client.close();
                        }
                    } catch (MqttException e) {
                        Log.e(this.tag, e.getMessage());
                    }
                    // Unbinds Paho's service and unregisters the client's receiver.
                    client.unregisterResources();
                }
            }
        }

        // Removes the foreground notification posted in onStartCommand.
        stopForeground(true);
    }

    /*
     * 服务启动、Inten传入配置、连接服务器
     * */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every start; connectAll, which runs only for a non-null intent, sets it again
        // from credentialsList.
        this.credentialCount = 0;
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent;
        // From Android 12 (S) on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // used there; older versions use FLAG_UPDATE_CURRENT.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String channelId = "background_service_channel";
        int notificationId = 1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        builder.setContentTitle("旺财看家运行中")
                .setContentText("旺财看家正在准备接收消息...")
                .setSmallIcon(R.drawable.logo_dog45x2)
                .setContentIntent(pendingIntent)
                .setOngoing(true);
        // Runs for every start command before the intent check, so a sticky restart with a null
        // intent still shows the notification.
        startForeground(notificationId, builder.build());

        // The restart after the service is killed comes with a null intent, which keeps the
        // current settings and skips connectAll.
        if (intent != null) {

            // Missing extras fall back to a 120 s timeout, a 60 s keep-alive and automatic
            // reconnect on.
            timeout = intent.getIntExtra("timeout", 120);
            keepAlive = intent.getIntExtra("keepalive", 60);
            autoReconnect = intent.getBooleanExtra("autoreconnect", true);
            // connectAll runs next and needs this list, so the intent must carry credentials_list
            // as a Serializable List of UserCredentials.
            credentialsList = (List<UserCredentials>) intent.getSerializableExtra("credentials_list");
            connectAll();
        }

        return START_STICKY; // 服务意外杀死后尝试重启
    }
}

package app.remotecamera.mqtt;

/**
 * Told of each heartbeat that HeartbeatSubscribeService receives: the topic id taken from
 * "client/heartbeat/{topic_id}" and the message text.
 */
public interface HeartbeatReceivedListener {
    void onHeartbeatReceived(String topicId, String message);
}

package event;

/**
 * Asks PahoMqttService to subscribe the client with this client id to topicId (the peer of a
 * call).
 */
public class CallConnectEvent {
    public final String clientId;
    public final String topicId;
    /** Same QoS 0 as the service's own topic subscriptions. */
    public int qos = 0;

    public CallConnectEvent(String clientId, String topicId) {
        this.clientId = clientId;
        this.topicId = topicId;
    }
}

package event;

/**
 * Asks PahoMqttService to publish payload on topicId through the client with this client id.
 */
public class PublishEvent {
    public final String clientId;
    public final String topicId;
    public final String payload;
    /** Same QoS 0 as the service's own topic subscriptions. */
    public int qos = 0;

    public PublishEvent(String clientId, String topicId, String payload) {
        this.clientId = clientId;
        this.topicId = topicId;
        this.payload = payload;
    }
}

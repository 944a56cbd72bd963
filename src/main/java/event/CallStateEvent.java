package event;

/**
 * Asks PahoMqttService to unsubscribe the client with this client id from topicId.
 */
public class CallStateEvent {
    public final String clientId;
    public final String topicId;

    public CallStateEvent(String clientId, String topicId) {
        this.clientId = clientId;
        this.topicId = topicId;
    }
}

package event;

/**
 * Asks PahoMqttService to unsubscribe the client with this client id from topicId, disconnect it
 * and forget it.
 */
public class DisconnectEvent {
    public final String clientId;
    public final String topicId;

    public DisconnectEvent(String clientId, String topicId) {
        this.clientId = clientId;
        this.topicId = topicId;
    }
}

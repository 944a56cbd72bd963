package event;

/**
 * Posted on the EventBus for each incoming MQTT message, with the id of the client that received
 * it; BaseActivity hands the text to the activity in front (onMessage).
 */
public class MessageEvent {
    public final String message;
    public final String clientId;

    public MessageEvent(String message, String clientId) {
        this.message = message;
        this.clientId = clientId;
    }
}

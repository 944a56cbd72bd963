package event;

/**
 * Posted on the EventBus for each incoming MQTT message; BaseActivity hands the text to the
 * activity in front (onMessage).
 */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}

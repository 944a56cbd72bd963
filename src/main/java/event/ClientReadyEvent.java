package event;

/**
 * Posted on the EventBus when the MQTT client with this id is connected and ready; BaseActivity
 * ignores events for any other client id.
 */
public class ClientReadyEvent {
    public final String clientId;

    public ClientReadyEvent(String clientId) {
        this.clientId = clientId;
    }
}

package event;

/**
 * Service event of PahoMqttService; it carries no data.
 */
public class ServiceEvent {
}

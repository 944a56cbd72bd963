package event;

import com.lorneno.remotecamera.mqtt.UserCredentials;

import java.util.List;

/**
 * New settings and credentials for a running PahoMqttService. The settings default to the values
 * the service takes when its start intent has none (120 s timeout, 60 s keep-alive, auto-reconnect).
 */
public class ConfigEvent {
    public int timeout = 120;
    public int keepAlive = 60;
    public boolean autoReconnect = true;
    public List<UserCredentials> credentialsList;

    public ConfigEvent(List<UserCredentials> credentialsList) {
        this.credentialsList = credentialsList;
    }
}

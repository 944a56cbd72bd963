package com.lorneno.remotecamera.mqtt;

import java.io.Serializable;

/**
 * One MQTT account: PahoMqttService connects one client per entry and subscribes it to topicId.
 * Serializable because the list travels in the service's start intent ("credentials_list").
 */
public class UserCredentials implements Serializable {
    public String clientId;
    public String username;
    public String password;
    public String topicId;

    public UserCredentials(String clientId, String username, String password, String topicId) {
        this.clientId = clientId;
        this.username = username;
        this.password = password;
        this.topicId = topicId;
    }
}

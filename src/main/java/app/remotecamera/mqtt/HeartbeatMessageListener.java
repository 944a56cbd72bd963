/*
 * Paho message callback that strips a fixed-length prefix from the topic, decodes the payload as
 * UTF-8, and passes both to the service's current listener, if one is set.
 */
package app.remotecamera.mqtt;

import com.lorneno.remotecamera.mqtt.heartbeat.HeartbeatSubscribeService;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class HeartbeatMessageListener implements IMqttMessageListener {
    public final HeartbeatSubscribeService service;

    public HeartbeatMessageListener(HeartbeatSubscribeService service) {
        this.service = service;
    }

    @Override
    public final void messageArrived(String topic, MqttMessage message) {
        // Drops the first 17 characters; a topic shorter than that throws
        // StringIndexOutOfBoundsException.
        String topicId = topic.substring(17);
        String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        if (service.listener != null) {
            service.listener.onHeartbeatReceived(topicId, text);
        }
    }
}

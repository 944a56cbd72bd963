/*
 * Reports to Logcat, under the service's tag, how a subscribe or unsubscribe of one topic ended.
 * Kind 0 means subscribe, and every other kind is treated as unsubscribe. It only logs: nothing is
 * retried or reported back to the service.
 */
package subscription;

import android.util.Log;

import com.lorneno.remotecamera.mqtt.PahoMqttService;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Logs the outcome of a PahoMqttService subscribe (kind 0) or unsubscribe (kind 1) of topic.
 */
public final class SubscriptionListener implements IMqttActionListener {
    public final PahoMqttService service;
    public final String topic;
    public final int kind;

    public SubscriptionListener(PahoMqttService service, String topic, int kind) {
        this.service = service;
        this.topic = topic;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(IMqttToken asyncActionToken) {
        // Only 0 is checked, so a kind of 1 or any other value logs the unsubscribe text.
        switch (this.kind) {
            case 0:
                Log.i(service.tag, "Subscribed to MQTT topic= " + topic + " successfully");
                return;
            default:
                Log.i(service.tag, "Unsubscribed from MQTT topic= " + topic + " successfully");
                return;
        }
    }

    @Override
    public final void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        switch (this.kind) {
            case 0:
                // The throwable is logged together with its stack trace.
                Log.e(service.tag, "Failed to subscribe to MQTT topic= " + topic, exception);
                return;
            default:
                Log.e(service.tag, "Failed to unsubscribe from MQTT topic= " + topic, exception);
                return;
        }
    }
}

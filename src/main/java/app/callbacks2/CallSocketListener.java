/*
 * Handles two unrelated callbacks for CallActivity. Microphone buffers are forwarded to
 * BaseMedia.activeRecorder. An HTTP reply carrying server settings has its encode value and
 * resolution limits copied into the activity. Request failures are logged with the activity as
 * context.
 */
package app.callbacks2;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.util.BaseMedia;

import audio.AudioDataListener;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpCallback;

public final class CallSocketListener implements HttpCallback, AudioDataListener {
    public final CallActivity activity;

    public CallSocketListener(CallActivity callActivity) {
        this.activity = callActivity;
    }

    @Override
    public final void onAudioData(byte[] audioData) {
        // Audio is sent only when activeRecorder exists, the mic is not muted and
        // BaseMedia.isPeerConnected is false. Otherwise the buffer is dropped.
        if (BaseMedia.activeRecorder != null && !activity.micMuted) {
            if (!BaseMedia.isPeerConnected) {
                BaseMedia.activeRecorder.onAudioSamples(audioData);
            }
        }
    }

    @Override
    public final void onError(Exception exception) {
        // Logs under the CallActivity tag only. Nothing is retried, and the activity fields keep
        // their earlier values.
        Logger2.logException("CallActivity", exception.getMessage(), exception, activity);
    }

    @Override
    public final void onResponse(String responseStr) throws JSONException {
        JSONObject jsonResponse = new JSONObject(responseStr);
        String status = jsonResponse.getString("status");
        if (status.equals("success")) {
            // The data field is itself a JSON string holding an object keyed "0", "1" and so on.
            // Fields are read only when exactly one entry exists, so zero or several entries leave
            // encode and both resolution fields unchanged. A missing key throws JSONException to
            // the caller.
            String dataArrStr = jsonResponse.getString("data");
            JSONObject dataArrObj = new JSONObject(dataArrStr);
            String logMsg = "data:" + dataArrObj;
            Logger2.log("CallActivity", logMsg);
            int arrLength = dataArrObj.length();
            if (arrLength == 1) {
                String listenerStr = dataArrObj.getString(String.valueOf(0));
                JSONObject listenerObj = new JSONObject(listenerStr);
                activity.encode = listenerObj.getString("encode");
                activity.maxResolution = listenerObj.getString("maxresolution");
                activity.vipMaxResolution = listenerObj.getString("vipmaxresolution");
            }
        }
    }
}

/*
 * Runs one call-setup step chosen by an action code, usually off the UI thread. Code 0 hands a UI
 * update back to the activity's UI thread. Code 1 announces a connection attempt on the event bus
 * and, for the caller, sends the connect request to the peer. Any other code posts the
 * system-config query with a socket listener for the reply. All state is read from the
 * CallActivity given at construction.
 */
package app.callbacks2;

import android.util.Log;

import com.lorneno.remotecamera.BaseActivity;
import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.util.BaseMedia;

import event.CallConnectEvent;
import event.CallStateEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫处理时的相关任务。
 */
public final class CallActionTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1, or any other value for the default branch.
     */
    public final int action;
    public final CallActivity activity;

    public CallActionTask(CallActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // Activity views may only be touched on the UI thread, so the update is queued
                // there rather than run on this worker.
                activity.runOnUiThread(new CallUiUpdateTask(activity, 13));
                break;
            case 1:
                if (!BaseMedia.isPeerConnected) {
                    // Nothing is sent when either the media layer or the activity already reports
                    // a connection, so a repeated action 1 does not start a second handshake.
                    if (activity.isConnected) {
                        return;
                    }
                    CallStateEvent event = new CallStateEvent(
                            BaseActivity.clientId, activity.targetId);
                    EventBus.getDefault().post(event);
                    CallConnectEvent connectEvent = new CallConnectEvent(
                            BaseActivity.clientId, activity.targetId);
                    EventBus.getDefault().post(connectEvent);
                    // Only the caller sends a connect request; the callee posts the two events and
                    // stops. A connectType other than stun or turn sends nothing.
                    if (activity.isCaller) {
                        if (activity.connectType.equals("stun")) {
                            JSONObject stunMessage =
                                    BaseMedia.jsonWithType("stunconnect");
                            activity.sendMessage(stunMessage.toString(), activity.targetId);
                            return;
                        } else if (activity.connectType.equals("turn")) {
                            try {
                                // The TURN request also carries the call mode and video size, e.g.
                                // type turnconnect, only_voice_call false, video_width 640,
                                // video_height 480.
                                JSONObject turnMessage = new JSONObject();
                                turnMessage.put("type", "turnconnect");
                                turnMessage.put("only_voice_call", activity.onlyVoiceCall);
                                turnMessage.put("video_width", activity.videoWidth);
                                turnMessage.put("video_height", activity.videoHeight);
                                activity.sendMessage(turnMessage.toString(), activity.targetId);
                            } catch (JSONException e) {
                                Log.e("CallActivity", e.getMessage());
                            }
                        }
                    }
                }
                break;
            default:
                String url =
                        activity.getString(R.string.query_sys_config);
                // The request body is a single entry whose key is the text null with an empty
                // value.
                HashMap params = new HashMap();
                params.put("null", "");

                try {
                    com.bumptech.glide.HttpHelper.post(url, params, new CallSocketListener(activity));
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.logger.logException("CallActivity", e.getMessage(),
                            e, activity);
                }
        }
    }
}

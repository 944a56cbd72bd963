/*
 * Dispatches on actionId to one of many CallActivity updates. These cover stopping the alarm,
 * querying user authorisation over HTTP, black-screen timing checks and view visibility. They also
 * cover the connection state, capturer teardown, control icons and the low-light warning. Several
 * cases do not act directly but queue further work: CallMediaTask or UiTask through runOnUiThread,
 * or a DispatchTask callback for the HTTP reply. Flags shared with other tasks include
 * isStreaming, isBlackScreen, noOperation and videoCapturer. For example, case 14 sets
 * noOperation, which case 2 reads.
 */
package app.callbacks2;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.util.BaseMedia;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback.DispatchTask;
import app.media.CommonUtils;
import logging.Logger2;
import org.json.JSONObject;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

public final class CallUiUpdateTask implements Runnable {
    public final int actionId;
    public final CallActivity activity;

    public CallUiUpdateTask(CallActivity callActivity, int actionId) {
        this.actionId = actionId;
        this.activity = callActivity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                // This undoes the alarm state set by CallConnectTask's default action: the sound
                // stops, the button is hidden and isStreaming is cleared.
                if (activity.isStreaming) {
                    if (activity.alarmPlayer != null) {
                        activity.alarmPlayer.stop();
                    }
                    // INVISIBLE hides the button but keeps its layout space.
                    activity.talkHangupButton.setVisibility(View.INVISIBLE);
                    activity.isStreaming = false;
                }
                break;
            case 1:
                String callId = activity.callId;
                ArrayList<String> cellList = new ArrayList<>();
                // The stored WeChat union id defaults to an empty string when it is unset, and is
                // sent as is.
                String wxUnionId = activity.prefs.getString(activity.getString(R.string.webchat_unionid), "");
                String queryUserAuthUrl = activity.getString(R.string.queryuserauth);
                HashMap hashMap = new HashMap();
                hashMap.put("mobilenumber", activity.mobileNumber);
                hashMap.put("wxunionid", wxUnionId);
                try {
                    // The reply is handled by DispatchTask with id 6, which gets the call id and
                    // an empty list. Only exceptions thrown synchronously by post reach the catch
                    // below, where they are logged and swallowed.
                    com.bumptech.glide.HttpHelper.post(queryUserAuthUrl, hashMap, new DispatchTask(6, callId, activity, cellList));
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Logger2.logException("CallActivity", message, e, activity);
                }
                break;
            case 2:
                // A zero startTime means no start time has been recorded yet, so the else branch
                // checks only the playing and idle conditions.
                if (activity.startTime != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("now=");
                    sb.append(SystemClock.elapsedRealtime());
                    sb.append("callStartedTimeMs=");
                    sb.append(activity.startTime);
                    String string = sb.toString();
                    Logger2.logInfo("CallActivity", string);
                    // This is elapsed whole seconds, truncated. For example, startTime 10,000 ms
                    // and now 75,500 ms give 65,500 ms, which is 65 s; with delayToBlackScreen 60
                    // both timed checks can fire. At exactly 60 s they do not, because the
                    // comparisons are strict. The clock is read again here, so this value can
                    // differ slightly from the logged "now".
                    long elapsed = SystemClock.elapsedRealtime() - activity.startTime;
                    long elapsedSeconds = elapsed / 1000;
                    activity.connectedSeconds = elapsedSeconds;
                    boolean isPlaying = activity.isPlaying;
                    int delayToBlackScreen = activity.delayToBlackScreen;
                    // The two checks are independent, so a single run can queue both CallMediaTask
                    // 0 and 1. Both read isBlackScreen before either queued task has run.
                    if (isPlaying && elapsedSeconds > delayToBlackScreen && !activity.isBlackScreen) {
                        activity.runOnUiThread(new CallMediaTask(this, 0));
                    }
                    StringBuilder stateLog = new StringBuilder();
                    stateLog.append("connected_time=");
                    stateLog.append(activity.connectedSeconds);
                    stateLog.append("delay_to_black_screen_time=");
                    stateLog.append(delayToBlackScreen);
                    stateLog.append("is_black_screen=");
                    stateLog.append(activity.isBlackScreen);
                    stateLog.append("no_operation=");
                    stateLog.append(activity.noOperation);
                    Logger2.logInfo("CallActivity", stateLog.toString());
                    if (activity.connectedSeconds > delayToBlackScreen && !activity.isBlackScreen && activity.noOperation) {
                        activity.runOnUiThread(new CallMediaTask(this, 1));
                    }
                } else {
                    // Without a start time, the black-screen tasks 2 and 3 depend only on playing
                    // state and inactivity, not on elapsed time.
                    if (activity.isPlaying && !activity.isBlackScreen) {
                        activity.runOnUiThread(new CallMediaTask(this, 2));
                    }
                    StringBuilder idleLog = new StringBuilder();
                    idleLog.append("is_black_screen=");
                    idleLog.append(activity.isBlackScreen);
                    idleLog.append("no_operation=");
                    idleLog.append(activity.noOperation);
                    String idleMessage = idleLog.toString();
                    Logger2.logDebug("CallActivity", idleMessage);
                    if (!activity.isBlackScreen && activity.noOperation) {
                        activity.runOnUiThread(new CallMediaTask(this, 3));
                    }
                }
                break;
            case 3:
                View view = activity.localVideoView;
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                    break;
                }
                break;
            case 4:
                if (!activity.videoEnabled) {
                    activity.localVideoView.setVisibility(View.INVISIBLE);
                } else {
                    if (!activity.isBlackScreen) {
                        activity.localVideoView.setVisibility(View.VISIBLE);
                    } else {
                        activity.localVideoView.setVisibility(View.INVISIBLE);
                    }
                    activity.remoteVideoView.setBackgroundResource(R.drawable.empty_background);
                    activity.isBlackScreen = false;
                }
                break;
            case 5:
                activity.statusText.setVisibility(View.VISIBLE);
                activity.statusText.setText("正在重新连接...");
                break;
            case 6:
                break;
            case 7:
                activity.connectionStateText.setText(" 未连接 ");
                activity.noticeText.setVisibility(View.INVISIBLE);
                activity.noticeText.setText("");
                break;
            case 8:
                BaseMedia.isPeerConnected = true;
                String isvip = activity.callMode;
                if (!isvip.contains("remote-monitor")) {
                    activity.getString(R.string.alert_buy_vip);
                }
                activity.connectionStateText.setText(" 已连接 ");
                activity.connectionStateText.setVisibility(View.VISIBLE);

                if (activity.onlyVoiceCall) {
                    activity.noticeText.setVisibility(View.VISIBLE);
                    activity.noticeText.setText(activity.getString(R.string.text_voice_calling));
                }

                if (activity.receiveOnly) {
                    activity.statusText.setVisibility(View.VISIBLE);
                    activity.statusText.setText("");

                    // In receive-only mode, video sending is read from preferences but forced off
                    // unless twoWayMonitor is set.
                    activity.videoEnabled = activity.prefs.getBoolean(activity.getString(R.string.enable_send_video_to_camera_side), false);
                    // Not two way monitor
                    if (!activity.twoWayMonitor) {
                        activity.videoEnabled = false;
                    }

                    activity.onlyVoiceCall = activity.prefs.getBoolean(activity.getString(R.string.enable_monitor_two_way_voice_call), false);

                    // With video disabled, the preview is hidden in both branches; with video
                    // enabled, it is hidden only during black screen.
                    if (activity.localVideoView != null) {
                        if (activity.videoEnabled) {
                            if (!activity.isBlackScreen) {
                                activity.localVideoView.setVisibility(View.VISIBLE);
                            } else {
                                activity.localVideoView.setVisibility(View.INVISIBLE);
                            }

                            // The local preview is started only once; isPreviewing guards against
                            // starting it again.
                            if (!activity.isPreviewing) {
                                activity.startLocalPreview();
                            }
                        } else if (!activity.isBlackScreen) {
                            activity.localVideoView.setVisibility(View.INVISIBLE);
                        } else {
                            activity.localVideoView.setVisibility(View.INVISIBLE);
                        }
                    }

                    activity.scheduleBlackScreen();

                    // The final videoEnabled value is sent to the room as a JSON object, with the
                    // preference key as "type" and the boolean as "value".
                    JSONObject jSONObject = new JSONObject();
                    BaseMedia.putJsonField(jSONObject, "value", activity.videoEnabled);
                    BaseMedia.putJsonField(jSONObject, "type", activity.getString(R.string.enable_send_video_to_camera_side));
                    String jsonString = jSONObject.toString();
                    activity.sendMessage(jsonString, activity.roomCode);
                }
                break;
            case 9:
                activity.recordingTimeView.setVisibility(View.INVISIBLE);
                CommonUtils.showToast(activity, activity.getString(R.string.finish_recording_save_as) + activity.recordFilePath);
                activity.statusText.setVisibility(View.INVISIBLE);
                break;
            case 10:
                // This case does not null-check videoCapturer, so a capturer must exist. An
                // interrupt while stopping is rethrown unchecked and skips the rest, including the
                // surface helper release.
                try {
                    activity.videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Only this teardown path sets captureStopped and releases the
                // SurfaceTextureHelper. Cases 11 and 12 only stop and drop the capturer.
                activity.captureStopped = true;
                activity.videoCapturer.dispose();
                activity.videoCapturer = null;

                SurfaceTextureHelper surfaceHelper = activity.surfaceHelper;
                if (surfaceHelper != null) {
                    surfaceHelper.stopListening();
                    activity.surfaceHelper.dispose();
                    activity.surfaceHelper = null;
                }
                break;
            case 11:
                VideoCapturer videoCapturer = activity.videoCapturer;
                if (videoCapturer != null) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    activity.videoCapturer.dispose();
                    activity.videoCapturer = null;
                }
                break;
            case 12:
                VideoCapturer capturer = activity.videoCapturer;
                if (capturer != null) {
                    try {
                        capturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    activity.videoCapturer.dispose();
                    activity.videoCapturer = null;
                }
                break;
            case 13:
                activity.qrCodeButton.setImageResource(R.drawable.qr_code_2_with_bg);
                activity.updateMuteIcon();

                // The mic icon shows muted whenever the record-audio permission is missing.
                if (activity.lacksRecordAudioPermission()) {
                    activity.microMuteButton.setImageResource(R.drawable.mic_mute_60px);
                } else {
                    activity.microMuteButton.setImageResource(R.drawable.mic_phone_60px);
                }

                if (activity.isPlaying) {
                    activity.pauseButton.setImageResource(R.drawable.ic_media_pause_with_bg);
                } else {
                    activity.pauseButton.setImageResource(R.drawable.ic_media_play_with_bg);
                }

                activity.rotateButton.setImageResource(R.drawable.ic_menu_rotate_with_bg);
                activity.flashLightButton.setImageResource(R.drawable.flash_light_bg);
                activity.switchRemoteCameraButton.setImageResource(R.drawable.bg_button_360);
                activity.recordVideoButton.setImageResource(R.drawable.record_with_bg);
                activity.hangUpButton.setImageResource(R.drawable.ic_menu_close_with_bg);
                activity.takePhotoButton.setImageResource(R.drawable.ic_menu_camera_with_bg);
                activity.continueRecordButton.setImageResource(R.drawable.record_with_bg);
                activity.callButton.setImageResource(R.drawable.call_with_bg2);

                break;

            case 14:
                // This is the inactivity flag that case 2 requires before queuing CallMediaTask 1
                // or 3.
                activity.noOperation = true;
                break;

            case 15:
                float light = activity.lightValue;
                // At 4.0 or above, either branch clears the warning. Below 4.0, for example 3.5,
                // the text turns red and is prefixed by lightLog. The red colour is not reset when
                // the warning clears, but the text is then empty.
                if (light >= 25.0f) {
                    activity.lightWarningText.setText("");
                } else if (light >= 4.0f) {
                    activity.lightWarningText.setText("");
                } else {
                    activity.lightWarningText.setTextColor(Color.parseColor("#FF0000"));
                    activity.lightWarningText.setText(activity.lightLog.toString() + "光线太弱，AI无法识别，已暂停！");
                }
                break;

            case 16:
                activity.runOnUiThread(new com.bumptech.glide.UiTask(4, this));
                break;

            case 17:
                activity.runOnUiThread(new com.bumptech.glide.UiTask(5, this));
                break;

            default: {
                // Ids above 17 or below 0 land here and only reset the remote view's background.
                View remoteView = activity.remoteVideoView;
                if (remoteView != null) {
                    remoteView.setBackgroundResource(R.drawable.empty_background);
                }
                break;
            }
        }
    }
}

/*
 * Runs one of three call-screen actions for a CallActivity, chosen by actionId, reading and
 * writing the activity's fields directly. Id 0 shows or hides the QR code image. Id 1 rebuilds
 * capture and the peer connection and attaches local tracks; if this side is the initiator, it
 * also sends the offer and shows the resolution choices. Any other id raises the person-detected
 * alarm once. The boolean passed in means something different for each id: the QR code's
 * visibility, whether the AI detector gets frames, or whether the notice text is shown.
 */
package app.callbacks2;

import android.graphics.Color;
import android.view.View;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.util.BaseMedia;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import logging.Logger2;
import org.json.JSONException;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class CallConnectTask implements Runnable {
    public final boolean videoEnabled;
    public final int actionId;
    public final CallActivity activity;

    public CallConnectTask(CallActivity callActivity, boolean flag, int actionId) {
        this.actionId = actionId;
        this.activity = callActivity;
        this.videoEnabled = flag;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                if (videoEnabled) {
                    activity.qrCodeImage.setVisibility(View.VISIBLE);
                } else {
                    activity.qrCodeImage.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                try {
                    // The previous VideoSource is disposed and cleared first, so that setting up
                    // again does not leave the old source alive alongside the new one.
                    VideoSource videoSource = activity.videoSource;
                    if (videoSource != null) {
                        videoSource.dispose();
                        activity.videoSource = null;
                    }
                    if (activity.videoCapturer == null && activity.onlyVoiceCallText.equals("false")) {
                        activity.videoCapturer = activity.createVideoCapturer();
                    }

                    // In voice-only mode, capture parameters are passed with false, the remote
                    // view gets the wallpaper background and isBlackScreen is cleared.
                    if (activity.onlyVoiceCallText.equals("true")) {
                        activity.setCaptureParams(false, activity.videoWidth, activity.videoHeight, activity.encode, activity.frameRate);
                        activity.remoteVideoView.setBackground(activity.getResources().getDrawable(R.drawable.wallpaper));
                        activity.isBlackScreen = false;
                    } else {
                        activity.setCaptureParams(true, activity.videoWidth, activity.videoHeight, activity.encode, activity.frameRate);
                    }

                    // videoCapturer may be null here in voice-only mode. Any exception thrown
                    // anywhere in this block, including a null onlyVoiceCallText, is only printed,
                    // and run continues.
                    activity.createPeerConnection(activity.localRendererSink, activity.remoteSinks, activity.videoCapturer, activity.parsedIceServers);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This call is outside the try, so local tracks are attached even when the setup
                // above failed.
                activity.attachLocalTracks(activity.localRenderer, activity.eglBase);

                if (activity.isInitiator) {
                    String message = "connect_times=" + BaseMedia.connectCount;
                    Logger2.logInfo("CallActivity", message);
                    activity.statusMessage = "turn";
                    activity.createOffer();
                    BaseMedia.connectCount++;

                    // Only resolution3Text is null-checked; the other five resolution labels must
                    // exist.
                    activity.highlightResolution(activity.resolutionText);
                    View resolutionView = activity.resolution3Text;
                    if (resolutionView != null) {
                        resolutionView.setVisibility(View.VISIBLE);
                    }
                    activity.resolution2Text.setVisibility(View.VISIBLE);
                    activity.resolution0Text.setVisibility(View.VISIBLE);
                    activity.resolution1Text.setVisibility(View.VISIBLE);
                    activity.resolution4Text.setVisibility(View.VISIBLE);
                    activity.resolution5Text.setVisibility(View.VISIBLE);
                    // With the flag set, the aiDetector sink is added to the local video track so
                    // that it receives each captured frame.
                    if (this.videoEnabled) {
                        VideoTrack videoTrack = activity.videoTrack;
                        if (videoTrack != null) {
                            videoTrack.addSink(activity.aiDetector);
                        }
                    }
                }
                break;
            default:
                // Setting isStreaming makes later detections do nothing. CallUiUpdateTask action 0
                // clears the flag again when it stops the alarm and hides the button.
                if (!activity.isStreaming) {
                    if (this.videoEnabled) {
                        // The local time is formatted with Chinese date and time units and
                        // followed by a person-detected notice, which is shown in red.
                        activity.noticeText.setText(new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒").format(new Date()) + "，AI发现有人出现！已上传到云端，请查看！");
                        activity.noticeText.setTextColor(Color.parseColor("#FF0000"));
                        activity.noticeText.setVisibility(View.VISIBLE);
                    }
                    activity.talkHangupButton.setVisibility(View.VISIBLE);
                    if (activity.alarmPlayer != null) {
                        activity.alarmPlayer.play();
                    }
                    activity.isStreaming = true;
                }
                break;
        }
    }
}

/*
 * Dispatches each click on the call screen to the behaviour selected by the actionId fixed at
 * construction, so one class serves every button of CallActivity. Most branches read or write
 * CallActivity's public fields directly (isStreaming, isRinging, isPlaying, canRecord,
 * onlyVoiceCall) and the global BaseMedia.isPeerConnected, so this listener holds no state of its
 * own beyond the id and the activity. Actions that reach the peer, such as hang-up, call and
 * remote camera switch, go out as JSON messages through activity.sendMessage to activity.roomCode,
 * and each is gated on BaseMedia.isPeerConnected. Several branches leave the screen by starting
 * another activity and then calling finish() on CallActivity.
 */
package app.callbacks2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;

import com.lorneno.remotecamera.CallActivity;
import com.lorneno.remotecamera.MainActivity;
import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.pay.OrderActivity;
import com.lorneno.remotecamera.setting.WebViewActivity;
import com.lorneno.remotecamera.util.BaseMedia;

import app.media.CommonUtils;

import java.util.concurrent.TimeUnit;

/**
 * One instance is created per button. An actionId not matched by any case, including negatives or
 * values above 21, falls through to the default remote-camera branch.
 */
public final class CallClickListener implements View.OnClickListener {
    public final int actionId;
    public final CallActivity activity;

    public CallClickListener(CallActivity callActivity, int actionId) {
        this.actionId = actionId;
        this.activity = callActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                activity.toggleFlashLight();
                break;
            case 1:
                // Cases 1 to 4 pass a fixed "W x H" label, with spaces around the x, to
                // onResolutionSelected. A new entry should keep that exact form.
                activity.onResolutionSelected("320 x 240");
                break;
            case 2:
                activity.onResolutionSelected("640 x 480");
                break;
            case 3:
                activity.onResolutionSelected("1280 x 720");
                break;
            case 4:
                activity.onResolutionSelected("1920 x 1080");
                break;
            case 5:
                // Opens the shopping URL in WebViewActivity with url, title and from extras, where
                // from names this screen. The finish() that follows closes the call screen behind
                // it.
                String url = activity.getString(R.string.shopping_url);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "返回");
                intent.putExtra("from", "CallActivity");
                activity.startActivity(intent);
                activity.finish();
                break;
            case 6:
                // The label is the same as case 4 unless functionMode equals the record string
                // resource, which selects 3840 x 2160 instead. functionMode must be non-null here,
                // or equals throws.
                if (activity.functionMode.equals(activity.getString(R.string.record))) {
                    activity.onResolutionSelected("3840 x 2160");
                } else {
                    activity.onResolutionSelected("1920 x 1080");
                }
                break;
            case 7:
                // Passes the inverse of feedsSwapped. This branch does not write the field itself.
                activity.swapFeeds(!activity.feedsSwapped);
                break;
            case 8:
                // Hang-up is handled only on a receive-only side or on the initiator. On any other
                // side the click does nothing.
                if (activity.receiveOnly || activity.isInitiator) {
                    // While streaming, the call tone, the hang-up button and any ringing UI are
                    // torn down first. Clearing isRinging here is what lets the check below send
                    // the request.
                    if (activity.isStreaming) {
                        if (activity.callTonePlayer != null) {
                            activity.callTonePlayer.stop();
                        }
                        activity.talkHangupButton.setVisibility(View.INVISIBLE);
                        if (activity.isRinging) {
                            activity.isRinging = false;
                            activity.callStatusText.setText("");
                            activity.callStatusText.setVisibility(View.INVISIBLE);
                            activity.vibrator.cancel();
                        }
                        activity.isStreaming = false;
                    }
                    // After a ringing state is cleared above, a hangup_request can go out. A
                    // disconnected peer, or isRinging still true, shows the disconnected toast
                    // instead.
                    if (BaseMedia.isPeerConnected && !activity.isRinging) {
                        activity.sendMessage(BaseMedia.jsonWithType("hangup_request").toString(), activity.roomCode);
                        activity.talkHangupButton.setVisibility(View.INVISIBLE);
                    } else {
                        CommonUtils.showToast(activity, "连接处于断开状态！");
                    }
                }
                break;
            case 9:
                // Returns to MainActivity and finishes the call screen.
                Intent intentHome = new Intent();
                intentHome.setClass(activity, MainActivity.class);
                activity.startActivity(intentHome);
                activity.finish();
                break;
            case 10:
                // Recording is refused during a voice-only call before any role or connection
                // check runs.
                if (activity.onlyVoiceCall) {
                    CommonUtils.showMessageOnUiThread(activity, "正在双向语音通话中，不能录像！");
                } else if (activity.isInitiator) {
                    // The initiator records without checking BaseMedia.isPeerConnected, while the
                    // other side requires it. Without canRecord, both sides open OrderActivity and
                    // finish this screen.
                    if (activity.canRecord) {
                        // The record button stays hidden once recording starts. This branch never
                        // shows it again.
                        activity.scheduleBlackScreen();
                        activity.recordVideoButton.setVisibility(View.INVISIBLE);
                        activity.startLocalRecording();
                    } else {
                        CommonUtils.showMessageOnUiThread(activity, "没有权限！摄像头端录像需要购买行车记录仪会员！");
                        Intent intentOrder = new Intent(activity, OrderActivity.class);
                        activity.startActivity(intentOrder);
                        activity.finish();
                    }
                } else {
                    // The non-initiator side must be connected before canRecord is even consulted.
                    // Without a connection it gets only the disconnected toast and stays on this
                    // screen.
                    if (BaseMedia.isPeerConnected) {
                        if (activity.canRecord) {
                            activity.scheduleBlackScreen();
                            activity.recordVideoButton.setVisibility(View.INVISIBLE);
                            activity.startLocalRecording();
                        } else {
                            CommonUtils.showMessageOnUiThread(activity, "没有权限！监控端录像需要购买远程视频监控会员！");
                            Intent intentOrder = new Intent(activity, OrderActivity.class);
                            activity.startActivity(intentOrder);
                            activity.finish();
                        }
                    } else {
                        CommonUtils.showToast(activity, "连接处于断开状态！");
                    }
                }
                break;
            case 11:
                // The local capturer is created lazily, and only when all of these hold: no peer
                // is connected, this side is neither host nor running an AI detector, no capturer
                // exists yet, and onlyVoiceCallText is the literal "false". The null check keeps
                // repeated clicks from creating a second capturer.
                if (!BaseMedia.isPeerConnected && !activity.isHost && !activity.hasAiDetector && activity.videoCapturer == null && activity.onlyVoiceCallText.equals("false")) {
                    activity.videoCapturer = activity.createVideoCapturer();
                    activity.attachLocalTracks(activity.localStream, activity.eglBase);
                }
                if (activity.remoteVideoView != null) {
                    // Resumes whichever video views exist, using the same setFpsReduction value of
                    // 30 that case 19 uses on resume.
                    activity.remoteVideoView.setFpsReduction(30.f);
                }
                if (activity.localVideoView != null) {
                    activity.localVideoView.setFpsReduction(30.f);
                }
                // Leaves the same state as the resume path of case 19: pause icon, menu hidden,
                // isPlaying true and the large play button hidden.
                activity.pauseButton.setImageResource(R.drawable.ic_media_pause_with_bg);
                activity.hideMenu();
                activity.isPlaying = true;
                activity.playButton.setVisibility(View.INVISIBLE);
                break;
            case 12:
                activity.stopRecordingFromKey();
                break;
            case 13:
                activity.onMenuClicked();
                break;
            case 14:
                if (BaseMedia.isPeerConnected) {
                    // Sends call_request, shows the hang-up button and sets isStreaming. That flag
                    // is what case 8 later checks to tear the call down.
                    activity.sendMessage(BaseMedia.jsonWithType("call_request").toString(), activity.roomCode);
                    activity.talkHangupButton.setVisibility(View.VISIBLE);
                    activity.isStreaming = true;
                    // The 40000 ms (40 s) timeout runs only for a call_request that was sent.
                    CallActivity.callExecutor.schedule(activity.callTimeoutTask, 40000, TimeUnit.MILLISECONDS);
                } else {
                    CommonUtils.showToast(activity, "连接处于断开状态！");
                }
                break;
            case 15:
                // Calls adjustVolume with 0, then refreshes the mute icon so it matches the new
                // level.
                activity.adjustVolume(0);
                activity.updateMuteIcon();
                break;
            // Same action as case 0, so two ids lead to toggleFlashLight.
            case 16:
                activity.toggleFlashLight();
                break;
            case 17:
                // permissionSettingsOpened is set before settings are opened. The audio helper is
                // stopped only when record-audio permission is missing and a helper exists.
                activity.permissionSettingsOpened = true;
                if (activity.lacksRecordAudioPermission()) {
                    if(activity.audioManagerHelper != null) {
                        activity.audioManagerHelper.stop();
                    }
                }
                com.bumptech.glide.AppUtils.openPermissionSettings(activity);
                break;
            case 18:
                if (activity.onlyVoiceCall) {
                    CommonUtils.showMessageOnUiThread(activity, "正在双向语音通话中，不能拍照！");
                } else {
                    // Copies the remote view at its current pixel size into an ARGB_8888 bitmap.
                    // PixelCopy fills it asynchronously and reports to PhotoCopyListener on a
                    // Handler bound to the calling thread's looper. A view of zero width or height
                    // makes createBitmap throw.
                    Bitmap bitmap = Bitmap.createBitmap(activity.remoteVideoView.getWidth(), activity.remoteVideoView.getHeight(), Bitmap.Config.ARGB_8888);
                    PixelCopy.request(activity.remoteVideoView, bitmap, new PhotoCopyListener(this, bitmap), new Handler());
                }
                break;
            case 19:
                if (activity.onlyVoiceCall) {
                    CommonUtils.showMessageOnUiThread(activity, "正在双向语音通话中，不能暂停播放！");
                } else {
                    // Toggles on isPlaying. Pausing stops both views, swaps both icons to play and
                    // shows the large play button. Resuming hides that button and restores the
                    // pause icon on pauseButton only.
                    if (activity.isPlaying) {
                        if (activity.remoteVideoView != null) {
                            activity.remoteVideoView.pauseVideo();
                        }
                        if (activity.localVideoView != null) {
                            activity.localVideoView.pauseVideo();
                        }
                        activity.pauseButton.setImageResource(R.drawable.ic_media_play_with_bg);
                        activity.playButton.setImageResource(R.drawable.ic_media_play_with_bg);
                        activity.playButton.setVisibility(View.VISIBLE);
                        activity.hideMenu();
                        activity.isPlaying = false;
                    } else {
                        activity.playButton.setVisibility(View.INVISIBLE);
                        if (activity.remoteVideoView != null) {
                            activity.remoteVideoView.setFpsReduction(30.f);
                        }
                        if (activity.localVideoView != null) {
                            activity.localVideoView.setFpsReduction(30.f);
                        }
                        activity.pauseButton.setImageResource(R.drawable.ic_media_pause_with_bg);
                        activity.hideMenu();
                        activity.isPlaying = true;
                    }
                }
                break;
            case 20:
                // A visible QR code is hidden, and that choice is stored under the show_qr_code
                // key. Otherwise this branch changes no visibility and hands qrContent to
                // TaskRunnable id 11 on serialExecutor.
                if (activity.qrCodeImage.getVisibility() == View.VISIBLE) {
                    activity.qrCodeImage.setVisibility(View.INVISIBLE);
                    activity.preferencesEditor.putBoolean(activity.getString(R.string.show_qr_code), false).apply();
                } else {
                    String qrUrl = activity.qrContent;
                    CommonUtils.serialExecutor.execute(new androidx.constraintlayout.motion.widget.TaskRunnable(11, this, qrUrl));
                }
                break;
            case 21:
                if (activity.onlyVoiceCall) {
                    CommonUtils.showMessageOnUiThread(activity, "正在双向语音通话中，不能切换摄像头！");
                } else {
                    // Blocked during voice-only calls. Otherwise the menu is hidden after the
                    // camera switch.
                    activity.switchCamera();
                    activity.hideMenu();
                }
                break;
            default:
                // The remote camera can be switched only from a receive-only side while
                // BaseMedia.isPeerConnected is true, and never during a voice-only call.
                if (activity.receiveOnly && BaseMedia.isPeerConnected) {
                    if (activity.onlyVoiceCall) {
                        CommonUtils.showMessageOnUiThread(activity, "正在双向语音通话中，不能切换远程摄像头！");
                    } else {
                        // Only the switch_remote_camera message is sent. Nothing changes locally.
                        activity.sendMessage(BaseMedia.jsonWithType("switch_remote_camera").toString(), activity.roomCode);
                    }
                } else {
                    CommonUtils.showToast(activity, "连接处于断开状态！");
                }
                break;
        }
    }
}
